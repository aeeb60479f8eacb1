/*
 * Builds and runs a filter dialog for a screen. The user either picks a saved filter or fills in
 * fields, and those entries become a SQL-style condition string that the concrete subclass applies
 * through applyFilter. execute shows a cached window, and init chooses what it holds: a list of
 * saved filters when a settings store is available and has entries, otherwise the definition
 * window. The definition window's create* methods fill the field maps that buildFilter reads. The
 * update*FilterFields methods refill those same maps by parsing a stored filter back, so the maps
 * hold the fields of the most recently built definition window. Saved filters live in the
 * SettingsStore under this action's name and the "TF" category, and long names are split over two
 * keys.
 */
package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.Null;
import nl.quarara.esp.util.TranslationHelper;
import nl.quarara.vegas.Setting;
import nl.quarara.vegas.SettingsStore;

/**
 * This class is responsible for handling the construction of the
 * (improved) filter UI
 */
public abstract class FilterAction extends Action {
  /**
   * Name given to every saved-filter table, so reloadFilterSetTables can find the open tables on
   * the screen and refresh them after a save.
   */
  private static final String FILTER_TABLE = "filterTable";
  private static final long serialVersionUID = 74261060388252458L;

/**
   * Indicates that a plain filter should be used.
   */
  public static final int TYPE_PLAIN_FILTER = 0;

  /**
   * Indicates that an advanced filter should be used.
   */
  public static final int TYPE_ADVANCED_FILTER = 3;

  /**
   * The six comparator options are shared static instances added to every compare ComboBox. The
   * parser in updateCompareFilterFields looks for " == " and " != ", so the values written by
   * these options must keep matching its operand list.
   */
  private static final Option GT_Option = new Option(">", ">");
  private static final Option GE_Option = new Option(">=", ">=");
  private static final Option LT_Option = new Option("<", "<");
  private static final Option LE_Option = new Option("<=", "<=");
  private static final Option EQ_Option = new Option("=", "==");
  private static final Option NE_Option = new Option("!=", "!=");
  /**
   * SQL LIKE escape character. It is written into every LIKE clause, and
   * updateContainsFilterFields strips the fixed text "ESCAPE '|'" when parsing, so changing this
   * constant also means changing that literal and the "%_|" sets in the wrap and unwrap helpers.
   */
  private static final String ESCAPE = "|";

  /**
   * Cached dialog returned by execute. It is set to null by setActiveFilter so the next click
   * rebuilds it, and ExecuteFilterAction points it at the applied definition window so reopening
   * shows the values just entered.
   */
  private Window window;
  private int type;
  private String[] columns, labels; // columns to filter on and their labels
  /**
   * Maps each column name to its compare ComboBox. It is filled alongside
   * advancedFilterCompareFields and read by column key in both buildFilter and the parser.
   */
  private Map comparators;
  private Map plainFilterFields, advancedFilterCompareFields, advancedFilterContainFields, advancedFilterRangeFromFields, advancedFilterRangeToFields; // the input fields
  private boolean positionSearchPanelButtonBarHorizontalAfterSearch, displaySearchPanelBarIcons, displaySearchPanelBarTexts;
  private SettingsStore settingsStore;
  private FilterBean activeFilterBean;
  /**
   * Created lazily by getFilterBeanReader and reused for every filter table, so the computed
   * "selected" column always reflects the current activeFilterBean.
   */
  private nl.quarara.esp.util.ObjectDataReader filterBeanReader;
  /**
   * When non-null, every settings-store call uses the overload that takes this flag. When null,
   * the overload without it is used.
   */
  private Boolean ignoreContext;
  /**
   * Name passed to the last storeFilter call. ExecuteFilterAction uses it as the name of a newly
   * created FilterBean, and it is null until a filter has been saved.
   */
  private String filterName;

  /**
    * Creates a new FilterAction.
    *
    * @param columns array with the columnNames that should
    * be used for the filter (in insert order)
    * @param filterType depending on the type of filter the
    * following values can be used: <ul>
    * <li> {@link #TYPE_PLAIN_FILTER}
    * <li> {@link #TYPE_ADVANCED_FILTER}.</ul>
    */
  protected FilterAction(String[] columns, int filterType) {
    // Passing null for the three display flags makes the full constructor read all of them from
    // the session configuration.
    this(columns, null, filterType, null, null, null);
  }

  /**
    * Creates a new FilterAction.
    *
    * @param columns array with the columnNames that should
    * be used for the filter (in insert order)
    * @param labels array with labels that are used when the filter
    * is executed.
    * @param filterType depending on the type of filter the
    * following values can be used: <ul>
    * <li> {@link #TYPE_PLAIN_FILTER}
    * <li> {@link #TYPE_ADVANCED_FILTER}.</ul>
    */
  protected FilterAction(String[] columns, String[] labels, int filterType) {
    this(columns, labels, filterType, null, null, null);
  }

  /**
   * Creates a new FilterAction.
   */
  protected FilterAction(String[] columns, String[] labels, int filterType, boolean positionSearchPanelButtonBarHorizontalAfterSearch, boolean searchBarIcons, boolean searchBarTexts) {
    // Boxing to non-null Booleans means the configuration is never consulted for these flags.
    this(columns, labels, filterType
        , positionSearchPanelButtonBarHorizontalAfterSearch ? Boolean.TRUE : Boolean.FALSE
        , searchBarIcons ? Boolean.TRUE : Boolean.FALSE
        , searchBarTexts ? Boolean.TRUE : Boolean.FALSE);
  }

  /**
   * Creates a new FilterAction.
   *
   * @param columns array with the columnNames that should
   * be used for the filter (in insert order)
   * @param labels array with labels that are used when the filter
   * is executed.
   * @param filterType depending on the type of filter the
   * following values can be used: <ul>
   * <li> {@link #TYPE_PLAIN_FILTER}
   * <li> {@link #TYPE_ADVANCED_FILTER}.</ul>
   * @param positionSearchPanelButtonBarHorizontalAfterSearch if <code>true</code>, the search-button is moved horizontal after any explicit search-buttons, if <code>null</code> taken from the configuration
   * @param searchBarIcons if <code>true</code>, the button displays an icon, if <code>null</code> taken from the configuration
   * @param searchBarTexts if <code>true</code>, the button displays text, if <code>null</code> taken from the configuration
   */
  protected FilterAction(String[] columns, String[] labels, int filterType, Boolean positionSearchPanelButtonBarHorizontalAfterSearch, Boolean searchBarIcons, Boolean searchBarTexts) {
    super("set-filter");
    this.columns = columns;
    this.labels = labels;
    this.type = filterType;
    // The configuration is fetched only when at least one flag is null. That is the only case in
    // which the ternaries below read from config.
    Configuration config = null;
    if (positionSearchPanelButtonBarHorizontalAfterSearch == null || searchBarIcons == null || searchBarTexts == null) {
      config = ESPSessionContext.getConfiguration();
    }
    this.positionSearchPanelButtonBarHorizontalAfterSearch = positionSearchPanelButtonBarHorizontalAfterSearch == null
      ? config.positionSearchPanelButtonBarHorizontalAfterSearch() : positionSearchPanelButtonBarHorizontalAfterSearch.booleanValue();
    this.displaySearchPanelBarIcons  = searchBarIcons == null
      ?  config.displaySearchPanelBarIcons() : searchBarIcons.booleanValue();
    this.displaySearchPanelBarTexts = searchBarTexts == null
      ?  config.displaySearchPanelBarTexts() : searchBarTexts.booleanValue();
    // The icon and text flags combine as follows: icons only gives a 22x22 icon button with the
    // "set-filter" tooltip; texts only gives a plain labelled button; both gives a labelled button
    // with an icon.
    if (displaySearchPanelBarIcons) {
      setIcon("set-filter.png");
    }
    if (!displaySearchPanelBarTexts) {
      setDiscardLabel(true);
      setTooltipcode("set-filter");
    }
    if ((!displaySearchPanelBarTexts) && displaySearchPanelBarIcons) {
      setWidth(22);
      setHeight(22);
    }
  }

