/*
 * Builds the XML parts of a package signature: KeyInfo with the certificate, a SignatureValue over
 * a canonicalized block, SignedInfo with digested references, an Office details object and an
 * optional XAdES signed-properties object. initDigestMethod must run before the builders, because
 * it fixes keyType and hashType and creates the single DigestMethod element that buildReference,
 * buildSignedInfo and buildSignedPropertiesObject attach. Every canonicalization goes through the
 * static XmlCanonicalizer, which is reset and used while holding the lock on its cache map so two
 * builders do not interleave. The Id values written by the two object builders match the URIs that
 * buildSignedInfo references.
 */
package app.layout;

import java.util.HashMap;
import app.text.codec.CryptoSettings;
import app.text.codec.DateTimeUtils;

class XmlSignatureBuilder {
    /**
     * One element instance, replaced on each initDigestMethod call, is added as a child under
     * several parents.
     */
    protected XmlElement digestMethod;
    /**
     * 1 selects the SHA-1 and 2 the SHA-256 signature method URI; getSignatureUri throws on any
     * other value.
     */
    protected int keyType;
    /**
     * 1 selects SHA-1 and 2 SHA-256 for digests and getHashUri; it stays 0 until initDigestMethod
     * runs.
     */
    protected int hashType;
    protected SignatureData signature;
    /**
     * These are the fallbacks initDigestMethod uses for any kind other than 1: both are 2 when
     * CryptoSettings.hashAlgorithm is 2, otherwise both are 1.
     */
    protected int defaultKeyType;
    protected int defaultHashType;

    public XmlSignatureBuilder(SignatureData signature) {
        // A null signature fails at once with a FormatException carrying code 6.
        if (signature == null) {
            throw new FormatException(6, "Signatures can not be null");
        }
        this.signature = signature;
        if (CryptoSettings.hashAlgorithm == 2) {
            defaultKeyType = 2;
            defaultHashType = 2;
        } else {
            defaultKeyType = 1;
            defaultHashType = 1;
        }
    }

