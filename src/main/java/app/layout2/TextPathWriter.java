/*
 * Collects text-path properties by integer key and writes them as one v:textpath element.
 * setProperty turns each value into the attribute or CSS string it will be written as.
 * writeTextPath later emits the element, with the font settings combined into a style attribute.
 * Nothing is written unless setProperty was called at least once, even if only with a key it
 * ignores.
 */
package app.layout2;

import app.core.StringUtils3;

final class TextPathWriter
{
    private String rotateLetters;
    private String fontVariant;
    private String trim;
    private String textKern;
    private String sameLetterHeights;
    private String xScale;
    private String textDecoration;
    private String text;
    private String fitShape;
    private String textReverse;
    private String fontSize;
    private String fitPath;
    private PropertyWriter writer;
    private AttributeWriter2 elementWriter;
    private String textSpacing;
    private String fontStyle;
    private String textAlign;
    private String spacingMode;
    private String fontWeight;
    private String fontFamily;
    private String textShadow;
    /**
     * Counts every setProperty call, including keys with no case; it only decides whether
     * writeTextPath writes anything.
     */
    private int propCount = 0;
    private Object textValue;

    TextPathWriter(PropertyWriter writer)
    {
        this.writer = writer;
        elementWriter = new AttributeWriter2(writer);
    }

    final void writeTextPath()
    {
        if(propCount > 0)
        {
            writer.startElement("v:textpath");

            elementWriter.writeValueIfChanged("on", textValue, "t");

            // Each font setting is put into the style string through putIfNotEmpty, while
            // fontFamily goes through setFontFamily and only when it has text.
            CssStyleBuilder css = new CssStyleBuilder();

            if(StringUtils3.isNotEmpty(fontFamily))
            {
                css.setFontFamily(fontFamily);
            }

            css.putIfNotEmpty("font-size", fontSize);
            css.putIfNotEmpty("font-weight", fontWeight);
            css.putIfNotEmpty("font-style", fontStyle);
            css.putIfNotEmpty("font-variant", fontVariant);
            css.putIfNotEmpty("v-text-align", textAlign);
            css.putIfNotEmpty("v-rotate-letters", rotateLetters);
            css.putIfNotEmpty("v-same-letter-heights", sameLetterHeights);
            css.putIfNotEmpty("v-text-kern", textKern);
            css.putIfNotEmpty("v-text-reverse", textReverse);
            css.putIfNotEmpty("v-text-spacing", textSpacing);
            css.putIfNotEmpty("v-text-spacing-mode", spacingMode);
            css.putIfNotEmpty("mso-text-shadow", textShadow);
            css.putIfNotEmpty("text-decoration", textDecoration);

            writer.writeStringIfNotBlank("style", css.toCssString());

            elementWriter.writeValueIfChanged("fitshape", fitShape, "t");
            elementWriter.writeValue("trim", trim);
            elementWriter.writeValue("fitpath", fitPath);
            elementWriter.writeValue("xscale", xScale);
            elementWriter.writeValue("string", text);
            writer.endElement();
        }
    }

    /**
     * Each key fills one field, casting value to the type that key carries (String, Integer or
     * Boolean). A value of another type throws ClassCastException, and a null Boolean throws
     * NullPointerException on unboxing. Unknown keys change no field but still count toward
     * propCount.
     */
    final void setProperty(int key, Object value)
    {
        propCount++;

        switch(key)
        {
            case 192:
                // CR LF pairs become a single line feed before the text is stored.
                text = ((String)value).replace("\r\n", "\n");
                break;

            case 197:
                fontFamily = (String)value;
                break;

            case 195:
                fontSize = ValueFormatter.formatIntNullable((Integer)value) + "pt";
                break;

            case 250:

                // Boolean flags only ever set their string; false leaves the field as it was, so a
                // later false does not clear an earlier bold.
                if((Boolean)value)
                {
                    fontWeight = "bold";
                }

                break;

            case 251:

                if((Boolean)value)
                {
                    fontStyle = "italic";
                }

                break;

            case 252:

                if((Boolean)value)
                {
                    textDecoration = "underline";
                }

                break;

            case 254:

                if((Boolean)value)
                {
                    fontVariant = "small-caps";
                }

                break;

            case 253:

                if((Boolean)value)
                {
                    textShadow = "auto";
                }

                break;

            case 255:

                // Shares textDecoration with key 252: of underline and line-through, whichever is
                // set true last wins.
                if((Boolean)value)
                {
                    textDecoration = "line-through";
                }

                break;

            case 194:
                textAlign = EnumMappings.paragraphAlignName((Integer)value);
                break;

            case 196:
                textSpacing = ValueFormatter.formatIntNullable((Integer)value);
                break;

            case 240:
                textReverse = ValueFormatter.formatBoolean(value);
                break;

            case 241:
                textValue = ValueFormatter.formatBoolean(value);
                break;

            case 242:
                rotateLetters = ValueFormatter.formatBoolean(value);
                break;

            case 243:
                textKern = ValueFormatter.formatBoolean(value);
                break;

            case 244:

                if((Boolean)value)
                {
                    spacingMode = "tightening";
                }

                break;

            case 245:
                fitShape = ValueFormatter.formatBoolean(value);
                break;

            case 246:
                trim = ValueFormatter.formatBoolean(value);
                break;

            case 247:
                fitPath = ValueFormatter.formatBoolean(value);
                break;

            case 248:
                sameLetterHeights = ValueFormatter.formatBoolean(value);
                break;

            case 249:
                xScale = ValueFormatter.formatBoolean(value);
                break;
        }
    }
}
