/*
 * A StreamSource that yields no data: readNext returns null and isEmpty returns false. reset loads
 * the held input into the target document through a new EpubBookLoader.
 */
package app.layout2;

import app.core.ByteSink2;

final class DeferredTask implements StreamSource {
  private ByteSink2 input;
  private Document target;

  DeferredTask(ByteSink2 input, Document target) {
    this.input = input;
    this.target = target;
  }

  @Override
  public final ByteSink2 readNext() {
    return null;
  }

  @Override
  public final boolean isEmpty() {
    return false;
  }

  @Override
  public final void reset() {
    (new EpubBookLoader(this.input, this.target)).load();
  }
}
