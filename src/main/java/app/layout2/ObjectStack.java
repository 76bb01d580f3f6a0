/*
 * Declares indexed get, set, peek and remove operations, plus clearAll2 and reset.
 */
package app.layout2;

interface ObjectStack {

  Object getItem3(int i);

  void setItem3(int i, Object value);

  void clearAll2();

  Object peekItem(int i);

  void reset();

  Object removeItem(int i);
}
