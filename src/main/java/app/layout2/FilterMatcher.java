/*
 * Finds the nearest box around a field whose count property matches a user pattern, and returns
 * the matching run range as a CursorPosition2. createFor builds a matcher over the document's
 * attachment style collection. For fields in headers and footers, execute resolves the style once.
 * For other fields it searches backward from the field's paragraph, then forward. adaptStyle runs
 * buildResult on a candidate box and keeps the result in lastResult, which execute returns. The
 * matchAll field holds the search direction; tryMatch, processFirst and the two hooks set it.
 */
package app.layout2;

import app.core.FieldFlags;
import app.core.MapUtil;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.HashMap;
import java.util.Iterator;

final class FilterMatcher extends StyleResolver4 {
  /**
   * Memo of isAmbiguous for each string, kept for the life of one matcher.
   */
  private HashMap<String, Boolean> cache = new HashMap<>();
  private StyleCollection items;
  private String pattern;
  private String normalized;
  private String[] tokens;
  private String[] normalizedTokens;
  /**
   * Integer.MIN_VALUE marks a pattern that is not an integer. Otherwise counts are compared to
   * this number directly and style names are not consulted.
   */
  private int numericValue;
  /**
   * Doubles as the search direction: true walks runs forward, false walks them backward.
   */
  private boolean matchAll;
  private CursorPosition2 lastResult;

  private FilterMatcher(String pattern, StyleCollection items) {
    super();
    StringUtils3.isNotEmpty(pattern);
    this.items = items;
    this.pattern = pattern;
    this.normalized = TextNormalizer.normalize(pattern);
    String sep = Character.toString(NumberFormatHelper.decimalSeparatorChar());
    String[] sepArr = new String[]{sep};
    // Tokens come from splitting the pattern at the decimal separator character. matchesAllTokens
    // requires every token to match the name or an alias.
    this.tokens = StringUtils2.splitByStrings(pattern, sepArr, FieldFlags.VALUE_TWO);
    this.normalizedTokens = new String[this.tokens.length];

    for(int i = 0; i < this.tokens.length; ++i) {
      this.normalizedTokens[i] = TextNormalizer.normalize(this.tokens[i]);
    }

    this.numericValue = NumberFormatHelper.parseIntDefaultMin(pattern);
  }

  private boolean anyMatch(String[] items, String u, String s) {
    String[] candidates = items;
    int length = candidates.length;

    for(int index = 0; index < length; ++index) {
      String item = candidates[index];
      if (this.matchesPair(item, u, s)) {
        return true;
      }
    }

    return false;
  }

  private void applyTo(FieldBase caller) {
    if (!this.tryMatch(caller, false)) {
      // The backward pass runs first; the forward pass runs only when nothing was found behind the
      // field.
      this.tryMatch(caller, true);
    }

  }

  private boolean matchesAllTokens(ElementNode element) {
    String[] tagArr = element.getAliases();
    String mainText = element.getName();

    for(int i = 0; i < this.tokens.length; ++i) {
      String text = this.tokens[i];
      String key = this.normalizedTokens[i];
      // A token passes when its raw or normalized form matches the element's name or any alias. A
      // single failing token rejects the element.
      if (!this.matchesPair(mainText, text, key) && !this.anyMatch(tagArr, text, key)) {
        return false;
      }
    }

    return true;
  }

  private boolean matchesAny(ElementNode element) {
    // Tried in this order, and the first hit wins: the name, the style name from the identifier,
    // each alias, then the token-wise match.
    if (this.matchesPattern(element.getName())) {
      return true;
    } else if (this.matchesPattern(HashUtil.styleName(element.getStyleIdentifier(), ""))) {
      return true;
    } else {
      String[] aliases = element.getAliases();
      int length = aliases.length;

      for(int index = 0; index < length; ++index) {
        String item = aliases[index];
        if (this.matchesPattern(item)) {
          return true;
        }
      }

      return this.matchesAllTokens(element);
    }
  }

  private boolean matchesPair(String input, String u, String s) {
    return this.matchesEither(input, u) || this.matchesEither(input, s);
  }

  private boolean matchesOption(TextRun2 option) {
    return this.matchesCount(option.getRunProps(), false);
  }

  private boolean isAmbiguous(String text) {
    int count = 0;
    Iterator iterator = this.items.iterator();

    while(iterator.hasNext()) {
      ElementNode item = (ElementNode) iterator.next();
      if (matchesText(item, text)) {
        ++count;
      }

      // Stops as soon as a second match is seen, so scanning ends early for a common name.
      if (count > 1) {
        return true;
      }
    }

    return false;
  }

  private boolean isAmbiguousCached(String u) {
    BoolRef ref = new BoolRef(false);
    boolean hasCached = MapUtil.applyBooleanIfPresent(this.cache, u, ref);
    boolean cachedValue = ref.get();
    if (hasCached) {
      return cachedValue;
    } else {
      boolean result = this.isAmbiguous(u);
      this.cache.put(u, result);
      return result;
    }
  }

  private boolean matchesPattern(String s) {
    return this.matchesPair(s, this.pattern, this.normalized);
  }

  private boolean tryMatch(FieldBase caller, boolean forward) {
    this.matchAll = forward;
    StyledBox cursor = caller.getStartNode().getParentParagraph();
    StyledBox result = this.findStyle(cursor, forward, false);
    return result != null;
  }

