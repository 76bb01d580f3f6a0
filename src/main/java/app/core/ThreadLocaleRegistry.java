/*
 * Keeps one locale and one time zone per thread, in static maps keyed by thread id and guarded by
 * the class lock. The getters fill a missing entry with the default, using the setter. The setters
 * treat null as the default and store a value only when it differs from the current one. After
 * each store, the maps are pruned of dead threads once they grow well past the number of active
 * threads. Because the lock is reentrant, the nested calls from getter to setter to trimIfNeeded
 * do not block.
 */
package app.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class ThreadLocaleRegistry
{
    /**
     * The fields are volatile because removeDeadThreads replaces the maps with new ones rather
     * than changing them in place.
     */
    private static volatile Map<Long, CultureInfo> localeByThread = new HashMap<>();
    private static volatile Map<Long, TimeZone> timeZoneByThread = new HashMap<>();

    public static TimeZone getTimeZone()
    {
        Long tid = Thread.currentThread().getId();

        synchronized (ThreadLocaleRegistry.class)
        {
            TimeZone result = timeZoneByThread.get(tid);

            if (result == null)
            {
                setTimeZone(TimeZone.getDefault());
                // Read again after setTimeZone so the stored instance is returned.
                result = timeZoneByThread.get(tid);
            }

            return result;
        }
    }

    public static void setTimeZone(TimeZone value)
    {
        Long tid = Thread.currentThread().getId();

        synchronized (ThreadLocaleRegistry.class)
        {
            TimeZone zone = value == null ? TimeZone.getDefault() : value;

            TimeZone existingZone = timeZoneByThread.get(tid);

            // Zones are compared by ID, so setting a different instance with the same ID keeps the
            // existing one.
            if (existingZone == null || (!existingZone.getID().equals(zone.getID())))
            {
                timeZoneByThread.put(tid, zone);
                trimIfNeeded();
            }
        }
    }

    public static TimeSpan getZoneFor(CalendarDate date)
    {
        // Kind 1 is given a zero offset; any other kind uses the thread's zone offset at the
        // date's milliseconds.
        if (date.getKind() == 1L)
        {
            return TimeSpan.ZERO;
        }
        else
        {
            return TimeSpan.fromMillis(getTimeZone().getOffset(date.getMillis()));
        }
    }

    public static void setLocale(CultureInfo value)
    {
        Long tid = Thread.currentThread().getId();

        synchronized (ThreadLocaleRegistry.class)
        {
            CultureInfo locale = value == null ? defaultLocale() : value;

            CultureInfo existingLocale = localeByThread.get(tid);

            // A locale is replaced only if its LCID or compare info differs from the stored one.
            if (existingLocale == null ||
                    !existingLocale.getLcid().equals(locale.getLcid()) ||
                    !existingLocale.getCompareInfo().equals(locale.getCompareInfo()))
            {
                localeByThread.put(tid, locale);
                trimIfNeeded();
            }
        }
    }

    private static void removeDeadThreads()
    {
        // The live-thread snapshot is taken outside the lock; a thread started after it is dropped
        // from the maps and gets defaults again on its next get.
        Set<Thread> all = Thread.getAllStackTraces().keySet();
        Set<Long> alive = new HashSet<>();

        for (Thread t : all)
        {
            if (t.isAlive())
            {
                alive.add(t.getId());
            }
        }

        synchronized (ThreadLocaleRegistry.class)
        {
            Map<Long, CultureInfo> newLocaleByThread = new HashMap<>();
            Map<Long, TimeZone> newTimeZoneByThread = new HashMap<>();

            for (Map.Entry<Long, CultureInfo> kv : localeByThread.entrySet())
            {
                if (alive.contains(kv.getKey()))
                {
                    newLocaleByThread.put(kv.getKey(), kv.getValue());
                }
            }

            for (Map.Entry<Long, TimeZone> kv : timeZoneByThread.entrySet())
            {
                if (alive.contains(kv.getKey()))
                {
                    newTimeZoneByThread.put(kv.getKey(), kv.getValue());
                }
            }

            localeByThread = newLocaleByThread;
            timeZoneByThread = newTimeZoneByThread;
        }
    }

    private static CultureInfo defaultLocale()
    {
        return new CultureInfo(Locale.getDefault());
    }

    private static int cacheSize()
    {
        synchronized (ThreadLocaleRegistry.class)
        {
            return Math.max(localeByThread.size(), timeZoneByThread.size());
        }
    }

    private static void trimIfNeeded()
    {
        synchronized (ThreadLocaleRegistry.class)
        {
            // Pruning starts once either map reaches the active thread count + 64; for example,
            // with 5 active threads, a size of 69 triggers it.
            if (cacheSize() >= Thread.activeCount() + 64)
            {
                removeDeadThreads();
            }
        }
    }

    public static CultureInfo getLocale()
    {
        Long tid = Thread.currentThread().getId();

        synchronized (ThreadLocaleRegistry.class)
        {
            CultureInfo result = localeByThread.get(tid);

            if (result == null)
            {
                // Same lazy default as getTimeZone, checked and filled under one lock hold.
                setLocale(ThreadLocaleRegistry.defaultLocale());
                result = localeByThread.get(tid);
            }

            return result;
        }
    }
}
