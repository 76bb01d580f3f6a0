/*
 * Declares a linked node with parent and next links, timestamp, index, size and emptiness
 * operations.
 */
package app.layout2;

interface NodeLink {
  void insertBefore(NodeLink other);
  
  void attach(NodeLink other);
  
  void setTimestamp(long timestamp);
  
  NodeLink parent();
  
  void reset();
  
  NodeLink next();
  
  long getTimestamp();
  
  void setIndex(int index);
  
  boolean isEmpty();
  
  int size();
}
