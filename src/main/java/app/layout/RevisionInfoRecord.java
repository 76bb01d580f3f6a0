package app.layout;

import app.text.codec.ByteEncoder;

/**
 * The record that opens the revision headers part of a shared workbook (BrtInfo, 398): whether
 * the workbook holds revisions, the GUID of the newest set of revisions and of the set last saved
 * to the file, the current revision number and version, whether the history is kept and for how
 * many days. GroupRenderer writes it before the revision headers (SerializedRecord).
 */
class RevisionInfoRecord extends BaseRecord {

    RevisionInfoRecord(Worksheet revisions) {
        this.sid = 398;
        this.data = new byte[46];
        // Bits 0, 2 and 3 are always set; bit 1 says the workbook holds revisions.
        int flags = 0x0D;
        if (revisions.getCount() > 0) {
            flags |= 0x02;
        }
        System.arraycopy(ByteEncoder.toBytes((short) flags), 0, this.data, 0, 2);
        byte[] newest = revisions.getCount() > 0
                ? revisions.get(revisions.getCount() - 1).store.data : revisions.cachedBytes;
        byte[] saved = revisions.cachedBytes != null ? revisions.cachedBytes : newest;
        copyGuid(newest, 2);
        copyGuid(saved, 18);
        System.arraycopy(ByteEncoder.toBytes(revisions.count), 0, this.data, 34, 4);
        System.arraycopy(ByteEncoder.toBytes(Math.max(1, revisions.version)), 0, this.data, 38, 4);
        // Bit 0: the history is not kept.
        int historyFlags = revisions.enabled ? 0 : 0x01;
        System.arraycopy(ByteEncoder.toBytes((short) historyFlags), 0, this.data, 42, 2);
        // The days the history is kept (30 unless changed).
        System.arraycopy(ByteEncoder.toBytes((short) revisions.zoom), 0, this.data, 44, 2);
    }

    /** Puts the first 16 bytes of guid at offset; a missing GUID stays zero. */
    private void copyGuid(byte[] guid, int offset) {
        if (guid != null) {
            System.arraycopy(guid, 0, this.data, offset, Math.min(16, guid.length));
        }
    }
}
