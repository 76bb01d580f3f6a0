/*
 * Adds presentation CSS for input elements to a PropertyMap2. applyElement gives every input a
 * sans-serif font-family. applyElementStyle hides inputs of type hidden. For inputs of type image
 * it turns the align, hspace, vspace and border attributes into float, vertical-align, margin and
 * border entries, using the alignValues table to pick a case. It then adds border-box sizing when
 * the styler was built with mode 2. Both methods only append entries to the target and keep no
 * state between calls, apart from the fixed mode.
 */
package app.layout2;

import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class InputStyler extends ElementStyleBase
{
    /**
     * Order matters: each index is a case number in applyAttributes, from 0 "LEFT" to 9 "BOTTOM".
     */
    private static final StringIndexMap2 alignValues = new StringIndexMap2(
        "LEFT",
        "RIGHT",
        "TOP",
        "BASELINE",
        "TEXTTOP",
        "CENTER",
        "MIDDLE",
        "ABSMIDDLE",
        "ABSCENTER",
        "BOTTOM");

    /**
     * Only the value 2 changes output: it adds box-sizing: border-box at the end of
     * applyElementStyle, for every input type.
     */
    private int mode;
    InputStyler(int mode)
    {
        this.mode = mode;
    }
    @Override
    protected final void applyElement(ViewState element, PropertyMap2 target)
    {
        // Every input gets this font family, whatever its attributes.
        target.addEntry(new NamedItem("font-family", new FontValue(new StringValue("sans-serif"))));
    }
    @Override
    protected final void applyElementStyle(ViewState element, PropertyMap2 target)
    {
        // A missing type attribute reads as the empty string, so it matches neither this check nor
        // the image check below.
        if (StringUtils2.equalsMode(element.getAttributeOrDefault("type", ""), "hidden", SequenceConstants.SIX))
        {
            target.addEntry(new NamedItem("display", CssValue.NONE, (byte) 0));
        }

        if (StringUtils2.equalsMode(element.getAttributeOrDefault("type", ""), "image", SequenceConstants.SIX))
        {
            NamedItem value;
            // The align value is upper-cased before lookup, so matching ignores ASCII case:
            // "absMiddle" finds index 7 and yields vertical-align: middle. A missing value or one
            // that is not in the list matches no case and adds nothing.
            switch (alignValues.indexOf(StringUtils2.toUpperAscii(element.getAttributeOrDefault("align", ""))))
            {
                case 0: // left
                    value = new NamedItem("float", CssValue.LEFT, (byte) 0);
                    target.addEntry(value);
                    break;

                case 1: // right
                    value = new NamedItem("float", CssValue.RIGHT, (byte) 0);
                    target.addEntry(value);
                    break;

                case 2: // top
                    value = new NamedItem("vertical-align", CssValue.TOP, (byte) 0);
                    target.addEntry(value);
                    break;

                case 3: // baseline
                    value = new NamedItem("vertical-align", CssValue.BASELINE, (byte) 0);
                    target.addEntry(value);
                    break;

                case 4: // texttop
                    value = new NamedItem("vertical-align", CssValue.TEXT_TOP, (byte) 0);
                    target.addEntry(value);
                    break;

                // Four spellings share one result: each is written as vertical-align: middle.
                case 5: // center
                case 6: // middle
                case 7: // absmiddle
                case 8: // abscenter
                    value = new NamedItem("vertical-align", CssValue.MIDDLE, (byte) 0);
                    target.addEntry(value);
                    break;

                case 9: // bottom
                    value = new NamedItem("vertical-align", CssValue.BOTTOM, (byte) 0);
                    target.addEntry(value);
                    break;
            }

            // Height and width are applied after align and before the spacing attributes, and
            // whether or not align matched.
            applyHeight(element, target);
            applyWidth(element, target);
            // hspace sets both horizontal margins to the same parsed value, and vspace does the
            // same for both vertical margins. When parsing yields null, that pair of margins is
            // left out.
            CssValue hspace = CssValue.parseNumber(element.getAttribute("hspace"));
            if (hspace != null)
            {
                target.addEntry(new NamedItem("margin-left", hspace, (byte) 0));
                target.addEntry(new NamedItem("margin-right", hspace, (byte) 0));
            }

            CssValue vspace = CssValue.parseNumber(element.getAttribute("vspace"));
            if (vspace != null)
            {
                target.addEntry(new NamedItem("margin-top", vspace, (byte) 0));
                target.addEntry(new NamedItem("margin-bottom", vspace, (byte) 0));
            }

            NamedNode parent = element.getParent();
            // The border attribute is used only for image inputs whose parent is an a element.
            if (parent != null && "a".equals(parent.getTag()))
            {
                int border = OoxmlValues.parseNonNegativeInt(element.getAttribute("border"));
                // Only a width above 0 adds entries: border="2" adds a width of 2 and a solid
                // style on each of the four sides, eight entries in all.
                if (border > 0)
                {
                    LengthValue widthValue = new LengthValue(border, 6);
                    target.addEntry(new NamedItem("border-top-width", widthValue, (byte) 0));
                    target.addEntry(new NamedItem("border-right-width", widthValue, (byte) 0));
                    target.addEntry(new NamedItem("border-bottom-width", widthValue, (byte) 0));
                    target.addEntry(new NamedItem("border-left-width", widthValue, (byte) 0));
                    target.addEntry(new NamedItem("border-top-style", CssValue.SOLID, (byte) 0));
                    target.addEntry(new NamedItem("border-right-style", CssValue.SOLID, (byte) 0));
                    target.addEntry(new NamedItem("border-bottom-style", CssValue.SOLID, (byte) 0));
                    target.addEntry(new NamedItem("border-left-style", CssValue.SOLID, (byte) 0));
                }
            }
        }

        if (mode == 2)
        {
            target.addEntry(new NamedItem("box-sizing", CssValue.BORDER_BOX, (byte) 0));
        }
    }
}
