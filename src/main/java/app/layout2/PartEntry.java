package app.layout2;

import app.core.TextEncoding;
import java.util.ArrayList;

/**
 * One part (XHTML file) of a KF8 book, split for the book text into its skeleton and one
 * fragment: the skeleton is the file with the content of its body taken out (the body carries
 * aid "0" so the fragment's selector finds it), the fragment is that content, inserted again
 * right after the body's start tag. The part's text is the skeleton followed by the fragment.
 *
 * <p>MobiWriter builds the entries in three passes: setOffsets gives each part its place in the
 * book text, linkRecords gives the in-book link targets in the part their positions, and
 * finishEntry rewrites the links and builds the skeleton entry.
 */
final class PartEntry {
    private static final String AID = "0";

    private final TextEncoding encoding;
    private final TypedPool links;
    private final int partNumber;
    private final ArrayList<FieldRecord> records = new ArrayList<FieldRecord>();
    private String skeletonHead;
    private String skeletonTail;
    private String fragment;
    private int offset;
    private int firstIndex;
    private BlockRecord block;

    PartEntry(MarkupTreeBuilder part, HtmlSaveOptions options, TypedPool links, int partNumber) {
        this.encoding = options.getEncoding();
        this.links = links;
        this.partNumber = partNumber;
        GridBuilder root = part.getRootNode();
        links.registerLinkAnchors(root);
        this.split(SerializationUtil.toXmlString(root, options));
        if (this.fragment != null) {
            FieldRecord record = new FieldRecord(this.fragment, this.encoding, "P", AID, partNumber, 0);
            record.setSize(this.encoding.encodedLength(this.fragment));
            this.records.add(record);
        }
    }

    private void split(String html) {
        int bodyStart = html.indexOf("<body");
        int headEnd = bodyStart < 0 ? -1 : html.indexOf('>', bodyStart);
        int bodyEnd = html.lastIndexOf("</body>");
        if (headEnd < 0 || bodyEnd < headEnd || html.charAt(headEnd - 1) == '/') {
            // No body with content: the whole file is the skeleton.
            this.skeletonHead = html;
            this.skeletonTail = "";
            this.fragment = null;
            return;
        }
        this.skeletonHead = html.substring(0, headEnd) + " aid=\"" + AID + "\">";
        this.skeletonTail = html.substring(bodyEnd);
        this.fragment = html.substring(headEnd + 1, bodyEnd);
    }

    /** The part's text in the book: the skeleton, then its fragment. */
    final String getText() {
        return this.fragment == null ? this.skeletonHead + this.skeletonTail
                : this.skeletonHead + this.skeletonTail + this.fragment;
    }

    /** The encoded length of the part's text. */
    final int getLength() {
        return this.encoding.encodedLength(this.getText());
    }

    /** The fragment entries of the part (none for a file without body content). */
    final ArrayList<FieldRecord> getRecords() {
        return this.records;
    }

    /** The part's skeleton entry, built by finishEntry. */
    final BlockRecord getBlocks() {
        return this.block;
    }

    /**
     * Places the part in the book: its text starts at offset and its first fragment has the
     * given sequence number. The fragment's insert position is right after the body's start tag.
     */
    final void setOffsets(int offset, int index) {
        this.offset = offset;
        this.firstIndex = index;
        for (int i = 0; i < this.records.size(); i++) {
            FieldRecord record = this.records.get(i);
            record.setKind(offset + this.encoding.encodedLength(this.skeletonHead));
            record.setSequence(index + i);
            record.setDepth(0);
        }
    }

    /** Gives the link targets (named anchors and div ids) in this part their file and fragment. */
    final void linkRecords() {
        this.links.assignBookmarkPositions(this.getText(), this.partNumber, this.firstIndex);
    }

    /** Rewrites the in-book links of the fragment and builds the skeleton entry. */
    final void finishEntry() {
        if (this.fragment != null) {
            this.fragment = this.links.rewriteLinks(this.fragment);
            this.records.get(0).setName(this.fragment);
            this.records.get(0).setSize(this.encoding.encodedLength(this.fragment));
        }
        int skeletonLength = this.encoding.encodedLength(this.skeletonHead + this.skeletonTail);
        this.block = new BlockRecord(this.partNumber, this.encoding, this.records.size(), this.offset, skeletonLength);
    }
}