  /**
   * Executes the action.
   *
   * @param dataObject dataObject that contains the action.
   * @return <code>true</code>
   */
  @Override
  public boolean execute(DataObject dataObject) throws Exception {
    // The window is built once and then reused until setActiveFilter clears it, so repeated clicks
    // keep the user's half-finished entries.
    if (window == null) init(dataObject);
    dataObject.addUIObject(window);
    return true;
  }

  protected void init(DataObject dataObject) throws Exception {
    // Labels must be filled before any panel is built, because createPlainPanel and the tab
    // builders index labels[i] for every column.
    createLabels();
    // show filter-set window if there are named settings
    if (getName() != null && !getName().equals(getLanguageCode())) {
      // A settings store is looked up only when this action has a name that differs from its
      // language code. Without it, no saved-filter list, save or save-as is offered.
      settingsStore = ESPSessionContext.getSettingsStore();
    }
    if (settingsStore != null) {
      // If the store holds no filters, control falls through to the definition window, so the
      // selection list never appears empty.
      Collection collection = getFilterBeanCollection();
      if (collection != null && collection.size() > 0) {
        window = createInitialSelectionWindow(collection);
        return; // defer filter-definition window;
    } }
    // show filter-definition window instead
    window = createFilterDefinitionWindow(null);
  }

  private void createLabels() {
    // Builds a fresh array with one entry per column. A label missing, null or blank at index i is
    // replaced by createLabel(columns[i]), so a labels array shorter than columns still works. For
    // example, columns {"a","b"} with labels {"A"} gives {"A", createLabel("b")}.
    String[] lbls = new String[columns.length];
    for (int i = 0; i < lbls.length; i++) {
      if (labels != null && labels.length > i &&
          labels[i] != null && !labels[i].trim().equals("")) {
        lbls[i] = labels[i];
      } else {
        lbls[i] = createLabel(columns[i]);
    } }
    // After this assignment labels has exactly columns.length entries, so calling this method
    // again, as getLabel does, leaves it unchanged.
    labels = lbls;
  }

  /**
   * Select a filter or create a new one.
   */
  private Window createInitialSelectionWindow(Collection filterBeanCollection) throws Exception {
    final Window initialSelectionWindow = new Window();
    initialSelectionWindow.add(new CloseWindowAction(initialSelectionWindow, null, null));
    initialSelectionWindow.setLabel("select-filter");
    initialSelectionWindow.setLeft("200px");
    initialSelectionWindow.setTop("60px");
    // Clicking a row makes that saved filter active, which applies it through setFilter and resets
    // the cached window, and then closes the list.
    Action rowAction = new Action() {
      private static final long serialVersionUID = 1L;
      
      public boolean execute(DataObject dataObject) throws Exception {
        FilterBean filterBean = (FilterBean) CommonTable.getClickedTableRowObject(dataObject);
        setActiveFilter(filterBean);
        initialSelectionWindow.closeWindow(dataObject);
        return true;
    } };
    // Supplies the "apply" and "update" context menu entries for each row of the saved-filter
    // table.
    ContextActionProvider contextActionProvider = new ContextActionProvider(initialSelectionWindow);
    initialSelectionWindow.addUIObject(getFilterTablePanel(filterBeanCollection, rowAction, contextActionProvider));
    FloatBar fbar = new FloatBar ();
    // Opens an empty definition window and stores it as the cached window, so a later click on the
    // filter button returns to it.
    Action newFilterAction = new Action("new-filter") {
      private static final long serialVersionUID = 1L;
      
      public boolean execute(DataObject dataObject) throws Exception {
        // create some new filter
        initialSelectionWindow.closeWindow(dataObject);
        window = createFilterDefinitionWindow(null); // create new filter
        dataObject.addUIObject(window);
        return true;
    } };
    fbar.addAction(newFilterAction);
    // "reset" is offered only while a saved filter is active, because only then is there something
    // to remove from this list.
    if (activeFilterBean != null) {
      Action reset = new NoFilterAction(initialSelectionWindow);
      fbar.addAction(reset);
    }
    fbar.addAction(new Action("cancel") {
      private static final long serialVersionUID = 1L;

      public boolean execute(DataObject dataObject) {
        initialSelectionWindow.closeWindow(dataObject);
        return true;
    } });
    initialSelectionWindow.addUIObject(fbar);
    return initialSelectionWindow;
  }

  /**
   * Select a filter or create a new one.
   * Can be used in other methods to do something similar
   */
  private UIObject getFilterTablePanel(Collection filterBeanCollection, Action rowAction, final ContextActionProvider contextActionProvider) throws Exception {
    Panel panel = new Panel();
    nl.quarara.esp.util.ObjectDataReader reader = getFilterBeanReader();
    // Rows are shown through the filter-bean reader, with 50 rows per page.
    CollectionTable table = new CollectionTable(reader, filterBeanCollection, 50) {
      private static final long serialVersionUID = 1L;
      
      // Scratch list reused for every row. It is cleared before and after each row so actions
      // never leak from one row's menu into the next.
      private ArrayList contextActionList = new ArrayList (3);
      @Override
      protected void postprocesCreatedRow(TableRow row) throws Exception {
        super.postprocesCreatedRow(row);
        contextActionList.clear();
        FilterBean bean = (FilterBean) row.getObject();
        if (contextActionProvider != null) {
          contextActionProvider.addContextActions(contextActionList, bean);
        }
        // Delete is offered only for beans owned by the current user, that is, editable beans.
        if (bean.getEditable()) {
          contextActionList.add(new ContextAction("delete", 1) {
            private static final long serialVersionUID = 1L;
            
            public boolean execute(DataObject dataObject) throws Exception {
              // The row is read from the context at click time rather than captured, so the action
              // deletes whichever row the menu was opened on.
              CommonRow row = (CommonRow) getContextedUIObject();
              FilterBean bean = (FilterBean) row.getObject();
              // Removes the setting from the store first, then drops the bean from the table's
              // collection and redraws the page.
              deleteFilter(bean.getName());
              removeObject(bean);
              reloadPage();
              return true;
          } });
        }
        if (contextActionList.size() > 0) {
          ContextMenu menu = row.getContextMenu();
          // An existing context menu on the row is extended instead of replaced.
          if (menu == null) {
            menu = new ContextMenu();
            row.setContextMenu(menu);
          }
          for (int i = 0; i < contextActionList.size(); i++) {
            menu.addContextMenuItem ((ContextAction) contextActionList.get(i));
          }
          contextActionList.clear();
        }
    } };
    if (rowAction != null) {
      table.setRowAction(rowAction);
    }
    table.setName(FILTER_TABLE);
    table.setSortable(true);
    table.setHeight(250);
    // When the store reports more than one user, an extra "editable" column, labelled "personal",
    // shows which filters belong to the current user.
    boolean multipleSettings = settingsStore.getUsers() != null && settingsStore.getUsers().length > 1;
    if (multipleSettings) {
      table.setColumnNames(new String[] {"name", "selected", "editable"});
      table.setColumnLabels(new String[] {"name", "active", "personal"});
    } else {
      table.setColumnNames(new String[] {"name", "selected"});
      table.setColumnLabels(new String[] {"name", "active"});
    }
    // A search panel is added only above 10 saved filters. The panel width is then fixed, and the
    // name column widens to fill it. For example, a single user with the button bar placed
    // horizontally after the search, plus texts and icons, gives a width of 564 + 50 = 614 and a
    // name column of 430 + 50 = 480.
    if (filterBeanCollection.size() > 10) {
      CommonTable.SearchPanel searchPanel = table.createSearch();
      panel.addUIObject(searchPanel);
      if (positionSearchPanelButtonBarHorizontalAfterSearch && displaySearchPanelBarTexts) {
        if (multipleSettings) {
          panel.setWidth(566);
          table.setColumnSizes(new short[] {410,50,70});
        } else {
          short extraWidth = (short) (displaySearchPanelBarIcons ? 50 : 0);
          panel.setWidth(564 + extraWidth);
          table.setColumnSizes(new short[] {(short) (430 + extraWidth),50});
        }
      } else {
        if (multipleSettings) {
          panel.setWidth(566);
          table.setColumnSizes(new short[] {410,50,70});
        } else {
          panel.setWidth(564);
          table.setColumnSizes(new short[] {480,50});
        }
      }
    } else {
      if (multipleSettings) {
        table.setColumnSizes(new short[] {410,50,70});
      } else {
        table.setColumnSizes(new short[] {480,50});
      }
    }
    panel.addUIObject(table);
    table.reload();
    return panel;
  }

