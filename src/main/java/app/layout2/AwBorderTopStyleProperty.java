/*
 * Registers the -aw-border-top-style name with StyleBase and adds nothing else.
 */
package app.layout2;

final class AwBorderTopStyleProperty extends StyleBase
{
  
  AwBorderTopStyleProperty()
  {
    super("-aw-border-top-style");
  }
}
