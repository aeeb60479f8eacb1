package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import nl.quarara.esp.adapter.ScreenState;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HTMLDataObject;
import nl.quarara.esp.servlet.ESP;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.Editor;
import nl.quarara.esp.util.MethodInvoker;
import nl.quarara.esp.util.TableRowModifier;
import nl.quarara.esp.util.TranslationHelper;
import nl.quarara.vegas.persistence.BusinessObject;
import nl.quarara.vegas.persistence.exception.DeletedException;

public class MaintenancePanel extends UIObject
{
	private static final long serialVersionUID = 650997448216772215L;
	
	/** The XML tag used to define this UI object */
	protected final static String tag = "panel"; 

	/// ATTRIBUTE KEYS
	/**
	 * If the 'force-border' attribute is set to 'true' the panel
	 * will always be framed.
	 */
	public final static String ATTRIBUTE_FORCE_BORDER = "force-border";
	
	/// ACTIONS MAINTENANCE
	/** Action ID for viewing the main screen */
	protected final static int ACTION_BACK = 0;
	/** Action ID for viewing the create screen */
	protected final static int ACTION_ADD = 1;
	/** Action ID for viewing the create copy screen */
	protected final static int ACTION_COPY = 2;
	/** Action ID for creating a new object */ 
	protected final static int ACTION_CREATE = 3;
	/** Action ID for creating a copy object */ 
	protected final static int ACTION_CREATE_COPY = 4;
	/** Action ID for viewing the edit screen */
	protected final static int ACTION_EDIT = 5;
	/** Action ID for viewing the detail screen */
	protected final static int ACTION_DETAILS = 6;
	/** Action ID for updating an existing object */ 
	protected final static int ACTION_UPDATE = 7;
	/** Action ID for deleting the active object */ 
	protected final static int ACTION_DELETE = 8;
	/** Action ID for viewing the multiple delete confirmation screen */ 
	protected final static int ACTION_MULTIPLE_DELETE = 9;
	/** Action ID for deleting a selection of objects */ 
	protected final static int ACTION_DELETE_SELECTION = 10;
	/** Action ID for viewing the edit screen for the first selected object in a list */ 
	protected final static int ACTION_MULTIPLE_EDIT = 11;
	/** Action ID for viewing the detail screen for the first selected object in a list */ 
	protected final static int ACTION_MULTIPLE_DETAILS = 12;
	/** Action ID for viewing the detail screen for the next selected object in a list */ 
	protected final static int ACTION_NEXT_DETAIL = 13;
	/** Action ID for cancelling an operation and returning to the main screen */
	protected final static int ACTION_CANCEL = 14;
	/** Action ID for viewing the edit screen for the next selected object in a list */ 
	protected final static int ACTION_NEXT_EDIT = 15;

	/// HEADERS
	protected final static String KEY_HEADER_COPY 					= "tmp-maintenance-header-copy";
	protected final static String KEY_HEADER_CREATE 				= "tmp-maintenance-header-create";
	protected final static String KEY_HEADER_DELETE_CONFIRMATION 	= "tmp-maintenance-header-delete-confirmation";
	protected final static String KEY_HEADER_DETAILS 				= "tmp-maintenance-header-details";
	protected final static String KEY_HEADER_EDIT 					= "tmp-maintenance-header-edit";
	protected final static String KEY_HEADER_MAIN 					= "tmp-maintenance-header-main";

	private final static String tableInnerClassPrefix = Table.class.getName() +"$";
	
	/** The name of the default confirmation 'screen', this is a table that shows the data of the selected records before deletion */
	public final static String CONFIRM_SCREEN = "confirm";
	/** The name of the default copy 'screen' */
	public final static String COPY_SCREEN = "copy";
	/** The name of the default create 'screen' */
	public final static String CREATE_SCREEN = "create";
	/** The name of the default details 'screen' */
	public final static String DETAILS_SCREEN = "details";
	/** The name of the default main 'screen' */
	public final static String MAIN_SCREEN = "main";
	/** The name of the default update 'screen' */
	public final static String UPDATE_SCREEN = "update";

	// DEFAULT ACTION BAR LABEL KEYS
	public final static String ACTION_ADD_LABEL 			= "button-add"; 
	public final static String ACTION_CREATE_LABEL 			= "button-create"; 
	public final static String ACTION_EDIT_LABEL 			= "button-edit"; 
	public final static String ACTION_DETAILS_LABEL 		= "button-details";
	public final static String ACTION_UPDATE_LABEL 			= "button-update"; 
	public final static String ACTION_DELETE_LABEL 			= "button-delete"; 
	public final static String ACTION_CANCEL_LABEL 			= "button-cancel";
	public final static String ACTION_BACK_LABEL 			= "button-back";
	public final static String ACTION_NEXT_DETAIL_LABEL 	= "button-next";
	public final static String ACTION_NEXT_EDIT_LABEL 		= "button-next-edit";


	public final static String TMP_OBJECT_CREATED 							= "tmp-object-created";
	public final static String TMP_OBJECT_UPDATED 							= "tmp-object-updated";
	public final static String TMP_OBJECTS_UPDATED 							= "tmp-objects-updated";
	public final static String TMP_OBJECT_DELETED 							= "tmp-object-deleted";
	public final static String TMP_OBJECTS_DELETED 							= "tmp-objects-deleted";
	public final static String TMP_MULTIPLE_SELECTED_OBJECTS_DELETED 		= "tmp-multiple-selected-objects-deleted";
	public final static String TMP_OBJECT_COPIED 							= "tmp-object-copied";
	public final static String TMP_NAMED_OBJECT_CREATED 					= "tmp-named-object-created";
	public final static String TMP_NAMED_OBJECT_UPDATED 					= "tmp-named-object-updated";
	public final static String TMP_NAMED_OBJECTS_UPDATED 					= "tmp-named-objects-updated";
	public final static String TMP_NAMED_OBJECT_DELETED 					= "tmp-named-object-deleted";
	public final static String TMP_NAMED_OBJECTS_DELETED 					= "tmp-named-objects-deleted";
	public final static String TMP_NAMED_OBJECT_COPIED 						= "tmp-named-object-copied";
 
	public final static String SCREEN_NAME = "maintenancepanel-screen-name";
	public final static String SUB_SCREEN_NAME = "maintenancepanel-sub-screen-name";
	
	private TranslationHelper translator = ESPTranslationContext.getTranslationHelper();
	private Action close;
	private Action cancel;
	private Action back;
	private FloatBar copyBar;
	private FloatBar createBar;
	private FloatBar deleteBar;
	private FloatBar editBar;
	private FloatBar detailsBar;
	private FloatBar mainBar;
	private ContextMenu mainTableContextMenu;

	private ArrayList selectionUpdateExtensions;
	private ArrayList objectUpdateExtensions;
	private ArrayList selectionMaintenanceExtensions;
	private ArrayList objectMaintenanceExtensions;
	private ArrayList extraMainBarActions;
	private ArrayList extraEditBarActions;
	private ArrayList extraDetailsBarActions;
	private ArrayList extraCreateBarActions;
	private ArrayList extraCopyBarActions;
	private HashMap headers = new HashMap();
	private UIObject activeScreen;
	private Object activeObject;
	private Window activeWindow;
	private CommonTable table;
	private CollectionTable confirmationTable;
	private UIObject mainTopPanel;
	private Editor editor;
	private String textCodeSingleObject;
	private String textCodeMultipleObjects;
	
	private boolean useWindows = false;
	private boolean showHeaders = true;
	private boolean showHeaderForMainScreen = true;
	private boolean showHeaderForCreateScreen = true;
	private boolean showHeaderForDetailScreen = true;
	private boolean showHeaderForEditScreen = true;
	private boolean showHeaderForCopyScreen = true;
	private boolean showHeaderForDeleteScreen = true;
	private boolean detailsEnabled = false;
	private boolean editEnabled = true;
	private boolean deleteEnabled = true;
	private boolean createEnabled = true;
	private boolean copyEnabled = false;
	private boolean deleteConfirmationEditable = true;
	private boolean showMultipleDeletionConfirmationScreen = true;
	private boolean initialized = false;
	private boolean showLastPageAfterCreate = false;
	
	private boolean displayDefaultButtonBarIcons = ESPSessionContext.getConfiguration().displayDefaultButtonBarIcons();
	
	private HashMap screenStates = new HashMap(4, 1f);
	private String currentScreen = MAIN_SCREEN;
	
	private transient DataObject dataObject;
	private ContextAction addContextAction;
	private ContextAction copyContextAction;
	private ContextAction editContextAction;
	private ContextAction detailsContextAction;
	private ContextAction deleteContextAction;
	
	private Message messageForNextScreen;
	private String columnNameForMsg;
	
	/**
	 * Returns the DataObject of the action currently being handled
	 * 
	 * @return the DataObject, or <code>null</code> outside of an action
	 */
	public DataObject getDataObject()
	{
		return dataObject;
	}
	
