/*
 * Decodes packed attribute bytes into entries of the context's style list, reads font and
 * column-width records, and copies or skips fixed-size fields between byte sinks. decodeIndex
 * caches the resulting style index by the three attribute bytes, so a repeated combination adds
 * just one style. readProperties decodes the same bit layout from a four-byte block and also
 * applies shading. The emit and skip methods advance readOffset by fixed field widths.
 */
package app.layout;

import app.core.Color2;

import app.text.codec.ByteEncoder;
import java.util.HashMap;

class FontRunDecoder extends RecordDecoder {
    /**
     * Maps the packed three-byte Integer key to a style index, for the life of this decoder.
     */
    private HashMap resultCache;
    private static final AttributeIndex FALLBACK_FONTS = new AttributeIndex("Berlin Sans FB Demi", "Aharoni", "Monotype Corsiva");

    FontRunDecoder(Context2 context, RecordSource source) {
        super(context, source);
        resultCache = new HashMap();
    }

    @Override
    int decodeIndex(byte[] data, int pos) {
        // the three attribute bytes together are the cache key
        int key = data[pos] & 255 | (data[pos + 1] & 255) << 8 | (data[pos + 2] & 255) << 16;
        Object cached = this.resultCache.get(key);
        if (cached != null) {
            return (Integer)cached;
        }
        // The low six bits pick a base style; bit 64 sets locked and bit 128 sets hidden.
        int styleNumber = data[pos] & 255 & 63;
        int result;
        // 63 stands for the default style
        if (styleNumber == 63) {
            result = 15;
        } else {
            CellStyle2 style = new CellStyle2(this.context);
            // A base number past the end of the list leaves the new style at its defaults and not
            // derived.
            if (styleNumber < this.context.getStyles().size()) {
                style.copyFrom(this.context.getStyles().get(styleNumber), null);
                style.setDerived(true);
            }
            style.setLocked((data[pos] & 255 & 64) != 0);
            style.setHidden((data[pos] & 255 & 128) != 0);
            ++pos;
            // Both fields come from the second byte: its low two bits go to the font and its low
            // six bits to the format.
            this.applyFont(style, data[pos] & 255 & 3);
            this.applyFormat(style, data[pos] & 255 & 63);
            // The third byte's low three bits become the alignment.
            int alignment = data[++pos] & 255 & 7;
            style.alignment = 0;
            style.alignment = (byte)(0 | (byte)alignment);
            // Unlike readProperties, this method does not reset styleModified first, so the flag
            // only turns on here.
            if (style.getHorizontalAlignment() != 1792) {
                style.markDirty(32768);
                this.styleModified = true;
            }
            // bits 3 to 6 switch on the four borders
            if ((data[pos] & 255 & 8) != 0) {
                style.getBorders().get(1).setLineStyle(1);
            }
            if ((data[pos] & 255 & 16) != 0) {
                style.getBorders().get(2).setLineStyle(1);
            }
            if ((data[pos] & 255 & 32) != 0) {
                style.getBorders().get(4).setLineStyle(1);
            }
            if ((data[pos] & 255 & 64) != 0) {
                style.getBorders().get(8).setLineStyle(1);
            }
            // The cached result is the index that the style list's add returns.
            result = this.context.getStyles().add(style);
        }
        this.resultCache.put(key, result);
        return result;
    }

    @Override
    void applyFontStyle(TextRun run, byte[] data) {
        int[] offsets;
        int height = ByteEncoder.readShort(data, 0);
        if ((65535 & height) > 0) {
            run.setHeight((short) height);
        }
        run.setKind(1);
        if ((data[2] & 255 & 1) == 1) {
            run.weight = 700;
        } else {
            run.weight = 400;
        }
        run.setItalic((data[2] & 255 & 2) != 0);
        run.setStrikeout((data[2] & 255 & 8) != 0);
        offsets = this.offsetHolder;
        offsets[0] = 6;
        run.setName(this.readString(data, offsets));
        int fontIndex = FALLBACK_FONTS.indexOf(run.name);
        // A name at position 0 or 1 of the fallback list forces weight 700, position 2 forces
        // italic, and any other name is left as read.
        if (fontIndex != 0 && fontIndex != 1) {
            if (fontIndex != 2) return;
            run.setItalic(true);
            return;
        }
        run.weight = 700;
    }

