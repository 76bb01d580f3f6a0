/*
 * Holds a package-private accessor for a placeholder model object.
 */
package app.layout2;

import app.core.Placeholder;

public class DataSource {
   final Placeholder getModel() {
      throw null;
   }
}
