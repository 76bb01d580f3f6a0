/*
 * Presents an array of string segments as one character sequence, mapping a global index to a
 * segment and a local index. offsets holds each segment's inclusive end position; computeOffsets
 * rebuilds it whenever split reassigns the segments, and findSegment searches it. An empty segment
 * is stored as a one-character "\0" placeholder so every segment occupies at least one position,
 * and getSegment turns the placeholder back into "".
 */
package app.layout2;

import app.core.ArrayOps;

final class TextSegments
{
  private String[] segments;
  private int[] offsets;
  private int length;

  TextSegments(String[] _segments)
  {
    // The given array is kept and rewritten in place, not copied.
    this.segments = _segments;
    for (int index = 0; index < this.segments.length; index++)
      if (this.segments[index].length() == 0)
        this.segments[index] = "\0";
    this.offsets = new int[this.segments.length];
    computeOffsets();
  }

  private void computeOffsets()
  {
    // Example: "ab" and "cde" give offsets 1 and 4 and a length of 5.
    int total = 0;
    for (int index = 0; index < this.segments.length; index++)
    {
      total += this.segments[index].length();
      this.offsets[index] = total - 1;
    }
    this.length = total;
  }

  private char charAtIndex(int _index)
  {
    // In that example, with segment 1 found for index 3, start is offsets[0]+1 = 2 and the local
    // index is 1, giving 'd'.
    int segmentIndex = findSegment(_index);
    String segment = this.segments[segmentIndex];
    int start = 0;
    if (segmentIndex > 0)
      start = this.offsets[(segmentIndex - 1)] + 1;
    int local = _index - start;
    return segment.charAt(local);
  }

  final char charAt(int _index)
  {
    return charAtIndex(_index);
  }

  final int getLength()
  {
    return this.length;
  }

  final int getSegmentCount()
  {
    return this.segments.length;
  }

  /**
   * _segmentOffsets holds absolute split positions in _text, one per boundary. For example, "hello
   * world" with two segments and position 5 gives "hello" and " world". A position of 0 marks that
   * segment empty, and the last segment takes the rest of the text.
   */
  final void split(String _text, int[] _segmentOffsets)
  {
    int offset = 0;
    int start = 0;
    int index = 0;
    for (; index < this.segments.length - 1; index++)
    {
      if (_segmentOffsets[index] == 0)
      {
        // with two segments the whole text goes to the first one
        if (this.segments.length == 2)
        {
          this.segments[1] = "\0";
          break;
        }
        this.segments[index] = "\0";
      }
      else
      {
        offset = _segmentOffsets[index] - start;
        String segment = _text.substring(start, offset + start);
        this.segments[index] = segment;
        start = _segmentOffsets[index];
      }
    }
    String rest = _text.substring(start);
    this.segments[index] = rest;
    computeOffsets();
  }

  final String getSegment(int _index)
  {
    String segment = this.segments[_index];
    if ("\0".equals(segment))
      return "";
    return segment;
  }

  final int findSegment(int _index)
  {
    // A negative result is decoded as -(found + 1), so the caller always gets a non-negative
    // segment index.
    int found = ArrayOps.lowerBound(this.offsets, this.offsets.length, _index);
    if (found >= 0)
      return found;
    return -(found + 1);
  }
}
