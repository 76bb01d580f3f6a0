/*
 * Pairs a length with a ResourceInfo built from three integer arguments.
 */
package app.core;

final class BufferSegment {
  int length;
  ResourceInfo buffer;
  BufferSegment(int l, int i, int j, int k) {
    length = l;
    buffer = new ResourceInfo(i,j,k);
  }
}
