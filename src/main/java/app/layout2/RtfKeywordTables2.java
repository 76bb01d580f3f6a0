/*
 * Holds fixed two-way tables between RTF control words and small integer ids, one FontNameRegistry
 * per keyword group, plus one table keyed by four-character hex strings. All tables are filled
 * once in the static initializer. The lookup methods turn a name into an id through lookupId, and
 * the format methods turn an Integer id back into a name through lookupName, returning null for a
 * null value.
 */
package app.layout2;

import app.core.FontNameRegistry;

final class RtfKeywordTables2 {
    /**
     * No setter exists, so after the static block these registries are only read; within each
     * registry every id is registered once, so a name and its id map to each other.
     */
    private static FontNameRegistry ctrlAftnNumbering;
    private static FontNameRegistry ctrlFtnNumbering;
    private static FontNameRegistry ctrlFtnRestart;
    private static FontNameRegistry ctrlAftnRestart;
    private static FontNameRegistry ctrlAendnotes;
    private static FontNameRegistry ctrlEndnotes;
    private static FontNameRegistry hexColorCodes;
    private static FontNameRegistry ctrlJustify;

    static { 
        // Every registry is created before any registration, since each register call below needs
        // its instance.
        ctrlEndnotes = new FontNameRegistry();
        ctrlAendnotes = new FontNameRegistry();
        ctrlFtnRestart = new FontNameRegistry();
        ctrlAftnRestart = new FontNameRegistry();
        ctrlFtnNumbering = new FontNameRegistry();
        ctrlAftnNumbering = new FontNameRegistry();
        ctrlJustify = new FontNameRegistry();
        hexColorCodes = new FontNameRegistry();

        // \endnotes
        ctrlEndnotes.register("\\endnotes", 0);
        // Ids do not follow registration order, since \enddoc gets 3 and \ftnbj gets 1, so callers
        // must rely on the numbers rather than positions.
        ctrlEndnotes.register("\\enddoc", 3);
        ctrlEndnotes.register("\\ftntj", 2); 
        ctrlEndnotes.register("\\ftnbj", 1);
        
        // \aendnotes
        ctrlAendnotes.register("\\aendnotes", 0);
        // Uses the same ids as the \endnotes table, with the "a" prefixed keywords.
        ctrlAendnotes.register("\\aenddoc", 3);
        ctrlAendnotes.register("\\aftntj", 2);
        ctrlAendnotes.register("\\aftnbj", 1);
        
        // \ftnrestart
        ctrlFtnRestart.register("\\ftnrstpg", 2);
        // The footnote restart table has three ids, 0 to 2.
        ctrlFtnRestart.register("\\ftnrestart", 1);
        ctrlFtnRestart.register("\\ftnrstcont", 0);
        
        // \aftnrestart
        ctrlAftnRestart.register("\\aftnrestart", 1);
        // The endnote restart table registers only ids 1 and 0.
        ctrlAftnRestart.register("\\aftnrstcont", 0);
        
        // \ftnnumbering
        ctrlFtnNumbering.register("\\ftnnar", 0);
        // Numbering ids are not contiguous: 5 to 8, 12, 13, 15 and 19 to 23 have no keyword.
        ctrlFtnNumbering.register("\\ftnnruc", 1);
        ctrlFtnNumbering.register("\\ftnnrlc", 2);
        ctrlFtnNumbering.register("\\ftnnauc", 3);
        ctrlFtnNumbering.register("\\ftnnalc", 4);
        ctrlFtnNumbering.register("\\ftnnchi", 9);
        ctrlFtnNumbering.register("\\ftnnchosung", 25);
        ctrlFtnNumbering.register("\\ftnncnum", 18);
        ctrlFtnNumbering.register("\\ftnndbnum", 10);
        ctrlFtnNumbering.register("\\ftnndbnumd", 11);
        ctrlFtnNumbering.register("\\ftnndbnumt", 16);
        ctrlFtnNumbering.register("\\ftnndbnumk", 17);
        ctrlFtnNumbering.register("\\ftnndbar", 14);
        ctrlFtnNumbering.register("\\ftnnganada", 24);
        ctrlFtnNumbering.register("\\ftnngbnum", 26);
        ctrlFtnNumbering.register("\\ftnngbnumd", 27);
        ctrlFtnNumbering.register("\\ftnngbnuml", 28);
        ctrlFtnNumbering.register("\\ftnngbnumk", 29);
        ctrlFtnNumbering.register("\\ftnnzodiac", 30);
        ctrlFtnNumbering.register("\\ftnnzodiacd", 31);
        ctrlFtnNumbering.register("\\ftnnzodiacl", 32);
        
        // \aftnnumbering
        ctrlAftnNumbering.register("\\aftnnar", 0);
        // Each endnote numbering keyword gets the same id as its footnote counterpart without the
        // "a" prefix.
        ctrlAftnNumbering.register("\\aftnnruc", 1);
        ctrlAftnNumbering.register("\\aftnnrlc", 2);
        ctrlAftnNumbering.register("\\aftnnauc", 3);
        ctrlAftnNumbering.register("\\aftnnalc", 4);
        ctrlAftnNumbering.register("\\aftnnchi", 9);
        ctrlAftnNumbering.register("\\aftnnchosung", 25);
        ctrlAftnNumbering.register("\\aftnncnum", 18);
        ctrlAftnNumbering.register("\\aftnndbnum", 10);
        ctrlAftnNumbering.register("\\aftnndbnumd", 11);
        ctrlAftnNumbering.register("\\aftnndbnumt", 16);
        ctrlAftnNumbering.register("\\aftnndbnumk", 17);
        ctrlAftnNumbering.register("\\aftnndbar", 14);
        ctrlAftnNumbering.register("\\aftnnganada", 24);
        ctrlAftnNumbering.register("\\aftnngbnum", 26);
        ctrlAftnNumbering.register("\\aftnngbnumd", 27);
        ctrlAftnNumbering.register("\\aftnngbnuml", 28);
        ctrlAftnNumbering.register("\\aftnngbnumk", 29);
        ctrlAftnNumbering.register("\\aftnnzodiac", 30);
        ctrlAftnNumbering.register("\\aftnnzodiacd", 31);
        ctrlAftnNumbering.register("\\aftnnzodiacl", 32);
        
        // \jcompress \jexpand
        ctrlJustify.register("\\jexpand", 0);
        // Only two justification values, 0 and 1.
        ctrlJustify.register("\\jcompress", 1);
        
        // Keys are four-character hex strings; "0000" gets id 6, and formatHex4 also uses it as
        // its default name.
        hexColorCodes.register("0000", 6);
        hexColorCodes.register("feff", 1);
        hexColorCodes.register("fdff", 2);
        hexColorCodes.register("faff", 3);
        hexColorCodes.register("fbff", 4);
        hexColorCodes.register("ffff", 5);
        hexColorCodes.register("fcff", 7);
    }
    
