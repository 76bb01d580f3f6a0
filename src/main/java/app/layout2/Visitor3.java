/*
 * Callback that receives a ShapeRenderer7 through its single visit method.
 */
package app.layout2;

public interface Visitor3
{
  void visit(ShapeRenderer7 renderer);
}
