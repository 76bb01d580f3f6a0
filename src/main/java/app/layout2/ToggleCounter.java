/*
 * Counter that steps by 1 when forward and by -1 otherwise, starting at that step when reverse is
 * set and at 0 otherwise.
 */
package app.layout2;

final class ToggleCounter {

  private boolean forward;
  private int count;

  ToggleCounter(boolean forward, boolean reverse) {
    this.forward = forward;
    this.count = reverse ? step() : 0;
  }

  private int step() {
    return this.forward ? 1 : -1;
  }

  final boolean isAtInitial() {
    return this.count == this.step();
  }

  final boolean decrementAndCheck() {
    // For a forward counter started at 1, decrementAndCheck is true on reaching 0, and
    // incrementAndCheck is true on returning to 1.
    int peak = this.forward ? 0 : -1;
    return --this.count == peak;
  }

  final boolean incrementAndCheck() {
    int peak = this.forward ? 1 : 0;
    return ++this.count == peak;
  }

}