  /**
   * The reader is created once. It reports "selected" as a Boolean that is true only for the bean
   * whose name equals the active filter's name, and every other key goes to the normal bean
   * reader.
   */
  private nl.quarara.esp.util.ObjectDataReader getFilterBeanReader() {
    if (filterBeanReader == null) {
      filterBeanReader = new CommonObjectDataReader(FilterBean.class) {
        private static final long serialVersionUID = 1L;
        
        public Class getType(String key) throws Exception {
          if ("selected".equals(key)) {
            return Boolean.class;
          }
          return super.getType(key);
        }
        public Object getValue(Object object, String key) throws Exception {
          if ("selected".equals(key)) {
            return new Boolean(activeFilterBean != null && activeFilterBean.getName().equals(((FilterBean) object).getName()));
          }
          return super.getValue(object, key);
    } }; }
    return filterBeanReader;
  }

  private void reloadFilterSetTables(DataObject dataObject) throws Exception {
    // Every open filter table on the screen gets a collection freshly read from the settings
    // store, keeping its current page size, so saves and overwrites show up at once.
    ArrayList list = dataObject.getScreen().getUIObjects(new ArrayList (1), CollectionTable.class, FILTER_TABLE, true);
    for (int i = 0; i < list.size(); i++) {
      CollectionTable table = (CollectionTable) list.get(i);
      table.setNewCollection(getFilterBeanReader(), getFilterBeanCollection(), table.getPageSize());
      table.reloadPage();
    }
  }

  private ComboBox createCompareComboBox() {
    ComboBox comboBox = new ComboBox("");
    comboBox.addOption(GT_Option);
    comboBox.addOption(GE_Option);
    comboBox.addOption(LT_Option);
    comboBox.addOption(LE_Option);
    comboBox.addOption(EQ_Option);
    comboBox.addOption(NE_Option);
    // "=" is preselected, so a compare field that only has a value entered produces an equality
    // test.
    comboBox.setSelectedOption(EQ_Option);
    comboBox.setWidth("50");
    return comboBox;
  }

  /**
   * Create filter definition.
   */
  protected Window createFilterDefinitionWindow(final FilterBean filterBean) throws Exception {
    final Window initialFilterDefinitionWindow = new Window();
    initialFilterDefinitionWindow.add(new CloseWindowAction(initialFilterDefinitionWindow, null, null));
    // A non-null bean means an existing saved filter is being updated. Its name is shown read-only
    // and its stored filter is parsed back into the fields below.
    initialFilterDefinitionWindow.setLabel(filterBean == null ? "set-filter-window-title" : "update-filter-window-title");
    initialFilterDefinitionWindow.setTop("2px");
    // More than 16 columns gets a fixed height of 600.
    if (columns.length > 16) {
      initialFilterDefinitionWindow.setHeight(600);
    }
    if (filterBean != null) {
      FieldGroup group = new FieldGroup("", 80, -1);
      group.forceBorder(true);
      Field filterNameField = new Field("filter", "text", "filterName", filterBean.getName());
      filterNameField.setLength(50);
      filterNameField.setReadonly(true);
      group.add(filterNameField);
      initialFilterDefinitionWindow.add(group);
    }
    if (type == TYPE_PLAIN_FILTER) {
      initialFilterDefinitionWindow.add(createPlainPanel());
    } else
    if (type == TYPE_ADVANCED_FILTER) {
      TabbedPanel tPanel = new TabbedPanel();
      tPanel.add(createCompareTab());
      tPanel.add(createContainTab());
      tPanel.add(createRangeTab());
      initialFilterDefinitionWindow.addUIObject(tPanel);
    }
    // This must run after the panels are created, because the update methods write into the field
    // maps those panels just filled.
    if (filterBean != null) {
      updateFilterFields(filterBean.getFilter());
    }
    FloatBar fbar = new FloatBar ();
    final NoFilterAction reset = new NoFilterAction(initialFilterDefinitionWindow);
    // When editing a saved filter, "reset" starts hidden. ExecuteFilterAction shows it again once
    // a filter has been applied.
    if (filterBean != null) {
      reset.setHidden(true);
    }
    ExecuteFilterAction apply = new ExecuteFilterAction(initialFilterDefinitionWindow, reset, filterBean);
    // As the default button, Enter in the window triggers apply, with field validation switched
    // on.
    apply.setDefault(true); // activate default button for execute actions
    apply.setValidationEnabled(true);
    fbar.addAction(apply);
    fbar.addAction(new Action("cancel") {
      private static final long serialVersionUID = 1L;

      public boolean execute(DataObject dataObject) {
        initialFilterDefinitionWindow.closeWindow(dataObject);
        return true;
    } });
    fbar.addAction(reset);
    // The save and save-as buttons only appear when a settings store exists. "save" is also
    // limited to editable beans, and it replaces the setting by deleting it and then storing the
    // current fields under the same name.
    if (settingsStore != null) {
      if (filterBean != null && filterBean.getEditable()) {
        fbar.addAction(new Action("save") {
          private static final long serialVersionUID = 1L;
          
          public boolean execute(DataObject dataObject) throws Exception {
            deleteFilter(filterBean.getName());
            storeFilter(filterBean.getName());
            initialFilterDefinitionWindow.closeWindow(dataObject);
            reloadFilterSetTables(dataObject);
            return true;
        } });
      }
      Action saveAsAction = new OpenSaveAsFilterWindowAction();
      fbar.addAction(saveAsAction);
    }
    initialFilterDefinitionWindow.addUIObject(fbar);
    return initialFilterDefinitionWindow;
  }

  private FieldGroup createPlainPanel() throws Exception {
    // A new map for each window, so buildFilter only reads the fields of the latest plain panel.
    plainFilterFields = new HashMap ();
    FieldGroup group = new FieldGroup(null, 150, 120);
    for (int i = 0; i < columns.length; i++) {
      // Short code 2 is also used for compare fields. The subclass decides what each code means.
      InputComponent ic = createInputComponent(columns[i], labels[i], (short) 2);
      ic.setDiscardLabel(false);
      plainFilterFields.put(columns[i], ic);
      group.add(ic);
    }
    return group;
  }

  private Tab createCompareTab() throws Exception {
    // Comparators and compare fields are rebuilt together, one pair per column that is neither
    // Boolean nor Null, so both maps always have the same keys.
    comparators = new HashMap ();
    advancedFilterCompareFields = new HashMap ();
    Tab tabCompare = new Tab("compare");
    ESPGridLayout grid = new ESPGridLayout();
    tabCompare.addUIObject(grid);
    Label label;
    for (int i = 0; i < columns.length; i++) {
      Class type = getType(columns[i]);
      // Boolean and Null columns are left out of the compare grid, since ordering comparisons are
      // offered only for other types.
      if (type != Boolean.class && type != Boolean.TYPE && type != Null.class) {
        label = new Label(labels[i]);
        label.setInternalHelpId(null);
        // Each column is a grid column i. Row 0 holds the label, row 1 the comparator and row 2
        // the value.
        grid.add(label, i, 0, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);
        ComboBox cb = createCompareComboBox();
        comparators.put(columns[i], cb);
        grid.add(cb, i, 1, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);
        InputComponent ic = createInputComponent(columns[i], labels[i], (short) 2);
        ic.setDiscardLabel(true);
        advancedFilterCompareFields.put(columns[i], ic);
        grid.add(ic, i, 2, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);
    } }
    return tabCompare;
  }

