package app.layout2;

final class ConstantRecord extends RenderContext6 {
    ConstantRecord() {
        // Writes the record tag "IDXT" (big-endian) once, so every write emits a block that
        // starts with it.
        getRenderer().writeInt(1229215828);
    }

    final void write(final OpcodeEmitter writer) {
        writer.writeBlock(getRenderer());
    }
}
