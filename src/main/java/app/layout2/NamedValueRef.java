package app.layout2;

import app.core.CalendarDate;

/**
 * Who made a revision and when: the author's name and the revision date. Revision records such as
 * RevisionAuthor and the tracked property states build on it.
 */
abstract class NamedValueRef {
    private String name;
    private CalendarDate value;

    NamedValueRef(String name, CalendarDate value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The author.
     */
    final String getName() {
        return this.name;
    }

    /**
     * The date of the revision.
     */
    final CalendarDate getValue() {
        return this.value;
    }

    /** Sets the author, for records filled in after they are made. */
    final void setName(String name) {
        this.name = name;
    }

    /** Sets the date of the revision. */
    final void setValue(CalendarDate value) {
        this.value = value;
    }
}
