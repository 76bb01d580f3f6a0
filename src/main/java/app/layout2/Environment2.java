package app.layout2;

import app.core.ByteReader;
import app.core.CalendarDate;
import app.core.FontResource;

/**
 * One digital signature of a document as read from its signature part: the kind of signature,
 * the signer's certificate, when it was signed, what the signature line shows, and whether the
 * signed content checked out.
 */
final class Environment2 {
    private int signatureType;
    private String comments;
    private ByteReader setupId;
    private String signatureText;
    private boolean signatureLine;
    private byte[] signatureImage;
    private ByteReader providerId;
    private CalendarDate signTime;
    private byte[] validImage;
    private byte[] invalidImage;
    private FontResource certificate;
    private boolean valid;

    Environment2(int signatureType) {
        this.signatureType = signatureType;
    }

    final void setComments(String comments) {
        this.comments = comments;
    }

    /** The id of the signature line this signature was made for (the line's setup id), or null. */
    final ByteReader getSetupId() {
        return this.setupId;
    }

    final void setSetupId(ByteReader setupId) {
        this.setupId = setupId;
    }

    final void setSignatureText(String signatureText) {
        this.signatureText = signatureText;
    }

    final void setSignatureLine(boolean signatureLine) {
        this.signatureLine = signatureLine;
    }

    final void setSignatureImage(byte[] signatureImage) {
        this.signatureImage = signatureImage;
    }

    final void setProviderId(ByteReader providerId) {
        this.providerId = providerId;
    }

    final void setSignTime(CalendarDate signTime) {
        this.signTime = signTime;
    }

    final void setValidImage(byte[] validImage) {
        this.validImage = validImage;
    }

    final void setInvalidImage(byte[] invalidImage) {
        this.invalidImage = invalidImage;
    }

    final void setCertificate(FontResource certificate) {
        this.certificate = certificate;
    }

    final void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * False until the signature value and every reference have been checked and found intact.
     */
    /**
     * The signer as the stamp shows it: the common name (CN) of a distinguished name such as
     * "CN=Jane Doe, O=Acme", else the name as given; "" for none.
     */
    static String formatSigner(String subjectName) {
        if (subjectName == null) {
            return "";
        }
        for (String part : subjectName.split(",")) {
            String item = part.trim();
            if (item.regionMatches(true, 0, "CN=", 0, 3)) {
                return item.substring(3).trim();
            }
        }
        return subjectName.trim();
    }

    /** The picture of the signature, or null when none was stored. */
    final byte[] getImage() {
        return this.signatureImage;
    }

    /** The stored picture of the signed line: the valid or the invalid one, as the signature checked. */
    final byte[] getFallbackBytes() {
        return this.valid ? this.validImage : this.invalidImage;
    }

    /** The subject name of the signing certificate, or null when there is no certificate. */
    final String getKeyName() {
        if (this.certificate == null || this.certificate.getResolved() == null) {
            return null;
        }
        return this.certificate.getResolved().getSubjectName();
    }

    /** When the document was signed. */
    final CalendarDate getStampBytes() {
        return this.signTime;
    }

    final boolean isValid() {
        return valid;
    }
}
