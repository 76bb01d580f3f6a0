package app.layout;

import java.util.ArrayList;

/**
 * The records of one type-library section or block, in the order they were read or added, with
 * the object that owns them (a ResourceHolder or a SignEntity).
 */
class RecordInput {
    private final Object owner;
    private final ArrayList<FormatRecord3> records = new ArrayList<FormatRecord3>();

    RecordInput(Object owner) {
        this.owner = owner;
    }

    Object getOwner() {
        return this.owner;
    }

    void addRecord(FormatRecord3 record) {
        this.records.add(record);
    }

    int getCount() {
        return this.records.size();
    }

    FormatRecord3 get(int index) {
        return this.records.get(index);
    }

    /** Writes the records, in order and with what is nested in them, into writer's revision log. */
    void save(StreamWriter writer) {
        writer.writeRecords(this);
    }
}
