package app.layout;

/**
 * The protection of one sheet as its records set it (PROTECT, OBJPROTECT, SCENPROTECT, PASSWORD and
 * the protection feature header): which parts are protected, the 16-bit password verifier and the
 * raw feature header record.
 */
class SheetProtection {

    private boolean contentsProtected;

    private boolean objectsProtected;

    private boolean scenariosProtected;

    private int password;

    private byte[] featureHeader;

    void setContentsProtected(boolean contentsProtected) {
        this.contentsProtected = contentsProtected;
    }

    void setObjectsProtected(boolean objectsProtected) {
        this.objectsProtected = objectsProtected;
    }

    void setScenariosProtected(boolean scenariosProtected) {
        this.scenariosProtected = scenariosProtected;
    }

    /** The password verifier (0 = no password). */
    void setPassword(short password) {
        this.password = password & 0xFFFF;
    }

    void setFeatureHeader(byte[] featureHeader) {
        this.featureHeader = featureHeader;
    }
}
