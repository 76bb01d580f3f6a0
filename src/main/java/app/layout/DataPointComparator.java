/*
 * Orders two SetValue objects by their entries' priority, ascending: equal priorities give 0, and
 * the higher one sorts after.
 */
package app.layout;

class DataPointComparator {
    int compare(Object obj, Object obj1) {
        SetValue first = (SetValue) obj;
        SetValue second = (SetValue) obj1;
        if (first.getEntry().getPriority() == second.getEntry().getPriority()) {
            return 0;
        }

        if (first.getEntry().getPriority() > second.getEntry().getPriority()) {
            return 1;
        }

        return -1;
    }
}
