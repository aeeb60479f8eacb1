package nl.quarara.esp.servlet;

import java.util.Arrays;
import java.util.List;

/**
 * This class contains variables used internally to ESP. 
 *
 */
public class ESP{
	/** The javadesignaid version number related to this build of ESP */
	public static final String JDA_VERSION		="1.077";

	/**
	 * Keys used internally; the value strings, not the constant names, are what other code and
	 * clients see, so changing a value breaks any stored or sent data that uses it.
	 */
	public static final String CONFIG_PACKAGE		="esp_config_package";
	public static final String ENCODE_DATA			="esp_encode_data";
	public static final String ESP_ID_GENERATOR		="esp_id_gnrtr";
	public static final String CONFIG				="esp_config";
	public static final String URLPARAMETERS		="esp_URLparameters";
	public static final String SHARED_MAINBAR		="esp_shared_mainBar";
	public static final String SHARED_MENUBAR		="esp_shared_menuBar";
	public static final String CONFIG_ID			="esp_cid";	
	public static final String REQUEST_ID			="esp_rid";
	public static final String SCREEN_ID			="esp_sid";
	public static final String UIOBJECT_ID			="esp_oid";
	public static final String ACTION_ID			="esp_aid";
	/**
	 * Name of the request parameter that sends the xml output to the workbench as a default esp
	 * message instead of the standard document space.
	 */
	public static final String RETURN_TYPE			="returntype";		//parameter naam die eventueel in de requestparameters kan staan en die aangeeft of de xml output niet in standaard documentspace wordt gezet (en omgebouwd wordt met transformaties naar xhtml) maar als default esp message in de workbench wordt gezet
	/**
	 * The value of the returntype parameter.
	 */
	public static final String RETURN_NOTHING		="nothing";			//waarde van parameter returntype
		
	public static final String DEFAULT_CONFIG_FILE	="Configuration";

	public static final String EVENT_POST_ACTION	="post-action";

	public static final String INIT	="esp_init";		

	public static final String STORED_QUERY_STRING	="esp_sqs";		//parameters die opgeslagen zijn (default retrievalmethod desktop)
	public static final String FORWARDED_REQUEST	="esp_frqst";	//forwarded requestwrapper, moet binnen request resultaat van forward zijn opgeslagen (reeds eventueel lezen van gegevens uit parameters van parent request)
	/**
	 * An empty destination page means the retrieval method is self.
	 */
	public static final String SELF					="esp_self";		// als een destinationpage leeg is, betekent dat retrieval methode self
	public static final String REROUTE_TO_PAGE		="esp_reroute";	//actie van opvolgende pagina is component op juiste plek gezet, en page zeg maar  'onthult' 
	public static final String INSERT_IN_PAGE		="esp_insert";	//actie van opvolgende pagina is hierop 'doorgeven'dat resultaat op juiste plek is gezet, en page zeg maar  'onthult' 

	/**
	 * The root ui object that starts a new action puts this value in its parameter list, which is
	 * then passed on to the right objects.
	 */
	public static final String TARGET_ACTION		="esp_action";		// het rootuiobject (diccon) dat een nieuwe actie wil gaan uitvoeren zet deze waarde in haar parmeterlijst die dan aan de juiste objecten wordt doorgegeven
	public static final String TARGET_PAGE			="esp_page";		// als een nieuwe page in de workbench moet worden gezet 
	/**
	 * The root ui object on which the corresponding part from the active state flow runs.
	 */
	public static final String SOURCE_ACTION		="esp_saction";	// het rootuiobject dat waarop de correspondent.part uit het actieve verloop van de state gaat uitvoeren
	public static final String SOURCE_PAGE			="esp_spage";	// alleen voor gebruik dynamische page
	public static final String NEW_ACTION			="esp_nwaction";
	public static final String NEW_PAGE				="esp_nwpage";

	public static final String CONTENT_AREA_SCROLL_TOP="content-area_scrollTop";
	public static final String CONTENT_AREA_SCROLL_LEFT="content-area_scrollLeft";

	public static final String WORK_BENCH_HEIGHT	="esp_workBench_height";
	
	public static final String FOCUS 				="esp_focus";

	/**
	 * Stored as a boolean.
	 */
	public static final String AUTHENTICATED		="esp_authenticated"; //(boolean)
	/**
	 * Stored as a String.
	 */
	public static final String REMOTE_USER			="esp_remote_user"; //(String)
	
	public static final String CONTROLLER			="/controller";

	/** The parameter identifier used to store the User's Data Object in de session */
	public static final String	DATAOBJECT			="dataobject";
	
	/** The parameter identifier used to store the PreLoginRequest object in de session */
	public static final String	PRE_LOGIN_REQUEST	="PreLoginRequest";

	/** The parameter identifier used to store the User's Locale object in de session */
	public static final String	USER_LOCALE			="UserLocale";
	
	
	public static final String SKIN						="esp_skin";
	/**
	 * Key under which the id of the last animated element is kept.
	 */
	public static final String LAST_ANIMATED_ID			="esp_last_animated_id";
	public static final String ACTION_RESUME	= "resume";
	/** The parameter helps the process of updating a skin, by place a flag in the session which adds updateLookAndFeel=<true|false> each time the page refreshes. */
	public static final String UPDATE_LOOK_AND_FEEL		="updateLookAndFeel";
	/** Session key of the storeage of user settings */
	public static final String SETTINGS_STORE			="vgsttngsstr";
	
	public static final String USER_AGENT = "User-Agent";
	/** If 'true', detection for the capabilities of Java (Applet, Plugg-In) has to be done for the Browser. */
	public static final String USER_AGENT_JAVA_ENABLED = "userAgentJavaEnabled";
	
	/** Identifier to distinguish the esp_screen_height cookie from other simular &8.. More info on this hack ctrl-f '&8n%'*/
	public static final String SCREEN					="esp_scr&8n%";
	/** In ejb mode ee gaat voor mobile device minder alles op de servlet engine en meer op de client (ipad), beurtelings images wegdoen of neerzetten zijn daar bv voorbeelden van. */
	public static final String MOBILE_DEVICE			="mobile-device";
	
	public static final String LOGON_TOKEN				="logonToken";
	
	public final static String REPORTFILE_BASEPATH		="reportfile-basepath";
	
	/** User names of the owners */
	public static final List<String>	owner			=Arrays.asList("JvExample","KlSample");
	
	/**
	 * Skin locations as relative paths; the first entry is the base CSS directory and the rest are
	 * the selectable skins.
	 */
	public static final String[]	skinPaths		={"ui/html/CSS","skins/xp","skins/vista","skins/vista-gray","skins/consist"};


}