    /**
     * Creates a new MaintenancePanel.
     * @param clazz the class of objects of which list and or detail screens need to be rendered.
     * @param textCodeSingleObject the ref code of a single object of the listed object. This is needed for messages. For example: Some car, or some person.
     * @param textCodeMultipleObjects the ref code of multiple the objects listed. For example: Cars, or persons
     * @param table the table to be used by the panel
     * @param editor  the editor generating screens for create, copy, details, update actions  
     * @param close  the close action for the panel 
     * @throws Exception  exception
     */
	public MaintenancePanel(Class clazz, String textCodeSingleObject, String textCodeMultipleObjects, CommonTable table, Editor editor, Action close) throws Exception
	{	
		this.textCodeSingleObject = textCodeSingleObject;
		this.textCodeMultipleObjects = textCodeMultipleObjects;
		
		this.editor = editor;
		this.close = close;
		
		this.table = table;
		if (table != null) 
		{
			table.addTableRowModifier(new TableRowModifier() 
			{	
    			public void modify(TableRow row) throws Exception
    			{
    				Object object = row.getObject();
    				
    				// Row actions are only attached when the table has no row action of its own.
    				// This way a row click is never claimed twice.
    				if (MaintenancePanel.this.table.getRowAction() == null) 
    				{
	    				InnerRowAction action = (InnerRowAction)row.getFirstUIObject(InnerRowAction.class, null, false);
	    				if (MaintenancePanel.this.editEnabled && MaintenancePanel.this.editor.allowEdit(object)) 
	    				{
	    					// A row can carry a stale row action from an earlier pass, for example
	    					// when edit rights changed. Any action of a different kind is removed
	    					// first, so each row holds at most one InnerRowAction.
	    					if (action != null && action.getAction() != ACTION_EDIT) 
	    					{
	    						row.removeUIObject(action, false);
	    						action = null;
	    					}
	    					if (action == null) 
		    				{	
		    					action = new InnerRowAction(ACTION_EDIT);
		    					action.putObject(CommonTable.OBJECT, object);
		    					action.putObject(CommonTable.ROW, row);	
		    					row.add(action);
		    				}
	    				}
	    				else if ((MaintenancePanel.this.detailsEnabled || MaintenancePanel.this.editEnabled) && MaintenancePanel.this.editor.allowDetails(object)) 
	    				{
	    					if (action != null && action.getAction() != ACTION_DETAILS) 
	    					{
	    						row.removeUIObject(action, false);
	    						action = null;
	    					}
	    					if (action == null) 
		    				{	
		    					action = new InnerRowAction(ACTION_DETAILS);
		    					action.putObject(CommonTable.OBJECT, object);
		    					action.putObject(CommonTable.ROW, row);
		    					row.add(action);
		    				}
	    				}
    				}
    				
		    		
	    			ContextMenu menu = row.getContextMenu();
	    			// If the row already had a context menu from elsewhere, a separator keeps the
	    			// maintenance items apart from the existing ones.
	    			if (menu == null) 
					{
	    				menu = new ContextMenu();
						row.setContextMenu(menu);
					}
	    			else 
	    			{
	    				menu.addContextMenuItem(new Separator());
					}
	    			if (MaintenancePanel.this.editEnabled && MaintenancePanel.this.editor.allowEdit(object)) 
	    			{
	    				menu.addContextMenuItem(getEditContextAction());
					}
	    			if (detailsEnabled && MaintenancePanel.this.editor.allowDetails(object))
	    			{
	    				menu.addContextMenuItem(getDetailsContextAction());
	    			}
	    			if (copyEnabled && MaintenancePanel.this.editor.allowCopy(object))
	    			{
	    				menu.addContextMenuItem(getCopyContextAction());
	    			}
	    			if (MaintenancePanel.this.deleteEnabled && MaintenancePanel.this.editor.allowDelete(object)) 
	    			{
	    				menu.addContextMenuItem((ContextAction)getDeleteContextAction().setConfirmationMessage("tmp-confirm-delete", MaintenancePanel.this.textCodeSingleObject, true));
	    			}
    			}
    		});
		}
	}
	
    /**
     * Creates a new MaintenancePanel.
     * @param clazz the class of objects of which list and or detail screens need to be rendered.
     * @param textCodeSingleObject the ref code of a single object of the listed object. This is needed for messages. For example: Some car, or some person.
     * @param textCodeMultipleObjects the ref code of multiple the objects listed. For example: Cars, or persons
     * @param table the table to be used by the panel
     * @param mainTopPanel  the panel that should be displayed on the top of the main screen.
     * @param editor  the editor generating screens for create, copy, details, update actions  
     * @param close  the close action for the panel 
     * @throws Exception  exception
     */
	public MaintenancePanel(Class clazz, String textCodeSingleObject, String textCodeMultipleObjects, CommonTable table, UIObject mainTopPanel, Editor editor, Action close) throws Exception
	{	
		this(clazz, textCodeSingleObject, textCodeMultipleObjects, table, editor, close);
									
		this.mainTopPanel = mainTopPanel;
	}

    /**
     * Creates a new MaintenancePanel.
     * @param clazz the class of objects of which list and or detail screens need to be rendered.
     * @param textCodeSingleObject the ref code of a single object of the listed object. This is needed for messages. For example: Some car, or some person.
     * @param textCodeMultipleObjects the ref code of multiple the objects listed. For example: Cars, or persons
     * @param object the object to start with
     * @param edit whether the panel should start rendering in edit mode
     * @param editor the editor generating screens for create, copy, details, update actions  
     * @param close the close action for the panel
     * @throws Exception exception
     */
	public MaintenancePanel(Class clazz, String textCodeSingleObject, String textCodeMultipleObjects, Object object, boolean edit, Editor editor, Action close) throws Exception
	{
		// A panel opened on a single object has no table and starts directly in the edit or
		// details screen. It is marked initialized so init never builds a main screen.
		this(clazz, textCodeSingleObject, textCodeMultipleObjects, null, editor, close);
									
		activeObject = object;
		initialized = true;
		displayEditOrDetailsScreen(edit);
		if (edit)
		{
			currentScreen = UPDATE_SCREEN;
		}
		else
		{
			currentScreen = DETAILS_SCREEN;
		}
	}
	
	/**
	 * Displays the main screen
	 * @throws Exception exception
	 */
	protected void displayMainScreen() throws Exception
	{
		// The context menu is built once, on the first visit to the main screen. Extensions added
		// afterwards do not appear in it.
		if (mainTableContextMenu == null) 
		{
			mainTableContextMenu = createOrExtendContextMenuMainScreenTable();
		}
		
		// When returning to the main screen, any open window is closed, and the active object,
		// screen and confirmation table are dropped. This stops a later action from acting on
		// stale state.
		if (activeWindow != null) 
		{
			activeWindow.closeWindow(dataObject);
			activeWindow = null;
		}
		
		activeObject = null;
		activeScreen = null;
		this.confirmationTable = null;
		
		// In window mode the main screen stays in place underneath, so it is only rebuilt when the
		// table is not already on the panel.
		if (!useWindows || getUIOBjectById(table.getId(), false) == null) 
		{
			clearPanel();
			if (showHeaders && showHeaderForMainScreen) 
			{
				addUIObject(getHeader(KEY_HEADER_MAIN, textCodeMultipleObjects));
			}
			addUIObject(mainTopPanel);
			addUIObject(table);
			addUIObject(getMainBar());
		}

		// Show the pending message, if any.
		resetMessage();
	}
	
	protected void resetMessage()
	{
		// Replace the messages on the screen by the pending message, if any.
		Screen screen = (Screen) ESPSessionContext.getSessionAttribute(ESP.SCREEN);
		if (screen != null)
		{
			screen.removeUIObjects(Message.class, false);
			if (messageForNextScreen != null)
			{
				screen.addUIObject(messageForNextScreen);
				// force the screen to be rendered again so the message shows
				screen.nonWindowCollectionChanged = true;
				messageForNextScreen = null;
			}
		}
	}	

	/**
	 * Displays the copy screen
	 * @throws Exception exception
	 */
	protected void displayCopyScreen() throws Exception
	{	
		// The object is refreshed before copying so the copy is based on current data. A deletion
		// by another session is turned into a user message instead of an internal error.
		try
		{
			if( activeObject instanceof BusinessObject )
			{
				( (BusinessObject) activeObject ).refreshData();
			}
		}
		catch( Exception e )
		{
			if( e instanceof DeletedException )
			{
				throw new UserMessageException( "msg-deleted-by-other-user" );
			}
			throw e;
		}
		
		// The object is unselected so the "next" navigation over the selection does not bring it
		// up again.
		if (table.isSelectable()) table.unSelect(activeObject);
		activeScreen = editor.getCopyScreen(activeObject);
		showWindowOrScreen(KEY_HEADER_COPY, textCodeSingleObject, getCopyBar());		
	}
	
	/**
	 * Displays the create screen
	 * @throws Exception exception
	 */
	protected void displayCreateScreen() throws Exception
	{
		activeScreen = editor.getCreateScreen();
		showWindowOrScreen(KEY_HEADER_CREATE, textCodeSingleObject, getCreateBar());	
	}
	
	/**
	 * Displays the details (or edit) screen
	 * @param edit <code>true</code> if the update screen needs to be shown
	 * @throws Exception exception
	 */
	protected void displayEditOrDetailsScreen(boolean edit) throws Exception
	{	
		try
		{
			if( activeObject instanceof BusinessObject )
			{
				( (BusinessObject) activeObject ).refreshData();
			}
		}
		catch( Exception e )
		{
			if( e instanceof DeletedException )
			{
				throw new UserMessageException( "msg-deleted-by-other-user" );
			}
			throw e;
		}
		
		// The table is null when the panel was opened on a single object, hence the extra check
		// here that displayCopyScreen does not make.
		if (table != null && table.isSelectable()) table.unSelect(activeObject);
		if (edit)
		{
			activeScreen = editor.getUpdateScreen(activeObject);
			showWindowOrScreen(KEY_HEADER_EDIT, textCodeSingleObject, getEditBar());	
		}
		else
		{
			activeScreen = editor.getDetailsScreen(activeObject);
			showWindowOrScreen(KEY_HEADER_DETAILS, textCodeSingleObject, getDetailsBar());	
		}
	}
	
	/**
	 * Every non-main screen goes through here. It is shown either in a floating window or by
	 * rebuilding the whole panel, and any pending message is shown afterwards.
	 */
	private void showWindowOrScreen(String templateKey, String txtKey, FloatBar buttonBar)
	{
		if (useWindows)
		{
			addWindow(templateKey, txtKey, buttonBar);
		}
		else
		{
			rebuildPanel(templateKey, txtKey, buttonBar);
		}
		
		resetMessage();
	}

	private void rebuildPanel(String templateKey, String txtKey, FloatBar buttonBar)
	{
		clearPanel();
		if (showHeaders)
		{
			boolean showHeader = false;
			if (KEY_HEADER_CREATE.equals(templateKey) && showHeaderForCreateScreen)
			{
				showHeader = true;
			}
			else if (KEY_HEADER_DETAILS.equals(templateKey) && showHeaderForDetailScreen)
			{
				showHeader = true;
			}
			else if (KEY_HEADER_COPY.equals(templateKey) && showHeaderForCopyScreen)
			{
				showHeader = true;
			}
			else if (KEY_HEADER_EDIT.equals(templateKey) && showHeaderForEditScreen)
			{
				showHeader = true;
			}
			else if (KEY_HEADER_MAIN.equals(templateKey) && showHeaderForMainScreen)
			{
				showHeader = true;
			}
			else if (KEY_HEADER_DELETE_CONFIRMATION.equals(templateKey) && showHeaderForDeleteScreen)
			{
				showHeader = true;
			}
			
			if (showHeader)
			{
				// The header is looked up with the screen's text code; once created, it keeps
				// whatever text it was first created with.
				addUIObject(getHeader(templateKey, txtKey));
			}
		}
		addUIObject(activeScreen);
		addUIObject(buttonBar);	
	}

