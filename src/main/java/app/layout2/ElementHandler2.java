/*
 * Reads the child elements of an equation control through the layout's font reader and turns the
 * current node into a MathElement. getState supplies a fresh RunSource, and setState passes it to
 * the visitor when an rPr child appears. update rebuilds the node with those run properties, and
 * flush closes node kind 35.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringIndexMap2;

//Handles the children of an equation element.
abstract class ElementHandler2
    implements EditHandler {

  private ScoreLayoutBase layout;
  private NodeVisitor3 visitor;
  private NodeListener2 listener;

  private static final StringIndexMap2 childNames =
      new StringIndexMap2(
          "rPr",
          "annotation",
          "content");

  //Reads the child elements
  @Override
  public final void setState(
      CountedSource state) {
    // Loops while the reader yields another child inside ctrlPr; annotation and content children
    // are passed over with no action.
    while(this.layout.getFonts().readChildOf(
        "ctrlPr")) {
      String currentName = layout.getFonts().
          currentName();
      int controlIndex = childNames.indexOf(
          currentName);
      switch(controlIndex) {
      case 0:
        // The state must be a RunSource, or the cast throws.
        this.visitor.visitLeaf(layout,
            (RunSource)state);
        break;
      case 1:
        break;
      case 2:
        break;
      default:
        // Names outside the three listed are left to the subclass; an unknown name is reported as
        // an import error, but the loop goes on.
        boolean exotic = isKnownChild(
            layout.getFonts().currentName(),state);
        if(!exotic) {
          this.layout.getFonts().reportImportError();
        }
      }
    }
  }

  @Override
  public final ElementReader getResult() {
    return this.layout.getFonts();
  }

  @Override
  public final void attach(PropertyDefaults defaults) {
    MathElement node = new MathElement(
      this.layout.getStyles(),defaults);
    // Unlike update, this node gets no run properties.
    this.layout.replaceCurrentNode(node);
  }

  @Override
  public final ScoreLayoutBase getTarget() {
    return this.layout;
  }

  @Override
  public final void reset() {
    this.listener.onEnter(layout);
  }

  @Override
  public final CountedSource getState() {
    return new RunSource();
  }

  @Override
  public final void update(PropertyDefaults defaults,
      CountedSource state) {
    RunSource properties = Casts.
          castOrNull(state,
          RunSource.class);
    // Any other state leaves the current node and markers unchanged.
    if(properties != null) {
      MathElement element = new MathElement(
        this.layout.getStyles(),
          defaults,properties);
      layout.replaceCurrentNode(element);
      layout.layoutInfo.writeMovedMarkers(
          properties,element);
    }
  }

  //Closes the equation node
  @Override
  public final void flush() {
    layout.closeNode(35);
  }

  protected ElementHandler2(ScoreLayoutBase pagedLayout,
      NodeVisitor3 visitor1,
      NodeListener2 listener1) {
    layout = pagedLayout;
    visitor = visitor1;
    listener = listener1;
  }

  protected abstract boolean isKnownChild(
      String currentName,CountedSource currentItem);

}
