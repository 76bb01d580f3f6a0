package app.layout2;

final class ConstantRecord extends RenderContext6 {
    ConstantRecord() {
        // Tags the renderer with a fixed value once, so every write emits a block with that tag.
        getRenderer().setTag(1229215828);
    }

    final void write(final OpcodeEmitter writer) {
        writer.writeBlock(getRenderer());
    }
}
