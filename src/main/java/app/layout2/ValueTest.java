/*
 * Abstract node predicate with a separate switch reporting whether it is enabled.
 */
package app.layout2;

abstract class ValueTest {
  abstract boolean matches(Node2 node);

  abstract boolean isEnabled();
}
