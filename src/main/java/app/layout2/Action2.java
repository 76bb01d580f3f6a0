/*
 * Abstract operation on a LayoutEntity; the constructor keeps no renderer reference.
 */
package app.layout2;

abstract class Action2
{
  Action2(ContainerRenderer renderer)
  {
    super();
  }

  abstract void perform(LayoutEntity node);
}
