/*
 * Writes an RTF document's information group and, when there are any, its user-defined properties.
 * The information group carries title, author and similar strings, numeric counts, creation, print
 * and revision timestamps, and password values. writeDocProps is the entry point, taking the
 * writer and the document model from the conversion context.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.StringUtils3;

final class RtfDocPropsWriter {

  private static void writeUserProps(RtfWriter2 w, Document doc) {
    // Nothing is written, not even an empty group, when the helper reports no entries.
    if (!GridSettingsWriter.hasEntries(doc.getWriterHelper())) {
      return;
    }
    w.openNamedGroup("\\*\\userprops");
    for (NamedProperty pd : doc.getWriterHelper()) {
      // For each writable property this writes its name, its type code, a link value when one is
      // present, and its static value.
      if (GridSettingsWriter.isWritable(pd)) {
        w.writeGroup("\\propname", pd.getName());
        w.writeControlPair("\\proptype", (PropertyTypes.toTypeCode(pd.getType())));
        // The link group appears only when the property's string value is non-empty.
        if (StringUtils3.isNotEmpty(pd.getStringValue())) {
          w.writeGroup("\\linkval", pd.getStringValue());
        }
        w.writeGroup("\\staticval", userPropValue(pd));
      }
    }
    w.closeGroup();
  }

  private static String userPropValue(NamedProperty pd) {
    // Type 0 is written as "1" or "0". Every other type uses the property's string form.
    if (pd.getType() == 0) {
      return pd.getBoolean() ? "1" : "0";
    }
    else {
      return pd.toString();
    }
  }

  private static void writePassword(RtfWriter2 w, Document doc) {
    int seed = doc.getRangeSet().viewSettings.getStartAt();
    // A zero value means no password group is written. Otherwise its four bytes are written in
    // little-endian order.
    if (seed != 0) {
      w.openNamedGroup("\\*\\password");
      w.writeIntLittleEndian(seed);
      w.closeGroup();
    }
  }

  static void writeDocProps(ConversionContext cc) {
    RtfWriter2 w = cc.getFontMapper();
    writeInfoGroup(w, cc.getDocumentModel());
    writeUserProps(w, cc.getDocumentModel());
  }

  private static void writeInfoGroup(RtfWriter2 w, Document doc) {
    w.startGroup();
    // The groups are written in a fixed order. String properties use Unicode or plain group
    // writers, and numeric counts use control words.
    w.openNamedGroup("\\info");
    w.writeUnicodeGroup("\\title", doc.getDocumentProps().getTitle());
    w.writeUnicodeGroup("\\subject", doc.getDocumentProps().getSubject());
    w.writeUnicodeGroup("\\author", doc.getDocumentProps().getAuthor());
    w.writeUnicodeGroup("\\manager", doc.getDocumentProps().getManager());
    w.writeUnicodeGroup("\\company", doc.getDocumentProps().getCompany());
    w.writeGroup("\\hlinkbase", doc.getDocumentProps().getHyperlinkBase());
    w.writeUnicodeGroup("\\operator", doc.getDocumentProps().getOperator());
    w.writeGroup("\\category", doc.getDocumentProps().getCategory());
    w.writeGroup("\\keywords", doc.getDocumentProps().getKeywords());
    w.writeGroup("\\doccomm", doc.getDocumentProps().getComments());
    w.writeControlWord("\\version", doc.getDocumentProps().getRevision());
    w.writeControlWord("\\edmins", doc.getDocumentProps().getEditMinutes());
    w.writeControlWord("\\nofpages", doc.getDocumentProps().getPages());
    w.writeControlWord("\\nofwords", doc.getDocumentProps().getWords());
    w.writeControlWord("\\nofchars", doc.getDocumentProps().getCharacters());
    w.writeControlWord("\\nofcharsws", doc.getDocumentProps().getCharactersWithSpaces());

    // Each timestamp group is omitted when its date is unset.
    writeTimestamp(w, "\\creatim", doc.getDocumentProps().getCreated());
    writeTimestamp(w, "\\printim", doc.getDocumentProps().getPrinted());
    writeTimestamp(w, "\\revtim", doc.getDocumentProps().getRevised());

    writePassword(w, doc);
    ParagraphProps3 pd = doc.getRangeSet().viewSettings;
    // applyOverrides runs before getOverrides, so the hash group is written from the values as
    // they stand after it.
    pd.applyOverrides();
    EmbeddedFontWriter.writeFontPart(w, "\\*\\passwordhash", pd.getOverrides());
    w.closeGroup();
    w.startGroup();
  }

  private static void writeTimestamp(RtfWriter2 w, String groupName, CalendarDate date) {
    // An unset date writes nothing at all. Otherwise the group holds year, month, day, hour,
    // minute and second, in that order.
    if (CalendarDate.isSameDate(date, CalendarDate.UNSET)) {
      return;
    }
    w.openNamedGroup(groupName);
    w.writeControlWord("\\yr", date.getYear());
    w.writeControlWord("\\mo", date.getMonth());
    w.writeControlWord("\\dy", date.getDay());
    w.writeControlWord("\\hr", date.getHour());
    w.writeControlWord("\\min", date.getMinute());
    w.writeControlWord("\\sec", date.getSecond());
    w.closeGroup();
  }

}
