/*
 * Carries the shared state for reading one workbook: lookup maps, shared strings, two style
 * contexts, a document buffer and a lazily built view of the active sheet. The constructor fills
 * every map and the buffer, but dataSource must be assigned before lookup is called. getStyleIndex
 * keeps the name-to-index map in step with the host's style list.
 */
package app.layout;

import app.layout.ArchiveIndexRef;
import app.layout.TableSource;

import java.util.ArrayList;
import java.util.HashMap;

class WorkbookContext {
  Context2 host;
  ParseContext primaryStyle;
  ParseContext secondaryStyle;
  /**
   * Maps a style name to its index in the host's style list; getStyleIndex corrects stale entries.
   */
  HashMap indexByName;
  HashMap aliasMap;
  HashMap formatMap;
  ResourceTable lookupTable;
  HashMap fontMap;
  HashMap colorMap;
  HashMap borderMap;
  HashMap numberFormatMap;
  HashMap cellStyleMap;
  HashMap mergeMap;
  ArrayList pendingRecords;
  StringTable sharedStrings;
  HashMap hyperlinkMap;
  HashMap commentMap;
  HashMap handlerMap;
  SheetView4 sheetView;
  double createdAt;
  HashMap cacheMap;
  Document4 buffer;
  HashMap rowMap;
  HashMap columnMap;
  ArrayList rowList;
  int sizeLimit;
  TableSource dataSource = null;
  String defaultNamespace = "Default";
  /**
   * Prefix for table names; getView replaces it with the active sheet's name followed by a dot.
   */
  String tablePrefix = "local-table.";
  /** The workbook being read (the host's). */
  Workbook2 book;
  /** The document's options (Context2.getOptions): whether the pivot data model is refreshed after reading. */
  Context2.FormulaOptions options;

  WorkbookContext(Context2 host, RecordSource source) {
    this.host = host;
    this.book = host.getWorkbook();
    this.options = host.getOptions();
    createdAt = UnitConverter2.getDpi();
    indexByName = new HashMap();
    aliasMap = new HashMap();
    formatMap = new HashMap();
    lookupTable = new ResourceTable();
    fontMap = new HashMap();
    colorMap = new HashMap();
    borderMap = new HashMap();
    numberFormatMap = new HashMap();
    cellStyleMap = new HashMap();
    mergeMap = new HashMap();
    pendingRecords = new ArrayList();
    sharedStrings = new StringTable();
    hyperlinkMap = new HashMap();
    commentMap = new HashMap();
    handlerMap = new HashMap();
    cacheMap = new HashMap();

    // Initialize document buffer
    if (source != null && source instanceof Document4) {
      buffer = (Document4) source;
    } else {
      buffer = new Document4(14);
      buffer.load(source);
    }

    rowMap = new HashMap();
    columnMap = new HashMap();
    rowList = new ArrayList();
  }

  ByteStream lookup(String name) {
    TableSource src = dataSource;
    ArchiveIndexRef ref = src.getEntry(name);
    return ref != null ? src.openStream(ref) : null;
  }

  /**
   * Built once, for the sheet that is active on the first call; later calls return the same view.
   */
  SheetView4 getView() {
    if (sheetView == null) {
      int index = host.getSheets().getActiveIndex();
      Sheet active = host.getSheets().get(index);
      tablePrefix = active.getName() + ".";
      sheetView = new SheetView4(this, active);
    }
    return sheetView;
  }

  /**
   * Listeners are grouped per name in a ConditionSet, which is created when the name is first
   * added.
   */
  void addHandler(String name, Listener cell) {
    ConditionSet set = ObjectLookup.castOrNull(handlerMap.get(name),ConditionSet.class);

    if (set == null) {
      set = new ConditionSet();
      handlerMap.put(name, set);
    }

    set.conditions.add(cell);
  }

  /**
   * true replaces primaryStyle (built with 14) and false replaces secondaryStyle (built with 6);
   * either way the new context starts inactive.
   */
  void createStyle(boolean flag) {
    ParseContext curStyle;

    if (flag) {
      curStyle = primaryStyle = new ParseContext(host, 1, false, 14, false);
    } else {
      curStyle = secondaryStyle = new ParseContext(host, 1, false, 6, false);
    }

    curStyle.active = false;
  }

  /**
   * Returns 15 when the name is null or unknown. Otherwise the cached index is checked by fetching
   * that style and asking indexOf for it. If the same style sits earlier in the list, for example
   * cached 20 while indexOf gives 18, the map is updated to 18 and 18 is returned.
   */
  int getStyleIndex(String name) {
    if (name == null) {
      return 15;
    } else {
      Object value = indexByName.get(name);
      if (value == null) {
        return 15;
      } else {
        int styleIndex = (Integer)value;
        CellStyle2 curStyle = host.getSheets().getStyles().get(styleIndex);
        if (host.getSheets().getStyles().indexOf(curStyle) == styleIndex) {
          return styleIndex;
        } else {
          int resolvedIndex = host.getSheets().getStyles().indexOf(curStyle);
          indexByName.put(name, resolvedIndex);
          return resolvedIndex;
        }
      }
    }
  }
}
