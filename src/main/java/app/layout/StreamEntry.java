package app.layout;

import app.text.codec.SeekableStream;

/**
 * One entry of EntryList7: the entry's name (a path, matched by its end) and the stream with its
 * content (null when the entry has none).
 */
class StreamEntry {
    String name;

    SeekableStream stream;

    StreamEntry(String name, SeekableStream stream) {
        this.name = name;
        this.stream = stream;
    }
}
