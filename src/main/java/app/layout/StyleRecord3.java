/*
 * Holds a style entry made of a cell id, a flags byte and a list of labeled spans. The flags byte
 * packs vertical alignment in bits 0–1 and horizontal alignment in bits 2–3. parse reads the
 * binary layout and serialize writes it back, storing one concatenated label string plus, per run,
 * a label offset, a start and an inclusive end. copyFrom duplicates another record and matches
 * compares every field and run in order.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class StyleRecord3 {
    int cellId;
    byte flags;
    ItemList3 runs;

    StyleRecord3() {
        // The default of 5 sets both alignment fields to code 1, which the getters report as
        // horizontal 2 and vertical 0.
        this.flags = 5;
        this.runs = new ItemList3();
    }

    /**
     * Maps 0, 1 and 2 to codes 2, 3 and 1; any other value gives code 0.
     */
    void setHorizontalAlign(int value) {
        byte hAlign = 0;
        switch (value) {
            case 0:
                hAlign = 2;
                break;
            case 1:
                hAlign = 3;
                break;
            case 2:
                hAlign = 1;
        }

        // Mask 51 clears bits 2–3 before the new code is shifted in, so flags 5 with value 0
        // become 1 | 8 = 9.
        this.flags = (byte) (this.flags & 51);
        this.flags = (byte) (this.flags | hAlign << 2 & 255);
    }

    void copyFrom(StyleRecord3 source, Cell srcCell, Cell dstCell, ReferenceMapper mapper) {
        // With an identity mapper the id is reused directly. Otherwise the entry is looked up in
        // the source document's style table, imported into the destination's table, and the
        // returned id is kept.
        if (mapper.isIdentity()) {
            this.cellId = source.cellId;
        } else {
            TextRun srcMeta = srcCell.grid.getDocument().getStyleTable().getEntry(source.cellId);
            this.cellId = dstCell.grid.getDocument().getStyleTable().importEntry(srcMeta, mapper);
        }

        this.flags = source.flags;
        this.runs.copyFrom(source.runs, mapper);
    }

    void parse(byte[] data, int length) {
        // Input under 10 bytes leaves the object unchanged. Otherwise the id is at 4, the flags at
        // 6, the run count at 8, the label length in characters at 10, and the text starts at 14.
        if (data.length >= 10) {
            this.cellId = app.text.codec.ByteEncoder.readShort(data, 4) & '\uffff';
            this.flags = data[6];
            int count = app.text.codec.ByteEncoder.readShort(data, 8) & '\uffff';
            int len = app.text.codec.ByteEncoder.readShort(data, 10) & '\uffff';
            if (len != 0) {
                int offset = 14;
                // The label is read only when all of its two-byte characters fit in data;
                // otherwise no runs are added.
                if (offset + 2 * len <= data.length) {
                    String label = TextDecoder.unicode().decode(data, offset, 2 * len);
                    offset += 2 * len;
                    // With no stored runs, a single span covers the whole label, with endIndex
                    // holding the length argument.
                    if (count == 0) {
                        LabeledSpan item2 = new LabeledSpan();
                        item2.startIndex = 0;
                        item2.endIndex = length;
                        item2.label = label;
                        this.runs.addItem(item2);
                    } else {
                        LabeledSpan prev = null;
                        int prevLazyIndex = 0;

                        int lazyIndex;
                        int startIndex;
                        int endIndex;
                        for (int i = 0; i < count; prevLazyIndex = lazyIndex) {
                            // Each run takes 6 bytes: label offset, start and inclusive end.
                            lazyIndex = app.text.codec.ByteEncoder.readShort(data, offset) & '\uffff';
                            // A label offset at or past the text's end stops parsing: the previous
                            // span gets the rest of the label and later runs are dropped.
                            if (lazyIndex >= label.length()) {
                                if (prev != null) {
                                    prev.label = label.substring(prevLazyIndex);
                                }

                                return;
                            }

                            startIndex = app.text.codec.ByteEncoder.readShort(data, offset + 2) & '\uffff';
                            endIndex = app.text.codec.ByteEncoder.readShort(data, offset + 4) & '\uffff';
                            LabeledSpan current = new LabeledSpan();
                            current.startIndex = startIndex;
                            // The inclusive end becomes a count, so start 3 and end 7 give 5.
                            current.endIndex = endIndex - startIndex + 1;
                            this.runs.addItem(current);
                            if (prev != null) {
                                // A label runs from its own offset up to the next run's offset.
                                // For example, offsets 0 and 4 in "abcdefgh" give "abcd".
                                prev.label = label.substring(prevLazyIndex, lazyIndex);
                            }

                            offset += 6;
                            ++i;
                            prev = current;
                        }

                        // The last span takes the label from its own offset to the end of the
                        // text.
                        if (prev != null) {
                            prev.label = label.substring(prevLazyIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only if the id, flags and run count match and each run's start, length and
     * label (compared with StringUtil.areEqual) match position by position.
     */
    boolean matches(StyleRecord3 other) {
        if (this.cellId != other.cellId) {
            return false;
        } else if (this.flags != other.flags) {
            return false;
        } else if (this.runs.getCount() != other.runs.getCount()) {
            return false;
        } else {
            for (int i = 0; i < other.runs.getCount(); ++i) {
                LabeledSpan otherRun = other.runs.getItem(i);
                LabeledSpan r = this.runs.getItem(i);
                if (otherRun.startIndex != r.startIndex) {
                    return false;
                }

                if (otherRun.endIndex != r.endIndex) {
                    return false;
                }

                if (!StringUtil.areEqual(otherRun.label, r.label)) {
                    return false;
                }
            }

            return true;
        }
    }

    int getHorizontalAlign() {
        // Bits 2–3 decode as 0→3, 1→2, 2→0 and 3→1, reversing setHorizontalAlign, so a value that
        // setHorizontalAlign mapped to code 0 reads back as 3.
        int ha = (this.flags & 255 & 12) >> 2;
        switch (ha) {
            case 0:
                return 3;
            case 1:
            default:
                return 2;
            case 2:
                return 0;
            case 3:
                return 1;
        }
    }

    void setVerticalAlign(int value) {
        byte vAlign = 0;
        // Maps 0→1, 2→2 and 3→3; 1 and any other value give 0.
        switch (value) {
            case 0:
                vAlign = 1;
                break;
            case 1:
            default:
                vAlign = 0;
                break;
            case 2:
                vAlign = 2;
                break;
            case 3:
                vAlign = 3;
        }

        // Mask 60 clears bits 0–1 and keeps bits 2–5, so flags 5 with value 0 give 4 | 1 = 5.
        this.flags = (byte) (this.flags & 60);
        this.flags = (byte) (this.flags | vAlign);
    }

    int getVerticalAlign() {
        // Reverses setVerticalAlign: code 0→1, 1→0, 2→2 and 3→3.
        int va = this.flags & 255 & 3;
        switch (va) {
            case 0:
                return 1;
            case 1:
            default:
                return 0;
            case 2:
                return 2;
            case 3:
                return 3;
        }
    }

    byte[] serialize(int version) {
        // Returns null when there are no runs. Otherwise the size is 14 header bytes, 6 per run
        // and 2 per label character, so runs labelled "ab" and "c" need 14 + 12 + 6 = 32.
        if (this.runs.getCount() == 0) {
            return null;
        } else {
            int len = 14 + this.runs.getCount() * 6;
            StringBuilder sb = new StringBuilder();

            int i;
            for (i = 0; i < this.runs.getCount(); ++i) {
                sb.append(this.runs.getItem(i).label);
                len += 2 * this.runs.getItem(i).label.length();
            }

            byte[] buf = new byte[len];
            buf[0] = 1;
            // Byte 0 is 1, and bytes 2–3 hold the size minus 4, which is 28 in that example.
            byte[] b = app.text.codec.ByteEncoder.toBytes(len - 4);
            System.arraycopy(b, 0, buf, 2, 2);
            b = app.text.codec.ByteEncoder.toBytes(this.cellId);
            System.arraycopy(b, 0, buf, 4, 2);
            buf[6] = this.flags;
            b = app.text.codec.ByteEncoder.toBytes(this.runs.getCount());
            System.arraycopy(b, 0, buf, 8, 2);
            // The label length is written at both 10 and 12, while parse reads only offset 10.
            b = app.text.codec.ByteEncoder.toBytes(sb.length());
            System.arraycopy(b, 0, buf, 10, 2);
            b = app.text.codec.ByteEncoder.toBytes(sb.length());
            System.arraycopy(b, 0, buf, 12, 2);
            int offset = 14;
            b = TextDecoder.unicode().encode(BuilderResults.asString(sb));
            System.arraycopy(b, 0, buf, offset, 2 * sb.length());
            offset += 2 * sb.length();
            // The label offset grows by each label's length, giving offsets 0 and 2 for "ab" and
            // "c".
            int lazyIndex = 0;

            for (i = 0; i < this.runs.getCount(); ++i) {
                LabeledSpan run = this.runs.getItem(i);
                b = app.text.codec.ByteEncoder.toBytes(lazyIndex);
                System.arraycopy(b, 0, buf, offset, 2);
                b = app.text.codec.ByteEncoder.toBytes(run.startIndex);
                System.arraycopy(b, 0, buf, offset + 2, 2);
                // The stored count is turned back into an inclusive end, start + count - 1,
                // matching what parse expects.
                b = app.text.codec.ByteEncoder.toBytes(run.startIndex + run.endIndex - 1);
                System.arraycopy(b, 0, buf, offset + 4, 2);
                lazyIndex += run.label.length();
                offset += 6;
            }

            return buf;
        }
    }
}
