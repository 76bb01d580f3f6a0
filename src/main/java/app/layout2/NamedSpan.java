/*
 * Holds a label passed through Preconditions.requireNonNull, a span fixed at construction and an
 * index that setIndex can change later.
 */
package app.layout2;

import app.core.Preconditions;

final class NamedSpan {
  private String label;
  private int index;
  private int span;

  NamedSpan(String label, int index, int span) {
    super();
    Preconditions.requireNonNull(label, "name");
    this.label = label;
    this.index = index;
    this.span = span;
  }

  final int getSpan() {
    return this.span;
  }

  final String getLabel() {
    return this.label;
  }

  final void setIndex(int index) {
    this.index = index;
  }

  final int getIndex() {
    return this.index;
  }
}
