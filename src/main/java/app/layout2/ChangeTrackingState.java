/*
 * Holds a value string, a date, a level, an index and a count, with a dirty flag. The flag records
 * whether the value, date or index was set to something different. The level and count setters
 * leave the flag alone, and clearDirty resets it.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.StringUtils2;

final class ChangeTrackingState
extends CopyableBase {
    private boolean dirty;
    private String value = "";
    private CalendarDate valueObject = CalendarDate.EMPTY;
    private int level = 0;
    private int index = -1;
    private int count = 1;

    @Override
    final int getSize() {
        return 6;
    }

    final int getLevel() {
        return this.level;
    }

    final void setLevel(int n) {
        this.level = n;
    }

    final void setValueObject(CalendarDate calendarDate) {
        // Compares with CalendarDate.areEqual before storing, so setting an equal date keeps the
        // flag as it was.
        if (!CalendarDate.areEqual(this.valueObject, calendarDate)) {
            this.dirty = true;
        }
        this.valueObject = calendarDate;
    }

    final void setValue(String string) {
        if (!StringUtils2.equalsNullSafe(this.value, string)) {
            this.dirty = true;
        }
        this.value = string;
    }

    final void clearDirty(boolean bl) {
        this.dirty = false;
    }

    final boolean isDirty() {
        return this.dirty;
    }

    final int getCount() {
        return this.count;
    }

    final CalendarDate getValueObject() {
        return this.valueObject;
    }

    final String getValue() {
        return this.value;
    }

    final int getIndex() {
        return this.index;
    }

    final void setCount(int n) {
        this.count = n;
    }

    final void setIndex(int n) {
        // Index starts at -1, so setting 0 on a fresh state marks it dirty.
        if (this.index != n) {
            this.dirty = true;
        }
        this.index = n;
    }
}
