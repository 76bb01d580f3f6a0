/*
 * Tracks the language ids and the insert and delete revisions in force for nested runs, using five
 * stacks that grow and shrink together. startRun pushes one entry onto each stack and endRun pops
 * one from each, so the two calls must pair up. Each getter reads the top entry, or returns 1024
 * for a language and null for a revision when nothing has been pushed.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.CalendarDate;
import app.core.IntStack;
import app.layout2.NumberFormatHelper;
import app.core.ReverseStack;
import app.core.StringUtils3;

final class RevisionTracker {
  private IntStack asciiLang = new IntStack();
  private IntStack otherLang = new IntStack();
  private IntStack bidiLang = new IntStack();
  private ReverseStack<CloneableNode> insertStack = new ReverseStack<CloneableNode>();
  private ReverseStack<CloneableNode> deleteStack = new ReverseStack<CloneableNode>();

  /**
   * Every call pushes onto both stacks, even for a tag that is neither ins nor del. This keeps
   * them as deep as the language stacks, so endRun can pop all five. A non-revision tag repeats
   * the enclosing revision, which may be null.
   */
  private void pushRevisions(ViewState state) {
    CloneableNode insert;
    if ("ins".equals(state.getTagName())) {
      insert = createRevision(state, 0);
    } else {
      insert = peekStack(this.insertStack);
    }
    this.insertStack.push(insert);
    CloneableNode delete;
    if ("del".equals(state.getTagName())) {
      delete = createRevision(state, 1);
    } else {
      delete = peekStack(this.deleteStack);
    }
    this.deleteStack.push(delete);
  }

  private void applyLanguage(ViewState state, ComputedStyle style) {
    int ascii = getAsciiLangId();
    int other = getOtherLangId();
    int bidi = getBidiLangId();
    String lang = state.getAttribute("lang");
    if (StringUtils3.isNotEmpty(lang)) {
      int id = LocaleIds.getLcid(lang);
      // An id of 127 is ignored, and the inherited ids are pushed unchanged.
      if (id != 127) {
        // Direction 2 replaces only the other id. Any other direction sets both the ascii and bidi
        // ids. With all ids inherited at 1024 and a looked-up id of 1049, direction 2 pushes 1024,
        // 1049, 1024, and any other direction pushes 1049, 1024, 1049.
        if (CssConverter.getDirection(style) == 2) {
          other = id;
        } else {
          ascii = id;
          bidi = ascii;
        }
      }
    }
    this.asciiLang.push(ascii);
    this.otherLang.push(other);
    this.bidiLang.push(bidi);
  }

  private static CloneableNode peekStack(ReverseStack<CloneableNode> stack) {
    if (stack.size() != 0) {
      return stack.peek();
    }
    return null;
  }

  /**
   * A missing cite or datetime attribute falls back to an empty string before it is stored or
   * parsed.
   */
  private static CloneableNode createRevision(ViewState state, int kind) {
    String author = state.getAttributeOrDefault("cite", "");
    CalendarDate date =
        IntFormat.parseDateFlagless(state.getAttributeOrDefault("datetime", ""));
    return new CloneableNode(kind, author, date);
  }

  final int getAsciiLangId() {
    if (asciiLang.size() != 0) {
      return asciiLang.peek();
    }
    return 1024;
  }

  final int getOtherLangId() {
    if (otherLang.size() != 0) {
      return otherLang.peek();
    }
    return 1024;
  }

  final int getBidiLangId() {
    if (bidiLang.size() != 0) {
      return bidiLang.peek();
    }
    return 1024;
  }

  final void startRun(ViewState state, ComputedStyle style) {
    applyLanguage(state, style);
    pushRevisions(state);
  }

  final CloneableNode getDeleteRevision() {
    if (deleteStack.size() != 0) {
      return deleteStack.peek();
    }
    return null;
  }

  final CloneableNode getInsertRevision() {
    if (insertStack.size() != 0) {
      return insertStack.peek();
    }
    return null;
  }

  /**
   * Must follow a matching startRun. It pops all five stacks without checking their sizes.
   */
  final void endRun() {
    insertStack.pop();
    deleteStack.pop();
    asciiLang.pop();
    otherLang.pop();
    bidiLang.pop();
  }
}
