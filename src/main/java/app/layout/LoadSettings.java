package app.layout;

import java.util.ArrayList;

/**
 * The settings a workbook is loaded with and those the reader finds in the file: the password
 * for an encrypted file and the encryption the file turned out to use, the code page of its
 * 8-bit strings (0: the platform default), the calculation settings of the workbook and the
 * warnings collected while reading.
 */
class LoadSettings {

    /** Password given for an encrypted file, or null. */
    private String password;

    /** 0 none, 1 XOR obfuscation, 2 RC4, 3 RC4 with a CryptoAPI key. */
    private int encryptionType;

    /** Key size in bits of the CryptoAPI encryption. */
    private int keySize;

    /** Code page of the file's 8-bit strings; 0 when the file names none. */
    private int codePage;

    /** Language of the document (theme fonts are picked by it), or null. */
    private String language;

    /** Set while the workbook is edited rather than only rendered. */
    private boolean editMode;

    /** 0 manual, 1 automatic, 2 automatic except tables. */
    int calcMode = 1;

    private boolean autoRecalc;

    private boolean recalcOnLoad;

    private boolean iterate;

    /** Problems met while reading that did not stop the load. */
    private final ArrayList warnings = new ArrayList();

    LoadSettings() {
    }

    String getPassword() {
        return this.password;
    }

    void setEncryptionType(int encryptionType) {
        this.encryptionType = encryptionType;
    }

    void setKeySize(int keySize) {
        this.keySize = keySize;
    }

    int getCodePage() {
        return this.codePage;
    }

    String getLanguage() {
        return this.language;
    }

    boolean isEditMode() {
        return this.editMode;
    }

    void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    void setCalcMode(int calcMode) {
        this.calcMode = calcMode;
    }

    void setAutoRecalc(boolean autoRecalc) {
        this.autoRecalc = autoRecalc;
    }

    void setRecalcOnLoad(boolean recalcOnLoad) {
        this.recalcOnLoad = recalcOnLoad;
    }

    void setIterate(boolean iterate) {
        this.iterate = iterate;
    }

    ArrayList getWarnings() {
        return this.warnings;
    }
}