  private Tab createContainTab() throws Exception {
    advancedFilterContainFields = new HashMap ();
    Tab tabContains = new Tab("contain");
    FieldGroup group = new FieldGroup(null, 150, 120);
    tabContains.add(group);
    for (int i = 0; i < columns.length; i++) {
      // Unlike the compare and range tabs, the contain tab includes every column, Boolean and Null
      // types as well.
      InputComponent ic = createInputComponent(columns[i], labels[i], (short) 5);
      ic.setDiscardLabel(false);
      advancedFilterContainFields.put(columns[i], ic);
      group.add(ic);
    }
    return tabContains;
  }

  private Tab createRangeTab() throws Exception {
    advancedFilterRangeFromFields = new HashMap (); // fields for lower bound of range query
    advancedFilterRangeToFields = new HashMap (); // fields for upper bound of range query
    Tab tabRange = new Tab("range");
    ESPGridLayout grid = new ESPGridLayout();
    tabRange.addUIObject(grid);
    for (int i = 0; i < columns.length; i++) {
      Class type = getType(columns[i]);
      // Same type exclusion as the compare tab. Row 1 holds the lower bound (code 3) and row 2 the
      // upper bound (code 4), so both range maps share their keys.
      if (type != Boolean.class && type != Boolean.TYPE && type != Null.class) {
        Label label = new Label(labels[i]);
        label.setInternalHelpId(null);
        grid.add(label, i, 0, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);
        InputComponent fic = createInputComponent(columns[i], labels[i], (short) 3);
        fic.setDiscardLabel(true);
        advancedFilterRangeFromFields.put(columns[i], fic);
        grid.add(fic, i, 1, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);
        InputComponent tic = createInputComponent(columns[i], labels[i], (short) 4);
        tic.setDiscardLabel(true);
        advancedFilterRangeToFields.put(columns[i], tic);
        grid.add(tic, i, 2, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);
    } }
    return tabRange;
  }

  /**
   * Allow overriding Settings context.
   *
   * @param ignoreContext
   */
  public void setIgnoreContext(Boolean ignoreContext) {
    this.ignoreContext = ignoreContext;
  }

  @Override
  public UIObject setLabel(String languageCode) {
    // The icon and tooltip follow the label code. For example, "modify-filter" selects
    // "modify-filter.png", and when texts are hidden that code also becomes the tooltip.
    UIObject o = super.setLabel(languageCode);
    if (displaySearchPanelBarIcons) {
      setIcon(languageCode + ".png");
    }
    if (!displaySearchPanelBarTexts) {
      setTooltipcode(languageCode);
    }
    return o;
  }

  public String getLabel(String columnName) {
    // Matching is case-insensitive. A column that is not configured gets its own name back, and a
    // null column name gives null.
    if (columnName == null) return columnName;
    createLabels();
    for (int i = 0; i < columns.length; i++) {
      if (columnName.equalsIgnoreCase(columns[i])) {
        return labels[i];
    } }
    return columnName;
  }

  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  private void updateFilterFields(String filter) {
    // A null or blank stored filter leaves all fields at their defaults. Each update method then
    // parses the same string for its own operators, and skips itself when its field map was never
    // created.
    if (filter == null || filter.trim().length() == 0) return;
    updatePlainFilterFields(filter);
    updateCompareFilterFields(filter);
    updateContainsFilterFields(filter);
    updateRangeFilterFields(filter);
  }

  /** This one uses the plainFilterFields */
  private void updatePlainFilterFields(String filter) {
    updateContainsFilterFields(filter, plainFilterFields);
  }

  /** This one uses the advancedFilterContainFields */
  private void updateContainsFilterFields(String filter) {
    updateContainsFilterFields(filter, advancedFilterContainFields);
  }

  /** This one uses the given fields */
  private void updateContainsFilterFields(String filter, Map fields) {
    if (fields == null || fields.size() == 0) return;
    // Operands are searched in this order within each group. IS NOT NULL comes before IS NULL, so
    // the "IS NOT NULL" operator is picked up before the shorter text it contains.
    String[][] filterParts = getFilterParts(filter, new String[] {"LIKE", " = ", "IS NOT NULL", "IS NULL"});
    if (filterParts == null) return;
    for (int i = 0; i < filterParts.length; i++) {
      String[] filterPart = filterParts[i];
      // The map lookup below uses this trimmed key, while the guard uses the untrimmed first part.
      // getFilterParts already trims factor1, so the two agree for strings built by buildFilter.
      String key = filterPart[0].trim();
      if (fields.containsKey(filterPart[0])) {
        String operator = filterPart[1].trim();
        InputComponent ic = (InputComponent) fields.get(key);
        // Null tests are written into the component as the operator text. That matches the
        // ComboBox option values that addContains writes out as-is.
        if ("IS NOT NULL".equals(operator) || "IS NULL".equals(operator)) {
          ic.setValueAsString(operator);
        } else
        if ("=".equals(operator)) {
          String factor2 = filterPart[2].trim();
          if (ic instanceof DateField) {
            ((DateField) ic).setValue(Date.valueOf(unquote(factor2)));
          } else
          if (ic instanceof DateSelectionField) {
            ((DateSelectionField) ic).setValue(Date.valueOf(unquote(factor2)));
          } else
          if (ic instanceof Field) {
            ((Field) ic).setValue(unquote(factor2));
          } else {
            ic.setValueAsString(unquote(factor2));
          }
        } else
        if ("LIKE".equals(operator)) {
          String factor2 = filterPart[2].trim();
          // Removes the escape clause written by addContains. For example, "'%ab%' ESCAPE '|'"
          // becomes "'%ab%'", which is then unquoted and unwrapped to "ab".
          int z = factor2.indexOf("ESCAPE '|'");
          if (z > 0) {
            factor2 = factor2.substring(0, z).trim();
          }
          if (ic instanceof Field) {
            ((Field) ic).setValue(unwrapForLIKEClause(unquote(factor2)));
          } else {
            ic.setValueAsString(unwrapForLIKEClause(unquote(factor2)));
          }
        }
      }
    }
  }

  private String[][] getFilterParts(String filter, String[] operands) {
    ArrayList list = null;
    // Assumes the buildFilter shape "(x) AND (y)". Parsing starts at index 1 to skip the opening
    // parenthesis, each group ends at the next ") AND (", and the loop moves 7 characters past it.
    // The last group drops the final ")". For example, "(a LIKE 'x') AND (b = 5)" yields the
    // groups "a LIKE 'x'" and "b = 5".
    for (int i = 1, x = 0, y = 0; i > 0; i = ((x > 0) ? (x + 7) : x)) { // groups are separated by ") AND ("
      x = filter.indexOf(") AND (", i);
      String filterPart = (x > 0) ? filter.substring(i, x) : filter.substring(i, filter.length() - 1);
      // Every operand found in a group adds its own entry, so a group can produce several entries.
      // Callers check each entry's operator and key.
      for (int j = 0; j < operands.length; j++) {
        y = filterPart.indexOf(operands[j]);
        if (y >= 0) {
          String factor1 = filterPart.substring(0, y).trim();
          String factor2 = filterPart.substring(y + operands[j].length()).trim();
          if (list == null) list = new ArrayList (4);
          // For BETWEEN, the text after the operator is split at " AND " into a lower and an upper
          // bound. For example, "d BETWEEN 1 AND 5" gives {"d", " BETWEEN ", "1", "5"}, a
          // four-element entry that updateRangeFilterFields reads by index.
          if (operands[j].trim().equals("BETWEEN") && factor2.indexOf(" AND ") > 0) {
            int z = factor2.indexOf(" AND ");
            String factor3 = factor2.substring(z + 5).trim();
            factor2 = factor2.substring(0, z).trim();
            list.add(new String[] {factor1, operands[j], factor2, factor3});
          } else {
            list.add(new String[] {factor1, operands[j], factor2});
        } }
      }
    }
    // Returns null rather than an empty array when no operand matched, which is why every caller
    // checks for null.
    return (list == null) ? null : (String[][]) list.toArray(new String[list.size()][]);
  }

