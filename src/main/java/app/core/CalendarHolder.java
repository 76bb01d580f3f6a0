/*
 * Holds an ErrorListener; getCalendar never returns null and falls back to NoOpLogger.INSTANCE.
 */
package app.core;

public class CalendarHolder {
    private ErrorListener calendar = NoOpLogger.INSTANCE;

    public final void setCalendar(ErrorListener value) {
        calendar = value;
    }

    public final ErrorListener getCalendar() {
        if (calendar == null) {
            calendar = NoOpLogger.INSTANCE;
        }
        return calendar;
    }
}
