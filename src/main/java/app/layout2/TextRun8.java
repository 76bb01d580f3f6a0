/*
 * Holds a run's text in one of two forms. The first is plain text, set directly or built from a
 * content node's values; the second is rich text, kept as a container of groups whose text is
 * collected in order. The text kind is 0 after setText or a non-null formatting, and 1 after a run
 * container is set. Text built from the content node is cached in the display text, and deepCopy
 * clones the run, then replaces each held node and the item list with copies.
 */
package app.layout2;

import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class TextRun8 extends ListHolder implements Cloneable {
  private StyleProperties3 contentNode;
  private String displayText;
  private String rawText;
  private ContainerNode4 runContainer;
  private TextFormatting formatting;
  private int textKind = 0;

  /**
   * Turns CloneNotSupportedException into IllegalStateException, so callers do not have to handle
   * it.
   */
  private Object cloneObject() {
    Object result = null;
    try {
      result = clone();
    } catch (CloneNotSupportedException exception) {
      throw new IllegalStateException(exception);
    }
    return result;
  }

  /**
   * With a run container, joins each group's collected text and skips nulls. Without one, it falls
   * back to the plain or content-derived text.
   */
  final String getRunText() {
    StringBuilder builder = new StringBuilder();
    if (runContainer != null) {
      for (ElementGroup r :
          runContainer.getItems()) {
        StringBuilders.appendIfNotNull(builder, r.collectText());
      }
    } else {
      return getTextFromContent();
    }
    return builder.toString();
  }

  /**
   * Resets the kind to plain and drops the content node, so getTextFromContent returns this text
   * instead of rebuilding it.
   */
  final void setText(String text) {
    this.textKind = 0;
    this.rawText = text;
    this.displayText = text;
    this.contentNode = null;
  }

  /**
   * Does not clear the display text. A node set while that text is non-empty is not read by
   * getTextFromContent.
   */
  final void setContentNode(StyleProperties3 node) {
    contentNode = node;
  }

  /**
   * Leaves the plain text in place. getRunText uses the container for as long as it is set.
   */
  final void setRunContainer(ContainerNode4 container) {
    textKind = 1;
    runContainer = container;
  }

  final String getTextFromContent() {
    // Rebuilds only when the cached text is null or empty. Each non-null value's text is followed
    // by a space and the result is trimmed, so values "a" and "b" give "a b ", which becomes "a
    // b". Once stored, later changes to the values are not seen.
    if (!StringUtils3.isNotEmpty(this.displayText) && this.contentNode != null) {
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < this.contentNode.getValues().getCount(); i++) {
        NumericValue2 val = this.contentNode.getValues().getElement(i);
        if (val != null) {
          StringBuilders.appendIfNotNull(builder, val.toText());
          StringBuilders.appendIfNotNull(builder, " ");
        }
      }
      this.displayText = StringUtils2.trim(builder.toString());
    }
    return this.displayText;
  }

  final void setFormatting(TextFormatting format) {
    this.formatting = format;
    if (this.formatting != null) {
      // Setting null leaves the kind as it was.
      this.textKind = 0;
    }
  }

  final ElementGroup getFirstRun() {
    if (runContainer != null) {
      if (runContainer.getItems().size() > 0) {
        if (runContainer.getItems().get(0) != null) {
          return runContainer.getItems().get(0);
        }
      }
    }
    return null;
  }

  /**
   * The number of paragraphs the text lays out: the paragraphs of rich text, else 1 for plain text
   * that is not empty and 0 for none.
   */
  final int getItemCount() {
    if (runContainer != null) {
      // Null items are counted too.
      return runContainer.getItems().size();
    }
    return StringUtils3.isNotEmpty(getRunText()) ? 1 : 0;
  }

  final boolean hasStyledFirstRun() {
    // Property 17 on the first group's extra properties is the test here, and getFirstRunSize
    // reads its value under the same test.
    return getFirstRun() != null && getFirstRun().getProperties().getExtraProps().hasProperty(17);
  }

  final TextFormatting getFormatting() {
    return this.formatting;
  }

  /** The formula of the text data, or null when there is none. */
  final TextFormatting getFormula() {
    return this.formatting;
  }

  /** The cached value of the text data ("v"), as it was set. */
  final String getCachedValue() {
    return rawText;
  }

  /** The plain text ("v") written for a run that is neither rich text nor a reference. */
  final String getValue() {
    return getRunText();
  }

  /** The rich text of a run of text kind 1. */
  final ContainerNode4 getRichText() {
    return runContainer;
  }

  final ContainerNode4 getRunContainer() {
    return runContainer;
  }

  final String getRawText() {
    return rawText;
  }

  final StyleProperties3 getContentNode() {
    return contentNode;
  }

  final int getTextKind() {
    return textKind;
  }

  final float getFirstRunSize() {
    if (getFirstRun() != null && getFirstRun().getProperties().getExtraProps().hasProperty(17)) {
      return (float) getFirstRun().getProperties().getExtraProps().getPattern().getValue();
    } else {
      // Returns NaN when there is no first group or it lacks property 17. Test the result with
      // Float.isNaN, because NaN never equals itself.
      return Float.NaN;
    }
  }

  final TextRun8 deepCopy() {
    TextRun8 run = (TextRun8) cloneObject();
    if (contentNode != null) {
      run.contentNode = contentNode.copy();
    }
    if (runContainer != null) {
      run.runContainer = runContainer.copy();
    }
    if (formatting != null) {
      run.formatting = formatting.copy();
    }
    // Takes the item list from copyOfItems instead of the reference the clone carried over.
    run.setItems(copyOfItems());
    return run;
  }
}
