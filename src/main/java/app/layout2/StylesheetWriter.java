/*
 * Writes a document's styles as an RTF stylesheet group. writeStylesheet stores the conversion
 * context in a field that every helper uses, so it must run first. For each writable style it
 * opens an entry, writes control words for the style's flags and ids, then type-specific
 * properties, then the name that closes the entry. Table styles open extra entries, one for each
 * conditional override.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;

/**
 * Writes the stylesheet part of a document
 */
final class StylesheetWriter {
  private ConversionContext writer;

  /**
   * Character styles write run-property variant 0.
   */
  private void writeCharacterStyle(ElementNode entry) {
    writer.getDispatcher().writeRun(entry.getRunPropertiesVariant(0), false);
  }

  /**
   * Writes the name followed by its aliases, comma-joined; for example, "Heading 1" with aliases
   * H1 and Title gives "Heading 1,H1,Title". It then ends the entry and group that the caller
   * opened.
   */
  private void writeTypeName(ElementNode entry) {
    // writes the style name
    writer.getFontMapper().writeText(entry.getNameText());
    String temp = StringUtils2.joinWith(",", entry.getAliases());
    if (StringUtils3.isNotEmpty(temp)) {
      writer.getFontMapper().writeText(",");
      writer.getFontMapper().writeText(temp);
    }
    writer.getFontMapper().endEntry();
    writer.getFontMapper().endGroup();

  }

  /**
   * Types 1, 2 and 3 map to paragraph, character and table control words; any other type throws.
   */
  private static String styleTypeControl(int index) {
    switch (index) {
    case 1:
      return "\\s";
    case 2:
      return "\\*\\cs";
    case 3:
      return "\\*\\ts";
    }
    throw new IllegalStateException("Unexpected style type.");
  }

  private void writeTableStyle(ElementNode entry) {
    // Base properties come from the clone returned by cloneStyle, while conditional overrides are
    // read from the original entry.
    ElementNode copy = StyleResolver2.cloneStyle(entry);
    {
      // writes the PropertySet
      writer.getParagraphHandler().writeParagraphProps(copy.getParagraphProps(), false, false);
      writer.getDispatcher().writeRun(copy.getRunProps(), false);
      TableStyleNode copy3 = (TableStyleNode) copy;
      writer.getTableHandler().writeCellProperties(copy3.getParaProps(), true);

      // writes the section props to the document
      writer.getSectionHandler().writeRowProperties(copy3.getOwnProps(), true);

    }

    {
      TableStyleNode entry2 = (TableStyleNode) entry;
      for (StyleSet2 cond : entry2.getStyleOverrides().values()) {
        String kwd = ControlWordTables.getTableConditionKeyword(cond.getTypeId());
        // Overrides whose condition has no keyword are skipped entirely.
        if (!StringUtils3.isNotEmpty(kwd)) {
          continue;
        }
        // Closes the currently open entry with the name, then opens a new one under the same style
        // control and index for this condition. The last entry opened here is closed by the name
        // written after the properties in writeStylesheet.
        writeTypeName(entry);
        writer.getFontMapper().openGroup();
        writer.getFontMapper().openEntry();
        writer.getFontMapper().writeControlValue(styleTypeControl(entry.getStyleType()),
            entry.getStyleIndex());
        writer.getFontMapper().writeControl("\\tsrowd");

        if (cond.hasDocumentProps()) {
          writer.getParagraphHandler().writeParagraphProps(cond.getDocumentProps(), false, false);
        }

        if (cond.hasParaSet()) {

          writer.getDispatcher().writeRun(cond.getParaSet(), false);
        }
        if (cond.hasLineSet()) {
          writer.getSectionHandler().writeRowProperties(cond.getLineSet(), true);
        }
        if (cond.hasTabSet()) {
          writer.getSectionHandler().writeRowProperties(cond.getTabSet(), true);
        }
        if (cond.hasRunSet()) {
          writer.getTableHandler().writeCellProperties(cond.getRunSet(), true);
        }
        writer.getFontMapper().writeControl(kwd);
      }
    }
  }

