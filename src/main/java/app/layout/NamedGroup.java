/*
 * Holds a name together with an untyped list of values.
 */
package app.layout;

import java.util.ArrayList;

class NamedGroup {
  String name;
  ArrayList values;
}
