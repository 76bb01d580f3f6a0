package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;

final class BufferedTextWriter extends TextEmitter {
    BufferedTextWriter(ByteSink2 sink) {
    }
    void flush() {}
    void writeText(String text) {}
    void writeRun(Buffer2 b) {}
    void writeChar(char c) {}
}
