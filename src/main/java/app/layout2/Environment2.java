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
    final boolean isValid() {
        return valid;
    }
}
