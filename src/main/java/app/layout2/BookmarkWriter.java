/*
 * Writes bookmark boundaries into the HTML being built: visitLink sends a start to
 * writeBookmarkStart and visitNode sends an end to writeBookmarkEnd, and both drop internal names
 * and map the rest through nameMapper. Outside a deferred block a start opens an anchor, and
 * lastBookmark tracks the one anchor that may be open. Between beginDeferred and flushPending,
 * starts are only queued, with a marker span when export is enabled, and flushPending later writes
 * each queued name as an empty anchor.
 */
package app.layout2;

import app.core.ChildList;
import app.core.Lists;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class BookmarkWriter extends NodeVisitor2 {
  private ChildList<String> nameMapper;
  private HtmlSaveOptions settings;
  private HtmlWriter writer;
  /**
   * Name of the anchor still open, or empty when none is; a new start or closeOpenBookmark ends it
   * first.
   */
  private String lastBookmark;
  private boolean inBlock;
  /**
   * Names queued while inBlock, already mapped; flushPending drains and clears the list.
   */
  private ArrayList<String> pendingNames;
  /**
   * Names whose start was written; an end gets a marker span only when its name is here, and
   * entries are never removed.
   */
  private ArrayList<String> openNames;

  BookmarkWriter(ChildList<String> nameMapper, HtmlSaveOptions settings, HtmlWriter writer) {
    this.nameMapper = nameMapper;
    this.settings = settings;
    this.writer = writer;
    lastBookmark = "";
    inBlock = false;
    pendingNames = new ArrayList<>();
    openNames = new ArrayList<>();
  }

  private String mapName(String name) {
    if (nameMapper != null) {
      String mapped = nameMapper.get(name);
      if (mapped != null) {
        return mapped;
      }
    }
    return name;
  }

  static boolean isInternalBookmark(String name) {
    return StringUtils2.equalsMode(name, "_goback", SequenceConstants.EQUALITY_EXACT_CASE) ||
           StringUtils2.contains(name, "_Hlt", SequenceConstants.SENSITIVITY_CASE_SENSITIVE);
  }

  @Override final void visitNode(NamedOption2 bookmark) {
    writeBookmarkEnd(bookmark.getName(), bookmark.getNodeType());
  }

  @Override final void visitLink(BookmarkField bookmark) {
    writeBookmarkStart(bookmark.getName(), bookmark.getNodeType());
  }

  @Override final boolean isDone() {
    return false;
  }

  /**
   * Start then end with type 20: the end finds its name in lastBookmark and ends the anchor at
   * once, leaving it empty; type 20 maps to no marker class.
   */
  final void openBookmark(String name) {
    writeBookmarkStart(name, 20);
    writeBookmarkEnd(name, 20);
  }

  final void closeOpenBookmark() {
    if (!StringUtils2.equalsNullSafe(lastBookmark, "")) {
      writer.getHtmlBuilder().appendText("a");
      lastBookmark = "";
    }
  }

  final void flushPending() {
    // Cleared first so the calls below take the direct path instead of queuing the names again;
    // each 9/10 pair yields an empty anchor.
    inBlock = false;
    for (String name : pendingNames) {
      writeBookmarkStart(name, 9);
      writeBookmarkEnd(name, 10);
    }
    pendingNames.clear();
  }

  final void beginDeferred() {
    inBlock = true;
    // Ends any open anchor so it does not stay open across the deferred block.
    closeOpenBookmark();
  }

  final void writeBookmarkEnd(String name, int type) {
    if (isInternalBookmark(name)) {
      return;
    }
    name = mapName(name);
    // The anchor opened last is ended with nothing inside it, and no marker span is written.
    if (StringUtils2.equalsNullSafe(lastBookmark, name)) {
      writer.getHtmlBuilder().appendText("a");
      lastBookmark = "";
      return;
    }
    if (settings.isExportEnabled() && openNames.contains(name)) {
      String cssClass = "";
      // Only type 10 gets the bookmark end class and type 34 the comment end class; other types
      // write no span.
      if (type != 10) {
        if (type == 34) {
          cssClass = "-aw-comment-end";
        }
      } else {
        cssClass = "-aw-bookmark-end";
      }
      if (StringUtils3.isNotEmpty(cssClass)) {
        writer.getHtmlBuilder().openNode("span", 0);
        CssStyleSheet2 style = new CssStyleSheet2();
        style.addTextProperty(cssClass, name);
        writer.getElementRenderer().emitStyle(style);
        writer.getHtmlBuilder().appendText("span");
      }
    }
  }

  final void writeBookmarkStart(String name, int type) {
    if (isInternalBookmark(name)) {
      return;
    }
    name = mapName(name);
    if (inBlock) {
      // Queued even when export is disabled, so flushPending still writes the anchor.
      Lists.addAndGetIndex(pendingNames, name);
      if (settings.isExportEnabled()) {
        String cssClass = "";
        if (type != 9) {
          if (type == 33) {
            cssClass = "-aw-comment-start";
          }
        } else {
          cssClass = "-aw-bookmark-start";
        }
        if (StringUtils3.isNotEmpty(cssClass)) {
          writer.getHtmlBuilder().openNode("span", 0);
          CssStyleSheet2 style = new CssStyleSheet2();
          style.addTextProperty(cssClass, name);
          writer.getElementRenderer().emitStyle(style);
          writer.getHtmlBuilder().appendText("span");
        }
        Lists.addAndGetIndex(openNames, name);
      }
      return;
    }
    // Ends the previously open anchor first, so anchors never nest.
    if (!StringUtils2.equalsNullSafe(lastBookmark, "")) {
      writer.getHtmlBuilder().appendText("a");
    }
    lastBookmark = name;
    Lists.addAndGetIndex(openNames, name);
    writer.getHtmlBuilder().openNode("a", 0);
    // The anchor carries its name as "id" when isTableLayoutFixed is set, otherwise as "name".
    String attrName = settings.isTableLayoutFixed() ? "id" : "name";
    writer.getHtmlBuilder().addStyleAttribute(attrName, name);
  }
}
