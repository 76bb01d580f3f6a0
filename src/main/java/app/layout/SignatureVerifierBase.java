package app.layout;

import app.text.codec.DateTimeUtils;
import java.security.MessageDigest;
import java.util.ArrayList;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Checks the XML digital signatures (W3C XML-DSig, as Office writes them) of a document and keeps
 * what it found, one StructElement per signature (getResults). A signature's own references
 * (#idPackageObject, #idOfficeObject, #idSignedProperties ...) are checked here: each referenced
 * element is canonicalized and hashed, the SignedInfo is checked against the SignatureValue with the
 * key of the KeyInfo certificate. The references of a Manifest point into the document's storage;
 * a subclass checks them (verify), since only it knows how to read the parts.
 */
abstract class SignatureVerifierBase {

    static final String DSIG_NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";

    private final SignatureData results = new SignatureData();

    /** The signatures found, in the order they were read. */
    SignatureData getResults() {
        return this.results;
    }

    /**
     * Checks the references of a Manifest (manifest: the Manifest element; its element children
     * are the Reference elements): true when each part it names digests to its DigestValue.
     */
    protected abstract boolean verify(XmlNode manifest);

    /**
     * The JCA name of the hash of a Reference element's DigestMethod ("SHA-1", "SHA-256" ...),
     * null when it has none or names an unknown one.
     */
    protected String getTransform(XmlElementNode reference) {
        XmlElementNode method = reference.findChild("DigestMethod");
        return method == null ? null : hashNameOf(method.findChildValue("Algorithm"));
    }

    /** Whether content hashes (with its hash) to the expected digest. */
    protected boolean verifyDigest(SignedContent content, byte[] expected) {
        byte[] actual = content.digest();
        return actual != null && expected != null && MessageDigest.isEqual(actual, expected);
    }

    /** The JCA hash name of an XML-DSig digest or signature method URI; null for an unknown one. */
    static String hashNameOf(String algorithm) {
        if (algorithm == null) {
            return null;
        }
        String a = algorithm.toLowerCase();
        if (a.endsWith("sha1")) {
            return "SHA-1";
        }
        if (a.endsWith("sha224")) {
            return "SHA-224";
        }
        if (a.endsWith("sha256")) {
            return "SHA-256";
        }
        if (a.endsWith("sha384")) {
            return "SHA-384";
        }
        if (a.endsWith("sha512")) {
            return "SHA-512";
        }
        if (a.endsWith("md5")) {
            return "MD5";
        }
        return null;
    }

    /**
     * Checks the signature xml (a Signature element): every reference of its SignedInfo and the
     * SignatureValue over the canonical SignedInfo, with the key of its X509Certificate.
     * certificate[0] gets the DER certificate (null when the signature has none). False when the
     * signature is not valid or cannot be read.
     */
    protected boolean resolveReference(String xml, SignedContent[] certificate) {
        certificate[0] = null;
        org.w3c.dom.Document document;
        try {
            document = XmlCanonicalizer.parse(xml);
        } catch (Exception e) {
            return false;
        }
        org.w3c.dom.Element signature = document.getDocumentElement();
        if (signature == null || !"Signature".equals(localName(signature))) {
            signature = findDescendant(document.getDocumentElement(), "Signature");
        }
        if (signature == null) {
            return false;
        }
        org.w3c.dom.Element certificateElement = findDescendant(findChild(signature, "KeyInfo"), "X509Certificate");
        CertificateInfo info = null;
        if (certificateElement != null) {
            byte[] der = AngleMath.decodeBase64(stripSpace(certificateElement.getTextContent()));
            certificate[0] = SignedContent.of(der, null);
            try {
                info = new CertificateInfo(der);
            } catch (IllegalArgumentException e) {
                info = null;
            }
        }
        org.w3c.dom.Element signedInfo = findChild(signature, "SignedInfo");
        org.w3c.dom.Element signatureValue = findChild(signature, "SignatureValue");
        if (signedInfo == null || signatureValue == null || info == null) {
            return false;
        }

        boolean valid = true;
        for (org.w3c.dom.Element reference : children(signedInfo, "Reference")) {
            if (!checkReference(document, reference)) {
                valid = false;
            }
        }

        org.w3c.dom.Element canonicalization = findChild(signedInfo, "CanonicalizationMethod");
        boolean exclusive = canonicalization != null
                && XmlCanonicalizer.EXCLUSIVE.equals(canonicalization.getAttribute("Algorithm"));
        org.w3c.dom.Element method = findChild(signedInfo, "SignatureMethod");
        String hash = method == null ? null : hashNameOf(method.getAttribute("Algorithm"));
        if (hash == null) {
            return false;
        }
        byte[] signed = TextDecoder.getDefault().encode(XmlCanonicalizer.canonicalize(signedInfo, exclusive));
        byte[] value = AngleMath.decodeBase64(stripSpace(signatureValue.getTextContent()));
        if (!info.verify(signed, value, hash.replace("-", ""))) {
            valid = false;
        }
        return valid;
    }

    /**
     * Checks one reference of the SignedInfo: a same-document reference (#id) is the element with
     * that Id, canonicalized; an Object holding a Manifest also has the Manifest's references
     * checked (verify).
     */
    private boolean checkReference(org.w3c.dom.Document document, org.w3c.dom.Element reference) {
        String uri = reference.getAttribute("URI");
        if (uri == null || !uri.startsWith("#")) {
            // a reference to a document part is checked by verify, as a Manifest's references are
            XmlElementNode parts = new XmlElementNode((XmlNode) null, "Manifest");
            parts.appendChild(toXmlNode(reference, parts));
            return verify(parts);
        }
        org.w3c.dom.Element target = findById(document.getDocumentElement(), uri.substring(1));
        if (target == null) {
            return false;
        }
        boolean exclusive = false;
        org.w3c.dom.Element transforms = findChild(reference, "Transforms");
        if (transforms != null) {
            for (org.w3c.dom.Element transform : children(transforms, "Transform")) {
                if (XmlCanonicalizer.EXCLUSIVE.equals(transform.getAttribute("Algorithm"))) {
                    exclusive = true;
                }
            }
        }
        org.w3c.dom.Element digestMethod = findChild(reference, "DigestMethod");
        org.w3c.dom.Element digestValue = findChild(reference, "DigestValue");
        if (digestMethod == null || digestValue == null) {
            return false;
        }
        String hash = hashNameOf(digestMethod.getAttribute("Algorithm"));
        byte[] canonical = TextDecoder.getDefault().encode(XmlCanonicalizer.canonicalize(target, exclusive));
        if (!verifyDigest(SignedContent.of(canonical, hash), AngleMath.decodeBase64(stripSpace(digestValue.getTextContent())))) {
            return false;
        }
        org.w3c.dom.Element manifest = findChild(target, "Manifest");
        if (manifest != null) {
            return verify(toXmlNode(manifest, null));
        }
        return true;
    }

    /**
     * Reads what the signature's Office objects say: comments[0] the SignatureComments, signTime[0]
     * the SignatureTime's Value, signatureType[0] the SignatureType of the SignatureInfoV1 (1 when
     * absent). True when the signing time was found and read.
     */
    protected boolean resolveLocation(String xml, String[] comments, CalendarDate[] signTime, int[] signatureType) {
        comments[0] = null;
        signTime[0] = null;
        signatureType[0] = 1;
        org.w3c.dom.Document document;
        try {
            document = XmlCanonicalizer.parse(xml);
        } catch (Exception e) {
            return false;
        }
        org.w3c.dom.Element root = document.getDocumentElement();
        org.w3c.dom.Element info = findDescendant(root, "SignatureInfoV1");
        if (info != null) {
            org.w3c.dom.Element element = findChild(info, "SignatureComments");
            if (element != null) {
                comments[0] = element.getTextContent();
            }
            element = findChild(info, "SignatureType");
            if (element != null) {
                try {
                    signatureType[0] = Integer.parseInt(element.getTextContent().trim());
                } catch (NumberFormatException e) {
                    signatureType[0] = 1;
                }
            }
        }
        org.w3c.dom.Element time = findDescendant(root, "SignatureTime");
        org.w3c.dom.Element value = time == null ? null : findChild(time, "Value");
        if (value == null) {
            // a XAdES signature gives its time as SigningTime only
            value = findDescendant(root, "SigningTime");
        }
        if (value == null) {
            return false;
        }
        try {
            signTime[0] = DateTimeUtils.parseUtc(value.getTextContent().trim());
        } catch (RuntimeException e) {
            return false;
        }
        return signTime[0] != null;
    }

    private static String stripSpace(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    /** The first child element of parent with that local name, or null. */
    private static org.w3c.dom.Element findChild(org.w3c.dom.Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(child))) {
                return (org.w3c.dom.Element) child;
            }
        }
        return null;
    }

    private static ArrayList<org.w3c.dom.Element> children(org.w3c.dom.Element parent, String name) {
        ArrayList<org.w3c.dom.Element> list = new ArrayList<org.w3c.dom.Element>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(child))) {
                list.add((org.w3c.dom.Element) child);
            }
        }
        return list;
    }

    /** The first element of that local name in document order under (and including) root. */
    private static org.w3c.dom.Element findDescendant(org.w3c.dom.Element root, String name) {
        if (root == null) {
            return null;
        }
        if (name.equals(localName(root))) {
            return root;
        }
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                org.w3c.dom.Element found = findDescendant((org.w3c.dom.Element) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The element whose Id attribute is id, under (and including) root. */
    private static org.w3c.dom.Element findById(org.w3c.dom.Element root, String id) {
        if (root == null) {
            return null;
        }
        if (id.equals(root.getAttribute("Id"))) {
            return root;
        }
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                org.w3c.dom.Element found = findById((org.w3c.dom.Element) child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The element as a node of the XmlNode tree: its name, attributes, text and child elements. */
    private static XmlElementNode toXmlNode(org.w3c.dom.Element element, XmlNode parent) {
        XmlElementNode node = new XmlElementNode(parent, element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            node.getAttributes().add(new XmlAttribute(attribute.getName(), attribute.getValue()));
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                node.appendChild(toXmlNode((org.w3c.dom.Element) child, node));
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                NamedLabel text = new NamedLabel(node);
                text.textValue = child.getNodeValue();
                node.appendChild(text);
            }
        }
        return node;
    }
}
