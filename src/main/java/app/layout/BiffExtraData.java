package app.layout;

import java.util.ArrayList;

/**
 * The workbook-level BIFF8 records a .xls load keeps without a model of their own, so that a save
 * can write them back (BiffRecordReader fills it; Workbook2.getExtraData): the records of unknown
 * types kept whole when the load asks for it (load flag 0x100000), FNGROUPCOUNT (156), PROT4REV
 * (431, the revision lock) and PROT4REVPASS (444, the revision password hash) as read, and the
 * future-record extensions (2148) kept whole, and the table-feature record chains (2175, then 2180-2186 --
 * BiffRecordReader.readRecordChain) kept whole.
 */
class BiffExtraData {
    /** Unknown records kept whole (header included); null until the first one. */
    private ArrayList<byte[]> records;

    /** The number of built-in function groups (FNGROUPCOUNT); 0 when the file has none. */
    private int functionGroupCount;

    /** The PROT4REV record data (2 bytes: whether the revision log is locked); null when absent. */
    private byte[] revisionLock;

    /** The PROT4REVPASS record data (2 bytes: the revision password hash); null when absent. */
    private byte[] revisionPassword;

    /** The table-feature record chains (2175 and its 2180-2186 continuations), each record kept whole. */
    private final ArrayList<byte[]> chainRecords = new ArrayList<byte[]>();

    /** The future-record (2148) extensions kept whole. */
    private final ArrayList<byte[]> extensionRecords = new ArrayList<byte[]>();

    ArrayList<byte[]> getRecords() {
        return this.records;
    }

    void setRecords(ArrayList<byte[]> records) {
        this.records = records;
    }

    int getFunctionGroupCount() {
        return this.functionGroupCount;
    }

    void setFunctionGroupCount(int functionGroupCount) {
        this.functionGroupCount = functionGroupCount;
    }

    byte[] getRevisionLock() {
        return this.revisionLock;
    }

    void setRevisionLock(byte[] revisionLock) {
        this.revisionLock = revisionLock;
    }

    byte[] getRevisionPassword() {
        return this.revisionPassword;
    }

    void setRevisionPassword(byte[] revisionPassword) {
        this.revisionPassword = revisionPassword;
    }

    ArrayList<byte[]> getChainRecords() {
        return this.chainRecords;
    }

    ArrayList<byte[]> getExtensionRecords() {
        return this.extensionRecords;
    }
}
