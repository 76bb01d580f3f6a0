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

  /**
   * How far loading has got: the reading stage (1024, the first of the cache config's stages)
   * at the share of the stream read so far, or at 100 when the reader is done with the stream.
   * Null for a stream of unknown or zero length, which raises no event.
   */
  private static WeightedIndex captureImage(ByteSink2 stream, CacheConfig cache, boolean finished) {
    long length = stream.getLength();
    if (length <= 0) return null;

    double percent = finished ? 100.0 : Math.min(100.0, stream.getPosition() * 100.0 / length);
    return new WeightedIndex(SpinLimits.limits()[0], percent);
  }

  final void fireEventDefault(ByteSink2 painter) {
    fireEvent(painter, false);
  }
}
