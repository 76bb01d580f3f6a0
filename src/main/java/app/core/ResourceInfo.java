package app.core;

/**
 * The three values a {@link BufferSegment} keeps beside its length, in the order they were given.
 */
final class ResourceInfo {
  int first;
  int second;
  int third;

  ResourceInfo(int first, int second, int third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }
}
