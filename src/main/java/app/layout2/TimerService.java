/*
 * Maps each child element of a mail merge settings block onto one setter of the settings object.
 * applySectionList walks the children in document order and reads plain strings with valueOf. It
 * turns enumerated names into integer codes with the three parse helpers. The class keeps no
 * fields, so one instance can serve any number of documents and calls.
 */
package app.layout2;

/**
 * Reads the w:mailMerge settings into the document's mail merge settings, the inverse of
 * MailMergeWriter.writeMailMerge, for the DOCX reader (ServiceLocator) and the WordML 2003 reader
 * (RenderServices.getDefaultStore) alike; each keeps one shared instance, which holds no state. The relationship-based children (dataSource, headerSource) and the w:odso block are
 * skipped.
 */
final class TimerService {

    /**
     * Reads the children of the current w:mailMerge element. Names are accepted in both the
     * camel-case (transitional) and hyphenated (legacy) spellings.
     */
    void applySectionList(ScoreLayoutBase builder, DocumentSettings3 settings) {
        ElementReader reader = builder.getReader();
        // The loop tests again only after each branch has read from or skipped the current child,
        // so every case must do one or the other.
        while (reader.isAt("mailMerge")) {
            String name = reader.currentName();
            switch (name) {
                // mainDocumentType, dataType and destination go through their parse helpers, so a
                // missing or unknown val becomes that helper's unset code rather than an error.
                case "mainDocumentType":
                    settings.setIndex(parseMainDocType(reader.readAttr("val", null)));
                    break;
                case "linkToQuery":
                    settings.setLocked(reader.readBoolAttr());
                    break;
                case "dataType":
                    settings.setLimit(parseDataType(reader.readAttr("val", null)));
                    break;
                case "connectString":
                    // String-valued children use valueOf, so a child without val stores an empty
                    // string and never null.
                    settings.setAuthor(valueOf(reader));
                    break;
                case "query":
                    settings.setDescription(valueOf(reader));
                    break;
                case "doNotSuppressBlankLines":
                    settings.setHidden(reader.readBoolAttr());
                    break;
                case "destination":
                    settings.setOffset(parseDestination(reader.readAttr("val", null)));
                    break;
                case "addressFieldName":
                    settings.setCaption(valueOf(reader));
                    break;
                case "mailSubject":
                    settings.setSubject(valueOf(reader));
                    break;
                case "mailAsAttachment":
                    settings.setEnabled(reader.readBoolAttr());
                    break;
                case "viewMergedData":
                    settings.setVisible(reader.readBoolAttr());
                    break;
                case "activeRecord":
                    // activeRecord and checkErrors are stored as read, with no range check.
                    settings.setVersion(reader.readIntAttr());
                    break;
                case "checkErrors":
                    settings.setLevel(reader.readIntAttr());
                    break;
                default:
                    // Any other child is skipped whole, so an unknown element leaves the settings
                    // untouched.
                    reader.skipElement();
                    break;
            }
        }
    }

    private static String valueOf(ElementReader reader) {
        // The val attribute is read with a null default, and that null is turned into "" here.
        String value = reader.readAttr("val", null);
        return value == null ? "" : value;
    }

    // Inverse of MailMergeFieldTables.toMainDocName; unknown names give 0 (unset).
    private static int parseMainDocType(String name) {
        // A missing val gives 0, the same as an unknown name.
        if (name == null) {
            return 0;
        }
        switch (name) {
            // The codes are powers of two: formLetters gives 1, mailingLabels 2, envelopes 4, up
            // to fax at 32.
            case "formLetters":
            case "form-letters":
                return 1;
            case "mailingLabels":
            case "mailing-labels":
                return 2;
            case "envelopes":
                return 4;
            case "catalog":
                return 8;
            case "email":
                return 16;
            case "fax":
                return 32;
            default:
                return 0;
        }
    }

    // Inverse of MailMergeFieldTables.toDataSourceName; unknown names give -1 (unset).
    private static int parseDataType(String name) {
        // Unset is -1 here because 0 is already the code for a text file.
        if (name == null) {
            return -1;
        }
        switch (name) {
            case "textFile":
            case "file":
                return 0;
            case "database":
            case "Access":
                return 1;
            // Both spellings share a code, so "spreadsheet" and "Excel" each give 2.
            case "spreadsheet":
            case "Excel":
                return 2;
            case "query":
            case "QT":
                return 3;
            case "odbc":
            case "ODBC":
                return 4;
            case "native":
            case "ODSO":
                return 5;
            default:
                return -1;
        }
    }

    // Inverse of MailMergeFieldTables.toDestinationName.
    private static int parseDestination(String name) {
        // printer gives 1, email 2 and fax 4; a missing or unknown name gives 0, which is none of
        // these codes.
        if (name == null) {
            return 0;
        }
        switch (name) {
            case "printer":
                return 1;
            case "email":
                return 2;
            case "fax":
                return 4;
            default:
                return 0;
        }
    }
}
