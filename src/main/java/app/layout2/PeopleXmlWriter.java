/*
 * Writes a people.xml part holding a w15:people root with one w15:person per pending update. Each
 * person carries an author name and a presenceInfo child built from the update's ordinal and
 * label.
 */
package app.layout2;

/**
 * Writes the people.xml part with one person entry, including presence
 * info, per listed user.
 */
final class PeopleXmlWriter {
    static void writePeopleXml(DocxWriter docx) {
        DocumentNode2 d = docx.getDocument();

        // Nothing is written when there are no pending updates or the compatibility mode is 0.
        if ((d.getPendingUpdates().getCount() == 0) ||
                (docx.getCompatibilityMode() == 0)) {
            return;
        }

        AttributeWriter w = docx.createPart("people.xml",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.people+xml",
                docx.getFileContext().getPeopleContentType());
        // The part is pushed before writePerson runs, because writePerson writes to
        // docx.getCurrentPart() rather than to w.
        docx.pushPart(w);
        w.startElement("w15:people");

        for (Token2 user : d.getPendingUpdates()) {
            writePerson(user, docx);
        }

        w.endElement();
        docx.popPart();
    }

    private static void writePerson(Token2 user, DocxWriter docx) {
        AttributeWriter w = docx.getCurrentPart();
        w.openElement("w15:person");
        w.writeAttribute("w15:author", user.getName());
        w.openElement("w15:presenceInfo");
        // The provider id is encoded from the user's ordinal, while userId uses the label as is.
        w.writeAttribute("w15:providerId",
            AttributeValues.encodeProviderId(user.getOrdinal()));
        w.writeAttribute("w15:userId", user.getLabel());
        w.closeElement();
        w.closeElement();
    }
}