	private void addWindow(String templateKey, String txtKey, FloatBar buttonBar)
	{
		// The first screen creates the window and registers it with the current data object. Later
		// screens reuse the window and only swap its content.
		if (activeWindow == null)
		{
			activeWindow = new Window(new CloseWindowAction(null)
			{
				private static final long serialVersionUID = 1L;

				@Override
				public boolean execute(DataObject object)
				{
					// Closing through the window's own button clears activeWindow, so the next
					// screen opens a new window.
					if (activeWindow != null)
					{
						activeWindow.closeWindow(object);
					}
					activeWindow = null;
					return true;
				}
			});
			activeWindow.setTop("5%");
			activeWindow.setRight("5%");
			
			Header header = getHeader(templateKey, txtKey);
			
			activeWindow.setLabel(header.getLanguageCode(), header.getLanguageParameters(), header.getTranslateParameters());
			dataObject.addUIObject(activeWindow);
		}
		else
		{
			// Only the close action is kept when the window's content is replaced. Without it the
			// reused window could not be closed.
			UIObject closeAction = activeWindow.getFirstUIObject(CloseWindowAction.class, null, true);
			
			activeWindow.removeAllChildUIObjects();
			activeWindow.addUIObject(closeAction);
		}
		
		activeWindow.addUIObject(activeScreen);
		activeWindow.addUIObject(buttonBar);	
	}
	
	/**
	 * Creates a copy of the selected object and returns to the main screen 
	 * @throws Exception exception
	 */
	protected void createCopy() throws Exception
	{
		// The copy is added to the table before the message is prepared and the main screen is
		// shown. postCreateObject runs last, after the screen change.
		Object newObject = editor.getCreatedCopy(activeScreen);
		updateTableWithNewObject(newObject);
		prepareMessageForNextScreen("confirm", newObject, ACTION_CREATE_COPY);
		displayMainScreen();
        postCreateObject(newObject);

	}
	
	/**
	 * Creates/persists a new object and returns to the main screen
	 * @throws Exception exception
	 */
	protected void create() throws Exception
	{
		create(MAIN_SCREEN);
	}
	
	/**
	 * Creates/persists a new object and displays the given screen
	 * @param screen the screen to display after creation
	 * @throws Exception exception
	 */
	protected void create(String screen) throws Exception
	{
	    // The screen argument chooses what follows creation. Unknown names, including MAIN_SCREEN,
	    // fall back to the main screen.
	    Object newObject = editor.getCreatedObject(activeScreen);
		updateTableWithNewObject(newObject);
		
		prepareMessageForNextScreen("confirm", newObject, ACTION_CREATE);

		if (CREATE_SCREEN.equals(screen))
		{
			displayCreateScreen();
		}
		else if (UPDATE_SCREEN.equals(screen))
		{
			displayEditOrDetailsScreen(true);
		}
		else if (DETAILS_SCREEN.equals(screen))
		{
			displayEditOrDetailsScreen(false);
		}
		else
		{
			displayMainScreen();
		}
        postCreateObject(newObject);

	}
	
	/**
	 * Handles updating the table with a newly created object on which the default create action was called
	 * @param newObject the newly created object which needs to be added
	 * @throws Exception exception
	 */
	protected void updateTableWithNewObject(Object newObject) throws Exception
	{
		// A collection table needs the object added explicitly. A database-backed table only needs
		// its counters and totals reset, because it re-reads its data.
		if (table instanceof CollectionTable)
		{
			((CollectionTable) table).addObject(newObject);
		}
		else if (table instanceof ODBTable)
		{
			((ODBTable) table).resetCounter();
			((ODBTable) table).resetCalculations();
		}
		
		// With showLastPageAfterCreate the table jumps to its last page. Otherwise it positions on
		// the new object itself.
		if (showLastPageAfterCreate)
		{
			table.clear();
			table.setLastPage();
			table.reload();			
		}
		else
		{
			table.setObjectPointer(newObject);
			table.reload();
		}
	}

	/**
	 * Renders a confirmation table for multiple object deletion
	 * @throws Exception ...
	 */
	protected void multipleDelete() throws Exception
	{
		ArrayList selected = table.getSelectedObjects();
		if (selected.size() == 0)
		{
			throw new UserMessageException(translator.translate("tmp-nothing-selected", textCodeMultipleObjects));
		}
		else
		{
			// The confirmation table is built from the current selection. Objects the editor
			// refuses to delete are then removed from it. If none remain, a message is raised
			// instead of showing an empty confirmation.
			confirmationTable = table.getConfirmationTable(deleteConfirmationEditable);
			Collection selectedForDeletion = confirmationTable.getCollection();
			// let's only let the selection be deleted for those objects we allow deleted
			ArrayList exclude = new ArrayList(0);
			Iterator iter = selectedForDeletion.iterator();
			while (iter.hasNext())
			{
				Object deletable = iter.next(); 
				if (!editor.allowDelete(deletable))
				{
					exclude.add(deletable);
				}
			}
			if (exclude.size() > 0) 
			{
				Iterator excludedIter = exclude.iterator();
				while (excludedIter.hasNext()) 
				{
					Object excludedObject = excludedIter.next();
					confirmationTable.removeObject(excludedObject);
				}

				// After exclusion the selection is read again from the confirmation table. This
				// check is needed because the first check covered the main table selection, which
				// may have contained only non-deletable objects.
				selected = confirmationTable.getSelectedObjects();
				if (selected.size() == 0)
				{
					throw new UserMessageException(translator.translate("tmp-nothing-deletable-selected", textCodeMultipleObjects));
				}
				
				confirmationTable.reloadPage();
				
			}
			activeScreen = confirmationTable;
			showWindowOrScreen(KEY_HEADER_DELETE_CONFIRMATION, textCodeMultipleObjects, getDeleteBar());
		}

	}
	
	/**
	 * Deletes all selected objects
	 * @throws Exception exception
	 */
	protected void deleteSelection() throws Exception
	{
		ArrayList deletables;
		// The source of the objects to delete depends on the flow. Without a confirmation screen
		// it is the main table selection. With an editable confirmation it is what is still
		// selected there. With a fixed confirmation it is every object it lists.
		if (!showMultipleDeletionConfirmationScreen)
		{
			deletables = table.getSelectedObjects();
		}
		else
		{
			if (deleteConfirmationEditable)
			{
				deletables = confirmationTable.getSelectedObjects();
			}
			else 
			{
				// The collection is copied so that removing non-deletable entries below does not
				// change the confirmation table.
				deletables = new ArrayList(confirmationTable.getCollection());
			}
		}
		
		if (deletables.size() == 0) 
		{
			throw new UserMessageException(translator.translate("tmp-nothing-selected", textCodeMultipleObjects));
		} 
		else 
		{
			// let's only let the selection be deleted for those objects we allow deletation
			for (int i = 0; i < deletables.size(); i++) 
			{
				// Decrementing i after a removal keeps the loop from skipping the element that
				// shifts into the freed slot.
				if (!this.editor.allowDelete(deletables.get(i))) 
				{
					deletables.remove(i--);
				}
			}

			if (deletables.size() == 0) 
			{
				throw new UserMessageException(translator.translate("tmp-nothing-deletable-selected", textCodeMultipleObjects));
			} 
			else 
			{
				// All objects are deleted in one editor call before the table is updated.
				// postDeleteObject is called for each one only after that call succeeds.
				editor.deleteObjects(deletables);
				Iterator iterator = deletables.iterator();
				while (iterator.hasNext()) 
				{
					Object deletable = iterator.next();
					table.removeObject(deletable);
					postDeleteObject(deletable);
				}
				// The list is copied because the message keeps a reference to it beyond this call.
				prepareMessageForNextScreen("confirm", new ArrayList(deletables), ACTION_DELETE_SELECTION);
			
				table.reloadPage();
				confirmationTable = null;
			}
		}
	}

	/**
	 * Deletes the active object.
	 * @throws Exception exception
	 */
	protected void delete() throws Exception
	{
		// The object is deleted through the editor first. The table is only updated if that call
		// returns normally.
		editor.deleteObject(activeObject);
		Object deletedObject = activeObject; 
		table.removeObject(deletedObject);
		table.reloadPage();
		
		prepareMessageForNextScreen("confirm", deletedObject, ACTION_DELETE);
		displayMainScreen();
		postDeleteObject( deletedObject );

	}

	/**
	 * Returns the default button bar for the main screen
	 * @return {@link FloatBar} for the main screen
	 */
	protected FloatBar getMainBar()
	{	
		if (mainBar == null)
		{
			mainBar = createButtonBarForMainScreen();
		}
		return mainBar;
	}
	
	/**
	 * Returns the default button bar for the copy screen
	 * @return {@link FloatBar} for the copy screen
	 */
	protected FloatBar getCopyBar()
	{
		if (copyBar == null)
		{
			copyBar = createButtonBarForCopyScreen();	
		}
		return copyBar;
	}

	/**
	 * Returns the default button bar for the create screen
	 * @return {@link FloatBar} for the create screen
	 */
	protected FloatBar getCreateBar()
	{
		if (createBar == null)
		{
			createBar = createButtonBarForCreateScreen();	
		}
		return createBar;
	}

	/**
	 * Returns a new button bar for the edit screen
	 * @return {@link FloatBar} for the edit screen
	 * @throws Exception exception
	 */
	protected FloatBar getEditBar() throws Exception
	{
		// A new bar is built on every call because its "next" button depends on the current
		// selection.
		return createButtonBarForEditScreen();	
	}

	/**
	 * Returns a new button bar for the details screen
	 * @return {@link FloatBar} for the details screen
	 * @throws Exception exception
	 */
	protected FloatBar getDetailsBar() throws Exception
	{
		return createButtonBarForDetailsScreen();	
	}

	/**
	 * Returns the default button bar for the delete confirmation screen
	 * @return {@link FloatBar} for the delete confirmation screen
	 */
	protected FloatBar getDeleteBar()
	{
		if (deleteBar == null)
		{
			deleteBar = createButtonBarForDeleteScreen();	
		}
		return deleteBar;
	}
	
