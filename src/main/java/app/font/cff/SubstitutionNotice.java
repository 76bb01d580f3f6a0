/*
 * Builds display strings: a notice that names a substituted font and its style, and a reversal of
 * text that contains right-to-left characters.
 */
package app.font.cff;

import app.core.ArrayUtil;
import app.layout.BuilderResults;
import app.layout.DrawingFont;

public class SubstitutionNotice {
    public static String describeSubstitution(DrawingFont group) {
        StringBuilder builder = new StringBuilder();
        builder.append("Font substitution: ");
        builder.append("Font [ ");
        builder.append(group.getName());
        int style = group.getStyle();
        String regular = "; Regular";
        // Bit 1 means bold and bit 2 means italic, and with neither bit set the style is Regular.
        // Style 3 appends "; Bold; Italic", and style 4 appends "; Regular".
        if((style & 3) == 0) {
            builder.append(regular);
        }
        else {
            if((style & 1) == 1) {
                builder.append("; Bold");
            }
            if((style & 2) == 2) {
                builder.append("; Italic");
            }
        }

        builder.append(" ]");
        builder.append(" has been substituted");
        return BuilderResults.asString(builder);
    }

    public static String reverseRtlText(String text) {
        // The ranges are the Hebrew block and both Arabic Presentation Forms blocks, and text with
        // none of these characters is returned unchanged.
        boolean hasRtl = RegexUtil.containsMatch(text, "[\\uFB50-\\uFDFF\\uFE70-\\uFEFF\\u0590-\\u05FF]+", 66);
        if(!hasRtl) {
            return text;
        }

        char[] chars = text.toCharArray();
        // The whole string is reversed, Latin parts included: "ab" followed by one Hebrew letter
        // becomes that letter followed by "ba".
        ArrayUtil.reverse(chars);
        String result = "";
        int index = 0;
        int length = chars.length;
        while(true) {
            if(index < length) {
                result = result + chars[index];
                ++index;
                continue;
            }

            return result;
        }
    }
}
