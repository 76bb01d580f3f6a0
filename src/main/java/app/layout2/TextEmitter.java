package app.layout2;

import app.core.Buffer2;
import app.core.TextEncoding;

/**
 * Abstract base class for text output targets.
 */
abstract class TextEmitter {
    /** Code page 1252 encoding shared by subclasses. */
    protected static TextEncoding encoding = TextEncoding.forCodePage(1252);

    /**
     * The shared encoding is static and not final. Reassigning it changes it for every subclass.
     */
    protected TextEmitter() {
    }

    /**
     * Flushes any buffered content.
     */
    abstract void flush();

    /**
     * Writes a string of text to the destination.
     */
    abstract void writeText(String text);

    /**
     * Writes the content of a buffer to the destination.
     */
    abstract void writeRun(Buffer2 utf8File);

    /**
     * Writes a single character to the destination.
     */
    abstract void writeChar(char c);
}