  private void updateCompareFilterFields(String filter) {
    if (advancedFilterCompareFields == null || advancedFilterCompareFields.size() == 0) return;
    // The spaces around each operator tell "<" apart from "<=" and keep " == " from matching the
    // plain " = " used by the contain parser.
    String[][] filterParts = getFilterParts(filter, new String[] {" < ", " <= ", " == ", " != ", " >= ", " > "});
    if (filterParts == null) return;
    for (int i = 0; i < filterParts.length; i++) {
      String[] filterPart = filterParts[i];
      String key = filterPart[0].trim();
      if (advancedFilterCompareFields.containsKey(filterPart[0])) {
        ComboBox comparator = (ComboBox) comparators.get(key);
        String operator = filterPart[1].trim();
        // The operator text is written straight into the comparator, so it has to equal one of the
        // comparator option values.
        comparator.setValueAsString(operator);
        InputComponent ic = (InputComponent) advancedFilterCompareFields.get(key);
        String factor2 = filterPart[2].trim();
        if (ic instanceof DateField) {
          ((DateField) ic).setValue(Date.valueOf(unquote(factor2)));
        } else
        if (ic instanceof DateSelectionField) {
          ((DateSelectionField) ic).setValue(Date.valueOf(unquote(factor2)));
        } else
        if (ic instanceof Field) {
          ((Field) ic).setValue(unquote(factor2));
        } else {
          ic.setValueAsString(unquote(factor2));
    } } }
  }

  private void updateRangeFilterFields(String filter) {
    if (advancedFilterRangeFromFields == null || advancedFilterRangeFromFields.size() == 0) return;
    String[][] filterParts = getFilterParts(filter, new String[] {" BETWEEN "});
    if (filterParts == null) return;
    for (int i = 0; i < filterParts.length; i++) {
      String[] filterPart = filterParts[i];
      String key = filterPart[0].trim();
      // Each BETWEEN entry fills both bounds. The to-map is read with the same key because the
      // range tab always creates both fields together.
      if (advancedFilterRangeFromFields.containsKey(filterPart[0])) {
        InputComponent rangeFromComponent = (InputComponent) advancedFilterRangeFromFields.get(key);
        InputComponent rangeToComponent = (InputComponent) advancedFilterRangeToFields.get(key);
        String factor2 = filterPart[2].trim();
        String factor3 = filterPart[3].trim();
        if (rangeFromComponent instanceof DateSelectionField) {
          ((DateSelectionField) rangeFromComponent).setValue(Date.valueOf(unquote(factor2)));
          ((DateSelectionField) rangeToComponent).setValue(Date.valueOf(unquote(factor3)));
        } else
        if (rangeFromComponent instanceof DateField) {
          ((DateField) rangeFromComponent).setValue(Date.valueOf(unquote(factor2)));
          ((DateField) rangeToComponent).setValue(Date.valueOf(unquote(factor3)));
        } else
        if (rangeFromComponent instanceof Field) {
          ((Field) rangeFromComponent).setValue(unquote(factor2));
          ((Field) rangeToComponent).setValue(unquote(factor3));
        } else {
          rangeFromComponent.setValueAsString(unquote(factor2));
          rangeToComponent.setValueAsString(unquote(factor3));
    } } }
  }

  /**
   * Returns the filter string based on the contents in the input GUI.
   *
   * @return the filter string to use for the filter.
   */
  protected String buildFilter() throws Exception {
    // The order is plain, compare, contains, then range. Each adder puts " AND " in front of its
    // group only when the buffer is already non-empty, so an all-empty form returns "".
    StringBuffer filter = new StringBuffer();
    addPlainFilter(filter);
    addCompareFilter(filter);
    addContainsFilter(filter);
    addRangeFilter(filter);
    return filter.toString();
  }

  /**
   * Validates the values of the input components.
   */
  private void validate(InputComponent ic, String key) throws Exception {
    String value = ic.getValue();
    // Empty values are not checked. A DateSelectionField is converted to a date, and any other
    // field is parsed through the subclass's getObjectValue. Any exception marks the field invalid
    // and becomes a translated user error that stops building the filter.
    if (value != null && !value.trim().equals("")) {
      try {
        if (ic instanceof DateSelectionField) {
          java.util.Date date = ((DateSelectionField) ic).getValueAsDate();
          new Date(date.getTime()).toString();
        } else {
          getObjectValue(key, value);
        }
      } catch (Exception e) {
        ic.setInvalidTag();
        throw new UserErrorMessage(
          ESPTranslationContext
          .getTranslationHelper()
          .translate("tmp-integer-not-valid", ic.getLanguageCode()));
  } } }

  /**
   * Adds a query String to the filter
   * based on an entered Field.
   */
  private void addPlainFilter(StringBuffer filter) throws Exception {
    if (plainFilterFields == null) return;
    addContains(filter, plainFilterFields);
  }

  /**
   * Adds a query String to the filter
   * based on an entered Field.
   */
  private void addContainsFilter(StringBuffer filter) throws Exception {
    if (advancedFilterContainFields == null) return;
    addContains(filter, advancedFilterContainFields);
  }

  /**
   * Adds a the query String to the filter
   * based on an entered Field.
   */
  private void addContains(StringBuffer filter, Map fields) throws Exception {
    // Groups follow the HashMap iteration order, not the column order. Blank fields are skipped,
    // so only filled fields add a condition.
    for (Iterator it = fields.keySet().iterator(); it.hasNext(); ) {
      String key = (String) it.next();
      InputComponent ic = (InputComponent) fields.get(key);
      String value = ic.getValue();
      if (value == null || value.trim().equals("")) continue;
      // Validate the input
      validate(ic, key);
      if (!filter.toString().equals("")) {
        filter.append(" AND ");
      }
      filter.append("(");
      filter.append(key);
      ic.validateAll();
      // A ComboBox uses its selected option value, which is either a null test written as-is or an
      // equality test enclosed according to the column type.
      if (ic instanceof ComboBox) {
        value = ((ComboBox) ic).getSelectedOptionValue();
        if ("IS NOT NULL".equals(value) || "IS NULL".equals(value)) {
          filter.append(" " + value);
        } else {
          filter.append(" = ");
          filter.append(enclose(value, key));
        }
      } else
      if (ic instanceof DateSelectionField) {
        java.util.Date date = ((DateSelectionField) ic).getValueAsDate();
        value = new Date(date.getTime()).toString();
        filter.append(" = ");
        filter.append(enclose(value, key));
      } else {
        filter.append(" LIKE '");
        // Typing '' or "" produces LIKE '', an exact match on the empty string. Any other text
        // goes through wrapForLIKEClause. For example, "ab" on column name gives "(name LIKE
        // '%ab%' ESCAPE '|')".
        if (!("''".equals(value) || "\"\"".equals(value))) {
          value = wrapForLIKEClause(value);
          filter.append(value);
        }
        filter.append("' ");
        filter.append("ESCAPE '" + ESCAPE + "'");
      }
      filter.append(")");
    }
  }

