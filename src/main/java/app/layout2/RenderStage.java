package app.layout2;

final class RenderStage extends RenderContext6 {
    final void applyDefaults() {
        // Passes a fixed code to the renderer; keep the value unchanged.
        getRenderer().apply(-376566518);
    }
}
