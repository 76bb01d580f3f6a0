/*
 * Collects ShapeBase2 items under one char key, kept in the order they were added.
 */
package app.layout;

import java.util.ArrayList;

class Group
{
  char key;
  ArrayList items;
  
  Group(char key)
  {
    this.items = new ArrayList();
    this.key = key;
  }
  
  void addItem(ShapeBase2 item)
  {
    this.items.add(item);
  }
}
