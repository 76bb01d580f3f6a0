package app.layout;

/**
 * One digital signature of a document: the signer's certificate, the signer's comments, the
 * signing time, whether the signature checked valid, and what its Office object
 * (SignatureInfoV1) says -- the signature type (1 a plain signature, 2 a signature line, kept as
 * the signature's index), setup id, signature text and image, provider -- as XmlSignatureBuilder
 * writes them back.
 */
class StructElement {

    private final CertificateInfo certificate;

    private final String comments;

    private final CalendarDate signTime;

    private final boolean valid;

    /** The SignatureType of the signature's SignatureInfoV1 (1 unless read otherwise). */
    private int index = 1;

    private Guid setupId = Guid.EMPTY;

    private String text;

    private byte[] image;

    private Guid providerId = Guid.EMPTY;

    /** SignatureProviderDetails: 9, what Office writes for its own signature provider. */
    private int providerDetails = 9;

    /** 0 no XAdES qualifying properties; otherwise a SignedProperties object is written. */
    private int xadesType;

    /**
     * certificate is the DER certificate of the signature's KeyInfo (null when it had none or it
     * could not be read).
     */
    StructElement(byte[] certificate, String comments, CalendarDate signTime, boolean valid) {
        CertificateInfo info = null;
        if (certificate != null) {
            try {
                info = new CertificateInfo(certificate);
            } catch (IllegalArgumentException e) {
                // an unreadable certificate leaves the signature without one
                info = null;
            }
        }
        this.certificate = info;
        this.comments = comments;
        this.signTime = signTime;
        this.valid = valid;
    }

    CertificateInfo getCertificate() {
        return this.certificate;
    }

    String getComments() {
        return this.comments;
    }

    CalendarDate getSignTime() {
        return this.signTime;
    }

    boolean isValid() {
        return this.valid;
    }

    void setIndex(int index) {
        this.index = index;
    }

    int getIndex() {
        return this.index;
    }

    int getSignatureType() {
        return this.index;
    }

    Guid getSetupId() {
        return this.setupId;
    }

    String getText() {
        return this.text;
    }

    byte[] getImage() {
        return this.image;
    }

    Guid getProviderId() {
        return this.providerId;
    }

    int getProviderDetails() {
        return this.providerDetails;
    }

    int getXadesType() {
        return this.xadesType;
    }
}
