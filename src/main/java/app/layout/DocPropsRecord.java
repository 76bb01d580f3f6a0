/*
 * Serialises a ClassInfoNode's document properties into one record byte array: buildBytes first
 * sums the exact size of every field, then writes a header, code page, state flags, two
 * option/presence blocks, and the variable-length name, binary blobs and strings in a fixed order.
 * The size pass and the write pass must list fields in the same order and with the same sizes, or
 * later writes land at wrong offsets or overrun the array.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class DocPropsRecord extends BaseRecord {
    private ClassInfoNode source;

    /**
     * Builds the bytes immediately, so the source must be fully populated before construction; the
     * context argument is not used here.
     */
    DocPropsRecord(ClassInfoNode source, Context2 context) {
        this.source = source;
        this.buildBytes();
        this.sid = 415;
    }

    /**
     * Each string takes two bytes per char plus a 4-byte prefix, and null takes just the prefix.
     * Example: "Abc" takes 10 bytes and null takes 4.
     */
    private int stringByteSize(String text) {
        int len = text == null ? 0 : text.length() * 2;
        byte lengthPrefix = 4;
        return len + lengthPrefix;
    }

    private void buildBytes() {
        // The name is required: a null name throws NullPointerException here.
        int size = this.source.name.length() * 2;
        size += 4;
        size += 37;
        byte[] iconData = this.source.iconData;
        // A missing icon or thumbnail still reserves 8 bytes, matched by the pos += 8 in the write
        // pass.
        if (iconData == null) {
            size += 8;
        } else {
            size += iconData.length;
        }

        size += this.stringByteSize(this.source.title);
        size += this.stringByteSize(this.source.subject);
        size += this.stringByteSize(this.source.keywords);
        size += this.stringByteSize(this.source.author);
        size += this.stringByteSize(this.source.company);
        byte[] thumbnail = this.source.thumbnail;
        if (thumbnail == null) {
            size += 8;
        } else {
            size += thumbnail.length;
        }

        size += this.stringByteSize(this.source.category);
        size += this.stringByteSize(this.source.comments);
        size += this.stringByteSize(this.source.hyperlinkBase);
        size += this.stringByteSize(this.source.manager);
        size += this.stringByteSize(this.source.lastSavedBy);
        this.data = new byte[size];
        HeaderWriter5 headerWriter = new HeaderWriter5(this.source);
        // The header writer fills the front of the array and returns the offset where the code
        // page goes.
        int pos = headerWriter.write(this.data);
        byte[] encoded = ByteEncoder.toBytes(this.source.codePage);
        System.arraycopy(encoded, 0, this.data, pos, 2);
        pos += 2;
        // Bit 0 marks read-only and bit 1 encrypted.
        int stateFlags = this.source.readOnly ? 1 : 0;
        if (this.source.encrypted) {
            stateFlags |= 2;
        }

        this.data[pos] = (byte) stateFlags;
        ++pos;
        this.data[pos] = 9;
        // Skips two bytes, leaving the byte after the constant 9 untouched as zero.
        pos += 2;

        // first block: option word and a mask of the strings that are present
        int sharedBit = this.source.shared ? 2 : 0;
        // The format code is shifted into bits 2 to 7 and cut to one byte, so code 5 gives 20 and
        // code 70 gives 24; bit 1 is the shared flag, the locale flags fill the high byte, and bit
        // 0 is set below if any string is present.
        int options = ((this.source.getFormatCode() & 255) << 2) & 255 | sharedBit | (this.source.getLocaleFlags() & 255) << 8;
        // Bit 0 is the preview flag and bits 1 to 5 mark title, subject, keywords, author and
        // company. Example: only a title and an author with no preview give 2 | 16 = 18.
        int present = this.source.hasPreview ? 1 : 0;
        if (!StringUtil.isEmpty(this.source.title)) {
            present |= 2;
            options |= 1;
        }

        if (!StringUtil.isEmpty(this.source.subject)) {
            present |= 4;
            options |= 1;
        }

        if (!StringUtil.isEmpty(this.source.keywords)) {
            present |= 8;
            options |= 1;
        }

        if (!StringUtil.isEmpty(this.source.author)) {
            present |= 16;
            options |= 1;
        }

        if (!StringUtil.isEmpty(this.source.company)) {
            present |= 32;
            options |= 1;
        }

        encoded = ByteEncoder.toBytes(options);
        System.arraycopy(encoded, 0, this.data, pos, 2);
        pos += 2;
        encoded = ByteEncoder.toBytes(present);
        System.arraycopy(encoded, 0, this.data, pos, 2);
        // Advances past the two-byte mask plus two more bytes left as zero.
        pos = pos + 2 + 2;

        // second block
        int linkedBit = this.source.linked ? 2 : 0;
        // Same layout as the first block, using the format version, the linked flag and the
        // section flags.
        options = ((this.source.getFormatVersion() & 255) << 2) & 255 | linkedBit | (this.source.getSectionFlags() & 255) << 8;
        // Here bit 0 is the template flag and bits 1 to 5 mark category, comments, hyperlink base,
        // manager and last-saved-by.
        present = this.source.hasTemplate ? 1 : 0;
        if (!StringUtil.isEmpty(this.source.category)) {
            present |= 2;
            options |= 1;
        }

        if (!StringUtil.isEmpty(this.source.comments)) {
            present |= 4;
            options |= 1;
        }

        String hyperlinkBase = this.source.hyperlinkBase;
        if (hyperlinkBase != null && !"".equals(hyperlinkBase)) {
            present |= 8;
            options |= 1;
        }

        if (!StringUtil.isEmpty(this.source.manager)) {
            present |= 16;
            options |= 1;
        }

        if (!StringUtil.isEmpty(this.source.lastSavedBy)) {
            present |= 32;
            options |= 1;
        }

        encoded = ByteEncoder.toBytes(options);
        System.arraycopy(encoded, 0, this.data, pos, 2);
        pos += 2;
        encoded = ByteEncoder.toBytes(present);
        System.arraycopy(encoded, 0, this.data, pos, 2);
        pos += 2;
        // Format code and version each take one byte followed by three zero bytes.
        this.data[pos] = this.source.getFormatCode();
        pos += 4;
        this.data[pos] = this.source.getFormatVersion();
        pos += 4;
        ByteWriter.writeText(this.data, pos, this.source.name);
        // Advances by the same amount stringByteSize gives for the name.
        pos += this.source.name.length() * 2 + 4;
        byte[] iconBytes = this.source.iconData;
        if (iconBytes != null) {
            System.arraycopy(iconBytes, 0, this.data, pos, iconBytes.length);
            pos += this.source.iconData.length;
        } else {
            pos += 8;
        }

        // Each string advances by its length times two plus 4, the same amount as stringByteSize,
        // so the offsets match the sizes summed above.
        ByteWriter.writeNullableString(this.data, pos, this.source.title);
        String text = this.source.title;
        int textSize = text == null ? 0 : text.length() * 2;
        pos += textSize + 4;
        ByteWriter.writeNullableString(this.data, pos, this.source.subject);
        text = this.source.subject;
        textSize = text == null ? 0 : text.length() * 2;
        pos += textSize + 4;
        ByteWriter.writeNullableString(this.data, pos, this.source.keywords);
        text = this.source.keywords;
        textSize = text == null ? 0 : text.length() * 2;
        pos += textSize + 4;
        ByteWriter.writeNullableString(this.data, pos, this.source.author);
        text = this.source.author;
        textSize = text == null ? 0 : text.length() * 2;
        pos += textSize + 4;
        ByteWriter.writeNullableString(this.data, pos, this.source.company);
        text = this.source.company;
        textSize = text == null ? 0 : text.length() * 2;
        pos += textSize + 4;
        byte[] thumbnailBytes = this.source.thumbnail;
        if (thumbnailBytes != null) {
            System.arraycopy(thumbnailBytes, 0, this.data, pos, thumbnailBytes.length);
            pos += this.source.thumbnail.length;
        } else {
            pos += 8;
        }

        ByteWriter.writeNullableString(this.data, pos, this.source.category);
        text = this.source.category;
        textSize = text == null ? 0 : text.length() * 2;
        pos += textSize + 4;
        ByteWriter.writeNullableString(this.data, pos, this.source.comments);
        text = this.source.comments;
        textSize = text == null ? 0 : text.length() * 2;
        pos += textSize + 4;
        ByteWriter.writeNullableString(this.data, pos, this.source.hyperlinkBase);
        text = this.source.hyperlinkBase;
        textSize = text == null ? 0 : text.length() * 2;
        pos += textSize + 4;
        ByteWriter.writeNullableString(this.data, pos, this.source.manager);
        text = this.source.manager;
        textSize = text == null ? 0 : text.length() * 2;
        pos += textSize + 4;
        // The last string is written without advancing pos, since nothing follows it.
        ByteWriter.writeNullableString(this.data, pos, this.source.lastSavedBy);
        text = this.source.lastSavedBy;
        if (text != null) {
            text.length();
        }

    }
}
