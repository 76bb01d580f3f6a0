/*
 * Reads annotation attributes from the flow's element reader and, when they are valid, adds a
 * style node or a positioned text span built from them to the flow's content.
 */
package app.layout2;

final class ShapeInserter {
  static void addSimpleShape(ScoreLayoutBase flow) {
    ElementReader hr = flow.getFonts();
    AnnotationAttributes info = new AnnotationAttributes(hr);
    if (!info.isValid())
      return;

    DocumentStyle style = new DocumentStyle(flow.getStyles(), info.getIdValue());
    style.setPriority(info.getLevel());

    flow.addContentNode(style);
  }

  static void addPositionedShape(ScoreLayoutBase flow) {
    ElementReader hr = flow.getFonts();
    AnnotationAttributes info = new AnnotationAttributes(hr);
    if (!info.isValid())
      return;

    TextSpan2 span = new TextSpan2(flow.getStyles(), info.getIdValue(), info.getEditor(), info.getEditGroup());
    span.setStyle(info.getLevel());
    // Columns are applied only when both are non-negative, so a first column of -1 leaves the
    // span's level and depth unchanged.
    if (info.getFirstColumn() >= 0 && info.getLastColumn() >= 0) {
      span.setLevel(info.getFirstColumn());
      span.setDepth(info.getLastColumn());
    }

    flow.addContentNode(span);
  }
}
