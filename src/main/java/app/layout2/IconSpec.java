/*
 * Parses a byte-string definition into entries and normalizes them according to the detected
 * format. The definition is accepted only when the first entry is "IconOnly", and the icon name is
 * taken from the second entry when there is one. Anything else leaves the spec invalid with a null
 * name.
 */
package app.layout2;

import app.core.ImageFormats;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import java.util.ArrayList;

final class IconSpec {

    IconSpec(byte[] defString) {
        // A null definition leaves the spec invalid.
        if (defString == null) {
            return;
        }

        ArrayList entries = ImageFormats.getFormatEntries(defString);
        switch (ImageFormats.detectFormat(defString)) {
        case 2:
            // Format 2 needs more than four entries. The fourth entry's first character is
            // replaced by its decimal code, so "A" becomes "65", and the fifth entry is dropped.
            if (entries.size() <= 4) {
                return;
            }

            int code = (int) ((String) entries.get(3)).charAt(0);
            entries.set(3, StringUtils2.format("{0}", code));
            entries.remove(4);
            break;

        case 3:
            // Format 3 with five or three entries joins entries 1 and 2, so ["IconOnly","a","b"]
            // becomes ["IconOnly","ab"].
            if (entries.size() == 5 || entries.size() == 3) {
                String joined = (String) entries.get(1) + (String) entries.get(2);
                entries.set(1, joined);
                entries.remove(2);
            }
            break;

        // Format 1 and unknown formats leave the spec invalid.
        case 1:

        default:
            return;
        }

        if (!"IconOnly".equals(entries.get(0))) {
            return;
        }

        if (entries.size() > 1) {
            String name = (String) entries.get(1);
            iconName = name;
        }

        if (entries.size() > 2) {
            String third = (String) entries.get(2);
        }

        if (entries.size() > 3) {
            String number = (String) entries.get(3);
            NumberFormatHelper.parseIntTrim(number);
        }

        // This is reached only for format 2 or 3 definitions that start with "IconOnly".
        valid = true;
    }

    final boolean isValid() {

        return valid;
    }

    final String getIconName() {

        return iconName;
    }

    private String iconName;
    private boolean valid = false;
}
