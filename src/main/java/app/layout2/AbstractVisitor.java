/*
 * Turns a node walk into two callbacks for footnotes, comments, header/footer builders, chart
 * parts and content blocks. Each Before visit calls onAction, and the matching After visit calls
 * onActionCode with a code for that kind. A subclass therefore sees a start signal and then a
 * closing code. Every override is final and returns 0.
 */
package app.layout2;

abstract class AbstractVisitor extends NodeVisitor9 {
  protected static int defaultPriority = 6;

  protected abstract void onActionCode(int code);

  @Override
  public final int visitFootnoteBefore(Footnote element) {
    this.onAction();
    return 0;
  }

  @Override
  public final int visitCommentBefore(Comment element) {
    this.onAction();
    return 0;
  }

  protected abstract void onAction();

  @Override
  public final int visitHeaderFooterBuilderBefore(HeaderFooterBuilder element) {
    this.onAction();
    return 0;
  }

  @Override
  public final int visitFootnoteAfter(Footnote element) {
    byte code;
    // Footnote type 0 gives code 2 and type 1 gives code 3. Any other type throws
    // IllegalArgumentException before onActionCode runs.
    switch(element.getFootnoteType()) {
      case 0:
        code = 2;
        break;
      case 1:
        code = 3;
        break;
      default:
        throw new IllegalArgumentException();
    }

    this.onActionCode(code);
    return 0;
  }

  @Override
  public final int visitChartPartBefore(ChartPart shape) {
    this.onAction();
    return 0;
  }

  @Override
  public final int visitCommentAfter(Comment element) {
    this.onActionCode(5);
    return 0;
  }

  @Override
  public final int visitChartPartAfter(ChartPart shape) {
    this.onActionCode(4);
    return 0;
  }

  @Override
  public final int visitContentBlockBefore(ContentBlock element) {
    this.onAction();
    return 0;
  }

  @Override
  public final int visitContentBlockAfter(ContentBlock element) {
    this.onActionCode(1);
    return 0;
  }

  @Override
  public final int visitHeaderFooterBuilderAfter(HeaderFooterBuilder element) {
    this.onActionCode(0);
    return 0;
  }
}