	/**
	 * Create the contextmenu that will be used for all tableRows in the main screen or extends the contextmenu of the table for the mainscreen
	 * @return {@link ContextMenu} The dynamically created contextMenu
	 * @throws Exception ...
	 */
	protected ContextMenu createOrExtendContextMenuMainScreenTable() throws Exception
	{
		int ofset = 0;
		
		ContextMenu menu = table.getContextMenu();
		if (menu != null) 
		{	
			// Skip the leading items that the table itself contributed, which are its inner
			// classes, and null entries. The offset ends at the first foreign item, or at the menu
			// size if every item belongs to the table.
			for (; ofset < menu.uiObjects.size(); ofset++) 
			{
				Object item = menu.uiObjects.get(ofset); 
				if (item == null || item.getClass().getName().startsWith(tableInnerClassPrefix)) continue;
				break;
			}
			
			// A separator is inserted after the table's own items only when there were some. The
			// offset moves past it so later inserts land below it.
			if (ofset > 0) 
			{
				menu.addContextMenuItem(ofset++, new Separator());
			}
		} 
		else 
		{
			menu = new ContextMenu();
			table.setContextMenu(menu);
		}

		if (menu.uiObjects != null && menu.uiObjects.size() > ofset) 
		{
			// Find the last context action aimed at a row object (target 1). The maintenance
			// extensions are inserted after it, behind a separator. If no such item lies beyond
			// the offset, the offset stays where it is.
			int lastTargetIndex = ofset;
			for (int i = lastTargetIndex; i < menu.uiObjects.size(); i++) 
			{
				UIObject item = (UIObject)menu.uiObjects.get(i);
				// context target 1: the object of a table row
				if (item instanceof ContextAction && ((ContextAction)item).getContextTarget() == 1)
				{
					lastTargetIndex = i;
				}
			}
			if (lastTargetIndex > ofset)
			{
				// addSeperator returns the insertion point after any separator it added. If a
				// separator already sits there, nothing is added and the index is reused.
				ofset = addSeperator(menu, lastTargetIndex + 1);
			}
		}

		if (objectMaintenanceExtensions != null)
		{
			for (int i = 0; i < objectMaintenanceExtensions.size(); i++)
			{
				menu.addContextMenuItem(ofset++, new MaintenanceInnerContextAction((MaintenancePanelMaintenanceExtension)objectMaintenanceExtensions.get(i)));
			}
		}
		if (this.objectUpdateExtensions != null)
		{
			for (int i = 0; i < this.objectUpdateExtensions.size(); i++)
			{
				menu.addContextMenuItem(ofset++, new UpdateInnerContextAction((MaintenancePanelUpdateExtensionForObject)this.objectUpdateExtensions.get(i)));
			}
		}

		// The add action is appended at the end of the menu rather than at the offset, so it
		// always follows the extension items.
		if (this.createEnabled)
		{
			menu.addContextMenuItem(getAddContextAction());
		}
		
		return menu;
	}
	
	public ContextAction getAddContextAction() throws Exception
	{
		if (addContextAction == null)
		{
			addContextAction = new InnerContextAction("add", ACTION_ADD, 3, "add.png");
		}
		return addContextAction;
	}
	
	public ContextAction getEditContextAction() throws Exception
	{
		if (editContextAction == null)
		{
			editContextAction = new InnerContextAction("edit", ACTION_EDIT, 1, "pencil.png");
		}
		return editContextAction;
	}
	
	public ContextAction getCopyContextAction() throws Exception
	{
		if (copyContextAction == null)
		{
			copyContextAction = new InnerContextAction("copy", ACTION_COPY, 1, "page_white_copy.png");
		}
		return copyContextAction;
	}
	
	public ContextAction getDetailsContextAction() throws Exception
	{
		if (detailsContextAction == null)
		{
			detailsContextAction = new InnerContextAction("details", ACTION_DETAILS, 1, "application_view_detail.png");
		}
		return detailsContextAction;
	}
	
	public ContextAction getDeleteContextAction() throws Exception
	{
		if (deleteContextAction == null)
		{
			deleteContextAction = new InnerContextAction("delete", ACTION_DELETE, 1, "delete.png");
		}
		return deleteContextAction;
	}
	
	/**
	 * Inserts a separator at the given position unless one is already there, and returns the next
	 * free index. For example, with 4 items and offset 2 where item 2 is not a separator, a
	 * separator is inserted at 2 and 3 is returned.
	 */
	private int addSeperator(ContextMenu menu, int ofset)
	{
		if (menu.uiObjects != null)
		{
			if (menu.uiObjects.size() > ofset)
			{
				UIObject firstItem = (UIObject)menu.uiObjects.get(ofset);
				if (!(firstItem instanceof Separator))
				{
					menu.addContextMenuItem(ofset++, new Separator()); 
				}
			}
			else
			{
				menu.addContextMenuItem(ofset++, new Separator());
			}
		}
		return ofset;
	}
	
	/**
	 * This method is called when the button bar for the main screen needs to be created 
	 * @return the FloatBar for the main screen
	 */
	protected FloatBar createButtonBarForMainScreen()
	{
		FloatBar bar = new FloatBar();
		bar.setMaximumButtonsPerRow(6);
		
		if (this.createEnabled)
		{
			bar.addAction(createAddActionForMainScreen());
		}
		if (table.isSelectable() && editEnabled)
		{
			bar.addAction(createEditActionForMainScreen());
		}
		if (table.isSelectable() && detailsEnabled)
		{
			bar.addAction(createDetailsActionForMainScreen());
		}
		if (table.isSelectable() && deleteEnabled)
		{
			bar.addAction(createDeleteActionForMainScreen());
		}
		
		if (this.extraMainBarActions != null) 
		{	
			for (int i = 0; i < extraMainBarActions.size(); i++)
			{
				bar.addAction((Action)extraMainBarActions.get(i));
			}
		}

		if (this.selectionMaintenanceExtensions != null)
		{
			for (int i = 0; i < this.selectionMaintenanceExtensions.size(); i++)
			{
				bar.addAction(new MaintenanceInnerAction((MaintenancePanelMaintenanceExtension)this.selectionMaintenanceExtensions.get(i)));
			}
		}

		if (this.selectionUpdateExtensions != null)
		{
			for (int i = 0; i < this.selectionUpdateExtensions.size(); i++)
			{
				bar.addAction(new UpdateInnerAction((MaintenancePanelUpdateExtensionForSelection)this.selectionUpdateExtensions.get(i)));
			}
		}

		if( close != null )
		{
			bar.addAction( close );
		}
		
		return bar;
	}
	
	/**
	 * This method is called when the button bar for the copy screen needs to be created 
	 * @return the FloatBar for the copy screen
	 */
	protected FloatBar createButtonBarForCopyScreen()
	{
		FloatBar bar = new FloatBar();
		bar.addAction(createCreateActionForCopyScreen());	
		if (extraCopyBarActions != null) 
		{	
			for (int i = 0; i < extraCopyBarActions.size(); i++)
			{
				bar.addAction((Action)extraCopyBarActions.get(i));
			}
		}
		bar.addAction(getCancelAction());	
		
		if (!useWindows && close != null)
		{
			bar.addAction(close);
		}
		return bar;
	}
	
	/**
	 * This method is called when the button bar for the create screen needs to be created 
	 * @return the FloatBar for the create screen
	 */	
	protected FloatBar createButtonBarForCreateScreen()
	{
		FloatBar bar = new FloatBar();
		bar.addAction(createCreateActionForCreateScreen());	
		if (extraCreateBarActions != null) 
		{	
			for (int i = 0; i < extraCreateBarActions.size(); i++)
			{
				bar.addAction((Action)extraCreateBarActions.get(i));
			}
		}
		bar.addAction(getCancelAction());	
		
		if (!useWindows && close != null)
		{
			bar.addAction(close);
		}
		return bar;
	}
	
	/**
	 * This method is called when the button bar for the edit screen needs to be created 
	 * @return the FloatBar for the edit screen
	 * @throws Exception exception
	 */
	protected FloatBar createButtonBarForEditScreen() throws Exception
	{
		FloatBar bar = new FloatBar();
		bar.addAction(createUpdateActionForEditScreen());	
		
		if (this.table != null)
		{
			// A "next" button is offered only while selected objects remain. Each object is
			// unselected when it is shown, so the button disappears once the selection is used up.
			boolean hasNext = table.isSelectable() && table.getSelectedObjects().size() > 0;
			if (hasNext)
			{
				bar.addAction(createNextActionForEditScreen());	
			}
		}
		
		if (this.extraEditBarActions != null) 
		{	
			for (int i = 0; i < extraEditBarActions.size(); i++)
			{
				bar.addAction((Action)extraEditBarActions.get(i));
			}
		}

		if (this.table != null)
		{	
			// Without a table there is no main screen to cancel back to, so the cancel action is
			// left out.
			bar.addAction(getCancelAction());
		}

		if (!useWindows && close != null)
		{
			bar.addAction(close);
		}
		return bar;
	}
	
	/**
	 * This method is called when the button bar for the details screen needs to be created 
	 * @return the FloatBar for the details screen
	 * @throws Exception exception
	 */
	protected FloatBar createButtonBarForDetailsScreen() throws Exception
	{
		FloatBar bar = new FloatBar();
		boolean hasNext = false;
		
		if (this.table != null)
		{
			hasNext = table.isSelectable() && table.getSelectedObjects().size() > 0;
			if (hasNext)
			{
				bar.addAction(createNextActionForDetailsScreen());	
			}
		}

		// The details bar also carries the extra edit bar actions, followed by its own extras.
		if (this.extraEditBarActions != null) 
		{	
			for (int i = 0; i < extraEditBarActions.size(); i++)
			{
				bar.addAction((Action)extraEditBarActions.get(i));
			}
		}
		if (this.extraDetailsBarActions != null) 
		{	
			for (int i = 0; i < extraDetailsBarActions.size(); i++)
			{
				bar.addAction((Action)extraDetailsBarActions.get(i));
			}
		}
		
		// Back becomes the default button only when there is no "next" button to take that role.
		// Without a table there is no main screen to go back to, so back is left out.
		if (this.table != null)
		{
			bar.addAction(new InnerAction(ACTION_BACK_LABEL, ACTION_BACK, "arrow_left.png").setDefault(!hasNext));
		}
		
		if (!useWindows && close != null)
		{
			bar.addAction(close);
		}
		return bar;
	}
	
	/**
	 * This method is called when the button bar for the delete screen needs to be created 
	 * @return the FloatBar for the delete screen
	 */
	protected FloatBar createButtonBarForDeleteScreen()
	{
		FloatBar bar = new FloatBar();
		bar.addAction(new InnerAction(ACTION_DELETE_LABEL, ACTION_DELETE_SELECTION, "delete.png").setDefault(true));	
		bar.addAction(getCancelAction());	
		
		if (!useWindows && close != null)
		{
			bar.addAction(close);
		}
		return bar;
	}
	
