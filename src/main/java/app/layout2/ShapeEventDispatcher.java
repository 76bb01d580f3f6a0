package app.layout2;

import app.core.ByteSink2;

/**
 * Raises rendering events for shapes.
 */
final class ShapeEventDispatcher extends ListenerBase<Visitor3, ShapeRenderer7> {

  ShapeEventDispatcher(DocumentNode2 document, LoadOptions options) {
    super(document, options.getSettings(), 0x400);
  }

  private void dispatch(ShapeRenderer7 args) {
    if (args == null) return;

    // A listener failure is wrapped in ProcessingCanceledException (checked, so carried in an
    // IllegalStateException as CounterBase does), so a failing handler stops processing.
    try { listener.visit(args); } catch (Exception e) { throw new IllegalStateException(new ProcessingCanceledException(e)); }
  }

  @Override
  protected final boolean isEnabled() {
    return super.isEnabled() && FlagUtil.isSet(document.getOptionFlags());
  }

  final void fireEvent(ByteSink2 renderer, boolean painter) {
    // These checks run before any image capture, so a disabled dispatcher does no work.
    if (!isEnabled()) return;
    if (!hasListener()) return;
    if(renderer == null) return;

    CacheConfig cache = new CacheConfig();

    WeightedIndex image = captureImage(renderer, cache, painter);
    // When nothing is captured, dispatch receives null and raises no event.
    ShapeRenderer7 eventObject = image == null ? null : new ShapeRenderer7(image, cache);

    this.dispatch(eventObject);
  }

  final void fireEventDefault(ByteSink2 painter) {
    fireEvent(painter, false);
  }
}
