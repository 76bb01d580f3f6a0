package app.core;

final class DefaultFontFrame extends FontFrameBase {

   @Override
   protected final void loadFrame() {
      // The frame is loaded from properties found by this frame's name.
      setFrame(Properties.load(getName()));
   }
}
