/*
 * Holds a name, an entry list and an owner, plus a flag byte in which bit 0x02 marks the state and
 * bit 0x08 locks it, leaving other bits intact.
 */
package app.layout;

import java.util.ArrayList;

class ContourPairState {
    String name;
    ArrayList entries;
    SizeProvider owner;
    byte flags;

    void setMarked(boolean bMark) {
        flags = (byte) ((bMark) ? flags | 0x02 : flags & 0x00fd) ;
    }

    boolean isMarked() {
        return  (flags & 0x00ff & 0x0002) != 0;
    }

    void setLocked (boolean bLocked) {
        flags =  (byte) ((bLocked) ? flags | 0x08 : flags & 0x00f7) ;
    }

    boolean isLocked () {
        return (flags & 0x00ff & 0x0008) != 0;
    }
}