	/**
	 * Returns the default edit button on the main screen, overwriting this method will
	 * allow you to change UI properties such as label or icon
	 * @return the edit action
	 */
	protected Action createEditActionForMainScreen()
	{
		return new InnerAction(ACTION_EDIT_LABEL, ACTION_MULTIPLE_EDIT, "pencil.png");
	}
	
	/**
	 * Returns the default details button on the main screen, overwriting this method will
	 * allow you to change UI properties such as label or icon
	 * @return the details action
	 */
	protected Action createDetailsActionForMainScreen()
	{
		return new InnerAction(ACTION_DETAILS_LABEL, ACTION_MULTIPLE_DETAILS, "application_view_detail.png");
	}
	
	/**
	 * Returns the default add button on the main screen, overwriting this method will
	 * allow you to change UI properties such as label or icon
	 * @return the add action
	 */
	protected Action createAddActionForMainScreen()
	{
		return new InnerAction(ACTION_ADD_LABEL, ACTION_ADD, "add.png");
	} 

	/**
	 * Returns the default delete button on the main screen, overwriting this method will
	 * allow you to change UI properties such as label or icon
	 * @return the delete action
	 */
	protected Action createDeleteActionForMainScreen()
	{
		Action deleteAction = new InnerAction(ACTION_DELETE_LABEL, ACTION_MULTIPLE_DELETE, "delete.png");
		// Without a confirmation screen, the delete button asks for a plain confirmation instead.
		if (!showMultipleDeletionConfirmationScreen)
		{
			deleteAction.setConfirmationMessage("tmp-confirm-delete", textCodeMultipleObjects, true);
		}
		return deleteAction;
	}
	
	/**
	 * Returns the default create button on the copy screen, overwriting this method will
	 * allow you to change UI properties such as label or icon
	 * @return the create action for the copy screen
	 */
	protected Action createCreateActionForCopyScreen()
	{
		return new InnerAction(ACTION_CREATE_LABEL, ACTION_CREATE_COPY, "disk.png").setDefault(true).setValidationEnabled(true);
	} 
	
	/**
	 * Returns the default create button on the create screen, overwriting this method will
	 * allow you to change UI properties such as label or icon
	 * @return the create action for the create screen
	 */
	protected Action createCreateActionForCreateScreen()
	{
		return new InnerAction(ACTION_CREATE_LABEL, ACTION_CREATE, "disk.png").setDefault(true).setValidationEnabled(true);
	} 
	
	/**
	 * Returns the default update button on the edit screen, overwriting this method will
	 * allow you to change UI properties such as label or icon
	 * @return the update action
	 */
	protected Action createUpdateActionForEditScreen()
	{
		return new InnerAction(ACTION_UPDATE_LABEL, ACTION_UPDATE, "disk.png").setDefault(true).setValidationEnabled(true);
	} 
	
	/**
	 * Returns the default "next" button on the details screen, overwriting this method will
	 * allow you to change UI properties such as label or icon. This button iterates over the selected objects
	 * @return the next action
	 */
	protected Action createNextActionForDetailsScreen()
	{
		return new InnerAction(ACTION_NEXT_DETAIL_LABEL, ACTION_NEXT_DETAIL, "building_go.png").setDefault(true);
	} 

	/**
	 * Returns the default "next" button on the edit screen, overwriting this method will
	 * allow you to change UI properties such as label or icon. This button iterates over the selected objects
	 * @return the next action
	 */
	protected Action createNextActionForEditScreen()
	{
		return new InnerAction(ACTION_NEXT_EDIT_LABEL, ACTION_NEXT_EDIT, "building_go.png").setDefault(false);
	} 

	/**
	 * Returns the default delete action to be used on the edit or details screen, overwriting this method will
	 * allow you to change UI properties such as label or icon
	 * @return the delete action
	 */
	protected Action createDeleteActionForEditOrDetailsScreen()
	{
		return new InnerAction(ACTION_DELETE_LABEL, ACTION_DELETE, "delete.png").setMessage(
				new Message("tmp-confirm-delete", textCodeSingleObject, true).setMessageType("confirm"));
	} 

	private Header getHeader(String templateKey, String txtKey)
	{
		if (!headers.containsKey(templateKey))
		{
			// Headers are created lazily and cached per template key. A header set with one of the
			// setHeaderFor methods takes precedence because it is already present in the map.
			headers.put(templateKey, new Header(null, SCREEN_NAME, null).setLabel(templateKey, txtKey, true));
		}
		return (Header)headers.get(templateKey);
	}
	
	/**
	 * Removes all subcomponents from the panel
	 */
	protected void clearPanel()
	{
		super.removeAllChildUIObjects();
	}

	/**
	 * Sets the message that will be shown on the next screen
	 * @param msg the message
	 */	
	public void setMessageForNextScreen(Message msg)
	{
		this.messageForNextScreen = msg;
	}
	
	@Override
	public String getTag()
	{
		return tag;
	}
	
