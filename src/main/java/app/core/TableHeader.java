package app.core;

/**
 * What a decoder of EMF+ object data (such as TableDecoder for paths) works with: the reader the
 * object's bytes come from, and where it reports data it cannot decode.
 */
interface TableHeader {

    /** The reader positioned on the object's data. */
    DataReader3 getSource();

    /** Reports data the decoder skips, such as an unsupported compression. */
    void reportError(String message);
}
