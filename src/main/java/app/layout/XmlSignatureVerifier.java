/*
 * Checks the XML signatures stored in a compound file. The constructor keeps the file and at once
 * runs loadSignatures. That method reads each stream under "_xmlsignatures" as text, resolves its
 * signed reference and its comments, time and type, and adds one result per stream, then drops the
 * file. For each reference whose URI contains '?', verify compares the digest of the named
 * stream's bytes with the stored DigestValue.
 */
package app.layout;

import app.core.StorageDirectory;
import app.core.Buffer2;
import java.util.ArrayList;

class XmlSignatureVerifier extends SignatureVerifierBase {

    /**
     * Held only while loadSignatures runs and set to null at its end, after which readPartBytes
     * has no file to read from.
     */
    private app.core.BlockContainer document;

    public XmlSignatureVerifier(app.core.BlockContainer compoundFile) {
        document = compoundFile;
        loadSignatures();
    }

    private String canonicalize(ByteStream byteStream) {
        return new CharSource(byteStream).readString();
    }

    /** The text of a stream of the compound file (a signature's XML). */
    private String canonicalize(Buffer2 stream) {
        return canonicalize(new ByteBuffer2(stream.toArray()));
    }

    /**
     * True when the root holds a "_signatures" entry or a non-empty "_xmlsignatures" storage. An
     * empty "_xmlsignatures" on its own gives false.
     */
    static boolean hasSignatures(app.core.BlockContainer compoundFile) {
        app.core.StorageDirectory root = compoundFile.getRoot();
        if (root.hasEntry("_signatures")) {
            return true;
        }
        StorageDirectory entry = root.getEntry("_xmlsignatures");
        return entry != null && entry.getCount() > 0;
    }

    private byte[] readPartBytes(String uri) {
        byte[] bArr;
        // Only the text before '?' is used as the path, so the URI must contain '?'. Empty
        // segments are dropped, so "/a/b/c?x" yields a, b and c: storages a then b are entered and
        // stream c is opened.
        String[] split = StringUtil.split(uri.substring(0, uri.indexOf("?") + 0), '/');
        ArrayList arrayList = new ArrayList();
        for (String segment : split) {
            if (segment.length() != 0) {
                ListUtil.add(arrayList, GlyfTransformer.decodeNumericEntities(GlyfTransformer.escapeAmpersand(segment)));
            }
        }
        int size = arrayList.size();
        app.core.StorageDirectory directoryStorage = document.getRoot();
        for (int i = 0; i < size - 1; i++) {
            directoryStorage = directoryStorage.getEntry((String) arrayList.get(i));
        }
        String streamName = (String) arrayList.get(size - 1);
        ByteBuffer2 openStream = new ByteBuffer2(directoryStorage.openStream(streamName).toArray());
        openStream.setPosition(0L);
        // Streams whose name isWorkbookName accepts are unescaped before their bytes are returned.
        // Other streams are copied as read.
        if (GlyfTransformer.isWorkbookName(streamName)) {
            ByteBuffer2 unescaped = GlyfTransformer.unescapeStream(openStream);
            bArr = new byte[((int) unescaped.getLength())];
            unescaped.read(bArr, 0, bArr.length);
            unescaped.close();
        } else {
            bArr = new byte[((int) openStream.getLength())];
            openStream.read(bArr, 0, bArr.length);
        }
        return bArr;
    }

    @Override
    protected boolean verify(XmlNode xmlNode) {
        for (XmlElementNode xmlElement : (Iterable<XmlElementNode>) xmlNode.query()) {
            String uri = xmlElement.findChildValue("URI");
            // A skipped URI does not count as a failure, so a list with no such URIs verifies as
            // true.
            if (uri == null || uri.indexOf("?") < 0) {
                // only references to parts of the compound file are checked here
                continue;
            }
            try {
                if (!verifyDigest(SignedContent.of(readPartBytes(uri), getTransform(xmlElement)), AngleMath.decodeBase64(xmlElement.findChild("DigestValue").getStringValue()))) {
                    return false;
                }
            } catch (Exception e) {
                // a referenced part that cannot be read fails the check
                return false;
            }
        }
        return true;
    }

    /**
     * Always returns true. Streams whose text is null are skipped and add no result.
     */
    protected boolean loadSignatures() {
        app.core.StorageDirectory directoryStorage = document.getRoot().getEntry("_xmlsignatures");
        if (directoryStorage != null) {
            for (String entryName : (Iterable<String>) directoryStorage.entryNames()) {
                String signatureXml = canonicalize(directoryStorage.openStream(entryName));
                if (!(signatureXml == null)) {
                    boolean valid = false;
                    // One-element arrays serve as out parameters for resolveReference and
                    // resolveLocation.
                    SignedContent[] referenceDataArr = {null};
                    boolean referenceResolved = resolveReference(signatureXml, referenceDataArr);
                    SignedContent referenceData = referenceDataArr[0] == null ? null : referenceDataArr[0];
                    String[] strArr = {null};
                    CalendarDate[] calendarDateArr = {null};
                    int[] iArr = {0};
                    boolean locationResolved = resolveLocation(signatureXml, strArr, calendarDateArr, iArr);
                    String comments = strArr[0];
                    CalendarDate signTime = calendarDateArr[0];
                    int signatureType = iArr[0];
                    // A signature is valid only when both its location data and its reference
                    // resolved.
                    if (locationResolved) {
                        valid = referenceResolved;
                    }
                    StructElement structElement = new StructElement(referenceData == null ? null : referenceData.getData(), comments, signTime, valid);
                    // The resolved signature type number becomes the result's index.
                    structElement.setIndex(signatureType);
                    getResults().add(structElement);
                }
            }
        }
        document = null;
        return true;
    }
}