  /**
   * Adds a the query String to the filter
   * based on a selected filter and a entered Field.
   */
  private void addCompareFilter(StringBuffer filter) throws Exception {
    if (advancedFilterCompareFields == null) return;
    Iterator it = advancedFilterCompareFields.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      InputComponent ic = (InputComponent) advancedFilterCompareFields.get(key);
      String value = ic.getValue();
      if (value == null || value.trim().equals("")) continue;
      // Validate the input
      ic.validate();
      validate(ic, key);
      // Dates are normalised to their text form, and a FormattedField contributes its formatted id
      // instead of the displayed value.
      if (ic instanceof DateSelectionField) {
        java.util.Date date = ((DateSelectionField) ic).getValueAsDate();
        value = new Date(date.getTime()).toString();
      } else
      if (ic instanceof FormattedField) {
        value = ((FormattedField) ic).getFormattedId();
      }
      Class type = getType(key);
      // For BigDecimal columns a decimal comma becomes a point, so "3,5" is written as 3.5.
      if (type == BigDecimal.class) {
        value = value.replace(',','.');
      }
      if (!filter.toString().equals("")) {
        filter.append(" AND ");
      }
      filter.append("(");
      filter.append(key);
      filter.append(" ");
      // The comparator's value is written between the key and the enclosed operand, giving for
      // example "(price > 3.5)".
      filter.append(((ComboBox) comparators.get(key)).getValue());
      filter.append(" ");
      filter.append(enclose(value, key));
      filter.append(")");
    }
  }

  /**
   * Adds a the query String to the filter
   * based on a selected filter and two entered Fields.
   */
  private void addRangeFilter(StringBuffer filter) throws Exception {
    if (advancedFilterRangeFromFields == null) return;
    Iterator it = advancedFilterRangeFromFields.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      InputComponent icf = (InputComponent) advancedFilterRangeFromFields.get(key);
      // Both bounds are validated before the empty check, so an invalid entry in either bound
      // stops the filter even if the other bound is blank.
      icf.validateAll();
      validate(icf, key);
      String valueFrom = null;
      if (icf instanceof DateSelectionField) {
        java.util.Date date = ((DateSelectionField) icf).getValueAsDate();
        if (date != null) {
          valueFrom = new Date(date.getTime()).toString();
        }
      } else
      if (icf instanceof FormattedField) {
        valueFrom = ((FormattedField) icf).getFormattedId();
      } else {
        valueFrom = icf.getValue();
      }
      InputComponent ict = (InputComponent) advancedFilterRangeToFields.get(key);
      ict.validateAll();
      validate(ict, key);
      String valueTo = null;
      if (ict instanceof DateSelectionField) {
        java.util.Date date = ((DateSelectionField) ict).getValueAsDate();
        if (date != null) {
          valueTo = new Date(date.getTime()).toString();
        }
      } else
      if (ict instanceof FormattedField) {
        valueTo = ((FormattedField) ict).getFormattedId();
      } else {
        valueTo = ict.getValue();
      }
      // With both bounds blank the column is skipped. With both filled it becomes BETWEEN, with
      // only "from" it becomes ">=", and with only "to" it becomes "<=". For example, from 1 and
      // to 5 on qty gives "(qty BETWEEN 1 AND 5)".
      if ((valueFrom == null || valueFrom.trim().equals("")) &&
          (valueTo == null || valueTo.trim().equals(""))) continue;
      if (!filter.toString().equals("")) {
        filter.append(" AND ");
      }
      filter.append("(");
      filter.append(key);
      Class type = getType(key);
      if (valueFrom != null && !valueFrom.trim().equals("")) {
        if (valueTo != null && !valueTo.trim().equals("")) {
        if (type == BigDecimal.class) {
          valueFrom = valueFrom.replace(',','.');
          valueTo = valueTo.replace(',','.');
        }
          filter.append(" BETWEEN ");
          filter.append(enclose(valueFrom, key));
          filter.append(" AND ");
          filter.append(enclose(valueTo, key));
        } else {
          if (type == BigDecimal.class) {
            valueFrom = valueFrom.replace(',','.');
          }
          filter.append(" >= " + enclose(valueFrom, key));
        }
      } else {
        if (type == BigDecimal.class) {
          valueTo = valueTo.replace(',','.');
        }
        filter.append(" <= " + enclose(valueTo, key));
      }
      filter.append(")");
    }
  }

  private String enclose(String value, String key) throws Exception {
    // The literal text null, in lower or upper case, is written unquoted whatever the column type.
    if (value.trim().equals("null") || value.trim().equals("NULL")) return "null";
    Class type = getType(key);
    // Strings are quoted with embedded quotes doubled. Date and Time columns get a quote added
    // only where one is missing, and every other type is written raw, as numbers are.
    if (type == String.class) {
      return "'" + escape(value) + "'";
    } else
    if (type == java.util.Date.class || type == Time.class) {
      if (!value.startsWith("'")) value = "'" + value;
      if (!value.endsWith("'")) value  = value  + "'";
      return value;
    } else {
      return value;
  } }

  private String escape(String value) {
    // Doubles each single quote, so "O'Brien" becomes "O''Brien". Text without quotes is returned
    // unchanged.
    if (value.indexOf('\'') < 0) return value;
    StringBuffer buffer = new StringBuffer ();
    for (int i = 0; i < value.length(); i++) {
      if (value.charAt(i) == '\'') {
        buffer.append('\'');
      }
      buffer.append(value.charAt(i));
    }
    return buffer.toString();
  }
  
  private String unquote(String text) {
    // Strips one pair of outer single quotes, then turns each doubled quote back into one, so
    // "'O''Brien'" becomes "O'Brien". This undoes what escape and wrapForLIKEClause do.
    if (text.length() > 1 &&
        text.startsWith("'") &&
        text.endsWith("'")) {
      text = text.substring(1, text.length() - 1);
    }
    text = text.trim();
    int i = text.indexOf("''");
    if (i < 0) return text;
    StringBuffer sb = new StringBuffer();
    int j = 0;
    while (i >= 0) {
      // Copies up to and including the first quote of the pair, then resumes after the second one.
      sb.append(text.substring(j, i + 1));
      j = i + 2;
      i = text.indexOf("''", j);
    }
    sb.append(text.substring(j));
    return sb.toString();
  }

  private static String wrapForLIKEClause(String pattern) {
    pattern = pattern.trim();
    StringBuffer buffer = new StringBuffer();
    // The pattern stays true while the user has typed no "*" or "?". Such plain text is then
    // wrapped in "%...%", so "ab" matches anywhere, while "a*b" becomes exactly "a%b".
    boolean wildGooseSearch = true;
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      // A backslash before "*", "?" or "\" yields that character literally without marking a
      // wildcard. For example, "\*" gives "%*%".
      if (c == '\\' && pattern.length() > i + 1 && "*?\\".indexOf(pattern.charAt(i + 1)) >= 0) {
        buffer.append(pattern.charAt(++i));
      } else
      if (c == '\\' && pattern.length() > i + 1 && "%_|".indexOf(pattern.charAt(i + 1)) >= 0) {
        buffer.append(ESCAPE); // using the ESCAPE character SQL syntax
        buffer.append(pattern.charAt(++i));
      } else
      if ("%_|".indexOf(c) >= 0) { // treat all special characters in filter as if they were part of text
        buffer.append(ESCAPE); // creating "|%", "|_" and "||"
        buffer.append(c);
      } else
      if (c == '*') {
        buffer.append("%");
        wildGooseSearch = false;
      } else
      if (c == '?') {
        buffer.append("_");
        wildGooseSearch = false;
      } else
      if (c == '\'') {
        // Single quotes are doubled here because addContains inserts the pattern directly inside
        // quotes, with no enclose call.
        buffer.append("''");
      } else {
        buffer.append(c);
    } }
    if (wildGooseSearch) {
      buffer.insert(0, "%");
      buffer.append("%");
    }
    return buffer.toString();
  }
  
  /**
   * Rough inverse of wrapForLIKEClause for showing a stored pattern again. Outer "%" pairs are
   * dropped, "%" goes back to "*" and "_" to "?", "|%", "|_" and "||" give the literal char, and
   * "*" and "?" get a backslash.
   */
  private static String unwrapForLIKEClause(String pattern) {
    pattern = pattern.trim();
    // Only one outer "%" pair is removed. A pattern that starts and ends with "%" because of the
    // user's own "*" loses those stars when shown again.
    if (pattern.length() > 1 && pattern.startsWith("%") && pattern.endsWith("%")) {
      pattern = pattern.substring(1, pattern.length() - 1);
    }
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      // The escape character followed by "%", "_" or "|" gives back the literal character. For
      // example, "50|%" becomes "50%".
      if (c == ESCAPE.charAt(0) && pattern.length() > i + 1 && "%_|".indexOf(pattern.charAt(i + 1)) >= 0) {
        buffer.append(pattern.charAt(++i));
      } else 
      if (c == '\\' && pattern.length() > i + 1 && pattern.charAt(i + 1) == '\\') {
        buffer.append(pattern.charAt(++i));
      } else
      if (c == '*' || c == '?') {
        buffer.append('\\');
        buffer.append(c);
      } else 
      if (c == '%') {
        buffer.append("*");
      } else
      if (c == '_') {
        buffer.append("?");
      } else {
        buffer.append(c);
      }
    }
    return buffer.toString();
  }

  /**
   * Returns the active FilterBean.
   */
  public FilterBean getActiveFilter() throws Exception {
    return activeFilterBean;
  }

  /**
   * Set the filter.
   *
   * @param filterBean FilterBean to configure, may be null.
   * @throws Exception
   */
  public void setActiveFilter(FilterBean filterBean) throws Exception {
    // The bean is stored first, because setFilter reads activeFilterBean to pick the tooltip.
    // Clearing window forces the next execute to rebuild the dialog around the new state.
    activeFilterBean = filterBean;
    setFilter(filterBean);
    window = null;
  }

  /**
   * Applies action method to set the filter.
   *
   * @param filterBean FilterBean to configure, may be null resulting in a removal of the filter.
   * @throws Exception
   */
  private void setFilter(FilterBean filterBean) throws Exception {
    // A null bean becomes an empty filter and an empty name, which is how applyFilter is told to
    // remove filtering.
    String filter = "";
    String name = "";
    if (filterBean != null) {
      filter = filterBean.getFilter();
      name = filterBean.getName();
    }
    // Let the concrete subclass apply the filter.
    applyFilter(filter, name); 
    // also update labels etc.
    setLabel(filter != null && filter.trim().length() > 0 ? "modify-filter" : "set-filter");
    if (displaySearchPanelBarIcons) {
      setIcon(filter != null && filter.trim().length() > 0 ? "modify-filter.png" : "set-filter.png");
    }
    // While a saved filter is active, the tooltip is the translated "tmp-change-filter" text with
    // that filter's name. Otherwise icon-only buttons get a code tooltip, and labelled buttons
    // have their tooltip cleared.
    if (activeFilterBean != null) {
      TranslationHelper translationHelper = ESPTranslationContext.getTranslationHelper();
      String tooltip = translationHelper.translate("tmp-change-filter", new Object [] {activeFilterBean.getName()}, false);
      setTooltipcode(tooltip);
    } else {
      if (!displaySearchPanelBarTexts) {
        setTooltipcode(filter != null && filter.trim().length() > 0 ? "modify-filter" : "set-filter");
      } else {
        setTooltip("");
        setTooltipcode(null);
    } }
  }

  private class OpenSaveAsFilterWindowAction extends Action {
    private static final long serialVersionUID = 1L;
    
    public OpenSaveAsFilterWindowAction() {
      super("save-as");
      setValidationEnabled(true);
    }
    public boolean execute(DataObject dataObject) throws Exception {
      // The name may be up to 70 characters, and at most 35 of them go into key1. Mandatory plus
      // validation on the action blocks saving an empty name.
      final Field saveAsField = new Field("save-as", "text").setLength(50);
      saveAsField.setMaxLength(70);
      saveAsField.setMandatory(true);
      saveAsField.requestFocus(true);
      final Window window = new Window();
      window.add(new CloseWindowAction(window, null, null));
      window.setLabel("save-filter");
      window.setLeft("200px");
      window.setTop("60px");
      // The saved-filter list is read once, when the window opens. Both the table and the
      // duplicate-name check use this snapshot.
      Collection filterBeanCollection = getFilterBeanCollection();
      Action rowAction = new Action() {
        private static final long serialVersionUID = 1L;
        
        public boolean execute(DataObject dataObject) throws Exception {
          FilterBean filterBean = (FilterBean) CommonTable.getClickedTableRowObject(dataObject);
          // Clicking an existing filter copies its name into the field, which is a quick way to
          // choose a name to overwrite.
          if (filterBean != null) {
            saveAsField.setValue(filterBean.getName());
          }
          return true;
      } };
      // A null provider means this table offers only delete on editable rows, without apply or
      // update.
      window.addUIObject(getFilterTablePanel(filterBeanCollection, rowAction, null));
      FieldGroup fieldGroup = new FieldGroup(null, 120, -1);
      fieldGroup.addUIObject(saveAsField);
      window.addUIObject(fieldGroup);
      FloatBar fbar = new FloatBar();
      Action saveFilter = new Action("save") {
        private static final long serialVersionUID = 1L;
        
        public boolean execute(DataObject dataObject) throws Exception {
          // A trimmed name that equals an existing name asks for confirmation. Overwriting deletes
          // the old setting before storing, and both paths refresh every open filter table.
          if (containsFilterBeanWithSameName()) {
            dataObject.addUIObject(new ConfirmationWindow("filter-already-exists", "question-do-you-want-to-overwrite-existing-filter",
                new Action() {
                  private static final long serialVersionUID = 1L;
                  
                  public boolean execute(DataObject dataObject) throws Exception {
                    deleteFilter();
                    storeFilter();
                    window.closeWindow(dataObject);
                    reloadFilterSetTables(dataObject);
                    return true;
            } } ));
          } else {
            storeFilter();
            window.closeWindow(dataObject);
            reloadFilterSetTables(dataObject);
          }
          return true;
        }
        
        private void deleteFilter() throws Exception {
          FilterAction.this.deleteFilter(saveAsField.getValue());
        }
        
        private void storeFilter() throws Exception {
          FilterAction.this.storeFilter(saveAsField.getValue());
        }
        
        // Matching is exact after trimming the input, and names are case-sensitive.
        private boolean containsFilterBeanWithSameName() {
          Iterator iter = filterBeanCollection.iterator();
          while (iter.hasNext()) {
            FilterBean filterBean = (FilterBean) iter.next();
            if (saveAsField.getValue().trim().equals(filterBean.getName())) {
              return true;
        } } return false;
      } };
      saveFilter.setDefault(true);
      saveFilter.setValidationEnabled(true);
      fbar.addAction(saveFilter);
      fbar.addAction(new Action("cancel") {
        private static final long serialVersionUID = 1L;

        public boolean execute(DataObject dataObject) {
          window.closeWindow(dataObject);
          return true;
      } });
      window.addUIObject(fbar);
      dataObject.addUIObject(window);
      return true;
  } }

  private void deleteFilter(String filterName) throws Exception {
    // Uses the same key split as storeFilter, so a name stored in two parts is removed under both
    // keys.
    String[] keys = splitNameInKey1AndKey2(filterName);
    if (ignoreContext != null) {
      settingsStore.remove(getName(), "TF", keys [0], keys [1],
        ignoreContext.booleanValue());
    } else {
      settingsStore.remove(getName(), "TF", keys [0], keys [1]);
    }
  }

  private void storeFilter(String filterName) throws Exception {
    // The name is remembered so a later apply can label its new FilterBean with it.
    this.filterName = filterName;
    String[] keys = splitNameInKey1AndKey2(filterName);
    // The stored value is built from the current fields of the definition window, so saving
    // requires that window's field maps to exist.
    String filter = buildFilter();
    if (ignoreContext != null) {
      settingsStore.setValue(filter, getName(), "TF", keys [0], keys [1],
        ignoreContext.booleanValue());
    } else {
      settingsStore.setValue(filter, getName(), "TF", keys [0], keys [1]);
    }
  }

  public static String[] splitNameInKey1AndKey2(String name) {
    String [] keys = new String[] {name, null};
    // Names of 35 characters or fewer go entirely into key1, with key2 null. Longer names are
    // split at 35, so a 40-character name becomes a 35-character key1 and a 5-character key2.
    // getFilterBeanCollection joins them again.
    if (name.length() > 35) {
      keys[0] = name.substring(0, 35);
      keys[1] = name.substring(35);
    }
    return keys;
  }

  /**
   * Returns FilterBeans based on the filter settings available.
   */
  protected Collection getFilterBeanCollection() throws Exception {
    ArrayList list = new ArrayList ();
    // A bean is editable only when the setting's owner equals the current user.
    String user = settingsStore.getUser();
    Collection settings = null;
    if (ignoreContext != null) {
      settings = settingsStore.getSettings(getName(), "TF", ignoreContext.booleanValue());
    } else {
      settings = settingsStore.getSettings(getName(), "TF");
    }
    Iterator iter = settings.iterator();
    while (iter.hasNext()) {
      Setting setting = (Setting) iter.next();
      // Settings with key1 "defaultFilter" are left out of the list. Every other setting becomes a
      // bean named key1, or key1 plus key2 when key2 is set.
      if (!"defaultFilter".equals(setting.getKey1())) {
        String name = (setting.getKey2() == null) ? setting.getKey1() : (setting.getKey1() + setting.getKey2());
        list.add(new FilterBean(name, user.equals(setting.getUser()), setting.getValue()));
      }
    }
    return list;
  }

  /**
   * A FilterBean contains information about a saved filter.
   *
   */
  public class FilterBean implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public static final String NAME = "name";
    public static final String EDITABLE = "editable";
    private String name;
    private boolean editable;
    private String filter;

    public FilterBean(String name, boolean editable, String filter) {
      this.name = name;
      this.editable = editable;
      this.filter = filter;
    }
    public String getFilter() {
      return filter;
    }
    public String getName() {
      return name;
    }
    public boolean getEditable() {
      return editable;
    }
    public void setFilter(String filter) {
      this.filter = filter;
    }
    public void setName(String name) {
      this.name = name;
  } }

  /**
   * Resets the existing filter.
   * Makes sure no fields show up and a clean query is executed.
   */
  protected class NoFilterAction extends Action {
    private static final long serialVersionUID = 1L;

    private Window window;

    public NoFilterAction(Window window) {
      super("reset");
      this.window = window;
    }

    public boolean execute(DataObject dataObject) throws Exception {
      // The button label is reset before the filter is cleared. setActiveFilter then calls
      // applyFilter with an empty filter and drops the cached window.
      FilterAction.this.setLabel("set-filter");
      setActiveFilter(null);
      // Clearing every map keeps a later apply from rebuilding the removed filter from leftover
      // field values. Maps that were never created are skipped.
      clearFields(plainFilterFields);  
      clearFields(advancedFilterCompareFields);
      clearFields(advancedFilterContainFields);
      clearFields(advancedFilterRangeFromFields);
      clearFields(advancedFilterRangeToFields);
      window.closeWindow(dataObject);
      return true;
    }

    private void clearFields(Map fields) {
      if (fields == null) return;
      Iterator it = fields.keySet().iterator();
      while(it.hasNext()) {
        String key = (String) it.next();
        InputComponent ic = (InputComponent) fields.get(key);
        ic.setValue();
        // Reference fields also show a description next to the value, and it has to be blanked
        // separately.
        if (ic instanceof ReferenceField) {
          ((ReferenceField) ic).setDescription("");
    } } }
  }

  /**
   * Performes the execution of the filter.
   *
   */
  protected class ExecuteFilterAction extends Action {
    private static final long serialVersionUID = -3439277657066616481L;

    private Window window;
    private NoFilterAction reset;
    private FilterBean filterBean;

    public ExecuteFilterAction(Window window, NoFilterAction reset, FilterBean filterBean) {
      super("apply");
      this.window = window;
      this.reset = reset;
      this.filterBean = filterBean;
    }
    public boolean execute(DataObject dataObject) throws Exception {
      // Prepare filter
      String filter = buildFilter();
      // Set Filter
      activeFilterBean = null;
      reset.setHidden(false);
      // Keeps this definition window as the cached one, so the filter button reopens it with the
      // fields just applied.
      FilterAction.this.window = this.window;
      // Without a bean, a new editable one is made, named after the last stored filter name, which
      // may be null. An existing bean keeps its name and has its filter text replaced in place.
      if (filterBean == null) {
        filterBean = new FilterBean(filterName, true, filter); 
      } else {
        filterBean.setFilter(filter);
      }
      FilterAction.this.setFilter(filterBean);
      // Close any Windows
      Iterator iter = dataObject.getScreen().getUIObjects(Window.class, true).iterator();
      while (iter.hasNext()) {
        Window window = (Window) iter.next();
        window.closeWindow(dataObject);
      }
      return true;
  } }

  protected class ContextActionProvider implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private Window initialSelectionWindow;

    public ContextActionProvider(Window initialSelectionWindow) {
      this.initialSelectionWindow = initialSelectionWindow;
    }

    /**
     * Two actions are added for each row. "apply" activates the row's bean and closes the list.
     * "update" opens a definition window already filled from that bean and leaves the list open.
     */
    public void addContextActions(ArrayList contextActions, FilterBean bean) {
      contextActions.add(new ContextAction("apply") {
        private static final long serialVersionUID = 1L;
        
        public boolean execute(DataObject dataObject) throws Exception {
          CommonRow row = (CommonRow) getContextedUIObject();
          FilterBean filterBean = (FilterBean) row.getObject();
          setActiveFilter(filterBean); //--- USE CONTEXTED OBJECT
          initialSelectionWindow.closeWindow(dataObject);
          return true;
      } });
      contextActions.add(new ContextAction ("update") {
        private static final long serialVersionUID = 1L;
        
        public boolean execute(DataObject dataObject) throws Exception {
          CommonRow row = (CommonRow) getContextedUIObject();
          FilterBean filterBean = (FilterBean) row.getObject();
          Window filterDefinitionWindow = createFilterDefinitionWindow(filterBean);
          dataObject.addUIObject(filterDefinitionWindow);
          return true;
    } });
  } }

  /**
   * Creates the input components where users can enter the needed information
   * regarding the types of filters.
   *
   * @param type the type of filter field that should be constructed
   */
  protected abstract InputComponent createInputComponent(String columnName, String label, short type) throws Exception;

  /**
   * Returns the label that should be used for the input
   * fields related to this filter.<br>
   * Per default the <code>columnName</code> is returned
   * but of course this can be overwritten.
   *
   * @return the columnName, override to create your
   * own label names unique for this filter.
   */
  protected String createLabel(String columnName) { return columnName; };

  /**
   * Returns the type of the column.
   *
   * @return the type of the column that can be used to have
   * some constraints for validation controls.
   */
  protected abstract Class getType(String columnName) throws Exception;

  /*
   * Retrieve the actual column value based on the type and its String representation.
   */
  protected abstract Object getObjectValue(String key, String s) throws Exception;

  /**
   * Implement this method to apply the filter to the active screen.
   * @throws Exception 
   */
  protected abstract void applyFilter(String filter, String name) throws Exception;


}
