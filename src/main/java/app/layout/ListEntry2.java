package app.layout;

import java.util.ArrayList;

/**
 * One protected range of a sheet (BrtRangeProtection / BrtRangeProtectionIso): its title (name),
 * the cell ranges it covers (ranges, CellRange), and the password that unlocks them -- the legacy
 * 16-bit hash or the ISO hash information (algorithm, hash, salt, spin count).
 */
class ListEntry2 {

    /** The sheet's list of protected ranges this range belongs to. */
    final ProtectedRangeList owner;

    /** The cell ranges the protected range covers (CellRange), as read. */
    ArrayList ranges = new ArrayList();

    private String name;

    private int passwordHash;

    private Region2 hashInfo;

    ListEntry2(ProtectedRangeList owner) {
        this.owner = owner;
    }

    String getName() {
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    /** The legacy 16-bit password hash; 0 without one. */
    int getPasswordHash() {
        return this.passwordHash;
    }

    void setPasswordHash(int passwordHash) {
        this.passwordHash = passwordHash & 0xFFFF;
    }

    /** The ISO password hash (algorithm, hash, salt, spin count), made empty on first use. */
    Region2 getHashInfo() {
        if (this.hashInfo == null) {
            this.hashInfo = new Region2();
        }
        return this.hashInfo;
    }
}
