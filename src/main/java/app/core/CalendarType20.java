package app.core;

import android.icu.util.ChineseCalendar;
import android.icu.util.DangiCalendar;
import android.icu.util.TimeZone;

/**
 * The Korean lunisolar calendar: as {@link CalendarType15}, on the Korean (Dangi) reckoning of
 * the new moons.
 */
public final class CalendarType20 extends CalendarType15 {

    public CalendarType20() {
        super(20, 2333, 0);
    }

    @Override
    protected ChineseCalendar newCalendar() {
        return new DangiCalendar(TimeZone.GMT_ZONE, android.icu.util.ULocale.KOREA);
    }
}