    private String formatTime(CalendarDate date) {
        // The Z is quoted in the pattern, so it is written as a literal letter rather than a
        // computed offset.
        return DateTimeUtils.format(date, "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    protected XmlBlock buildKeyInfo(StructElement element) {
        XmlBlock keyInfo = new XmlBlock("KeyInfo", "");
        // KeyValue is left out for key type 3, which getSignatureUri treats as ECDSA; the
        // certificate itself is always added as X509Data.
        if (element.getCertificate().getKeyType() != 3) {
            String s = element.getCertificate().getKeyValue();
            keyInfo.addChild(new XmlBlock("KeyValue", s));
        }
        String s = AngleMath.toBase64(element.getCertificate().getEncoded());
        XmlBlock cert = new XmlBlock("X509Certificate", s);
        ContentBlock data = new XmlBlock("X509Data", "");
        data.addChild(cert);
        keyInfo.addChild(data);
        return keyInfo;
    }

    protected XmlBlock buildSignatureValue(StructElement element, XmlBlock block) {
        // writeLines fills a one-element array, used as an out parameter, with the serialized
        // block.
        String[] ss = {""};
        block.writeLines(ss);
        String xml = ss[0];
        String canonical;
        synchronized (XmlCanonicalizer.cache) {
            XmlCanonicalizer.reset();
            String[] ss1 = {""};
            XmlCanonicalizer.canonicalize(xml, ss1);
            canonical = ss1[0];
        }
        // The canonical text is turned into bytes and signed with keyType; the result is base64
        // split into 72-character lines by wrapBase64.
        byte[] signatureBytes = element.getCertificate().sign(GlyfTransformer.newDocument().encode(canonical), keyType);
        return new XmlBlock("SignatureValue", wrapBase64(signatureBytes));
    }

    protected XmlBlock buildReference(ByteStream stream, String uri) {
        // The stream is hashed with hashType, and the shared digestMethod element names that
        // algorithm.
        byte[] digest = CertificateInfo.digestStream(stream, hashType);
        XmlBlock reference = new XmlBlock("Reference", "");
        ListUtil.add(reference.attributes, new XmlAttribute("URI", uri));
        reference.addChild(digestMethod);
        reference.addChild(new XmlBlock("DigestValue", AngleMath.toBase64(digest)));
        return reference;
    }

    protected XmlBlock buildSignedInfo(XmlBlock first, XmlBlock second, XmlBlock third, StructElement element) {
        String[] ss = {""};
        first.writeLines(ss);
        String firstXml = ss[0];
        HashMap lock = XmlCanonicalizer.cache;
        String firstCanonical;
        synchronized (lock) {
            XmlCanonicalizer.reset();
            String[] ss1 = {""};
            XmlCanonicalizer.canonicalize(firstXml, ss1);
            firstCanonical = ss1[0];
        }
        // first is digested as the package object and second as the office object, since their
        // references use the fixed URIs #idPackageObject and #idOfficeObject; passing them the
        // other way round would pair each digest with the wrong URI.
        byte[] firstDigest = decodeDigest(firstCanonical);
        ss[0] = "";
        second.writeLines(ss);
        String secondXml = ss[0];
        String secondCanonical;
        synchronized (lock) {
            XmlCanonicalizer.reset();
            String[] ss1 = {""};
            XmlCanonicalizer.canonicalize(secondXml, ss1);
            secondCanonical = ss1[0];
        }
        byte[] secondDigest = decodeDigest(secondCanonical);
        XmlBlock signedInfo = new XmlBlock("SignedInfo", "");
        XmlElement canonMethod = new XmlElement("CanonicalizationMethod");
        ListUtil.add(canonMethod.attributes, new XmlAttribute("Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"));
        signedInfo.addChild(canonMethod);
        XmlElement sigMethod = new XmlElement("SignatureMethod");
        ListUtil.add(sigMethod.attributes, new XmlAttribute("Algorithm", getSignatureUri(element.getCertificate().getKeyType())));
        signedInfo.addChild(sigMethod);
        XmlBlock firstRef = new XmlBlock("Reference", "");
        ListUtil.add(firstRef.attributes, new XmlAttribute("URI", "#idPackageObject"));
        ListUtil.add(firstRef.attributes, new XmlAttribute("Type", "http://www.w3.org/2000/09/xmldsig#Object"));
        firstRef.addChild(digestMethod);
        firstRef.addChild(new XmlBlock("DigestValue", AngleMath.toBase64(firstDigest)));
        signedInfo.addChild(firstRef);
        XmlBlock officeRef = new XmlBlock("Reference", "");
        ListUtil.add(officeRef.attributes, new XmlAttribute("URI", "#idOfficeObject"));
        ListUtil.add(officeRef.attributes, new XmlAttribute("Type", "http://www.w3.org/2000/09/xmldsig#Object"));
        officeRef.addChild(digestMethod);
        officeRef.addChild(new XmlBlock("DigestValue", AngleMath.toBase64(secondDigest)));
        signedInfo.addChild(officeRef);
        if (third != null) {
            // Walks Object, then QualifyingProperties, to reach SignedProperties, matching the
            // nesting built by buildSignedPropertiesObject.
            XmlBlock signedProps = (XmlBlock) ((XmlBlock) third.children.get(0)).children.get(0);
            String[] ss1 = {""};
            signedProps.writeLines(ss1);
            // Offset 20 is the length of "<xd:SignedProperties", so the xd namespace declaration
            // lands right after the element name. Serialized alone, the fragment would otherwise
            // lack the prefix declaration it inherits from QualifyingProperties, and its canonical
            // form and digest would differ.
            String propsXml = StringUtil.insert(ss1[0], 20, " xmlns:xd=\"http://uri.etsi.org/01903/v1.3.2#\"");
            String propsCanonical;
            synchronized (lock) {
                XmlCanonicalizer.reset();
                String[] ss2 = {""};
                XmlCanonicalizer.canonicalize(propsXml, ss2);
                propsCanonical = ss2[0];
            }
            byte[] propsDigest = decodeDigest(propsCanonical);
            XmlBlock propsRef = new XmlBlock("Reference", "");
            ListUtil.add(propsRef.attributes, new XmlAttribute("URI", "#idSignedProperties"));
            ListUtil.add(propsRef.attributes, new XmlAttribute("Type", "http://uri.etsi.org/01903#SignedProperties"));
            // Only the signed-properties reference carries an explicit c14n transform; the two
            // object references have none.
            ContentBlock transforms = new XmlBlock("Transforms", "");
            propsRef.addChild(transforms);
            XmlElement transform = new XmlElement("Transform");
            ListUtil.add(transform.attributes, new XmlAttribute("Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"));
            transforms.addChild(transform);
            propsRef.addChild(digestMethod);
            propsRef.addChild(new XmlBlock("DigestValue", AngleMath.toBase64(propsDigest)));
            signedInfo.addChild(propsRef);
        }
        return signedInfo;
    }

    protected String getHashUri() {
        int hash = this.hashType;
        // hashType 1 gives SHA-1, 2 gives SHA-256, and any other value, including 0 before
        // initDigestMethod, throws.
        if (hash == 1) {
            return "http://www.w3.org/2000/09/xmldsig#sha1";
        }
        if (hash != 2) {
            throw new IllegalArgumentException("invalid signature method algorithm :" + keyType);
        }
        return "http://www.w3.org/2001/04/xmlenc#sha256";
    }

    protected String getSignatureUri(int type) {
        // The certificate's key type picks the family: 1 always yields DSA with SHA-1, 3 yields
        // ECDSA and any other value RSA, with the hash for those two chosen by keyType 1 or 2.
        if (type == 1) {
            return "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
        }
        if (type == 3) {
            int kind = this.keyType;
            if (kind == 1) {
                return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1";
            }
            if (kind != 2) {
                throw new IllegalArgumentException("invalid signature method algorithm :" + this.keyType);
            }
            return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";
        }
        int kind = this.keyType;
        if (kind == 1) {
            return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
        }
        if (kind != 2) {
            throw new IllegalArgumentException("invalid signature method algorithm :" + this.keyType);
        }
        return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
    }

    protected String wrapBase64(byte[] bytes) {
        String encoded = AngleMath.toBase64(bytes);
        String result = "";
        // Each piece of at most 72 characters is prefixed with CRLF and four spaces, so 100
        // characters give a 72-character line and a 28-character line. The loop stops at the first
        // piece shorter than 72, so input of exactly 144 characters ends with an empty indented
        // line, and empty input gives just CRLF and four spaces.
        while (true) {
            String line = encoded.substring(0, Math.min(72, encoded.length()) + 0);
            result = result + "\r\n    " + line;
            if (line.length() < 72) {
                return result;
            }
            encoded = encoded.substring(72);
        }
    }

    protected byte[] decodeDigest(String s) {
        // Hashes rather than decodes: the string is encoded to bytes and digested with hashType.
        return CertificateInfo.digestBytes(GlyfTransformer.newDocument().encode(s), hashType);
    }

    protected XmlBlock buildSignatureProperties(StructElement element) {
        // The whole property is passed as prebuilt text content of the SignatureProperties block
        // rather than as child blocks; its time value uses formatTime.
        String s = "<SignatureProperty Id=\"idSignatureTime\" Target=\"#idPackageSignature\"><mdssi:SignatureTime><mdssi:Format>YYYY-MM-DDThh:mm:ssTZD</mdssi:Format><mdssi:Value>"
                + formatTime(element.getSignTime()) + "</mdssi:Value></mdssi:SignatureTime></SignatureProperty>";
        return new XmlBlock("SignatureProperties", s);
    }

    protected void initDigestMethod(int kind) {
        // Kind 1 forces SHA-1 for both signing and digests, and any other kind takes the
        // constructor's defaults. A new DigestMethod element is made on each call, so blocks built
        // earlier keep the old element.
        if (kind == 1) {
            keyType = 1;
            hashType = 1;
        } else {
            keyType = defaultKeyType;
            hashType = defaultHashType;
        }
        ListUtil.add((digestMethod = new XmlElement("DigestMethod")).attributes, new XmlAttribute("Algorithm", getHashUri()));
    }

    protected XmlBlock buildOfficeObject(StructElement element) {
        XmlBlock object = new XmlBlock("Object", "");
        ListUtil.add(object.attributes, new XmlAttribute("Id", "idOfficeObject"));
        ContentBlock properties = new XmlBlock("SignatureProperties", "");
        object.addChild(properties);
        XmlBlock property = new XmlBlock("SignatureProperty", "");
        ListUtil.add(property.attributes, new XmlAttribute("Id", "idOfficeV1Details"));
        ListUtil.add(property.attributes, new XmlAttribute("Target", "#idPackageSignature"));
        properties.addChild(property);
        XmlBlock infoV1 = new XmlBlock("SignatureInfoV1", "");
        ListUtil.add(infoV1.attributes, new XmlAttribute("xmlns", "http://schemas.microsoft.com/office/2006/digsig"));
        property.addChild(infoV1);
        // SetupID is empty for Guid.EMPTY and otherwise the GUID in braces; text, image and
        // comments fall back to empty strings when missing.
        infoV1.addChild(new XmlBlock("SetupID", element.getSetupId().equals(Guid.EMPTY) ? "" : "{" + BuilderResults.asString(element.getSetupId()) + "}"));
        infoV1.addChild(new XmlBlock("SignatureText", StringUtil.isEmpty(element.getText()) ? "" : element.getText()));
        infoV1.addChild(new XmlBlock("SignatureImage", element.getImage() == null ? "" : AngleMath.toBase64(element.getImage())));
        infoV1.addChild(new XmlBlock("SignatureComments", StringUtil.isEmpty(element.getComments()) ? "" : element.getComments()));
        // The version, monitor and display values are fixed constants, not read from the running
        // system.
        infoV1.addChild(new XmlBlock("WindowsVersion", "5.1"));
        infoV1.addChild(new XmlBlock("OfficeVersion", "12.0"));
        infoV1.addChild(new XmlBlock("ApplicationVersion", "12.0"));
        infoV1.addChild(new XmlBlock("Monitors", "1"));
        infoV1.addChild(new XmlBlock("HorizontalResolution", "1280"));
        infoV1.addChild(new XmlBlock("VerticalResolution", "800"));
        infoV1.addChild(new XmlBlock("ColorDepth", "32"));
        infoV1.addChild(new XmlBlock("SignatureProviderId", "{" + BuilderResults.asString(element.getProviderId()) + "}"));
        infoV1.addChild(new XmlBlock("SignatureProviderUrl", ""));
        infoV1.addChild(new XmlBlock("SignatureProviderDetails", IntParser.format(element.getProviderDetails())));
        // This calls getHashUri, so initDigestMethod must have run first or this throws.
        infoV1.addChild(new XmlBlock("ManifestHashAlgorithm", getHashUri()));
        infoV1.addChild(new XmlBlock("SignatureType", IntParser.format(element.getSignatureType())));
        return object;
    }

    protected XmlBlock buildSignedPropertiesObject(StructElement element) {
        // A XAdES type of 0 returns null, which buildSignedInfo accepts as its third argument and
        // then adds no signed-properties reference.
        if (element.getXadesType() == 0) {
            return null;
        }
        CertificateInfo cert = element.getCertificate();
        XmlBlock object = new XmlBlock("Object", "");
        XmlBlock qualifying = new XmlBlock("xd:QualifyingProperties", "");
        ListUtil.add(qualifying.attributes, new XmlAttribute("Target", "#idPackageSignature"));
        ListUtil.add(qualifying.attributes, new XmlAttribute("xmlns:xd", "http://uri.etsi.org/01903/v1.3.2#"));
        object.addChild(qualifying);
        XmlBlock signedProps = new XmlBlock("xd:SignedProperties", "");
        ListUtil.add(signedProps.attributes, new XmlAttribute("Id", "idSignedProperties"));
        qualifying.addChild(signedProps);
        ContentBlock sigProps = new XmlBlock("xd:SignedSignatureProperties", "");
        signedProps.addChild(sigProps);
        sigProps.addChild(new XmlBlock("xd:SigningTime", formatTime(element.getSignTime())));
        ContentBlock signingCert = new XmlBlock("xd:SigningCertificate", "");
        sigProps.addChild(signingCert);
        ContentBlock certNode = new XmlBlock("xd:Cert", "");
        signingCert.addChild(certNode);
        ContentBlock certDigest = new XmlBlock("xd:CertDigest", "");
        certNode.addChild(certDigest);
        certDigest.addChild(digestMethod);
        // The certificate digest covers its encoded bytes and uses the same hashType as the other
        // digests.
        byte[] digest = CertificateInfo.digestBytes(cert.getEncoded(), hashType);
        certDigest.addChild(new XmlBlock("DigestValue", AngleMath.toBase64(digest)));
        ContentBlock issuerSerial = new XmlBlock("xd:IssuerSerial", "");
        certNode.addChild(issuerSerial);
        issuerSerial.addChild(new XmlBlock("X509IssuerName", cert.getIssuerName()));
        issuerSerial.addChild(new XmlBlock("X509SerialNumber", cert.getSerialNumber()));
        ContentBlock policy = new XmlBlock("xd:SignaturePolicyIdentifier", "");
        sigProps.addChild(policy);
        policy.addChild(new XmlElement("xd:SignaturePolicyImplied"));
        // UnsignedProperties sits outside SignedProperties, so it is not covered by the digest
        // taken in buildSignedInfo.
        ContentBlock unsigned = new XmlBlock("xd:UnsignedProperties", "");
        qualifying.addChild(unsigned);
        unsigned.addChild(new XmlElement("xd:UnsignedSignatureProperties"));
        return object;
    }
}
