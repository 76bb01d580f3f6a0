/*
 * Abstract TypedRun base that passes 0 to its parent and leaves computeMetric to subclasses.
 */
package app.layout2;

abstract class BaseLayout extends TypedRun {
  BaseLayout() {
    super(0);
  }

  abstract boolean computeMetric();

}
