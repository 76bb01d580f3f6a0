/*
 * Chooses language codes from lcid and from the codes held in languages; applyLanguage then writes
 * them into a node's run properties. Each resolver checks in a fixed priority order and falls back
 * to 1033 or 1025.
 */
package app.layout2;

import java.util.Iterator;

public class LanguageResolver {
    private static boolean disabled;
    private app.core.UniqueSet<Integer> languages = new app.core.UniqueSet<Integer>();
    private int lcid = 1033;

    /**
     * Keeps lcid only when it is a Chinese code or variant; otherwise returns 1033.
     */
    private int resolveBaseLcid() {
        int result;
        if (!LocaleCodes.isChineseLcid(lcid) && !LocaleCodes.isChineseVariant(lcid)) {
            result = 1033;
        } else {
            result = lcid;
        }

        return result;
    }

    /**
     * Arabic, from lcid or from the set, gives 1025 and is checked before Hebrew (1037);
     * everything else also gives 1025.
     */
    private int resolveBidi() {
        int result;
        if (LocaleCodes.isArabicLcid(lcid) || hasBidiLanguage()) {
            result = 1025;
        } else if (LocaleCodes.isHebrewLcid(lcid) || hasHebrew()) {
            result = 1037;
        } else {
            result = 1025;
        }

        return result;
    }

    /**
     * For a CJK lcid, the lcid alone decides; otherwise the collected codes decide, and a result
     * of 1033 falls back to resolveBaseLcid.
     */
    private int resolveLanguage() {
        int result;
        if (LocaleCodes.isCjkLcid(lcid)) {
            result = resolveFromLcid();
        } else {
            result = this.detectLanguage();
            if (result == 1033) {
                result = resolveBaseLcid();
            }
        }

        return result;
    }

    private boolean hasJapanese() {
        return this.languages.contains(1041);
    }

    private boolean hasBidiLanguage() {
        Iterator<Integer> iterator = this.languages.iterator();

        boolean found;
        while (true) {
            if (iterator.hasNext()) {
                int language = iterator.next();
                if (!LocaleCodes.isArabicLcid(language)) {
                    continue;
                }

                found = true;
                break;
            }

            found = false;
            break;
        }

        return found;
    }

    private boolean hasHebrew() {
        return this.languages.contains(1037);
    }

    private boolean hasTraditionalChinese() {
        return !this.languages.contains(1028) && !this.languages.contains(3076) ? this.languages.contains(5124) : true;
    }

    private boolean hasSimplifiedChinese() {
        return !this.languages.contains(2052) ? this.languages.contains(4100) : true;
    }

    /**
     * Checks 2052 or 4100 first, then 1028, 3076 or 5124, then 1041; a set holding both 2052 and
     * 1041 yields 2052.
     */
    private int detectLanguage() {
        int result;
        if (hasSimplifiedChinese()) {
            result = 2052;
        } else if (hasTraditionalChinese()) {
            result = 1028;
        } else if (hasJapanese()) {
            result = 1041;
        } else {
            result = 1033;
        }

        return result;
    }

    private int resolveFromLcid() {
        int result;
        if (LocaleCodes.isSimplifiedChineseLcid(lcid)) {
            result = 2052;
        } else if (LocaleCodes.isTraditionalChineseLcid(lcid)) {
            result = 1028;
        } else if (lcid == 1041) {
            result = 1041;
        } else {
            result = 1033;
        }

        return result;
    }

    public int getLcid() {
        return lcid;
    }

    final void applyLanguage(DocumentNode2 node) {
        if (!disabled) {
            PropertySet4 properties = node.getAttachments().getRunProps();
            // putIfMissing keeps any value already set for these keys.
            properties.putIfMissing(380, resolveBaseLcid());
            properties.putIfMissing(390, resolveLanguage());
            properties.putIfMissing(340, resolveBidi());
            // Only a CJK lcid also marks the range set as East Asian and sets the font reference
            // for key 235; when a theme with a color map exists, it also stores resolveFromLcid in
            // sizeY.
            if (LocaleCodes.isCjkLcid(lcid)) {
                node.getRangeSet().eastAsianLanguage = true;
                properties.setValue2(235, FontRef.ofThemeIndex(131075));
                Theme theme = node.getLayoutEngine();
                if (theme != null && theme.getColorMap() != null) {
                    theme.getColorMap().sizeY = resolveFromLcid();
                }
            }

        }
    }
}
