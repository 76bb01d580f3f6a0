package app.core;

/**
 * The Taiwan lunisolar calendar: the months and days of {@link CalendarType15}, with years
 * counted from 1912 (the lunar year beginning in 2024 is 113).
 */
public final class CalendarType21 extends CalendarType15 {

    public CalendarType21() {
        super(21, 2637, 1911);
    }
}
