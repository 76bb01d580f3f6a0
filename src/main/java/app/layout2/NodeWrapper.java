/*
 * A WrapperBase built over the given layout context; the style argument is not passed on.
 */
package app.layout2;

final class NodeWrapper extends WrapperBase {
   public NodeWrapper(CloneableStyle style, LayoutContext3 context) {
      super(context);
   }
}
