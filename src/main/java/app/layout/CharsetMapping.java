/*
 * Reads one mapping record from a tagged token stream: a block of headers whose id selects a
 * field, ending at id 0. An id of 6 opens a nested entry that adds one integer pair to the map.
 */
package app.layout;


import java.util.HashMap;

class CharsetMapping {
    String name;
    String value;
    int index;
    boolean nullable;
    /**
     * Raw map from integer key to integer value; a later entry with the same key replaces the
     * earlier one.
     */
    HashMap entries = new HashMap();

    static CharsetMapping parse(TokenReader in) {
        CharsetMapping cmap = new CharsetMapping();
        in.begin();

        while(true) {
            RecordHeader2 header = in.nextHeader();
            switch (header.id) {
                case 0:
                    return cmap;
                case 1:
                    cmap.index = (int)in.readLong();
                    break;
                case 2:
                    cmap.name = in.readString();
                    break;
                default:
                    // Unknown ids are skipped by their declared length so later fields stay
                    // aligned.
                    in.skip(header.length);
                    break;
                case 3:
                    cmap.value = in.readString();
                    break;
                case 6:
                    parseEntry(in, cmap);
            }
        }
    }

    private static void parseEntry(TokenReader in, CharsetMapping cmap) {
        in.begin();
        int name = -1;
        int value = -1;

        while(true) {
            RecordHeader2 header = in.nextHeader();
            switch (header.id) {
                case 0:
                    // An entry with no id 2 maps its value to itself; a missing id 1 leaves -1 as
                    // the value.
                    if (name == -1) {
                        cmap.entries.put(value, value);
                    } else {
                        cmap.entries.put(name, value);
                    }

                    return;
                case 1:
                    value = (int)in.readLong();
                    break;
                case 2:
                    name = (int)in.readLong();
                    break;
                default:
                    in.skip(header.length);
            }
        }
    }
}
