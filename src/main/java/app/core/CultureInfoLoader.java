/*
 * Looks up culture data in a CultureInfo.xml resource on the class path. Each query reopens the
 * resource, streams its start elements and hands each Culture element to a CultureVisitor, which
 * first tests the element (matches) and then consumes it (accept). The scan stops at the first
 * element for which both return true, and the lookups by LCID and by name and the full load of a
 * CultureData differ only in their visitor. The first resource location found is kept in the
 * shared resourcePath, so later opens skip the search. Errors during a scan are logged and give no
 * result, while failure to find or parse the resource surfaces as IllegalStateException.
 */
package app.core;

import java.io.InputStream;


public final class CultureInfoLoader
{
    private CultureInfoLoader()
    {
    }

    private static final ParserFacade xmlFactory = XmlUtil.defaultConfig();
    /**
     * Absolute class path name of CultureInfo.xml once found. It is volatile so that a location
     * stored by one thread is seen by others, and the search order is fixed, so racing threads
     * store the same path.
     */
    private static volatile String resourcePath;

    /**
     * Used with ParserFacade.filterIterator so that only start-element events reach the culture
     * readers.
     */
    private static final TokenFilter elementFilter = new TokenFilter()
        {
            @Override
            public final boolean accept(TokenStream reader)
            {
                return reader.isStartElement();
            }
        };

    /// <summary>
    /// Returns the culture name associated with the specified LCID or an empty string if one is not found.
    /// </summary>
    public static String getCultureName(final int lcid)
    {
        // Zero and negative LCIDs return the empty string without opening the resource.
        if (lcid <= 0) {
            return StringUtils2.EMPTY;
        }

        // Compared as text against the LCID attribute, so 1033 matches only an attribute written
        // exactly as "1033".
        final String value = String.valueOf(lcid);

        // A holder the anonymous visitor can write to. It stays empty if no culture matches or the
        // scan fails.
        final ArrayAccessor<String> cultureName = new ArrayAccessor<>(StringUtils2.EMPTY);

        iterateCultures(
                new CultureVisitor()
                {
                    @Override
                    public final boolean matches(CultureReader reader)
                    {
                        return value.equals(reader.getString("LCID"));
                    }

                    @Override
                    public final boolean accept(CultureReader reader)
                    {
                        cultureName.set(reader.getString("Name"));
                        // Returning true stops the scan at the first match.
                        return true;
                    }
                });

        return cultureName.get();
    }

