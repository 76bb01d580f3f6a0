package app.layout2;

final class RenderStage extends RenderContext6 {
    final void applyDefaults() {
        // The MOBI end-of-file record: the bytes E9 8E 0D 0A, written big-endian; keep the value unchanged.
        getRenderer().writeInt(-376566518);
    }
}
