package app.layout;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.zip.ZipEntry;

/**
 * A part of a zip package that ClipSpan is about to write: its name and its modification time.
 */
class ClipEntry {
    /** Day 0 of CalendarDate's ticks (1 January of year 1) as an epoch day. */
    private static final long EPOCH_DAY_OF_TICK_ZERO = LocalDate.of(1, 1, 1).toEpochDay();
    private static final long TICKS_PER_DAY = 864000000000L;

    final ZipEntry entry;

    ClipEntry(String name) {
        this.entry = new ZipEntry(name);
    }

    /** Stamps the part with date, a local date and time. */
    void setLastModified(CalendarDate date) {
        long ticks = date.getState();
        long days = Math.floorDiv(ticks, TICKS_PER_DAY);
        long rest = Math.floorMod(ticks, TICKS_PER_DAY);
        LocalDateTime local = LocalDate.ofEpochDay(days + EPOCH_DAY_OF_TICK_ZERO).atStartOfDay().plusNanos(rest * 100L);
        this.entry.setTime(local.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }
}