	/**
	 * Handles the different actions this {@link MaintenancePanel} can use
	 * @param object the current dataobject object
	 * @param action ....
	 * @throws Exception ....
	 */
	protected void handleAction(DataObject object, int action) throws Exception
	{
		// The data object is only available while an action is being handled. It is cleared at the
		// end so no reference is kept between requests. If an exception is thrown, it is not
		// cleared.
		dataObject = object;
		// Actions that end on the main screen leave newScreen as MAIN_SCREEN. Each case that opens
		// another screen sets it and resets that screen's stored state, so the screen starts
		// clean.
		String newScreen = MAIN_SCREEN;
		switch (action)
		{
			case ACTION_BACK:
				displayMainScreen();
				break;
			case ACTION_ADD:
				displayCreateScreen();
				newScreen = CREATE_SCREEN;
				resetScreenState(newScreen);
				break;
			case ACTION_COPY:
				displayCopyScreen();
				newScreen = COPY_SCREEN;
				resetScreenState(newScreen);
				break;
			case ACTION_CREATE:
				create();
				break;
			case ACTION_CREATE_COPY:
				createCopy();
				break;
			case ACTION_EDIT:
				displayEditOrDetailsScreen(true);
				newScreen = UPDATE_SCREEN;
				resetScreenState(newScreen);
				break;
			case ACTION_DETAILS:
				displayEditOrDetailsScreen(false);
				newScreen = DETAILS_SCREEN;
				resetScreenState(newScreen);
				break;
			case ACTION_UPDATE:
				// The updated object is fetched first, and the message is prepared before the next
				// screen is chosen. The screen that is shown next then carries the message.
				Object updatedObject = editor.getUpdatedObject(activeScreen);
	
				if (table instanceof ODBTable)
				{
					((ODBTable) table).resetCalculations();
				}
				
				prepareMessageForNextScreen("confirm", updatedObject, ACTION_UPDATE);
				
				if (table != null)
				{
					table.reloadPage();
					// After an update, editing moves on to the next selected object that may be
					// edited. The main screen is shown only when none is left.
					ArrayList selected = table.isSelectable() ? table.getSelectedObjects() : null;
					int index = 0;
					while (selected != null && index < selected.size() && !editor.allowEdit(selected.get(index))) 
					{
						index++;
					}
					if (selected != null && index < selected.size())
					{
						activeObject = selected.get(index);
						displayEditOrDetailsScreen(true);
						newScreen = UPDATE_SCREEN;
						resetScreenState(newScreen);
					}
					else
					{
						displayMainScreen();
					}
				}
				
				postUpdateObject( updatedObject );
				
				break;
			case ACTION_DELETE:
				delete();
				break;
			case ACTION_MULTIPLE_DELETE:
				if (showMultipleDeletionConfirmationScreen) 
				{
					multipleDelete();
					newScreen = CONFIRM_SCREEN;
					resetScreenState(newScreen);
				} 
				else 
				{
					deleteSelection();
					resetMessage();
				}
				break;
			case ACTION_DELETE_SELECTION:
				deleteSelection();
				displayMainScreen();
				break;
			case ACTION_MULTIPLE_EDIT:
			    // The first selected object that may be edited is opened. An empty selection and a
			    // selection with nothing editable produce different messages.
			    ArrayList selected = table.isSelectable() ? table.getSelectedObjects() : null;
	            int index = 0;
	            while (selected != null && index < selected.size() && !editor.allowEdit(selected.get(index)))
				{
	                index++;
				}
	            if (selected != null && selected.size() != 0) 
	            { 
		            if (index >= selected.size())
		            {
						throw new UserMessageException(translator.translate("tmp-selection-does-not-contain-items-allowed-to-edit", textCodeMultipleObjects));
		            }
		            activeObject = selected.get(index);
		            displayEditOrDetailsScreen(true);
					newScreen = UPDATE_SCREEN;
					resetScreenState(newScreen);
	            }
	            else 
	            {
		            throw new UserMessageException(translator.translate("tmp-nothing-selected", textCodeMultipleObjects));
	            }
				break;
			case ACTION_MULTIPLE_DETAILS:
			    selected = table.isSelectable() ? table.getSelectedObjects() : null;
	            index = 0;
	            while (selected != null && index < selected.size() && !editor.allowDetails(selected.get(index)))
				{
	                index++;
				}
	            if (selected != null && selected.size() != 0) 
	            { 
		            if (index >= selected.size())
		            {
						throw new UserMessageException(translator.translate("tmp-selection-does-not-contain-items-allowed-to-display", textCodeMultipleObjects));
		            }
		            activeObject = selected.get(index);
		            displayEditOrDetailsScreen(false);
					newScreen = DETAILS_SCREEN;
					resetScreenState(newScreen);
	            }
	            else 
	            {
		            throw new UserMessageException(translator.translate("tmp-nothing-selected", textCodeMultipleObjects));
	            }
				break;
			case ACTION_NEXT_DETAIL:
			    // Unlike the multiple variants, running out of objects here silently returns to
			    // the main screen rather than raising a message.
			    selected = table.isSelectable() ? table.getSelectedObjects() : null;
	            index = 0;
	            while (selected != null && index < selected.size() && !editor.allowDetails(selected.get(index)))
				{
	                index++;
				}
	            if (selected != null && index < selected.size()) 
	            { 
		            activeObject = selected.get(index);
		            displayEditOrDetailsScreen(false);
					newScreen = DETAILS_SCREEN;
					resetScreenState(newScreen);
	            }
	            else 
	            {
	            	displayMainScreen();
	            }
				break;
			case ACTION_CANCEL:
	            displayMainScreen();
				break;
			case ACTION_NEXT_EDIT:
			    selected = table.isSelectable() ? table.getSelectedObjects() : null;
			    index = 0;
	            while (selected != null && index < selected.size() && !editor.allowEdit(selected.get(index)))
				{
	                index++;
				}
	            if (selected != null && index < selected.size()) 
	            { 
		            activeObject = selected.get(index);
		            displayEditOrDetailsScreen(true);
					newScreen = UPDATE_SCREEN;
					resetScreenState(newScreen);
	            }
	            else 
	            {
	            	displayMainScreen();
	            }
				break;
		}
		// The screen state is stored and swapped for every action, including those that stay on
		// the main screen.
		updateHTMLScreenState(object, newScreen);
		dataObject = null;
	}
	
	
	/**
	 * Can be used by subclasses to create a standard message for the next screen containing the <br>
	 *   name of the directly selected record or the number of selected records if not one<br>
	 *   <br>
	 * example: where the selected record has the getter getName() the message will be: <br>
	 *    "De betaalwijze is opgeslagen" or if 2 records have been selected<br>
	 *    "De 2 betaalwijzen zijn opgeslagen"
	 * @param msgType ...
	 * @param object ...
	 * @param action ...
	 * @throws Exception ...
	 */
	protected void prepareMessageForNextScreen(String msgType, Object object, int action) throws Exception
	{
		// With a getter configured, the message names the objects. Between 2 and 19 objects are
		// listed by name; more than that are reported by count. For example, 3 objects give
		// {plural text, "a, b", "c"}, while 25 objects give {plural text, 25}.
		if (columnNameForMsg != null && columnNameForMsg.trim().length() > 0) 
		{
			// we have a getter, we should base the message on this.
			int maxObjects = 20;
			
		    Object[] templateInserts = null;	
		    int numberOfObjects = 1;
		    if (object instanceof ArrayList)
		    {
		    	ArrayList objects = (ArrayList)object;
		    	numberOfObjects = objects.size();
		        if (objects.size() > 1 && numberOfObjects < maxObjects)
		        {
		            StringBuffer sb = new StringBuffer();
		            for (int i = 0; i < objects.size() - 1; i++)
		            {
		                if (i > 0)
		                {
		                    sb.append(", ");
		                }
		                Object obj = objects.get(i);
		                sb.append(MethodInvoker.invokeGetter(obj, columnNameForMsg));
		            }
		            
		            Object lastName = MethodInvoker.invokeGetter(objects.get(objects.size()-1),columnNameForMsg);
		            templateInserts = new Object[] {translator.translate(textCodeMultipleObjects),sb.toString(),lastName};
		        }
		        else if (objects.size() == 1)
		        {
		            templateInserts = new Object[] {translator.translate(textCodeSingleObject), MethodInvoker.invokeGetter(objects.get(0),columnNameForMsg)};
		        }
		        else 
		        {
		            templateInserts = new Object[] {translator.translate(textCodeMultipleObjects), new Integer(objects.size())};
		        }
		    }
		    else
		    {
		        templateInserts = new Object[] {translator.translate(textCodeSingleObject), MethodInvoker.invokeGetter(object, columnNameForMsg)};
		    }
			
			switch (action)
			{
				case ACTION_CREATE:
					setMessageForNextScreen(new Message(TMP_NAMED_OBJECT_CREATED, msgType, templateInserts, false));
					break;
				case ACTION_CREATE_COPY:
					setMessageForNextScreen(new Message(TMP_NAMED_OBJECT_COPIED, msgType, templateInserts, false));
					break;
				case ACTION_UPDATE:
					setMessageForNextScreen(new Message(TMP_NAMED_OBJECT_UPDATED, msgType, templateInserts, false));
					break;
				case ACTION_DELETE:
					setMessageForNextScreen(new Message(TMP_NAMED_OBJECT_DELETED, msgType, templateInserts, false));
					break;
				case ACTION_DELETE_SELECTION:
					// The object-count ranges used here must match those used when the inserts
					// were built above, or the template gets the wrong inserts.
					if (numberOfObjects > 1 && numberOfObjects < maxObjects) {
						setMessageForNextScreen(new Message(TMP_NAMED_OBJECTS_DELETED, msgType, templateInserts, false));
					} else if (numberOfObjects == 1) {
						setMessageForNextScreen(new Message(TMP_NAMED_OBJECT_DELETED, msgType, templateInserts, false));
					} else {
						setMessageForNextScreen(new Message(TMP_MULTIPLE_SELECTED_OBJECTS_DELETED, msgType, templateInserts, false));
					}
					break;
				default:
			}			
		}
		else 
		{
		    Object[] templateInserts = null;
		    int numberOfObjects = 1;
		    if (object instanceof ArrayList)
		    {
		    	numberOfObjects = ((ArrayList)object).size();
		        // Without a getter only the count is reported, for example {plural text, 2}. A
		        // single object uses the singular text with no count.
		        if (numberOfObjects != 1) 
		        {
		            templateInserts = new Object[] {translator.translate(textCodeMultipleObjects), new Integer(numberOfObjects)};
		        } 
		        else 
		        {
		            templateInserts = new Object[] {translator.translate(textCodeSingleObject)};
		        }
		    }
		    else
		    {
		        templateInserts = new Object[] {translator.translate(textCodeSingleObject)};
		    }
		    
		    switch (action)
		    {
		    	case ACTION_CREATE:
		    		setMessageForNextScreen(new Message(TMP_OBJECT_CREATED, msgType, templateInserts, false));
		    		break;
		    	case ACTION_CREATE_COPY:
		    		setMessageForNextScreen(new Message(TMP_OBJECT_COPIED, msgType, templateInserts, false));
		    		break;
		    	case ACTION_UPDATE:
		    		setMessageForNextScreen(new Message(TMP_OBJECT_UPDATED, msgType, templateInserts, false));
		    		break;
		    	case ACTION_DELETE:
		    		setMessageForNextScreen(new Message(TMP_OBJECT_DELETED, msgType, templateInserts, false));
		    		break;
		    	case ACTION_DELETE_SELECTION:
		    		setMessageForNextScreen(new Message(numberOfObjects == 1 ? TMP_OBJECT_DELETED : TMP_MULTIPLE_SELECTED_OBJECTS_DELETED, msgType, templateInserts, false));
		    		break;
		    	default:
		    }
		}
	}
	
	protected class InnerRowAction extends InnerAction
	{
		private static final long serialVersionUID = 1L;

		public InnerRowAction(int action) 
		{
			super(null, action, null);
		}
	}
	
	private class InnerAction extends Action
	{
		private static final long serialVersionUID = -8150881413713023246L;
		
		int action;
		
		public InnerAction(String label, int action, String icon)
		{
			super(label);
			this.action = action;
			if (displayDefaultButtonBarIcons && icon != null)
			{
				setIcon(icon);
			}
		}
		
		@Override
		public boolean execute(DataObject object) throws Exception
		{
			// Only the single-object actions take their object from the clicked table row. The
			// selection-based actions (multiple edit, details, next) pick their object inside
			// handleAction instead.
			if (action == ACTION_EDIT || action == ACTION_DETAILS || action == ACTION_COPY)
			{
				activeObject = CommonTable.getClickedTableRowObject(object);
			}
			MaintenancePanel.this.handleAction(object, action);
			return true;
		}
		
		public int getAction()
		{
			return action;
		}
	}

	private class MaintenanceInnerAction extends Action 
	{
		private static final long serialVersionUID = 3369540107791902574L;
		MaintenancePanelMaintenanceExtension extension;
		
		public MaintenanceInnerAction(MaintenancePanelMaintenanceExtension extension)
		{
			super(extension.getLabel());
			this.extension = extension;
		}
		
		@Override
		public boolean execute(DataObject object) throws Exception
		{
			// Extensions draw their own content on an emptied panel while the data object is
			// available to them.
			MaintenancePanel.this.dataObject = object;
			MaintenancePanel.this.clearPanel();
			extension.enter();
			MaintenancePanel.this.dataObject = null;
			return true;
		}
	}

	private class UpdateInnerAction extends Action
	{
		private static final long serialVersionUID = 4331429849081187304L;
		
		MaintenancePanelUpdateExtensionForSelection extension;
		
		public UpdateInnerAction(MaintenancePanelUpdateExtensionForSelection extension)
		{
			super(extension.getLabel());
			this.extension = extension;
			
			if (extension.getIcon() != null)
			{
				setIcon(extension.getIcon());
			}
		}
		
		@Override
		public boolean execute(DataObject object) throws Exception
		{
			MaintenancePanel.this.dataObject = object;
			String confHeader = extension.getConfirmationHeader();
			Collection selected = table.getSelectedObjects();
			if( selected.size() == 0 )
			{
				throw new UserMessageException(translator.translate("tmp-nothing-selected", textCodeMultipleObjects));
			}
			else
			{
				// Without a confirmation header the update is applied to the selection at once.
				// With a header, a confirmation table is shown first, and its own button performs
				// the update.
				if (confHeader == null || confHeader.trim().length() == 0)
				{
					extension.update(selected);
					table.undoSelections();
					table.reloadPage();
					displayMainScreen();
				}
				else
				{
					// The confirmation screen is named after the extension label, so each
					// extension keeps its own screen state.
					String newScreen = extension.getLabel() + "_screen";
					resetScreenState(newScreen);
					FloatBar bar = new FloatBar();
					bar.addAction(new Action(extension.getLabel())
					{
						private static final long serialVersionUID = 8156329355690781000L;

						@Override
						public boolean execute(DataObject object) throws Exception
						{
							MaintenancePanel.this.dataObject = object;
							// The update uses what is still selected in the confirmation table,
							// which may have been narrowed down from the main table selection.
							Collection collection = confirmationTable.getSelectedObjects();
							if (collection.size() == 0)
							{
								throw new UserMessageException(translator.translate("tmp-nothing-selected", textCodeMultipleObjects));
							}
							else
							{
								extension.update(collection);
								table.undoSelections();
								table.reload();
								displayMainScreen();
							}
							MaintenancePanel.this.dataObject = null;
							return true;
						}
					}.setDefault(true));
	
					bar.addAction(getCancelAction());
					if (!useWindows && close != null) 
					{
						bar.addAction(close);
					}
					
					confirmationTable = table.getConfirmationTable(deleteConfirmationEditable);
					clearPanel();
	
					if (showHeaders) 
					{
						MaintenancePanel.this.addUIObject(getHeader(confHeader, textCodeMultipleObjects));
					}
					MaintenancePanel.this.addUIObject(confirmationTable);
					MaintenancePanel.this.addUIObject(bar);
					updateHTMLScreenState(object, newScreen);
				}
			}
			MaintenancePanel.this.dataObject = null;
			return true;
		}
	}

