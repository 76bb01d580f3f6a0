package app.layout2;

import java.util.HashMap;

/**
 * The font table of the RTF document being read: FontFieldHandler adds one Profile for each
 * \f entry of the \fonttbl group, keyed by its font number; the control word handlers look the
 * name, the FontRef and the charset of a font number up here.
 */
final class RtfFontTable {
    private HashMap<Integer, Profile> fonts = new HashMap<Integer, Profile>();
    private HashMap<Integer, Integer> familyFlags = new HashMap<Integer, Integer>();

    /**
     * A later entry with the same number replaces the earlier one, as in Word. flags are the
     * theme font type FontNameCatalog.lookup gave for the entry's theme word (\flomajor ...), 0
     * for a plain font.
     */
    final void addFont(int id, Profile profile, int flags) {
        this.fonts.put(id, profile);
        this.familyFlags.put(id, flags);
    }

    final Profile getProfile(int id) {
        return this.fonts.get(id);
    }

    final boolean contains(int id) {
        return this.fonts.containsKey(id);
    }

    /**
     * The font name of a font number, or null for a number the table does not hold.
     */
    final String getName(int id) {
        Profile profile = this.fonts.get(id);
        return profile != null ? profile.getName() : null;
    }

    /**
     * The \fcharset value of a font number (the charset the Profile resolves from its name when
     * the entry gave none), or -1 for a number the table does not hold.
     */
    final int getCharset(int id) {
        Profile profile = this.fonts.get(id);
        return profile != null ? profile.getNumericValue() : -1;
    }

    /**
     * The entries in the order of their font numbers.
     */
    final java.util.ArrayList<Profile> getProfiles() {
        java.util.ArrayList<Integer> ids = new java.util.ArrayList<Integer>(this.fonts.keySet());
        java.util.Collections.sort(ids);
        java.util.ArrayList<Profile> result = new java.util.ArrayList<Profile>(ids.size());
        for (Integer id : ids) {
            result.add(this.fonts.get(id));
        }
        return result;
    }

    final int getFlags(int id) {
        Integer flags = this.familyFlags.get(id);
        return flags != null ? flags.intValue() : 0;
    }

    /**
     * A reference to the font of a font number; null for a number the table does not hold.
     */
    final FontRef getFontByIndex(int id) {
        String name = getName(id);
        return name != null && name.length() > 0 ? FontRef.ofFontName(name) : null;
    }
}
