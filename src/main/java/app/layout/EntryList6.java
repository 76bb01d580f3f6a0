/*
 * Holds one public, mutable list of untyped entries, created empty.
 */
package app.layout;

import java.util.ArrayList;

class EntryList6 {
    public final ArrayList entries = new ArrayList();
}
