/*
 * Pairs a start and end CalendarDate; copyFrom builds new dates from the other pair's state.
 */
package app.layout;

class BoundsPair {
    CalendarDate start;
    CalendarDate end;

    void copyFrom(BoundsPair other) {
        this.start = new CalendarDate(other.start.getState());
        this.end = new CalendarDate(other.end.getState());
    }
}
