/*
 * getLibrary has no result; each call executes throw null, which raises a NullPointerException.
 */
package app.layout2;

import app.core.UnsupportedInfo;

public class Provider2 {
   final UnsupportedInfo getLibrary() {
      throw null;
   }
}
