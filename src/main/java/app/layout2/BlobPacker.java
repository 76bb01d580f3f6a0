package app.layout2;

import app.core.BitConverter;

/**
 * Places the command bar customizations of a document (the CTBWRAPPER block, 0x12, of the
 * customization data DocumentWriter writes) at a stream position. The block is kept with each
 * toolbar delta's control offset (TBDelta.fc, the table stream offset of the control it adds or
 * changes, one of the block's own rtbdc controls) counted from the start of the block, so it can
 * be written anywhere: pack adds the position the block is written at.
 *
 * Layout: 0x12, reserved (2), 0x07, 0x0006, 0x000C, cbTBD (2), cCust (2), cbDTBC (4), the rtbdc
 * controls (cbDTBC bytes), then cCust customizations: tbidForTBD (4), reserved (2), ctbds (2),
 * and then either ctbds toolbar deltas of 18 bytes (tbidForTBD not 0) or a custom toolbar (CTB).
 */
final class BlobPacker {
    private static final int TOOLBAR_DELTA_SIZE = 18;

    /** Offset of fc inside a toolbar delta. */
    private static final int FC_OFFSET = 10;

    /** Number of TBVisualData entries of a custom toolbar, 20 bytes each. */
    private static final int VISUAL_DATA_COUNT = 5;

    private byte[] data;
    private int position;
    private boolean truncated;

    /**
     * A copy of blob with every on-disk delta offset moved by streamPosition; null when there is
     * nothing to write: no blob, or one that is not a complete customization block (it would be
     * written with wrong offsets).
     */
    final byte[] pack(byte[] blob, int streamPosition) {
        if (blob == null || blob.length < 16 || blob[0] != 0x12) {
            return null;
        }

        this.data = blob.clone();
        this.position = 10;
        this.truncated = false;
        int customizations = readUShort();
        int controlsSize = readInt();
        if (controlsSize < 0) {
            return null;
        }
        skip(controlsSize);

        for (int i = 0; i < customizations && !this.truncated; i++) {
            int toolbarId = readInt();
            skip(2);
            int deltas = readUShort();
            if (toolbarId != 0) {
                relocateDeltas(deltas, streamPosition);
            } else {
                skipCustomToolbar();
            }
        }

        return this.truncated ? null : this.data;
    }

    private void relocateDeltas(int count, int streamPosition) {
        for (int i = 0; i < count && !this.truncated; i++) {
            int start = this.position;
            skip(TOOLBAR_DELTA_SIZE);
            if (this.truncated) {
                return;
            }
            // fOnDisk, the low bit of the word after fc: only then does fc name a control.
            boolean onDisk = (this.data[start + FC_OFFSET + 4] & 1) != 0;
            if (onDisk) {
                int fc = BitConverter.toInt32(this.data, start + FC_OFFSET) + streamPosition;
                System.arraycopy(BitConverter.getBytes(fc), 0, this.data, start + FC_OFFSET, 4);
            }
        }
    }

    /**
     * A CTB: its name (Xst), cbTBData (4), the toolbar (TB) and its visual data, iWCTB (4),
     * reserved (2), unused (2), cCtls (4) and the controls.
     */
    private void skipCustomToolbar() {
        skip(readUShort() * 2);
        skip(4);
        // TB: signature, version, cCL, ltbid, ltbtr, cRowsDefault, bFlags, then its name.
        skip(16);
        skipWString();
        skip(VISUAL_DATA_COUNT * 20);
        skip(8);
        int controls = readInt();
        for (int i = 0; i < controls && !this.truncated; i++) {
            skipControl();
        }
    }

    /**
     * A TBC: its header, the command id unless tcid is 0x0001 or 0x1051, and its data unless
     * tct is 0x16 (an ActiveX control).
     */
    private void skipControl() {
        skip(2);
        int flags = readByte();
        int tct = readByte();
        int tcid = readUShort();
        skip(5);
        if ((flags & 0x10) != 0) {
            skip(4);
        }
        if (tcid != 0x0001 && tcid != 0x1051) {
            skip(4);
        }
        if (tct == 0x16) {
            return;
        }

        skipGeneralInfo();
        switch (tct) {
            case 0x01:
            case 0x10:
                skipButtonInfo();
                break;
            case 0x0A:
            case 0x0C:
            case 0x0D:
            case 0x0E:
                if (readInt() == 1) {
                    skipWString();
                }
                break;
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x06:
            case 0x09:
            case 0x14:
                if (tcid == 0x0001) {
                    skipComboData();
                }
                break;
            default:
                break;
        }
    }

    /** TBCGeneralInfo: flags, then the texts and extra info the flags announce. */
    private void skipGeneralInfo() {
        int flags = readByte();
        if ((flags & 0x1) != 0) {
            skipWString();
        }
        if ((flags & 0x2) != 0) {
            skipWString();
            skipWString();
        }
        if ((flags & 0x4) != 0) {
            // Help file, help context id, tag, on-action macro, parameter, tbcu and tbmg.
            skipWString();
            skip(4);
            skipWString();
            skipWString();
            skipWString();
            skip(2);
        }
    }

    /** TBCBSpecific: flags, icon and mask bitmaps, button face and accelerator. */
    private void skipButtonInfo() {
        int flags = readByte();
        if ((flags & 0x08) != 0) {
            skipBitmap();
            skipBitmap();
        }
        if ((flags & 0x10) != 0) {
            skip(2);
        }
        if ((flags & 0x04) != 0) {
            skipWString();
        }
    }

    /** TBCBitmap: cbDIB, which counts the bitmap bytes plus 10, then the bitmap. */
    private void skipBitmap() {
        int size = readInt();
        if (size < 10) {
            this.truncated = true;
            return;
        }
        skip(size - 10);
    }

    /** TBCCDData: the items, MRU count, selection, lines, width and the edit text. */
    private void skipComboData() {
        int items = readUShort();
        for (int i = 0; i < items && !this.truncated; i++) {
            skipWString();
        }
        skip(8);
        skipWString();
    }

    /** A WString: a one-byte character count and UTF-16 characters. */
    private void skipWString() {
        skip(readByte() * 2);
    }

    private int readByte() {
        if (!available(1)) {
            return 0;
        }
        return this.data[this.position++] & 0xFF;
    }

    private int readUShort() {
        if (!available(2)) {
            return 0;
        }
        int value = BitConverter.toInt16(this.data, this.position) & 0xFFFF;
        this.position += 2;
        return value;
    }

    private int readInt() {
        if (!available(4)) {
            return 0;
        }
        int value = BitConverter.toInt32(this.data, this.position);
        this.position += 4;
        return value;
    }

    private void skip(int count) {
        if (available(count)) {
            this.position += count;
        }
    }

    /** Whether count more bytes are there; marks the block truncated when they are not. */
    private boolean available(int count) {
        if (this.truncated || count < 0 || this.data.length - this.position < count) {
            this.truncated = true;
            return false;
        }
        return true;
    }
}
