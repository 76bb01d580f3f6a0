/*
 * Plain record of an entry's label, group, name, description, tag and count, with two state flags,
 * flagged and done, that only the mark methods change.
 */
package app.layout2;

final class TextRecord {

    /**
     * count is only stored and returned here; nothing in the class derives or checks it.
     */
    private int count;
    private boolean flagged;
    private boolean done;
    private String label;
    private String group;
    private String name;
    private String description;
    private String tag;

    final int getCount() {
        return count;
    }

    final String getLabel() {
        return label;
    }

    final void setLabel(String value) {
        label = value;
    }

    final void setCount(int value) {
        count = value;
    }

    final void setDescription(String value) {
        description = value;
    }

    final void setTag(String value) {
        tag = value;
    }

    final void setGroup(String value) {
        group = value;
    }

    final void setName(String value) {
        name = value;
    }

    /**
     * Can set flagged again even after markDone has cleared it.
     */
    final void markFlagged() {
        flagged = true;
    }

    final String getDescription() {
        return description;
    }

    final String getTag() {
        return tag;
    }

    final boolean isFlagged() {
        return flagged;
    }

    /**
     * Clears flagged while setting done. Nothing in the class resets done, so once this runs
     * isEmpty stays false.
     */
    final void markDone() {
        flagged = false;
        done = true;
    }

    final boolean isDone() {
        return done;
    }

    /**
     * True while no paragraph of the index has been imported yet (its field start not written).
     */
    final boolean isEmpty() {
        return !done;
    }

    final String getGroup() {
        return group;
    }

    final String getName() {
        return name;
    }

}