  private void writeParagraphStyle(ElementNode entry) {
    writer.getParagraphHandler().writeParagraphProps(entry.getParagraphProps(), false, false);
    // A special writer uses run-property variant 1, otherwise variant 0.
    int k = writer.isSpecial() ? 1 : 0;
    writer.getDispatcher().writeRun(entry.getRunPropertiesVariant(k), false);

  }

  final void writeStylesheet(ConversionContext writer) {
    this.writer = writer;
    StyleCollection collection;
    writer.getFontMapper().openGroup();
    collection = writer.getDocumentModel().getAttachments();

    if (collection.getLatentStyles().isNoQfPromote()) {
      this.writer.getFontMapper().writeControl("\\noqfpromote");
    }
    this.writer.getFontMapper().writeStart("\\stylesheet");
    for (int i = 0; i < collection.getCount(); ++i) {
      ElementNode entry = collection.getByIndex(i);
      // Entries that are not writable, are of type 4, or have index 12 are skipped before anything
      // is opened.
      if (!StyleCollection.isWritable(entry, writer.getDocumentModel().getExporterValue(), 12)
          || entry.getStyleType() == 4
          || entry.getStyleIndex() == 12) {
        continue;
      }

      this.writer.getFontMapper().openGroup();
      this.writer.getFontMapper().openEntry();
      {
        this.writer.getFontMapper().writeControlValue(styleTypeControl(entry.getStyleType()),
            entry.getStyleIndex());
        if (entry.getStyleType() == 3) {
          this.writer.getFontMapper().writeControl("\\tsrowd");
        }

        if (entry.getStyleType() == 2) {
          this.writer.getFontMapper().writeControl("\\additive");
        }
        // Ids equal to 12287 are omitted for based-on, next and link; based-on also omits 12, the
        // index whose entries are skipped above.
        if (entry.getBasedOnId() != 12287
            && entry.getBasedOnId() != 12) {
          this.writer.getFontMapper().writeControlValue("\\sbasedon", entry.getBasedOnId());
        }

        if ((entry.getStyleType() == 1
            || entry.getStyleType() == 3)
            && entry.getNextStyleId() != 12287) {
          this.writer.getFontMapper().writeControlValue("\\snext", entry.getNextStyleId());
        }

        if (entry.isAutoUpdate()) {
          this.writer.getFontMapper().writeControl("\\sautoupd");
        }
        if (entry.isHidden()) {
          this.writer.getFontMapper().writeControl("\\shidden");
        }

        if (entry.getLinkStyleId() != 12287) {
          this.writer.getFontMapper().writeControlValue("\\slink", entry.getLinkStyleId());
        }
        if (entry.isLocked()) {
          this.writer.getFontMapper().writeControl("\\slocked");
        }

        if (entry.isPersonal()) {
          this.writer.getFontMapper().writeControl("\\spersonal");
        }

        if (entry.isCompose()) {
          this.writer.getFontMapper().writeControl("\\scompose");
        }
        if (entry.isReply()) {
          this.writer.getFontMapper().writeControl("\\sreply");
        }
        if (entry.getRsid() != 0) {
          this.writer.getFontMapper().writeControlValue("\\styrsid", entry.getRsid());
        }
        if (entry.isSemiHidden()) {
          this.writer.getFontMapper().writeControl("\\ssemihidden");
        }
        if (entry.isQFormat()) {
          this.writer.getFontMapper().writeControl("\\sqformat");
        }
        // A priority of 99 is left unwritten.
        if (entry.getPriority() != 99) {
          this.writer.getFontMapper().writeControlValue("\\spriority", entry.getPriority());
        }

        if (entry.isUnhideUsed()) {
          this.writer.getFontMapper().writeControl("\\sunhideused");
        }
        // Only types 1–3 reach here, since styleTypeControl already threw for any other type.
        switch (entry.getStyleType()) {
        case 2:
          writeCharacterStyle(entry);
          break;
        case 1:
          writeParagraphStyle(entry);
          break;
        case 3:
          writeTableStyle(entry);
          break;
        default:
          throw new IllegalStateException("Unexpected style type.");
        }
      }
      writeTypeName(entry);

    }
    // Closes two groups, one of them the group opened before \stylesheet.
    this.writer.getFontMapper().closeGroup();
    this.writer.getFontMapper().closeGroup();
  }

}
