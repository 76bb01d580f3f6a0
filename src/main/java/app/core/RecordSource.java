package app.core;

/**
 * Where an EMF+ object record ({@link StreamRecordProcessor}) comes from and goes to: the header
 * of the current record, the reader positioned on its data, the object table the objects are
 * stored in, and the playback context images and warnings need.
 */
interface RecordSource {
    EmfPlusRecordHeader header();

    DataReader3 input();

    ObjectTable2 getTarget();

    PlaybackContext getContext();
}