	private class MaintenanceInnerContextAction extends ContextAction 
	{
		private static final long serialVersionUID = -2323557762041448834L;
		MaintenancePanelMaintenanceExtension extension;
		
		public MaintenanceInnerContextAction(MaintenancePanelMaintenanceExtension extension) throws Exception
		{
			super(extension.getLabel());
			// context target 1: the object of a table row
			setContextTarget(1);
			this.extension = extension;
		}
		
		@Override
		public boolean execute(DataObject object) throws Exception
		{
			MaintenancePanel.this.dataObject = object;
			MaintenancePanel.this.clearPanel();
			activeObject = ((TableRow)getContextedUIObject()).getObject();
			extension.enter();
			MaintenancePanel.this.dataObject = null;
			return true;
		}
	}
	
	private class UpdateInnerContextAction extends ContextAction
	{
		private static final long serialVersionUID = 7512666316662623386L;
		
		MaintenancePanelUpdateExtensionForObject extension;
		
		public UpdateInnerContextAction(MaintenancePanelUpdateExtensionForObject extension) throws Exception
		{
			super(extension.getLabel());
			// context target 1: the object of a table row
			setContextTarget(1);
			this.extension = extension;

			if (extension.getIcon() != null)
			{
				setIcon(extension.getIcon());
			}
			
			if (extension.getConfirmationMessage() != null && extension.getConfirmationMessage().trim().length() > 0)
			{
				setConfirmationMessage(extension.getConfirmationMessage(), textCodeSingleObject, true);
			}
		}
		
		@Override
		public boolean execute(DataObject object) throws Exception
		{
			MaintenancePanel.this.dataObject = object;
			extension.update(((TableRow)getContextedUIObject()).getObject());
			table.reloadPage();
			displayMainScreen();
			MaintenancePanel.this.dataObject = null;
			return true;
		}
	}
	
	private class InnerContextAction extends ContextAction
	{
		private static final long serialVersionUID = 3135580163491391066L;
		
		int action;
		int target;
		
		public InnerContextAction(String label, int action, int target, String icon) throws Exception
		{
			super(label);
			setContextTarget(target);
			this.action = action;
			this.target = target;
			setIcon(icon);
		}
		
		/**
		 * Context target 1 means the action was opened from a table row, so the row's object
		 * becomes the active object before dispatch. Any other target, such as the add action
		 * built with target 3, keeps whatever object is already active.
		 */
		@Override
		public boolean execute(DataObject object) throws Exception
		{
			// context target 1: the object of a table row
			if (target == 1)
			{
				activeObject = ((TableRow)getContextedUIObject()).getObject();
			}
			MaintenancePanel.this.handleAction(object, action);
			return true;
		}
	}
	
	/**
	 * Resets the state of a particular screen so it is clean in a next visit
	 * @param screen the name of the screen
	 */
	@SuppressWarnings("unchecked")
	public void resetScreenState(String screen)
	{	
		ScreenState state  = (ScreenState)screenStates.get(screen);
		if (state != null)
		{
			state.reset();
		}
	}
	
	/**
	 * Stores the {@link ScreenState} of the current screen and sets the stored state for the new screen
	 * @param dataObject the current dataobject
	 * @param newScreen the screen that is going to be displayed
	 */
	@SuppressWarnings("unchecked")
	public void updateHTMLScreenState(DataObject dataObject, String newScreen)
	{
		// Only HTML data objects carry a screen state
		if (!(dataObject instanceof HTMLDataObject)) return;

		HTMLDataObject htmlDataObject = (HTMLDataObject)dataObject;
		
		
		// The state of the screen being left is saved under its name. The first visit stores the
		// data object's own state; later visits update the stored one.
		if (screenStates.containsKey(currentScreen))
		{
			ScreenState state = (ScreenState)screenStates.get(currentScreen);
			htmlDataObject.updateScreenState(state);
		}
		else
		{
			ScreenState state = htmlDataObject.getScreenState();
			screenStates.put(currentScreen, state);
		}
				
		ScreenState storedState = (ScreenState)screenStates.get(newScreen);
		htmlDataObject.setScreenState(storedState);
		
		// Tabs are only reset when the screen actually changes. Staying on the same screen keeps
		// the open tab.
		if (!currentScreen.equals(newScreen))
		{
			resetScreenStateForNextTime();
		}
		
		currentScreen = newScreen;
	}

	protected void resetScreenStateForNextTime()
	{
		ArrayList tabbedPanels = getUIObjects(TabbedPanel.class, true);
		for (int i=0; i<tabbedPanels.size(); i++)
		{
			TabbedPanel t = (TabbedPanel)tabbedPanels.get(i);
			// always return to the first tab
			t.setActiveTab(0);
		}		
	}

	/**
	 * Sets wether or not the delete action is enabled on the main screen
	 * @param enable <code>true</code> when the user is allowed to delete records from the mainscreen.
	 */
	public void setDeleteEnabled(boolean enable)
	{
		if (enable == deleteEnabled) return;
		// The cached bars are dropped so they are rebuilt with the new setting. The table is reset
		// so the row modifier builds row actions and menus again.
		this.mainBar = null;
		this.editBar = null;
		this.deleteEnabled = enable;
		resetTable();
	}
	
	/**
	 * Sets wether or not the edit action is enabled on the main screen
	 * @param enable <code>true</code> when the user is allowed to edit records from the mainscreen.
	 */
	public void setEditEnabled(boolean enable)
	{
		if (enable == editEnabled) return;
		this.mainBar = null;
		this.editBar = null;
		this.editEnabled = enable;
		resetTable();
	}

	/**
	 * Sets wether or not the detail action is enabled on the main screen.
	 * @param enable <code>true</code> when the user is allowed to see object details.
	 */
	public void setDetailsEnabled(boolean enable)
	{
		if (enable == detailsEnabled) return;
		this.mainBar = null;
		this.editBar = null;
		this.detailsEnabled = enable;
		resetTable();
	}
	
	/**
	 * Sets wether or not the create action is enabled on the main screen
	 * @param enable <code>true</code> when the user is allowed to create records from the mainscreen.
	 */
	public void setCreateEnabled(boolean enable)
	{
		if (this.createEnabled == enable) return;
		this.mainBar = null;
		this.editBar = null;
		this.createEnabled = enable;
		resetTable();
	}
	
	/**
	 * Sets wether or not the copy action is enabled on the main screen.
	 * @param enable <code>true</code> when the user is allowed to copy records from the mainscreen.
	 */
	public void setCopyEnabled(boolean enable)
	{
		if (copyEnabled == enable) return;
		this.mainBar = null;
		this.editBar = null;
		this.copyEnabled = enable;
		resetTable();
	}
	
