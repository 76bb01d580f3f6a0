package app.layout2;

/**
 * The relationship types of the VBA parts of a macro-enabled Word package ([MS-OFFMACRO2]): the
 * VBA project related from the main document part, and the Word VBA data (document events and
 * macro commands) and the project's signature, both related from the VBA project part.
 */
final class DocumentModel2 {
    private static final String VBA_PROJECT = "http://schemas.microsoft.com/office/2006/relationships/vbaProject";
    private static final String WORD_VBA_DATA = "http://schemas.microsoft.com/office/2006/relationships/wordVbaData";
    private static final String VBA_SIGNATURE = "http://schemas.microsoft.com/office/2006/relationships/vbaProjectSignature";

    /** The VBA project part (vbaProject.bin), related from the main document part. */
    final String getMainRelType() {
        return VBA_PROJECT;
    }

    /** The Word VBA data part (vbaData.xml), related from the VBA project part. */
    final String getSuppRelType() {
        return WORD_VBA_DATA;
    }

    /** The signature of the VBA project (vbaProjectSignature.bin), related from the VBA project part. */
    final String getHeaderRelType() {
        return VBA_SIGNATURE;
    }
}
