/*
 * Immutable pair of a name and an integer count, both fixed at construction.
 */
package app.layout2;

import app.core.StringUtils3;

final class NameCount
{
  private String name;
  private int count;
  
  NameCount(String name, int count)
  {
    StringUtils3.isNotEmpty(name);
    this.name = name;
    this.count = count;
  }
  
  final int getCount()
  {
    return this.count;
  }
  
  final String getName()
  {
    return this.name;
  }
}
