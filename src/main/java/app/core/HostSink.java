package app.core;

/**
 * Receives what a writer needs its host to keep: the text drawn with each font (so the fonts can
 * be subset and embedded), strings stored by index, and a lazily made set of scratch lists.
 */
public interface HostSink {

    /** The string stored under index. */
    String getString(int index);

    /** Scratch lists shared by the writer, made on first request. */
    ScratchLists getLazyMap();

    /** Text drawn with the font; preserveSpace keeps white space as written. */
    void emit(String text, FontProgram face, boolean preserveSpace);
}
