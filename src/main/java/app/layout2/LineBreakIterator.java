package app.layout2;

import app.core.CharUtils;
import java.util.Iterator;

/**
 * Walks the nodes of a paragraph character by character and reports the
 * positions where a line may break.
 */
abstract class LineBreakIterator {

  /** The node iterator. */
  private Iterator<Node2> iterator;

  /** The position within the current text node. */
  private int position;

  /** The kind of the previous position. */
  private int state = 0;

  /** True if the iteration has ended. */
  private boolean ended;

  /** The kind of the current position. */
  private int kind;

  /**
   * True if the last letter or digit was a digit.
   */
  private boolean afterDigit;

  /** The current node. */
  private Node2 current;

  /** The current marker. */
  private StyledBox currentMarker;

  /** The previous marker. */
  private StyledBox previousMarker;

  /** Constructor. */
  protected LineBreakIterator(Iterable<Node2> stream, StyledBox start) {
    iterator = stream.iterator();
    currentMarker = start;
  }

  /** Returns true if there is a current node. */
  private boolean hasCurrent() {
    return current != null;
  }

  /** The nesting depth. */
  private int depth;

  /**
   * Returns true if the current node lies within a nested box.
   */
  private boolean isNested() {
    return depth > 0;
  }

  /**
   * Maintains the nesting depth depending on the given node.
   */
  private void trackDepth(Node2 node) {
    // Type 22 opens a nested box, 23 closes one, and 24 closes one unless flagged. Only a close
    // calls onEnd.
    switch (node.getNodeType()) {
      case 22:
        depth++;
        return;
      case 23:
        depth--;
        break;
      case 24:
        if (!((FlaggedShape) node).isFlagged()) {
          depth--;
        }
        break;
      default:
        return;
    }
    onEnd();
  }

  /**
   * Returns the kind of the given character.
   */
  private int classifyChar(char c) {
    switch (c) {
      default:
        // Kind 1 is a word character, 2 is whitespace and 3 is anything else.
        if (Character.isLetterOrDigit(c)) {
          return 1;
        } else if (CharUtils.isWhitespace(c)) {
          return 2;
        }
        return 3;
      case '\'':
      case '\u001e':
      case '\u00A0':
      case '-':
        return 1;
      case '.':
      case ',':
        // After a digit, '.' and ',' stay inside the number, so "3.14" and "1,000" are not split.
        if (afterDigit) {
          return 1;
        } else {
          return 3;
        }
    }
  }

  /**
   * Returns true if, depending on the current position type and the immediately
   * preceding position type, a break position is reached.
   */
  private boolean isBreakAllowed() {
    // State 0, before anything is seen, never breaks. A word run breaks at the first non-word
    // character and a whitespace run at the first non-whitespace character. After kinds 3, 4 and 5
    // every position breaks, so "ab cd" breaks before the space and before 'c'.
    switch (state) {
      case 1:
        return kind != 1;
      case 2:
        return kind != 2;
      case 3:
      case 4:
      case 5:
        return true;
    }
    return false;
  }

  /**
   * Advances the iterator.
   */
  private boolean advance() {
    do {
      // A text node is left only once position reaches its length; position resets to 0 for each
      // new node.
      if (!(hasCurrent()) || !(isTextNode()) || (position >= ((TextRun2) current)
              .getText().length())) {
        if (!(iterator.hasNext())) {
          ended = true;
          return false;
        }
        position = 0;
        current = iterator.next();
        trackDepth(current);
      } else {
        position++;
      }
    } while (!(isAdvanceable()));
    return true;
  }

  /** Returns true if a previous position kind is pending. */
  private boolean hasPendingState() {
    return state != 0;
  }

