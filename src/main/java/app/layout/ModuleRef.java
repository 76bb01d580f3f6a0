/*
 * Plain holder of a path, link target, name and index, with no behavior.
 */
package app.layout;

class ModuleRef
{
  String path;
  Hyperlink2 target;
  String name;
  int index;
}