  private boolean matchesCount(PropertySet4 props, boolean total) {
    // The key is 1000 for a whole box's total and 50 for a run or a box's style. The stored value
    // must be an Integer.
    int count = (Integer) props.getOrDefault(total ? 1000 : 50);
    int expected = this.numericValue;
    if (expected != Integer.MIN_VALUE) {
      return expected == count;
    } else {
      int limit = total ? 0 : 10;
      // With a non-numeric pattern, the count picks a style from the collection (limit 0 for
      // totals, 10 otherwise), and that style's names are matched against the pattern.
      ElementNode style = this.items.getStyleOrDefault(count, limit);
      return this.matchesAny(style);
    }
  }

  private boolean matchesEither(String input, String other) {
    if (other == null) {
      return false;
    } else {
      // A text that names more than one style exactly, ignoring case, requires a full comparison
      // in mode FIVE; otherwise a prefix is enough. E.g. with one style named "Heading" and
      // another aliased "heading", the pattern "Heading" stops matching "Heading 1" by prefix,
      // while "Head" still does.
      return this.isAmbiguousCached(other) ? StringUtils2.equalsMode(input, other, SequenceConstants.FIVE) : StringUtils3.startsWith(input, other);
    }
  }

  private static boolean hasNoIndex(StyledBox matched) {
    return !matched.isChildOfRoot();
  }

  private boolean matchesCountOf(StyledBox owner) {
    return this.matchesCount(owner.getStyleProps(), false);
  }

  private static boolean isEmptyCount(StyledBox cur) {
    return cur.isRootLevelPage() && cur.getRuns().getCount() == 0;
  }

  private boolean shouldCheck(StyledBox owner) {
    return !this.matchAll || !isEmptyCount(owner);
  }

  private boolean matchesAndCount(StyledBox owner) {
    return this.shouldCheck(owner) && this.matchesCount(owner.getProps(), true);
  }

  private CursorPosition2 buildResult(StyledBox owner) {
    // A box without an ancestor of type 3 never produces a result, so lastResult becomes null.
    if (owner.getAncestorOfType(3) == null) {
      return null;
    } else {
      int count = owner.getRuns().getCount();
      // A box whose total matches is taken whole; the run scan below runs only when it does not.
      if (this.matchesAndCount(owner)) {
        return CursorPosition2.create(owner, this.matchAll);
      } else {
        // Backward only: if the box's own style count matches and the box is not a direct child of
        // the root, the scan must stop at the first run that does not match.
        boolean hasCount = !this.matchAll && this.matchesCountOf(owner);
        boolean needsIndex = hasCount && hasNoIndex(owner);
        int start = -1;
        int end = -1;

        // Walk forward when matching all, otherwise backward from the last item.
        for(int index = 0; index < count; ++index) {
          int pos = this.matchAll ? index : count - 1 - index;
          TextRun2 option = owner.getRuns().get(pos);
          if (this.matchesOption(option)) {
            if (start < 0) {
              start = pos;
              end = pos;
            } else {
              end = pos;
            }
          } else if (start >= 0 || needsIndex) {
            // Stops after the first contiguous block of matches, or at once when needsIndex is
            // set. E.g. backward over 5 runs where runs 3 and 2 match: run 4 is skipped, run 3
            // sets start and end, run 2 moves end, and run 1 stops the loop, giving start 3 and
            // end 2.
            break;
          }
        }

        if (this.matchAll) {
          int last = Math.max(start, end);
          // Going forward, the box's style count is used only when no run matched or when the
          // matched block reaches the last run.
          hasCount = last < 0 || last == count - 1;
          hasCount = hasCount && this.matchesCountOf(owner);
          needsIndex = needsIndex || hasCount && hasNoIndex(owner);
        }

        return CursorPosition2.createChecked(owner, start, end, this.matchAll, needsIndex, hasCount);
      }
    }
  }

  private CursorPosition2 execute(StyleTextNode source) {
    if (source.isInHeaderFooter()) {
      this.processFirst(source);
    } else {
      this.applyTo(source);
    }

    return this.lastResult;
  }

  private void processFirst(StyleTextNode source) {
    this.matchAll = !source.hasLeftFlag();
    this.resolveStyle(source);
  }

  @Override
  final boolean matches() {
    return this.matchAll;
  }

  @Override
  final StyledBox adaptStyle(StyledBox cursor) {
    if (cursor == null) {
      return null;
    } else {
      CursorPosition2 result = this.buildResult(cursor);
      this.lastResult = result;
      return result != null ? result.getCursor() : null;
    }
  }

  @Override
  protected final void onNotFound() {
    this.matchAll = true;
  }

  @Override
  protected final void onReset() {
    this.matchAll = false;
  }

  @Override
  final boolean accepts(StyledBox cur) {
    // Backward searches accept every box; forward searches accept only null.
    return !this.matchAll || cur == null;
  }

  static CursorPosition2 createFor(StyleTextNode source, String pattern) {
    StyleCollection summary = source.getStartNode().getDocument().getAttachments();
    FilterMatcher matcher = new FilterMatcher(pattern, summary);
    return matcher.execute(source);
  }

  private static boolean matchesText(ElementNode source, String value) {
    if (StringUtils3.equalsIgnoreCase(value, source.getName())) {
      return true;
    } else {
      String[] aliases = source.getAliases();
      int length = aliases.length;

      for(int index = 0; index < length; ++index) {
        String tag = aliases[index];
        if (StringUtils3.equalsIgnoreCase(value, tag)) {
          return true;
        }
      }

      return false;
    }
  }
}
