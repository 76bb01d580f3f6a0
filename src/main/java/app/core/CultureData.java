/*
 * Holds the per-culture values that CultureInfo reads: names, lcid, code page, list separator and
 * calendars. CultureInfoLoader fills them through the package-private setters. Data is created on
 * demand and cached per requested name in dataByName, and ids are resolved to names through the
 * nameById cache. Unknown full names fall back to their language part and are relabelled as
 * unknown. Empty names and id 127 resolve to a lazily built invariant instance. Callers share the
 * cached instances, so a value set on one is seen by every later lookup of that name.
 */
package app.core;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CultureData implements Cloneable
{

    /**
     * Keyed by the name the caller asked for, not the name stored in the data. Only successful
     * loads are stored, so a name that fails to load is tried again on each call.
     */
    private static final Map<String, CultureData> dataByName = new ConcurrentHashMap<>();
    /**
     * Caches the loader's answer for each id, including empty names, which mean no culture exists
     * for that id.
     */
    private static final Map<Integer, String> nameById = new ConcurrentHashMap<>();
    /**
     * Built lazily by getInvariantData. It is volatile so a fully built instance is visible to
     * other threads once assigned.
     */
    private static volatile CultureData invariantData;
    private String cultureName;
    private String regionName;
    private int lcid;
    private int ansiCodePage;
    private String displayName;
    private String nativeName;
    private String englishName;
    private String listSeparator;
    /**
     * Calendar type ids. getCalendarData uses the first one as the default when calendarType is
     * unset.
     */
    private volatile int[] optionalCalendars;
    private DateFormats[] calendars;
    /**
     * 0 means not chosen yet, in which case getCalendarData takes optionalCalendars[0].
     */
    private int calendarType;
    private volatile Locale locale;

    public CultureData() {
        super();
    }

    /**
     * Resolves an id to a name and then to cached data. An id with no name gives the invariant
     * data for 127 and a CultureNotFoundException for any other id. 'zh-Hans' and 'zh-Hant' are
     * looked up as 'zh-CHS' and 'zh-CHT'. A name whose data can't be loaded also throws
     * CultureNotFoundException.
     */
    public static CultureData getCultureDataById(final int culture, final boolean useUserOverride) {
        String name = getNameById(culture);
        CultureData data;
        if (StringUtils2.isEmpty(name)) {
            if (culture == 127)
                return getInvariantData();
            data = null;
        } else {
            switch (name) {
                case "zh-Hans":
                    name = "zh-CHS";
                    break;
                case "zh-Hant":
                    name = "zh-CHT";
                    break;
            }
            data = getCultureData(name, useUserOverride);
        }
        if (data == null)
            throw new CultureNotFoundException(culture);
        return data;
    }

    /**
     * Only the first two hyphen-separated parts reach the Locale; NameParts handles empty and
     * 'Invariant' names.
     */
    private void setLocale(final String cultureName) {
        final NameParts nameParts = new NameParts(cultureName);
        this.locale = new Locale(nameParts.language, nameParts.country);
    }

    /**
     * The loader fills r and reports whether it succeeded. Example: 'xx-YY' with no entry is
     * retried as 'xx'. If that succeeds, applyUnknownName restores 'xx-YY' as the name and marks
     * it unknown; if it fails, the result is null. An empty language part returns the invariant
     * data instead.
     */
    private static CultureData createCultureData(final String cultureName, final boolean useUserOverride) {
        final CultureData r = new CultureData();
        r.cultureName = cultureName;
        if (CultureInfoLoader.loadCultureInfo(r))
            return r;
        // Fall back to the language part of the name
        final NameParts nameParts = new NameParts(cultureName);
        if (StringUtils2.isEmpty(nameParts.language))
            return getInvariantData();
        r.cultureName = nameParts.language;
        if (CultureInfoLoader.loadCultureInfo(r)) {
            applyUnknownName(r, nameParts);
            return r;
        }
        return null;
    }

    /**
     * Returns null, not an exception, when neither the full name nor its language can be loaded.
     * getCultureDataById and CultureInfo turn that null into CultureNotFoundException.
     */
    public static CultureData getCultureData(final String name, final boolean useUserOverride) {
        if (StringUtils2.isEmpty(name))
            return getInvariantData();
        CultureData data = dataByName.get(name);
        if (data != null)
            return data;
        data = createCultureData(name, useUserOverride);
        if (data == null)
            return null;
        dataByName.put(name, data);
        return data;
    }

    /**
     * CultureInfoLoader is asked only on the first request for an id; later calls read the cached
     * value.
     */
    private static String getNameById(final int culture) { // Empty => name not available
        if (!nameById.containsKey(culture))
            nameById.put(culture, CultureInfoLoader.getCultureName(culture));
        return nameById.get(culture);
    }

    /**
     * Keeps the data loaded for the language but renames it to the full requested name and sets
     * lcid 0x1000. One label serves as display, native and English name: 'Unknown Locale' when
     * both language and country are present, otherwise 'Unknown Language'.
     */
    private static CultureData applyUnknownName(CultureData culture, final NameParts nameParts) {
        final String name = culture.cultureName = culture.regionName = nameParts.name;
        culture.lcid = 0x1000;
        if (nameParts.hasLanguageAndCountry())
            culture.displayName = StringUtils2.format("Unknown Locale ({0})", name);
        else
            culture.displayName = StringUtils2.format("Unknown Language ({0})", name);
        culture.nativeName = culture.displayName;
        culture.englishName = culture.displayName;
        return culture;
    }

    /**
     * The invariant data has empty names, lcid 127, and one optional calendar of type 1. Its
     * calendars array has 23 slots, of which only slot 0 is filled.
     */
    private static CultureData getInvariantData() {
        if (invariantData == null) {
            CultureData data = new CultureData();
            data.cultureName = "";
            data.regionName = "";
            data.displayName = "Invariant Language (Invariant Country)";
            data.listSeparator = ",";
            data.ansiCodePage = 1252;
            data.optionalCalendars = new int[]{1};
            data.calendars = new DateFormats[23];
            data.calendars[0] = DateFormats.getInstance();
            data.lcid = 127;
            invariantData = data;
        }
        return invariantData;
    }

    final String getListSeparator() {
        return this.listSeparator;
    }

    final DateFormats getDefaultCalendar() {
        // calendars must be non-null here. An empty array yields a new DateFormats rather than a
        // stored one.
        DateFormats[] calendars = this.calendars;
        if (calendars.length > 0)
            return this.calendars[0];
        return new DateFormats();
    }

    /**
     * Splits a culture name at hyphens into language and country. Example: 'en-US' gives 'en' and
     * 'US', 'fr' gives 'fr' and an empty country, and an empty name or 'Invariant' gives 'en' and
     * 'US'. Parts after the second are ignored, while name keeps the whole input.
     */
    private static final class NameParts {

        private String language;
        private String country;
        private final String name;

        public boolean hasLanguageAndCountry() {
            return !StringUtils2.isEmpty(this.language) && !StringUtils2.isEmpty(this.country);
        }

        public NameParts(String name) {
            super();
            this.name = name;
            if (StringUtils2.isEmpty(name) || "Invariant".equals(name)) {
                this.language = "en";
                this.country = "US";
                return;
            }
            final String[] parts = name.split("-");
            if (parts.length > 1) {
                this.language = parts[0];
                this.country = parts[1];
            } else {
                this.language = parts[0];
                this.country = StringUtils2.EMPTY;
            }
        }

    }

    public final String getDisplayName() {
        return this.displayName;
    }

    /**
     * For the 'zh-CHS' and 'zh-CHT' regions, the region name is reported instead of the culture
     * name.
     */
    public final String getCultureName() {
        final String regionName = this.regionName;
        if (regionName != null) {
            switch (regionName) {
                case "zh-CHS":
                case "zh-CHT":
                    return this.regionName;
            }
        }
        return this.cultureName;
    }

    public final int[] getOptionalCalendars() {
        return this.optionalCalendars;
    }

    /**
     * The chosen type is remembered in calendarType, but a new calendar object is created on every
     * call; CultureInfo caches it.
     */
    public final AbstractCalendar getCalendarData() {
        if (this.calendarType == 0)
            this.calendarType = this.optionalCalendars[0];
        return CultureInfo.createCalendarForType(this.calendarType);
    }

    final Locale getLocale() {
        // Built on first use from cultureName, so an empty name gives an en/US Locale.
        if (this.locale == null)
            this.setLocale(this.cultureName);
        return this.locale;
    }

    public final String getRegionName() {
        return this.regionName;
    }

    final void setRegionName(final String regionName) {
        this.regionName = regionName;
    }

    public final void setOptionalCalendars(final int[] optionalCalendars) {
        this.optionalCalendars = optionalCalendars;
    }

    final void setAnsiCodePage(final int ansiCodePage) {
        this.ansiCodePage = ansiCodePage;
    }

    final void setAnsiCodePageUnused(final int ansiCodePage) {
        // This isn't used
    }

    final void setLcid(final int lcid) {
        this.lcid = lcid;
    }

    public final void setCalendarType(final int calendarType) {
        this.calendarType = calendarType;
    }

    public final int getLcid() {
        return this.lcid;
    }

    final void setListSeparator(final String listSeparator) {
        this.listSeparator = listSeparator;
    }

    final void setLatinMonthNames(final String latinMonthNames) {
        // This isn't used
    }

    final void setLatinMonthGenitiveNames(final String latinMonthGenitiveNames) {
        // This isn't used
    }

    final void setLatinMonthPluralNames(final String latinMonthPluralNames) {
        // This isn't used
    }

    final void setFirstInvariantEraName(final String firstInvariantEraName) {
        // This isn't used
    }

    final void setDaylightPeriodsInherited(final String isDaylightPeriodsInherited) {
        // This isn't used
    }

    final void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    final void setEnglishName(final String englishName) {
        this.englishName = englishName;
    }

    final void setNativeName(final String nativeName) {
        this.nativeName = nativeName;
    }

    final void setNeutralCulture(final boolean isNeutralCulture) {
        // This isn't used
    }

    final void setTwoLetterIsoLanguageName(final String twoLetterIsoLanguageName) {
        // This isn't used
    }

    final void setThreeLetterIsoLanguageName(final String threeLetterIsoLanguageName) {
        // This isn't used
    }

    final void setThreeLetterWindowsLanguageName(final String threeLetterWindowsLanguageName) {
        // This isn't used
    }

    /**
     * Only slot 0 is replaced. An existing larger array, such as the invariant one, keeps its
     * other slots.
     */
    final void setCalendar(final DateFormats calDefault) {
        if (this.calendars == null || this.calendars.length == 0)
            this.calendars = new DateFormats[1];
        this.calendars[0] = calDefault;
    }

    final void setSuperseded(final boolean isSuperseded) {
        // This isn't used
    }

    final int getAnsiCodePage() {
        return this.ansiCodePage;
    }

}
