/*
 * Applies options from a static table that holds one empty entry under key 1, looked up by the
 * context's page count.
 */
package app.layout2;

//Layout whose options come from a shared style table.
final class DefaultFormat2
    extends LayoutBase {

  private static StyleTable3 defaultTable;

  static {
    defaultTable = new StyleTable3();
    ScaleEntry entry = new ScaleEntry(
        null,null,null);
    defaultTable.setStyle(
        1,entry);
  }

  DefaultFormat2(RenderContext context) {
    super(context);
    ScaleEntry options = defaultTable.
        getStyle(context.getPageCount());
    setOptions(options);
  }
}
