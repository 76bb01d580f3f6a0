/*
 * Base for write-only streams layered over another sink: reads, seeks and changes to position or
 * length throw IllegalStateException, while position, length and finish go to the inner sink.
 */
package app.core;

public abstract class DelegatingByteStream extends ByteSink2 {

  private ByteSink2 inner;

  protected DelegatingByteStream(ByteSink2 inner) {
    this.inner = inner;
  }

  @Override
  public final boolean isWritable() {
    return true;
  }

  @Override
  public final boolean isReadable() {
    return false;
  }

  @Override
  public final int readByte() {
    throw new IllegalStateException();
  }

  @Override
  public final void flush() {
  }

  /**
   * A subclass that overrides this must call it, or the inner sink is never finished.
   */
  @Override
  public void finish() {

    inner.finish();
  }

  @Override
  public final long getPosition() {

    return inner.getPosition();
  }

  @Override
  public final long seek(long pos, int node) {
    throw new IllegalStateException();
  }

  @Override
  public final int read(byte[] buffer, int index, int len) {
    throw new IllegalStateException();
  }

  @Override
  public final void setPosition(long pos) {
    throw new IllegalStateException();
  }

  /**
   * Left overridable so subclasses can supply byte writing, which this base rejects.
   */
  @Override
  public void writeByte(byte b) {
    throw new IllegalStateException();
  }

  @Override
  public final long getLength() {

    return inner.getLength();
  }

  @Override
  public final void setLength(long pos) {
    throw new IllegalStateException();
  }

  public final ByteSink2 getInner() {
    return inner;
  }

}
