/*
 * Builds list-style elements with nine levels, indexed 0 to 8, either around a supplied style node
 * or around a newly created one. create and createCharCell choose a per-level setup from bc: 1 and
 * 3 rewrite every level, 2 leaves the element as built, and any other value throws. Every level
 * write goes through setCellFormat. It either adds a new list format with a numbering override to
 * the element or edits the level the owner scope already holds, and then passes that level to
 * ShapeHelper.configure.
 */
package app.layout2;

final class CellFactory {

  /**
   * Sets all nine levels to 0 with an empty layout, each through a new overriding list format.
   */
  private static void applyBlankFormat(app.layout2.Element cell) {
    setCell(cell, 0, 0, "");
    setCell(cell, 1, 0, "");
    setCell(cell, 2, 0, "");
    setCell(cell, 3, 0, "");
    setCell(cell, 4, 0, "");
    setCell(cell, 5, 0, "");
    setCell(cell, 6, 0, "");
    setCell(cell, 7, 0, "");
    setCell(cell, 8, 0, "");
  }

  /**
   * Levels cycle through 0, 4 and 2: levels 0, 3 and 6 get 0, levels 1, 4 and 7 get 4, and levels
   * 2, 5 and 8 get 2.
   */
  private static void applyTableFormat(app.layout2.Element cell) {
    setCell(cell, 0, 0, "");
    setCell(cell, 1, 4, "");
    setCell(cell, 2, 2, "");
    setCell(cell, 3, 0, "");
    setCell(cell, 4, 4, "");
    setCell(cell, 5, 2, "");
    setCell(cell, 6, 0, "");
    setCell(cell, 7, 4, "");
    setCell(cell, 8, 2, "");
  }

  private static app.layout2.Element createCell(final app.layout2.DocumentNode2 doc, app.layout2.StyleNode3 node, int placeholder) {
    // A supplied node is wrapped as it is, and its levels are not touched here.
    if (node != null) {
      return new app.layout2.Element(node, placeholder);
    }

    // Only a newly created node has its nine levels configured here, with preset false, so the
    // levels held by the owner scope are edited instead of new list formats being added.
    node = new app.layout2.StyleNode3(doc, -1, 1, 0);
    app.layout2.Element cell = new app.layout2.Element(node, placeholder);
    setCellFormat(cell, 0, 1, "", false);
    setCellFormat(cell, 1, 3, "", false);
    setCellFormat(cell, 2, 0, "", false);
    setCellFormat(cell, 3, 4, "", false);
    setCellFormat(cell, 4, 0, "", false);
    setCellFormat(cell, 5, 4, "", false);
    setCellFormat(cell, 6, 2, "", false);
    setCellFormat(cell, 7, 4, "", false);
    setCellFormat(cell, 8, 2, "", false);
    return cell;
  }

  static app.layout2.Element create(app.layout2.DocumentNode2 doc, app.layout2.StyleNode3 node, int bc) {
    // Passes 0 as the placeholder where createCharCell passes 1.
    app.layout2.Element cell = createCell(doc, node, 0);

    // bc 2 keeps the element exactly as createCell produced it; a value outside 1 to 3 throws
    // IllegalArgumentException after the element has already been built.
    switch (bc) {
      case 1:
        applyTableFormat(cell);
        break;

      case 2:
        break;

      case 3:
        applyBlankFormat(cell);
        break;

      default:
        throw new IllegalArgumentException("");
    }

    return cell;
  }

  static app.layout2.Element createCharCell(
      app.layout2.DocumentNode2 doc, app.layout2.StyleNode3 node, int bc, char ch, boolean i, int color) {
    app.layout2.Element cell = createCell(doc, node, 1);

    switch (bc) {
      case 1:
        // Every level gets the character as its layout text, with the given color.
        fillChar(cell, ch, color);
        break;

      case 2:
        break;

      case 3:
        fillCharWithFlag(cell, ch, i, color);
        break;

      default:
        throw new IllegalArgumentException("");
    }

    return cell;
  }

  private static void fillChar(app.layout2.Element cell, char ch, int color) {
    setCell(cell, 0, color, "" + ch);
    setCell(cell, 1, color, "" + ch);
    setCell(cell, 2, color, "" + ch);
    setCell(cell, 3, color, "" + ch);
    setCell(cell, 4, color, "" + ch);
    setCell(cell, 5, color, "" + ch);
    setCell(cell, 6, color, "" + ch);
    setCell(cell, 7, color, "" + ch);
    setCell(cell, 8, color, "" + ch);
  }

  private static void fillCharWithFlag(app.layout2.Element cell, char ch, boolean flag, int color) {
    // extra is null when the flag is false, so the formatter receives null instead of the
    // character.
    Character extra = flag ? Character.valueOf(ch) : null;
    setCell(cell, 0, color, app.core.StringUtils2.format("", extra));
    setCell(cell, 1, color, app.core.StringUtils2.format("", Character.valueOf(ch), extra));
    setCell(cell, 2, color, app.core.StringUtils2.format("", Character.valueOf(ch), extra));
    setCell(cell, 3, color, app.core.StringUtils2.format("", Character.valueOf(ch), extra));
    setCell(cell, 4, color, app.core.StringUtils2.format("", Character.valueOf(ch), extra));
    setCell(cell, 5, color, app.core.StringUtils2.format("", Character.valueOf(ch), extra));
    setCell(cell, 6, color, app.core.StringUtils2.format("", Character.valueOf(ch), extra));
    setCell(cell, 7, color, app.core.StringUtils2.format("", Character.valueOf(ch), extra));
    setCell(cell, 8, color, app.core.StringUtils2.format("", Character.valueOf(ch), extra));
  }

  private static void setCell(app.layout2.Element cell, int index, int cn, String layout) {
    setCellFormat(cell, index, cn, layout, true);
  }

  private static void setCellFormat(
      app.layout2.Element cell, int index, int cn, String layout, boolean preset) {
    app.layout2.ParagraphFormat level;
    if (preset) {
      // On the preset path, a fresh list format is created for the index and marked as overriding
      // numbering. It is stored in the element's item set, and its list level is the one that gets
      // configured.
      app.layout2.ListFormat2 listFormat = new app.layout2.ListFormat2(cell.getOwner(), index);
      listFormat.hasNumberingOverride = true;
      cell.getItemSet().add(listFormat);
      level = listFormat.getListLevel();
    } else {
      // On the non-preset path, the level already held by the owner scope at this index is edited
      // in place.
      level = cell.getOwnerScope().get(index);
    }

    app.layout2.ShapeHelper.configure(level, index, cn, layout, 0, 0, 0, 0, 12287, 2);
  }

}
