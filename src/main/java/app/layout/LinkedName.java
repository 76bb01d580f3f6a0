/*
 * Singly linked node holding a name, a next link and a flag.
 */
package app.layout;

class LinkedName {
  String name;
  LinkedName next;
  boolean flag;

  LinkedName(String s, LinkedName l) {
    name = s;
    next = l;
  }
}
