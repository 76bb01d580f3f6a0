/*
 * Represents a culture: each instance wraps a CultureData found by name or id and lazily builds
 * its number format, calendar and compare info from it. getCultureByName and getCultureById go
 * through getOrCreate, which keeps instances in a name cache and an id cache. The public
 * constructors always build a new instance over the shared cached CultureData. Calendar type ids
 * from the data become calendar objects through createCalendarForType. A culture that can't be
 * found surfaces as CultureNotFoundException from constructors and lookups, but as a logged error
 * and null inside getOrCreate and tryCreate.
 */
package app.core;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CultureInfo implements PdfMarker, Cloneable {

    /**
     * Keyed by the canonical name of the created instance, or by a composite key for lcid -1
     * lookups.
     */
    private static final Map<String, CultureInfo> nameCache = new ConcurrentHashMap<>();
    /**
     * Keyed by the lcid that the created instance reports.
     */
    private static final Map<Integer, CultureInfo> idCache = new ConcurrentHashMap<>();
    /**
     * Built from the empty name, which CultureData resolves to its invariant data.
     */
    private static final CultureInfo invariantCulture = new CultureInfo("");
    private CompareInfo compareInfo;
    private volatile Grouping numberFormat;
    private AbstractCalendar calendar;
    private String name;
    private CultureData cultureData;

    static {
        currentCulture();
    }

    public CultureInfo(final int culture) {
        this(culture, true);
    }

    /**
     * Negative ids are rejected here, and initData rejects a fixed set of further ids before the
     * id is resolved.
     */
    public CultureInfo(final int culture, final boolean useUserOverride) {
        if (culture < 0)
            throw new IllegalArgumentException(("culture id is out of range"));
        this.initData(culture, useUserOverride);
        this.name = this.cultureData.getCultureName();
    }

    public CultureInfo(final String name) {
        this(name, true);
    }

    /**
     * Used only by getOrCreate for lcid -1; the culture is always loaded without user override.
     */
    private CultureInfo(final String cultureName, final String systemDefaultCulture) {
        if (cultureName == null)
            throw new IllegalArgumentException("cultureName cannot be null");
        CultureData cultureData = this.cultureData = CultureData.getCultureData(cultureName, false);
        if (cultureData == null)
            throw new CultureNotFoundException(cultureName);
        this.name = cultureData.getCultureName();
        this.numberFormat = getCultureByName(null).getNumberFormat();
    }

    /**
     * Always builds a new instance. The name field takes the canonical name from the data, which
     * can differ from the argument, for example after the legacy mapping below.
     */
    public CultureInfo(String name, final boolean useUserOverride) {
        if (name == null)
            throw new IllegalArgumentException("name cannot be null");
        // Map legacy culture names to their current form
        if ("iw-IL".equals(name))
            name = "he-IL";
        else if ("in-ID".equals(name))
            name = "id-ID";
        CultureData cultureData = this.cultureData = CultureData.getCultureData(name, useUserOverride);
        if (cultureData == null)
            throw new CultureNotFoundException("Culture name '" + name + "' is not supported");
        this.name = cultureData.getCultureName();
    }

    /**
     * Example: Locale('en', 'US') becomes 'en-US', and a locale with no country becomes just its
     * language. A null locale gives a null name, which the String constructor rejects.
     */
    public CultureInfo(final Locale locale) {
        this(localeToName(locale));
    }


    /**
     * Object.clone makes a shallow copy, so cultureData and any cached number format and calendar
     * are shared with the copy.
     */
    private Object cloneCulture() {
        try {
            return this.clone();
        } catch (final CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }


    /**
     * lcid selects the cache: -1 uses a composite key from name, 0 uses name, and a positive value
     * uses the id cache. Other negative values skip the caches. On a miss the matching constructor
     * is tried, and any exception is logged and yields null. Example: lcid -5 finds nothing, the
     * int constructor throws IllegalArgumentException, and null is returned.
     */
    private static CultureInfo getOrCreate(final int lcid, String name) {
        CultureInfo ci;
        if (lcid == -1) {
            ci = nameCache.get(name + "\\xfffd" + (String) null);
        } else if (lcid == 0) {
            ci = nameCache.get(name);
        } else if (lcid <= 0)
            ci = null;
        else {
            ci = idCache.get(lcid);
        }
        if (ci != null)
            return ci;
        try {
            ci = lcid == -1 ? new CultureInfo(name, (String) null) : lcid == 0 ? new CultureInfo(name, false) : new CultureInfo(lcid, false);
        } catch (final Exception e) {
            LogConfig.logSevereError(e);
            return null;
        }
        if (lcid == -1) {
            nameCache.put(name + "\\xfffd" + (String) null, ci);
        } else {
            // Stored under the canonical name. Example: 'iw-IL' is built as 'he-IL' and cached
            // under that name, so the next 'iw-IL' request misses and builds a new instance.
            final String canonicalName = ci.name;
            nameCache.put(canonicalName, ci);
            // Edge case with zh-*
            if (ci.getLcid().intValue() == 0x0004 && "zh-hans".equals(canonicalName)
                    ||
                    ci.getLcid().intValue() == 0x7C04 && "zh-hant".equals(canonicalName))
                return ci;

            // Reached unless the zh case above returned early; in that case the instance is only
            // in the name cache.
            idCache.put(ci.getLcid(), ci);
        }
        return ci;
    }

    /**
     * Maps a calendar type id to a calendar. Types 2 and 9 to 12 get a GregorianCalendarSystem
     * that is given the type. Every id without a case, including 1, 13 and 16 to 19, gets a
     * no-argument GregorianCalendarSystem.
     */
    private static AbstractCalendar createCalendar(int calendarType) {
        switch (calendarType) {
            case 2:
            case 9:
            case 10:
            case 11:
            case 12:
                return new GregorianCalendarSystem(calendarType);
            case 3:
                return new JapaneseCalendar();
            case 4:
                return new ChronologyCalendar();
            case 5:
                return new CalendarType5();
            case 6:
                return new HebrewCalendar();
            case 7:
                return new FontTableEntry();
            case 8:
                return new HebrewCalendar2();
            case 14:
                return new ChineseLunisolarCalendar();
            case 15:
                return new CalendarType15();
            case 20:
                return new CalendarType20();
            case 21:
                return new CalendarType21();
            case 22:
                return new PersianCalendar();
            case 23:
                return new HijriCalendar();

            default:
                // Unknown calendar types fall back to the default calendar
                return new GregorianCalendarSystem();
        }
    }

    /**
     * Type 1 gives the same no-argument GregorianCalendarSystem as createCalendar's default.
     */
    static AbstractCalendar createCalendarForType(int calendarType) {
        if (calendarType == 1)
            return new GregorianCalendarSystem();
        return createCalendar(calendarType);
    }

    /**
     * Only positive ids are accepted, so getOrCreate goes straight to the id cache. A null result
     * from it becomes CultureNotFoundException.
     */
    public static CultureInfo getCultureById(final int lcid) {
        if (lcid <= 0)
            throw new IllegalArgumentException("culture is out or range");
        final CultureInfo temp = getOrCreate(lcid, null);
        if (temp == null)
            throw new CultureNotFoundException("cultureID '" + lcid + "' not supported");
        return temp;
    }

    /**
     * Uses the name cache (lcid 0). A failure that getOrCreate logged is rethrown here as
     * CultureNotFoundException.
     */
    public static CultureInfo getCultureByName(final String name) {
        if (name == null)
            throw new IllegalArgumentException("name");
        final CultureInfo ci = getOrCreate(0, name);
        if (ci == null)
            throw new CultureNotFoundException(name);
        return ci;
    }

    /**
     * Logs the cause and returns null instead of throwing when the name can't be resolved.
     */
    private static CultureInfo tryCreate(final String name) {
        try {
            return new CultureInfo(name);
        } catch (final Exception e) {
            LogConfig.logSevereError(e);
            return null;
        }
    }

    private static String localeToName(final Locale locale) {
        if (locale == null)
            return null;
        final String country = locale.getCountry();
        final String countryPart = StringUtils2.isEmpty(country) ? "" : ("-" + country);
        return locale.getLanguage() + countryPart;
    }

    public static CultureInfo fromProvider(final CultureProvider provider) {
        if (provider == null)
            return null;
        return provider.getCulture();
    }

    /**
     * Joins language and country with '-' even when the country is empty.
     */
    private static String currentLocaleName() {
        final Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    private static CultureInfo currentCulture() {
        String currentLocaleName = currentLocaleName();
        if (currentLocaleName == null) {
            currentLocaleName = currentLocaleName();
            if (currentLocaleName == null)
                // If all else fails, return invariant
                return invariantCulture;
        }
        return tryCreate(currentLocaleName);
    }

    public static CultureInfo getInvariantCulture() {
        return invariantCulture;
    }

    public static CultureInfo getCurrentCulture() {
        return ThreadLocaleRegistry.getLocale();
    }

    private void initData(final int culture, final boolean useUserOverride) {
        // 0x1000 is also the lcid that CultureData.applyUnknownName assigns to unknown-name
        // cultures, so that id can't be requested directly.
        if (culture == 0 || culture == 0x0400 || culture == 0x0800 || culture == 0x0c00
                || culture == 0x1000)
            throw new CultureNotFoundException(culture);
        this.cultureData = CultureData.getCultureDataById(culture, useUserOverride);
    }

    public final String getDisplayName() {
        return this.cultureData.getDisplayName();
    }

    public final Locale getLocale() {
        return this.cultureData.getLocale();
    }

    public final String getRegionName() {
        return this.cultureData.getRegionName();
    }

    public final void setCompareInfo(final CompareInfo compareInfo) {
        this.compareInfo = compareInfo;
    }

    /**
     * compareInfo must already be set, since it is copied explicitly. The other reference fields
     * of the clone point to the same objects as this instance.
     */
    public final CultureInfo copy() {
        final CultureInfo copied = (CultureInfo) this.cloneCulture();
        copied.compareInfo = this.compareInfo.copy();
        return copied;
    }

    public final Grouping getNumberFormat() {
        // Created on first use from cultureData. The field is volatile, so the built object is
        // visible across threads.
        if (this.numberFormat == null)
            this.numberFormat = new Grouping(this.cultureData);
        return this.numberFormat;
    }

    final CultureData getCultureData() {
        return this.cultureData;
    }

    public final Integer getLcid() {
        return this.cultureData.getLcid();
    }

    @Override
    public final String toString() {
        return this.cultureData.getCultureName();
    }

    public final AbstractCalendar getCalendar() {
        // Cached on first use, whereas getOptionalCalendars builds fresh calendars on every call.
        if (this.calendar == null)
            this.calendar = this.cultureData.getCalendarData();
        return this.calendar;
    }

    public final AbstractCalendar[] getOptionalCalendars() {
        //Work based on the available calendars, so start by getting the array of ids
        int[] calIds = this.cultureData.getOptionalCalendars();
        AbstractCalendar[] cals = new AbstractCalendar[calIds.length];
        //Create one calendar per id
        for (int i = 0; i < cals.length; i++) {
            cals[i] = createCalendarForType(calIds[i]);
        }
        return cals;
    }

    public final CompareInfo getCompareInfo() {
        if (this.compareInfo == null) {
            // Built from the cultureData and this instance's cached calendar, creating that
            // calendar if needed.
            this.compareInfo = new CompareInfo(this.cultureData, getCalendar());
        }
        return this.compareInfo;
    }

}