  /**
   * Returns true if the current position is to be examined.
   */
  private boolean isAdvanceable() {
    // Positions inside nested boxes or under the last type-5 node are skipped.
    if (isNested()) {
      return false;
    }
    DocumentContext3 pending = getPendingNode();
    if ((pending != null) && (current.isDescendantOf(pending))) {
      return false;
    }
    switch (current.getNodeType()) {
      case 5:
      case 8:
      case 28:
        return true;
      case 21:
        // A text node at its end is not a stop, so empty text nodes are passed over.
        return position < current.getText().length();
    }
    return false;
  }

  /**
   * Advances this iterator to the next position.
   */
  boolean nextBreak() {
    if (ended) {
      return false;
    }
    // Update the in-text state and the marker.
    if (hasCurrent()) {
      // The marker update happens on re-entry, for the node the previous call stopped on.
      if (isBoxEnd()) {
        previousMarker = currentMarker;
        currentMarker = (StyledBox) current;
      }
      if (isBoxStart()) {
        previousMarker = currentMarker;
        currentMarker = null;
      }
      // The stop's kind becomes the previous kind only now, because a break returns before
      // updating state.
      state = kind;
      onTextStart();
    }
    // Otherwise scan for the next stop.
    while (advance()) {
      onAdvance();
      switch (current.getNodeType()) {
        case 8: {
          kind = 4;
          afterDigit = false;
          // A boundary counts as a break only after something was seen. At the very start the call
          // recurses, which records the kind and scans on.
          return hasPendingState() || nextBreak();
        }
        case 5: {
          kind = 5;
          // Everything under this node is skipped from now on.
          pendingNode = (DocumentContext3) current;
          return hasPendingState() || nextBreak();
        }
        case 21: {
          char c = ((TextRun2) current).getText().charAt(position);
          // Map the character to a position type.
          kind = classifyChar(c);
          // Letters leave afterDigit unchanged, so in "1a.b" the '.' is still a word character.
          if (kind != 1) {
            afterDigit = false;
          } else if (Character.isDigit(c)) {
            afterDigit = true;
          }
          if (isBreakAllowed()) {
            onBreakChar(c);
            return true;
          } else {
            // Non-breaking characters extend the run immediately.
            state = kind;
            onNonBreakChar(c);
          }
        }
        break;
      }
    }
    // After the last node, a pending run is reported once more; ended then makes every later call
    // return false.
    return hasPendingState();
  }

  /** Returns true if this scanner is done. */
  abstract boolean isDone();

  /** Returns the current marker. */
  final StyledBox getCurrentMarker() {
    return currentMarker;
  }

  /** Returns the previous marker. */
  final StyledBox getPreviousMarker() {
    return previousMarker;
  }

  /** The last node of kind 5 that was reached. */
  private DocumentContext3 pendingNode;

  /** Returns the pending node. */
  final DocumentContext3 getPendingNode() {
    return pendingNode;
  }

  /** Returns true if the current node is of type 5. */
  protected final boolean isBoxStart() {
    return current.getNodeType() == 5;
  }

  /** Returns true if the current node is of type 8. */
  protected final boolean isBoxEnd() {
    return current.getNodeType() == 8;
  }

  /** Returns true if the current node is a text node. */
  protected final boolean isTextNode() {
    return current.getNodeType() == 21;
  }

  /** Returns the current text position. */
  protected final int getPosition() {
    return position;
  }

  final boolean isAtSpace() {
    return state == 5;
  }

  final boolean isAtHyphen() {
    return state == 4;
  }

  /** Called with a character at which a break is allowed. */
  protected abstract void onBreakChar(char breakC);

  /** Returns the current node as a text run. */
  protected final TextRun2 getCurrentText() {
    return (TextRun2) current;
  }

  /** Called when a nested box ends. */
  protected void onEnd() {
  }

  /** Called with a character at which no break is allowed. */
  protected abstract void onNonBreakChar(char nonBreakC);

  /** Called after each advance to a new position. */
  protected void onAdvance() {
  }

  /** Called before scanning on from the current node. */
  protected abstract void onTextStart();
}
