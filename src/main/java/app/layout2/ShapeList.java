/*
 * An ArrayList of TimeRecord that adds no members.
 */
package app.layout2;

import java.util.ArrayList;

final class ShapeList extends ArrayList<TimeRecord> {
}
