/*
 * Reads ODF user-field declarations into the document's variables. parseUserFieldDecls walks the
 * children of the current element and skips any that are not user-field-decl. parseUserField reads
 * each declaration's attributes and keeps only the name and the string value.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.TokenReader;

final class UserFieldParser {
    /**
     * These positions drive the switch in parseUserField: 0 and 1 are kept, and 2 through 8 are
     * reported as unsupported.
     */
    private static final StringIndexMap2 keywords = new StringIndexMap2(
            "name", "string-value", "value-type", "boolean-value",
            "currency", "date-value", "time-value", "value", "formula");

    private static void parseUserField(OdtImportContext tp) {
        TokenReader reader = tp.getCurrentElement();
        String name = "";
        String value = "";
        while (reader.moveToNextAttribute()) {
            String attributeName = reader.getLocalName();
            switch (keywords.indexOf(attributeName)) {
                case 0:
                    name = reader.getValue();
                    break;
                case 1:
                    value = reader.getValue();
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    // Each typed attribute reports separately, so a declaration with two of them
                    // reports twice, and parsing continues either way.
                    tp.reportUnsupportedNode(1, false, "text:user-field-decl");
                    break;
                default:
                    tp.reportUnexpectedAttribute("user-field-decl", reader.getLocalName());
                    break;
            }
        }
        // A declaration without a name is dropped, while one without a string value stores an
        // empty value. A repeated name is passed to putValue again.
        if (!StringUtils2.isEmpty(name)) {
            tp.getDocument().getVariables().putValue(name, value);
        }
    }

    static void parseUserFieldDecls(OdtImportContext tp) {
        TokenReader reader = tp.getCurrentElement();
        // The parent's name is captured first because the reader's current element changes as
        // children are read.
        String raw = reader.getLocalName();
        while (reader.readChildOf(raw)) {
            if (!"user-field-decl".equals(tp.getCurrentElement().getLocalName())) {
                tp.getCurrentElement().skip();
            } else {
                parseUserField(tp);
            }
        }
    }
}