    static int lookupHexCode(String name) {
        return hexColorCodes.lookupId(name);
    }
    
    static int lookupJustify(String name) {
        return ctrlJustify.lookupId(name);
    }
    
    /**
     * Returns the id registered for the exact string; keywords include the leading backslash.
     */
    static int lookupAftnNumbering(String name) {
        return ctrlAftnNumbering.lookupId(name);
    }
    
    static int lookupFtnNumbering(String name) {
        return ctrlFtnNumbering.lookupId(name);
    }
    
    static int lookupFtnRestart(String name) {
        return ctrlAftnRestart.lookupId(name);
    }
    
    static int lookupAftnRestart(String name) {
        return ctrlFtnRestart.lookupId(name);
    }
    
    static int lookupCtrlRestart(String name) {
        return ctrlAendnotes.lookupId(name);
    }
    
    static int lookupCtrlEndnotes(String name) {
        return ctrlEndnotes.lookupId(name);
    }

    /**
     * value must be null or an Integer; any other type throws ClassCastException at the cast.
     */
    static String formatAftnNumbering(Object value) {
        if (value == null) {
            return null;
        }
        
        return ctrlAftnNumbering.lookupName((Integer)value);
    }

    /**
     * As with formatAftnNumbering, a non-Integer value throws ClassCastException.
     */
    static String formatFtnNumbering(Object value) {
        if (value == null) {
            return null;
        }
        
        return ctrlFtnNumbering.lookupName((Integer)value);
    }
    
    static String formatFtnRestart(Object value) {
        if (value == null) {
            return null;
        }

        return ctrlAftnRestart.lookupName((Integer)value);
    }
    
    static String formatAftnRestart(Object value) {
        if (value == null) {
            return null;
        }

        return ctrlFtnRestart.lookupName((Integer)value);
    }
    
    static String formatJustify(Object value) {
        if (value == null) {
            return null;
        }

        return ctrlAendnotes.lookupName((Integer)value);
    }
    
    static String formatHexCode(Object value) {
        if (value == null) {
            return null;
        }

        return ctrlEndnotes.lookupName((Integer)value);
    }
    
    /**
     * Returns the hex code registered for the value, or "0000" if none is.
     */
    static String formatHex4(int colorCode2) {
        // Both id 6 and any unregistered id give "0000", so the result alone cannot tell them
        // apart.
        return hexColorCodes.nameOrDefault(colorCode2, "0000");
    }
    
    static String formatNumber(int number) {
        return ctrlJustify.lookupName(number);
    }
}