    /**
     * The LCID of the culture with the given name (compared without regard to case, e.g. "en-US"
     * gives 1033), or -1 when there is none.
     */
    public static int getCultureLcid(final String name)
    {
        if (name == null || name.length() == 0) {
            return -1;
        }
        // Stays empty when nothing matches, and the parse below turns that into -1.
        final ArrayAccessor<String> lcid = new ArrayAccessor<>(StringUtils2.EMPTY);
        iterateCultures(
                new CultureVisitor()
                {
                    @Override
                    public final boolean matches(CultureReader reader)
                    {
                        return name.equalsIgnoreCase(reader.getString("Name"));
                    }

                    @Override
                    public final boolean accept(CultureReader reader)
                    {
                        lcid.set(reader.getString("LCID"));
                        return true;
                    }
                });
        // Both a missing match (an empty string) and a non-numeric LCID attribute give -1.
        try {
            return Integer.parseInt(lcid.get());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Copies the attributes of the current Culture element into culture. It returns false, leaving
     * culture untouched, when the reader is on any other element. A non-numeric integer attribute
     * makes getInt throw NumberFormatException, which tryReadCulture logs.
     */
    private static boolean readCultureEntry(CultureReader reader, CultureData culture)
    {
        if (!("Culture".equals(reader.getElementName()))) {
            return false;
        }

        culture.setAnsiCodePageUnused(reader.getInt("Type"));
        culture.setRegionName(reader.getString("Name"));
        culture.setEnglishName(reader.getString("EnglishName"));
        culture.setNativeName(reader.getString("NativeName"));
        culture.setDisplayName(reader.getString("DisplayName"));
        culture.setLcid(reader.getInt("LCID"));
        culture.setCalendarType(reader.getInt("CalendarId"));
        // OptionalCalendars is a comma-separated list, so "1,2" becomes {1, 2}.
        culture.setOptionalCalendars(reader.getIntArray("OptionalCalendars"));
        culture.setNeutralCulture(reader.getBoolean("IsNeutralCulture"));
        culture.setTwoLetterIsoLanguageName(reader.getString("TwoLetterISOLanguageName"));
        culture.setThreeLetterIsoLanguageName(reader.getString("ThreeLetterISOLanguageName"));
        culture.setThreeLetterWindowsLanguageName(reader.getString("ThreeLetterWindowsLanguageName"));
        culture.setListSeparator(reader.getString("ListSeparator"));
        culture.setAnsiCodePage(reader.getInt("ANSICodePage"));
        return true;
    }

    /**
     * Acts only when the event just read is a DateTimeFormat start element; otherwise culture is
     * left unchanged.
     */
    private static void readDateTimeFormat(int eventType, CultureReader reader, CultureData culture)
    {
        // 1 is the start element event
        if (eventType == 1 && "DateTimeFormat".equals(reader.getElementName())) {
            DateFormats calendar = new DateFormats();
            calendar.setCalendarId(culture.getCalendarData().getCalendarId());
            calendar.setLongDateFormat(reader.getString("LongDatePattern"));
            calendar.setTimeFormat(reader.getString("LongTimePattern"));
            calendar.setShortDateFormat(reader.getString("ShortDatePattern"));
            calendar.setShortTimeFormat(reader.getString("ShortTimePattern"));
            calendar.setMonthDayFormat(reader.getString("MonthDayPattern"));
            calendar.setYearMonthFormat(reader.getString("YearMonthPattern"));
            calendar.setDateSeparator(reader.getString("DateSeparator"));
            calendar.setTimeSeparator(reader.getString("TimeSeparator"));
            calendar.setLongDateTimeFormat(reader.getString("FullDateTimePattern"));
            calendar.setPmLabel(reader.getString("PMDesignator"));
            calendar.setAmLabel(reader.getString("AMDesignator"));
            calendar.setRfc1123Format(reader.getString("RFC1123Pattern"));
            calendar.setIsoDateTimeFormat(reader.getString("SortableDateTimePattern"));
            calendar.setIsoZoneFormat(reader.getString("UniversalSortableDateTimePattern"));
            culture.setCalendar(calendar);
        }
    }

    private static boolean iterateCultures(CultureVisitor visitor)
    {
        // Opened outside the try, so a missing or unparsable resource propagates as
        // IllegalStateException and is not logged here.
        CultureReader reader = CultureInfoLoader.openCultureReader();
        try {
            while (reader.hasNext()) {
                int e = reader.next();
                // Only Culture start elements (event type 1) reach the visitor, and other start
                // elements such as DateTimeFormat are skipped here.
                if (e != 1 || !"Culture".equals(reader.getElementName())) {
                    continue;
                }
                // matches is evaluated first, so accept runs only on a match. A false from accept
                // lets the scan move on to the next Culture.
                if (visitor.matches(reader) && visitor.accept(reader)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            LogConfig.logSevereError(ex);
        } finally {
            // The reader is closed on every path, including the early return on a match.
            reader.close();
        }
        return false;
    }

    /**
     * Reads the Culture element's attributes, then advances one event and reads date-time formats
     * only if that next start element is DateTimeFormat. A failure returns false, which lets
     * iterateCultures keep scanning.
     */
    private static boolean tryReadCulture(CultureReader reader, CultureData culture)
    {
        try {
            if (readCultureEntry(reader, culture)) {
                if (reader.hasNext()) {
                    int e = reader.next();
                    readDateTimeFormat(e, reader, culture);
                }
                return true;
            }
        } catch (Exception ex) {
            LogConfig.logSevereError(ex);
        }
        return false;
    }

    /**
     * Fills culture from the entry whose Name equals the culture's name, ignoring case. It returns
     * false for an empty name, for no match, or when every matching entry failed to read.
     */
    public static boolean loadCultureInfo(final CultureData culture)
    {
        final String name = culture.getCultureName();
        if (StringUtils2.isEmpty(name)) {
            return false;
        }

        return iterateCultures(
                new CultureVisitor()
                {
                    @Override
                    public final boolean matches(CultureReader reader)
                    {
                        return name.equalsIgnoreCase(reader.getString("Name"));
                    }

                    @Override
                    public final boolean accept(CultureReader reader)
                    {
                        return tryReadCulture(reader, culture);
                    }
                });
    }

    private static InputStream openCultureInfoStream()
    {
        // Once a location is cached, it is reused without searching again.
        if (resourcePath != null) {
            return CultureInfoLoader.class.getResourceAsStream(resourcePath);
        } else {
            // Three locations are tried in order, and the first found is cached in resourcePath. All
            // are absolute class path names (a name without the leading "/" would be taken relative
            // to this class's package).
            InputStream stream = CultureInfoLoader.class.getResourceAsStream("/com/aspose/words/resources/CultureInfo.xml");
            if (stream != null) {
                resourcePath = "/com/aspose/words/resources/CultureInfo.xml";
                return stream;
            }
            // The second candidate is the resources folder under this class's own package; for
            // example, package app.core gives /app/core/resources/CultureInfo.xml.
            stream = CultureInfoLoader.class.getResourceAsStream("/" + CultureInfoLoader.class.getPackage().getName().replaceAll("\\.", "/") + "/resources/CultureInfo.xml");
            if (stream != null) {
                resourcePath = "/" + CultureInfoLoader.class.getPackage().getName().replaceAll("\\.", "/") + "/resources/CultureInfo.xml";
                return stream;
            }
            // The third candidate drops the last package segment, so app.core becomes app and
            // gives /app/resources/CultureInfo.xml.
            String stuff = CultureInfoLoader.class.getPackage().getName().replaceAll("\\.", "/");
            stuff = stuff.substring(0, stuff.lastIndexOf("/"));
            stream = CultureInfoLoader.class.getResourceAsStream("/" + stuff + "/resources/CultureInfo.xml");
            if (stream != null) {
                resourcePath = "/" + stuff + "/resources/CultureInfo.xml";
                return stream;
            }
        }
        throw new IllegalStateException("CultureInfo.xml cannot be found");
    }

    private static CultureReader openCultureReader()
    {
        try {
            TokenStream reader = xmlFactory.parse(openCultureInfoStream());
            reader = ParserFacade.filterIterator(reader, elementFilter);
            return new CultureReader(PrefixedXmlStreamReader.wrap(reader));
        } catch (XmlParseException ex) {
            // A parse setup failure is logged and then reported as IllegalStateException, the same
            // way as a missing resource.
            LogConfig.logSevereError(ex);
        }
        throw new IllegalStateException("Cannot read CultureInfo.xml");
    }

    /**
     * Thin adapter over the filtered XML stream. It looks up attributes by local name with an
     * empty namespace URI and parses their text on demand.
     */
    private final static class CultureReader
    {
        private final NamedObject reader;

        CultureReader(NamedObject reader)
        {
            this.reader = reader;
        }

        /**
         * Close failures are logged rather than thrown, so the finally block in iterateCultures
         * cannot replace its result with an exception.
         */
        public final void close()
        {
            try {
                this.reader.close();
            } catch (WrappedRuntimeException ex) {
                LogConfig.logSevereError(ex);
            }
        }

        public final String getString(String name)
        {
            return this.reader.getAttributeValue(StringUtils2.EMPTY, name);
        }

        public final String getElementName()
        {
            return this.reader.getLocalName();
        }

        public final boolean hasNext()
        {
            return this.reader.hasNext();
        }

        public final int next()
        {
            return this.reader.next();
        }

        public final int getInt(String name)
        {
            return Integer.parseInt(getString(name));
        }

        public final int[] getIntArray(String name)
        {
            // Splits on commas with no trimming, so "1, 2" fails on " 2" with
            // NumberFormatException.
            String[] strs = getString(name).split(",");
            final int len = strs.length;
            int[] ints = new int[len];
            for (int i = 0; i < len; i++) {
                ints[i] = Integer.parseInt(strs[i]);
            }
            return ints;
        }

        public final boolean getBoolean(String name)
        {
            // Boolean.parseBoolean is true only for "true" in any letter case; any other text,
            // including null, gives false.
            return Boolean.parseBoolean(getString(name));
        }
    }

    /**
     * Two-step callback for iterateCultures: matches selects a Culture element, and accept
     * consumes it, returning true to stop the scan.
     */
    private interface CultureVisitor
    {
        boolean accept(CultureReader reader);

        boolean matches(CultureReader reader);
    }
}
