package app.layout;

/**
 * Workbook-level protection (PROTECT, WINDOWPROTECT and PASSWORD records): whether the sheet
 * structure and the windows are locked, and the 16-bit password verifier (0 = no password).
 */
class WorkbookProtection {

    boolean structureLocked;

    boolean windowsLocked;

    private int passwordHash;

    int getPasswordHash() {
        return this.passwordHash;
    }

    void setPasswordHash(int passwordHash) {
        this.passwordHash = passwordHash & 0xFFFF;
    }

    /** True when anything is locked or a password is set. */
    boolean isProtected() {
        return this.structureLocked || this.windowsLocked || this.passwordHash != 0;
    }
}