	private void resetTable() 
	{
		if (table == null) return;
		try 
		{
			// Only a table that already holds rows is cleared and reloaded. An empty table has not
			// been loaded yet and picks up the setting when it is.
			boolean reload = table.getRows().size() > 0;
			if (reload) 
			{
				this.table.clear();
			}
			if (reload) 
			{
				this.table.reloadPage();
			}
		} 
		catch (Exception e) 
		{
			// The setters do not declare exceptions, so table failures are wrapped in an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Sets whether the items displayed in the multiple delete confirmation might be modified
	 * before they are actually deleted
	 * @param editable ...
	 */
	public void setDeletionSetEditable(boolean editable)
	{
		deleteConfirmationEditable = editable;
	}

	/**
	 * If not set to false, the user will be promoted with a confirmation screen allowing to define
	 * the selection for deletion.
	 * @param show ...
	 */
	public void showMultipleDeletionConfirmationScreen(boolean show)
	{
		showMultipleDeletionConfirmationScreen = show;
	}
	
	/**
	 * Adds an action that will be located on the mainscreen button bar
	 * @param action ...
	 */
	public void addActionForMainButtonBar(Action action)
	{
		this.mainBar = null;
		if (extraMainBarActions == null) 
		{	
			extraMainBarActions = new ArrayList(3);
		}
		
		extraMainBarActions.add(action);
	}
	
	/**
	 * Adds an action that will be located on the edit button bar
	 * @param action ...
	 */
	public void addActionForEditButtonBar(Action action)
	{
		this.editBar = null;
		if (extraEditBarActions == null) 
		{	
			extraEditBarActions = new ArrayList(3);
		}
		
		extraEditBarActions.add(action);
	}
	
	/**
	 * Adds an action that will be located on the details button bar
	 * @param action ...
	 */
	public void addActionForDetailButtonBar(Action action)
	{
		this.detailsBar = null;
		if (extraDetailsBarActions == null) 
		{
			extraDetailsBarActions = new ArrayList(3);
		}
		
		extraDetailsBarActions.add(action);
	}
	
	/**
	 * Adds an action that will be located on the copy button bar
	 * @param action ...
	 */
	public void addActionForCopyButtonBar(Action action)
	{
		this.copyBar = null;
		if (extraCopyBarActions == null) 
		{
			extraCopyBarActions = new ArrayList(3);
		}
		
		extraCopyBarActions.add(action);
	}
	
	/**
	 * Adds an action that will be located on the create button bar
	 * @param action ...
	 */
	public void addActionForCreateButtonBar(Action action)
	{
		this.createBar = null;
		if (extraCreateBarActions == null) 
		{
			extraCreateBarActions = new ArrayList(3);
		}
		
		extraCreateBarActions.add(action);
	}
	
	/**
	 * Adds an extension that can be used for updating business objects or calling business services.
	 * These object extensions are used to create actions within the contextMenu of each TableRow
	 * @param extension the extension
	 */
	public void addExtension(MaintenancePanelMaintenanceExtensionForObject extension)
	{
		this.mainBar = null;
		this.editBar = null;
		if (objectMaintenanceExtensions == null)
		{
			objectMaintenanceExtensions = new ArrayList(3);
		}
		objectMaintenanceExtensions.add(extension);
	}

	/**
	 * Adds an extension that can be used for updating business objects or calling business services.
	 * These selection extensions are used to create actions within the main actionbar
	 * @param extension the extension
	 */
	public void addExtension(MaintenancePanelMaintenanceExtensionForSelection extension)
	{
		this.mainBar = null;
		this.editBar = null;
		if (selectionMaintenanceExtensions == null)
		{
			selectionMaintenanceExtensions = new ArrayList(3);
		}
		selectionMaintenanceExtensions.add(extension);
	}

	/**
	 * Adds an extension that can be used for updating business objects or calling business services.
	 * These object extensions are used to create actions within the contextMenu of each TableRow
	 * @param extension the extension
	 */
	public void addExtension(MaintenancePanelUpdateExtensionForObject extension)
	{
		this.mainBar = null;
		this.editBar = null;
		if (objectUpdateExtensions == null)
		{
			objectUpdateExtensions = new ArrayList(3);
		}
		objectUpdateExtensions.add(extension);
	}

	/**
	 * Adds an extension that can be used for updating business objects or calling business services.
	 * These selection extensions are used to create actions within the main actionbar
	 * @param extension the extension
	 */
	public void addExtension(MaintenancePanelUpdateExtensionForSelection extension)
	{
		this.mainBar = null;
		this.editBar = null;
		if (selectionUpdateExtensions == null)
		{
			selectionUpdateExtensions = new ArrayList(3);
		}
		selectionUpdateExtensions.add(extension);
	}
	
	/**
	 * If set to <code>true</code> after make action the user will be presented with the last page
	 * of the table containing the created records.
	 * @param showLastPageAfterCreate ...
	 */
	public void setShowLastPageAfterCreate(boolean showLastPageAfterCreate)
	{
		this.showLastPageAfterCreate = showLastPageAfterCreate;
	}
	
	/**
	 * Sets the panel that will be displayed on top of the main screen. The default value of this
	 * panel is <code>null</code>.
	 * @param mainTopPanel ...
	 */
	public void setMainTopPanel(UIObject mainTopPanel)
	{
		this.mainTopPanel = mainTopPanel;
	}

	public void setHeaderForMainScreen(Header header) 
	{
		header.setType(SCREEN_NAME);
		headers.put(KEY_HEADER_MAIN, header);
	}

	public void setHeaderForCreateScreen(Header header) 
	{
		header.setType(SCREEN_NAME);
		headers.put(KEY_HEADER_CREATE, header);
	}

	public void setHeaderForDeleteConfirmationScreen(Header header) 
	{
		header.setType(SCREEN_NAME);
		headers.put(KEY_HEADER_DELETE_CONFIRMATION, header);
	}

	public void setHeaderForDetailsScreen(Header header) 
	{
		header.setType(SCREEN_NAME);
		headers.put(KEY_HEADER_DETAILS, header);
	}

	public void setHeaderForEditScreen(Header header) 
	{
		header.setType(SCREEN_NAME);
		headers.put(KEY_HEADER_EDIT, header);
	}
	
	/**
	 * Sets whether or not the headers of the various screens should be shown
	 * @param showHeaders <code>true</code> if headers must be shown (default)
	 */
	public void setShowHeaders(boolean showHeaders) 
	{
		this.showHeaders = showHeaders;
	}
	
	/**
	 * Sets whether or not the header of the main screen should be shown
	 * @param showHeader <code>true</code> if the header must be shown (default)
	 */
	public void setShowHeaderForMainScreen(boolean showHeader)
	{
		this.showHeaderForMainScreen = showHeader;
	}

	/**
	 * Sets whether or not the header of the create screen should be shown
	 * @param showHeader <code>true</code> if the header must be shown (default)
	 */
	public void setShowHeaderForCreateScreen(boolean showHeader)
	{
		this.showHeaderForCreateScreen = showHeader;
	}

	/**
	 * Sets whether or not the header of the edit screen should be shown
	 * @param showHeader <code>true</code> if the header must be shown (default)
	 */
	public void setShowHeaderForEditScreen(boolean showHeader)
	{
		this.showHeaderForEditScreen = showHeader;
	}

	/**
	 * Sets whether or not the header of the detail screen should be shown
	 * @param showHeader <code>true</code> if the header must be shown (default)
	 */
	public void setShowHeaderForDetailScreen(boolean showHeader)
	{
		this.showHeaderForDetailScreen = showHeader;
	}

	/**
	 * Sets whether or not the header of the copy screen should be shown
	 * @param showHeader <code>true</code> if the header must be shown (default)
	 */
	public void setShowHeaderForCopyScreen(boolean showHeader)
	{
		this.showHeaderForCopyScreen = showHeader;
	}

	/**
	 * Sets whether or not the header of the delete confirmation screen should be shown
	 * @param showHeader <code>true</code> if the header must be shown (default)
	 */
	public void setShowHeaderForDeleteScreen(boolean showHeader)
	{
		this.showHeaderForDeleteScreen = showHeader;
	}
	
	/**
	 * @return the active object of this panel
	 */
	public Object getActiveObject()
	{
		return activeObject;
	}
	
	/**
	 * Returns the Editor used by this panel
	 * @return the editor used
	 */
	public Editor getEditor()
	{
		return editor;
	}
	
	/**
	 * Returns the table used by this panel
	 * @return the table used
	 */
	public AbstractTable getTable()
	{
		return table;
	}

	/** 
	 * Returns all UIObjects assigned to this panel
	 * @return all contained UIObjects
	 */
	@Override
	public ArrayList getUIObjects()
	{
		init();
		return super.getUIObjects();
	}

	/** 
	 * Returns <code>true</code> if the panel holds objects 
	 * @return ...
	 */
	@Override
	public boolean hasUIObjects()
	{
		init();
		return super.hasUIObjects();
	}
	
	/**
	 * Returns the selected objects from the main table
	 * @return the selected objects 
	 * @throws Exception ...
	 */
	public ArrayList getSelectedObjects() throws Exception
	{
		// A table that is not selectable reports an empty selection rather than calling into the
		// table.
		return table.isSelectable() ? table.getSelectedObjects() : new ArrayList(0);
	}

	/**
	 * Returns the first selected object from the main table
	 * @return the selected object 
	 * @throws Exception ...
	 */
	public Object getFirstSelectedObject() throws Exception
	{
		return table.isSelectable() ? table.getFirstSelectedObject() : null;
	}

	/**
	 * Returns a confirmation table for the selection of the main table
	 * @param editable whether the resulting table should be editable
	 * @return the confirmation table
	 * @throws Exception ...
	 */
	public AbstractTable getConfirmationTable(boolean editable) throws Exception
	{
		return table.getConfirmationTable(editable);
	}

	/**
	 * Returns a confirmation table for the selection of the main table
	 * @param editable whether the resulting table should be editable
	 * @param maxRows the length passed on to the table
	 * @return the confirmation table
	 * @throws Exception ...
	 */
	public AbstractTable getConfirmationTable(boolean editable, int maxRows) throws Exception
	{
		return table.getConfirmationTable(editable, maxRows);
	}
	
	/**
	 * Clears all selections from the table
	 * @throws Exception ...
	 */
	public void undoSelections() throws Exception
	{
		table.undoSelections();
	}

	/**
	 * The first call to getUIObjects or hasUIObjects loads the table and builds the main screen.
	 * The flag is set beforehand so the calls made during building do not re-enter this method. It
	 * is cleared again on failure, so the next call retries.
	 */
	public void init()
	{
		if (!initialized)
		{
			try
			{
				initialized = true;
				table.reloadPage();
				displayMainScreen();
				currentScreen = MAIN_SCREEN;
			}
			catch (Exception e)
			{
				initialized = false;
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Returns the back action to be used in the main panel.
	 * @return a back action
	 */
	public Action getBackAction()
	{
		if (back == null)
		{
			back = new InnerAction(ACTION_BACK_LABEL, ACTION_BACK, "arrow_left.png");
		}
		return back;		
	}
	
	/**
	 * Returns the cancel action to be used in the main panel.
	 * @return a cancel action
	 */
	public Action getCancelAction()
	{
		if (cancel == null)
		{
			cancel = new InnerAction(ACTION_CANCEL_LABEL, ACTION_CANCEL, "cancel.png");
		}
		return cancel;		
	}
	
	/**
	 * Returns the close action of the panel.
	 * @return the close action
	 */
	public Action getCloseAction()
	{
		return close;		
	}
	
	/**
	 * Reloads the main table
	 * @throws Exception ...
	 */
	public void reload() throws Exception
	{
		table.reloadPage();
		displayMainScreen();
	}
	
	/**
	 * Returns the 'name' of the current screen
	 * @return for example 'main', 'create', 'copy', 'update', 'details' or 'confirm'
	 */
	public String getCurrentScreen()
	{
		return currentScreen;
	}
	
	
	/**
	 * Indicates whether the panel displays update, edit, create and copy screens in windows.
	 * @param useWindows whether the panel should use windows (or rewrite the entire screen)
	 */
	public void setUseWindows(boolean useWindows)
	{
		this.useWindows = useWindows;
	}

	/**
	 * Adds a context menu item to the maintenance panel.
	 * @param contextAction ...
	 */
	public void addContextMenuItem(ContextAction contextAction)
	{
		// This assumes the table already has a context menu, which is created at the latest by the
		// first display of the main screen.
		ContextMenu menu = table.getContextMenu();
		menu.addContextMenuItem(contextAction);
	}

	/**
	 * Removes a context menu item from the maintenance panel.
	 * @param contextAction ...
	 */
	public void removeContextMenuItem(ContextAction contextAction)
	{
		ContextMenu menu = table.getContextMenu();
		menu.removeContextMenuItem(contextAction);
	}
	/**
	 * @return Returns the columnNameForMsg.
	 */
	public String getColumnNameForMsg()
	{
		return columnNameForMsg;
	}
	/**
	 * @param columnNameForMsg The columnNameForMsg to set.
	 */
	public void setColumnNameForMsg(String columnNameForMsg)
	{
		this.columnNameForMsg = columnNameForMsg;
	}
	
   /**
     * Hook to allow sub classes to perform other operations after the create.
     *  
     * @param newObject The newly created business object
     * @throws Exception
     */
    protected void postCreateObject( Object newObject ) throws Exception {}
    
    /**
     * Hook to allow sub classes to perform other operations after the update.
     *  
     * @param updatedObject The updated business object
     * @throws Exception
     */
    protected void postUpdateObject( Object updatedObject ) throws Exception {}
    
    /**
     * Hook to allow sub classes to perform other operations after the delete/delete-selection.
     *  
     * @param deletedObject The deleted business object
     * @throws Exception
     */
    protected void postDeleteObject( Object deletedObject ) throws Exception {}

    public String getTextCodeSingleObject()
	{
		return textCodeSingleObject;
	}

	public String getTextCodeMultipleObjects()
	{
		return textCodeMultipleObjects;
	}
}
