/*
 * Plain holder for a count, a version byte starting at 5 and an entry list.
 */
package app.layout;

import java.util.ArrayList;

class SeriesData {
    int count;
    byte version = 5;
    ArrayList entries = new ArrayList<>();
}