    @Override
    void applyFontSize(RecordStream stream) {
        this.readRecord(stream, 4);
        int width = ByteEncoder.readShort(this.recordData, 2) & 65535;
        double ratio = Math.floor((double)(width - SizeUtils.computeAlpha(this.context)) / 2.56 + 0.5) / 100.0;
        // For example, width 300 with alpha 256 first gives 0.17, so the fallback computes
        // 30000/512 = 58.59, which rounds to 0.59.
        if (ratio < 1.0) {
            ratio = (int)(width * 100.0 / (SizeUtils.computeAlpha(this.context) + 256) + 0.5) / 100.0;
        }
        int column = this.recordData[0] & 255;
        // Every column from the first byte to the last byte, inclusive, gets the same width.
        while (column <= (this.recordData[1] & 255)) {
            this.rowCount.getColumns().get(column).setWidth(ratio);
            ++column;
        }
    }

    @Override
    int readProperties(CellStyle2 style, byte[] data) {
        int fontResult = this.applyFont(style, data[0] & 255);
        this.applyFormat(style, data[2] & 255 & 63);
        style.setLocked((data[2] & 255 & 64) != 0);
        style.setHidden((data[2] & 255 & 128) != 0);
        int alignment = data[3] & 255 & 7;
        this.styleModified = false;
        style.alignment = 0;
        style.alignment = (byte)(0 | (byte)alignment);
        if (style.getHorizontalAlignment() != 1792) {
            style.markDirty(32768);
            this.styleModified = true;
        }
        if ((data[3] & 255 & 8) != 0) {
            style.getBorders().get(1).setLineStyle(1);
        }
        if ((data[3] & 255 & 16) != 0) {
            style.getBorders().get(2).setLineStyle(1);
        }
        if ((data[3] & 255 & 32) != 0) {
            style.getBorders().get(4).setLineStyle(1);
        }
        if ((data[3] & 255 & 64) != 0) {
            style.getBorders().get(8).setLineStyle(1);
        }
        // bit 7 marks a shaded cell
        if ((data[3] & 255 & 128) != 0) {
            // A shaded cell gets fill pattern 1 in silver.
            style.fillPattern = 1;
            style.setFillColor(Color2.SILVER);
        }
        return fontResult;
    }

    @Override
    void skipByteRecord(ByteSink sink, ByteSink other) {
        // Copies three bytes, calls skip(2) on the sink, and consumes eight input bytes.
        sink.write(this.buffer, this.readOffset, 3);
        sink.skip(2);
        this.readOffset = this.readOffset + 8;
    }

    @Override
    void emitBoolRecord(boolean wide, ByteSink sink, ByteSink other) {
        // Copies extra+1 bytes but advances only by extra, so the int read next begins at the last
        // copied byte. Each call moves pairIndex by 2 first, then stores that int and the sink
        // position as a pair.
        int extra = wide ? 4 : 0;
        sink.write(this.buffer, this.readOffset, extra + 1);
        this.readOffset = this.readOffset + extra;
        this.pairIndex = this.pairIndex + 2;
        this.pairs[this.pairIndex] = ByteEncoder.readInt(this.buffer, this.readOffset);
        this.pairs[1 + this.pairIndex] = sink.position();
    }

    @Override
    void emitFourBytes(ByteSink sink, ByteSink other) {
        // Copies four bytes and then calls skip(1) on the sink.
        sink.write(this.buffer, this.readOffset, 4);
        this.readOffset = this.readOffset + 4;
        sink.skip(1);
    }

    @Override
    void skipEightBytes(ByteSink sink, ByteSink other) {
        // Consumes eight input bytes without writing anything.
        this.readOffset += 8;
    }

    @Override
    void skipFourBytes(ByteSink sink, ByteSink other) {
        // Consumes four input bytes without writing anything.
        this.readOffset += 4;
    }

    @Override
    void emitSevenBytes(ByteSink sink, ByteSink other) {
        // Copies seven bytes through unchanged.
        sink.write(this.buffer, this.readOffset, 7);
        this.readOffset += 7;
    }
}
