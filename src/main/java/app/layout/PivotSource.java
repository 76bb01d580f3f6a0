package app.layout;

import java.util.ArrayList;

/**
 * The source of a pivot table's cache as the view record is written from it (PivotViewRecord
 * .fillFromSheet): the source name, the source ranges (entries, CellRange each) and the extra bytes
 * kept after the name as read.
 */
class PivotSource {

    /** The source ranges (CellRange), in order. */
    final ArrayList entries = new ArrayList();

    /** The bytes after the name, kept as read; null when none. */
    byte[] extra;

    /** The source name; no reader sets one yet. */
    private String name = "";

    String getName() {
        return this.name;
    }

    /**
     * The 16-bit password hash the record stores after the flag (record 2152 = BIFF8 FEAT: its
     * trailer is laid out as a FeatProtection -- flag, wPassword, title, then the extra bytes as
     * the security descriptor); 0 for no password. No reader sets one yet.
     */
    private int passwordHash;

    int getPasswordHash() {
        return this.passwordHash;
    }
}
