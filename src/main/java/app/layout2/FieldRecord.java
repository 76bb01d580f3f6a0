package app.layout2;

import app.core.BitConverter;
import app.core.ByteWriter;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import app.core.TextEncoding;
import java.util.ArrayList;

/**
 * Field entry written as a tag record. merge appends the other name and takes over its links list
 * itself.
 */
final class FieldRecord extends FillHandler {
    private String name;
    private TextEncoding source;
    private String prefix;
    private String key;
    private int order;
    private int kind;
    private int size;
    private int depth;
    private int weight;
    private int sequence;
    private ArrayList<String> children;
    private ArrayList<String> links;

    FieldRecord(String name, TextEncoding source, String prefix, String key, int order, int kind) {
        this.name = name;
        this.source = source;
        this.prefix = prefix;
        this.key = key;
        this.order = order;
        this.kind = kind;
        this.children = new ArrayList<>();
        this.links = new ArrayList<>();
    }

    private String buildXPath() {
        return StringUtils2.format("{0}-//*[@aid='{1}']", new Object[]{this.prefix, this.key});
    }

    @Override
    final void writeTo(ByteWriter writer) {
        // The length is written as one byte, so the encoded kind name must fit in 255 bytes.
        byte[] kindBytes = this.source.encode(this.getTagName());
        writer.writeByte((byte)kindBytes.length);
        writer.writeBytes(kindBytes);
        writer.writeByte((byte)15);
        // The readers depend on this field order (the chunk index tags): the selector's offset in
        // the CNCX record (weight), the file number (order), the sequence number, then the start
        // (depth) and the length (size) of the fragment.
        writer.writeBytes(BitConverter.toBytes(this.weight));
        writer.writeBytes(BitConverter.toBytes(this.order));
        writer.writeBytes(BitConverter.toBytes(this.lookupIndex()));
        writer.writeBytes(BitConverter.toBytes(this.depth));
        writer.writeBytes(BitConverter.toBytes(this.size));
    }

    @Override
    final String getTagName() {
        // The insert position, written with ten digits so the entries sort by position as text.
        return String.format(java.util.Locale.ROOT, "%010d", this.kind);
    }

    /** The sequence number of the fragment among all fragments of the book. */
    final int lookupIndex() {
        return this.sequence;
    }

    final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    final void setDepth(int depth) {
        this.depth = depth;
    }

    final void setWeight(int weight) {
        this.weight = weight;
    }

    final void setKind(int kind) {
        this.kind = kind;
    }

    final void setSize(int size) {
        this.size = size;
    }

    final void setName(String name) {
        this.name = name;
    }

    final void merge(FieldRecord v) {
        this.name += v.name;
        this.links = v.links;
    }

    final int getSize() {
        return this.size;
    }

    final String getName() {
        return this.name;
    }

    final byte[] encodeXPath() {
        return this.source.encode(this.buildXPath());
    }

    final ArrayList<String> getLinks() {
        return this.links;
    }

    final ArrayList<String> getChildren() {
        return this.children;
    }

    final int getKind() {
        return this.kind;
    }
}
