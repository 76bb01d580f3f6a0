package app.core;

import java.util.regex.Matcher;

public final class RegexGroups {

  private RegexMatcher source;

  RegexGroups(RegexMatcher source) {
    this.source = source;
  }

  /**
   * Indicates number of captured groups.
   *
   * @return count
   */
  public final int groupCount2() {
    // Group 0, the whole match, is always counted, so this reports 1 even when nothing was found.
    if (source.isFound()) {
      return 1 + source.getMatcher().groupCount();
    }
    return 1;
  }

  /**
   * Indicates the captured value of a specified index.
   *
   * @param index item index
   * @return the named value
   */
  public final NamedValue group(int index) {
    String text = null;
    int offset = 0;
    if (source.isFound() && index >= 0 && index < groupCount2()) {
      Matcher m = source.getMatcher();
      text = m.group(index);
      offset = m.start(index);
    }
    // No match, an out-of-range index, or a group that did not take part in the match all yield
    // NamedValue.EMPTY.
    return text != null ? new NamedValue(text, offset, true) : NamedValue.EMPTY;
  }

  /** Same as {@link #group(int)}. */
  public final NamedValue get(int index) {
    return group(index);
  }

  /** Same as {@link #group(int)}. */
  public final NamedValue getAt(int index) {
    return group(index);
  }

  /** Same as {@link #group(int)}. */
  public final NamedValue groupAt(int index) {
    return group(index);
  }

  /** Same as {@link #groupCount2()}. */
  public final int size() {
    return groupCount2();
  }
}
