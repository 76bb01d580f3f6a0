/*
 * Gives every charset the JVM reports an integer code, counting up from 65536, and maps codes and
 * display names both ways. A known code is turned into a fresh transcoder when it is looked up.
 */
package app.core;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registry of all charsets available to the JVM, numbered sequentially
 * starting at 65536 and looked up by display name case-insensitively.
 */
final class CharsetRegistry extends FontMapBase
{
    private final Map<Integer, String> namesByCode = new HashMap<Integer, String>();
    /**
     * The case-insensitive order lets lookupName match any casing. Two display names that differ
     * only in case share one key, and the later code wins.
     */
    private final Map<String, Integer> codesByName =
            new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

    CharsetRegistry()
    {
        // Codes follow the sorted order of availableCharsets, so a given charset's code depends on
        // which charsets the running JVM provides.
        int code = 65536;
        for (Map.Entry<String, Charset> entry : Charset.availableCharsets().entrySet())
        {
            String name = entry.getValue().displayName();
            namesByCode.put(Integer.valueOf(code), name);
            codesByName.put(name, Integer.valueOf(code));
            code++;
        }
    }

    @Override
    public TextEncoding lookupCode(int code)
    {
        // An unknown code gives null. A known one gets a new transcoder on every call.
        if (namesByCode.containsKey(Integer.valueOf(code)))
            return new CharsetTranscoder(new CodePageInfo(code, namesByCode.get(Integer.valueOf(code))));
        return null;
    }

    @Override
    public Integer lookupName(String name)
    {
        return codesByName.get(name);
    }

    @Override
    protected Map<Integer, TextEncoding> createFonts()
    {
        // No fonts are built ahead of time. Encodings come only from lookupCode.
        return Collections.emptyMap();
    }
}
