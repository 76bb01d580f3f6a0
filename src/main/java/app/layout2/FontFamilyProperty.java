/*
 * Parses and matches the CSS font-family property with a small state machine keyed on the type of
 * the previous token, starting as if a type 7 token had just been seen. Runs of type 0 tokens are
 * joined into one family name, and type 7 tokens separate names. A type 1 token is taken whole but
 * must be followed by a type 7 token. match only counts the tokens from an offset that fit this
 * pattern, while parseValue builds the resulting font list.
 */
package app.layout2;

import app.core.StringUtils2;

final class FontFamilyProperty extends Extension {
    FontFamilyProperty() {
        super("font-family", true, null);
    }

    @Override
    protected final ValueList parseValue(CssValueList value, boolean important) {
        // Example: Times, New and Roman (type 0), a type 7 token, then serif (type 0) give a
        // QuotedText for Times New Roman, followed by the keyword parsed from serif. A sequence
        // that breaks the pattern, such as a type 7 token first, makes the whole value null.
        // Previous types 2 to 6 impose no check.
        CssValueList resolvedFonts = new CssValueList();
        String pendingName = "";
        boolean known = true;
        int prevType = 7;
        int index = 0;
        while (index < value.getCount() && known) {
            CssValue item = value.get(index);
            switch (prevType) {
                case 0:
                    if (item.getType() == 0) {
                        if (!StringUtils2.equalsNullSafe(pendingName, "")) {
                            pendingName = StringUtils2.concatNullSafe(pendingName, " ");
                        }
                        pendingName = StringUtils2.concatNullSafe(pendingName, ((StringValue) item).getText());
                    } else if (item.getType() == 7) {
                        StringUtils2.equalsNullSafe(pendingName, "");
                        // A name that contains a space is kept as QuotedText, and a single word as
                        // a StringValue.
                        CssValue built = pendingName.contains(" ") ? new QuotedText(pendingName) : new StringValue(pendingName);
                        resolvedFonts.add(built);
                        pendingName = "";
                    } else {
                        known = false;
                    }
                    break;
                case 1:
                    if (item.getType() == 7) {
                        known = true;
                    } else {
                        known = false;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                default:
                    break;
                case 7:
                    if (item.getType() == 1) {
                        resolvedFonts.add(item);
                    } else if (item.getType() == 0) {
                        pendingName = ((StringValue) item).getText();
                    } else {
                        known = false;
                    }
                    break;
            }
            prevType = item.getType();
            index++;
        }
        // A trailing name with no separator after it goes through parseKeyword instead.
        if (known && !StringUtils2.equalsNullSafe(pendingName, "")) {
            resolvedFonts.add(CssValue.parseKeyword(pendingName));
        }
        return known ? new FontValue(resolvedFonts) : null;
    }

    // Counts the tokens that form the font-family value; the count is passed back through the cursor.
    @Override
    final Declaration match(CssValueList properties, int offset, boolean isDeclaration, boolean isStatement, Cursor2 cursor) {
        // Unlike parseValue, a token that does not fit after a name or a type 1 token just ends
        // the count, while a wrong token after a separator rejects the whole match.
        int prevType = 7;
        boolean done = false;
        boolean invalid = false;
        cursor.setValue(0);
        for (int i = offset; i < properties.getCount() && !done && !invalid; i++) {
            CssValue value = properties.get(i);
            switch (prevType) {
                case 0:
                    if ((value.getType() == 0) || (value.getType() == 7)) {
                        cursor.setValue(cursor.getValue() + 1);
                    } else {
                        done = true;
                    }
                    break;
                case 1:
                    if (value.getType() == 7) {
                        cursor.setValue(cursor.getValue() + 1);
                    } else {
                        done = true;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                default:
                    break;
                case 7:
                    if ((value.getType() == 1) || (value.getType() == 0)) {
                        cursor.setValue(cursor.getValue() + 1);
                    } else {
                        invalid = true;
                    }
                    break;
            }
            prevType = value.getType();
        }
        // Nothing counted, a rejected token, or a final type 7 token means no declaration.
        // Example: Arial followed by a type 7 token counts 2 but ends on type 7, so the result is
        // null.
        if ((cursor.getValue() == 0) || invalid || (prevType == 7)) {
            cursor.setValue(0);
            return null;
        }
        return createDeclaration(properties.subList(offset, cursor.getValue()), isDeclaration, isStatement);
    }
}
