package app.core;

import java.util.ArrayList;

/**
 * Base {@link GeometryHandler} that keeps a list of {@link Lifecycle} listeners and maps
 * points through the {@link FloatMatrix} returned by {@link #getOutput()}.
 */
abstract class AbstractListenerHub implements GeometryHandler {

  /** Registered listeners. */
  private ArrayList<Lifecycle> listeners;

  /** How many times the mapping has changed (listeners notified). */
  private long changes;

  /**
   * A number that changes whenever the mapping changes: two equal values mean the same mapping.
   */
  public final long getTimestamp() {
    return changes;
  }

  /**
   * Implements {@link GeometryHandler#visitPath(Lifecycle)} by registering the given listener
   * in the {@code listeners} list.
   */
  @Override
  public final void visitPath(final Lifecycle listener) {
    Lists.addAndGetIndex(listeners, listener);
  }

  /**
   * Implements {@link GeometryHandler#visitPoints(long[])} by delegating to the
   * {@link FloatMatrix} returned by {@link #getOutput()}.
   */
  @Override
  public final void visitPoints(final long[] points) {
    // getOutput() is called on every use, so a subclass may supply a different matrix each time.
    getOutput().mapPackedPoints(points);
  }

  /**
   * Implements {@link GeometryHandler#transformValue(long)} by delegating to the
   * {@link FloatMatrix} returned by {@link #getOutput()}.
   */
  @Override
  public final long transformValue(final long value) {
    return getOutput().mapPackedPoint(value);
  }

  /** Returns the {@link FloatMatrix} used to map points. */
  @Override
  public abstract FloatMatrix getOutput();

  /** Creates an instance with an empty listener list. */
  AbstractListenerHub() {
    this.listeners = new ArrayList<>();
  }

  /** Calls {@link Lifecycle#stop()} on all registered listeners. */
  protected final void notifyListeners() {
    changes++;
    // Adding to listeners while this loop runs throws ConcurrentModificationException, since the
    // ArrayList is iterated directly.
    for (final Lifecycle cb : listeners) {
      cb.stop();
    }
  }
}
