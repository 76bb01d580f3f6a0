package app.layout;

/**
 * The write reservation of a workbook (file sharing: BIFF FILESHARING / XLSB BrtFileSharing and
 * BrtFileSharingIso, XLSX fileSharing): whether opening read-only is recommended, the user who
 * reserved it, and the password that lifts the reservation -- a 16-bit hash (wResPass) or an
 * ISO hash block (spin count, hash, salt).
 */
class SheetEntry {

    /** The user name that reserved the workbook; null when none. */
    String name;

    /** Whether opening the workbook read-only is recommended (fReadOnlyRec). */
    private boolean readOnlyRecommended;

    /** The 16-bit password hash (wResPass); 0 when none. */
    private int passwordHash;

    /** The ISO password hash; null until a reader sets it. */
    private HashBlock block;

    /** The ISO password hash of a write reservation: the spin count, the hash and the salt. */
    static final class HashBlock {
        int length;
        byte[] data;
        byte[] extra;
        /** The hash algorithm's name ("SHA-512" ...). */
        String name;
    }

    boolean isReadOnlyRecommended() {
        return this.readOnlyRecommended;
    }

    /** Sets whether opening read-only is recommended. */
    void setFlag(boolean readOnlyRecommended) {
        this.readOnlyRecommended = readOnlyRecommended;
    }

    int getPasswordHash() {
        return this.passwordHash;
    }

    /** Sets the 16-bit password hash (wResPass). */
    void setIndex(int passwordHash) {
        this.passwordHash = passwordHash;
    }

    /** The ISO password hash, made on first use. */
    HashBlock getBlock() {
        if (this.block == null) {
            this.block = new HashBlock();
        }
        return this.block;
    }

    /** Whether a password reserves the workbook for writing (a 16-bit or an ISO hash is set). */
    boolean isWriteProtected() {
        return this.passwordHash != 0
                || (this.block != null && this.block.data != null && this.block.data.length > 0);
    }

    /** Whether the workbook carries file sharing settings to write (read-only recommended or a reservation password). */
    boolean isFileShared() {
        return this.readOnlyRecommended || this.isWriteProtected();
    }
}
