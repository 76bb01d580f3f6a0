package app.layout;

import java.util.ArrayList;

/**
 * The fields of one axis of a pivot table, in their order on the axis: the row fields (axis 1),
 * the column fields (2), the page fields (4) or the data fields (8). A field's position on the
 * axis is its index here; the data-layout ("Values") field takes a position like the others.
 */
final class ElementSource {
    /** The fields, in axis order (the axis records are written from this list). */
    final ArrayList items = new ArrayList();
    /** The axis the fields are on: 1 rows, 2 columns, 4 page, 8 data. */
    int axisLevel;
    /** The position the field added last got (addField). */
    int activeIndex = -1;

    ElementSource(int axis) {
        this.axisLevel = axis;
    }

    int getCount() {
        return this.items.size();
    }

    /** The field at position index on the axis. */
    PivotField at(int index) {
        return (PivotField) this.items.get(index);
    }

    PivotField get(int index) {
        return this.at(index);
    }

    PivotField getField(int index) {
        return this.at(index);
    }

    PivotField getItem(int index) {
        return this.at(index);
    }

    PivotField getHeader(int index) {
        return this.at(index);
    }

    /** The same (WorkbookLoader's spelling for a cache's fields). */
    PivotField field(int index) {
        return this.at(index);
    }

    /** The number of fields on the axis (its levels; BiffSheetReader asks whether the data fields nest). */
    int getLevelCount() {
        return this.items.size();
    }

    /** Appends the field to the axis; activeIndex becomes its position. */
    void addField(PivotField field) {
        this.items.add(field);
        this.activeIndex = this.items.size() - 1;
    }

    /** The position of the field on the axis, or -1. */
    int indexOf(PivotField field) {
        return this.items.indexOf(field);
    }

    /** The axis the fields are on: 1 rows, 2 columns, 4 page, 8 data. */
    int getAxis() {
        return this.axisLevel;
    }

    int getLevel() {
        return this.axisLevel;
    }

    /** The axis (PivotLayout compares it with its layout mode: 1 rows, 2 columns). */
    int getMode() {
        return this.axisLevel;
    }

    int getKind() {
        return this.axisLevel;
    }

    /** Whether the axis nests fields (more than one), so its outer fields group the inner ones. */
    boolean isOuter() {
        return this.items.size() > 1;
    }

    /** The field of the axis with the name (as PivotField.getName gives it), or null. */
    PivotField findField(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            PivotField field = this.at(i);
            if (field != null && name != null && name.equals(field.getName())) {
                return field;
            }
        }
        return null;
    }

    /** Starts a new walk of the axis (the layout renders it again): no field is the active one. */
    void reset() {
        this.activeIndex = -1;
    }
}
