package app.layout;

/**
 * One entry of a RecordList: an int key and the int value stored for it (RecordList.getValueByKey).
 */
final class KeyValueEntry {
    /** the key the entry is looked up by */
    int key;

    /** the value stored for key */
    int value;
}
