/*
 * Looks up a preset name and returns the whole line that defines it in a bundled XML resource, or
 * null for an unknown name. The name-to-line map is read once, on first use, behind double-checked
 * locking on a volatile field, and is then shared by every caller. apply wraps any failure in a
 * RuntimeException.
 */
package app.layout2;

import app.core.FontLoader;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import java.util.HashMap;

final class TextWarpPresets implements StringTransform
{
    private static volatile HashMap<String, String> cache;
    private static Object cacheLock = new Object();

    private static String extractKey(String line)
    {
        int openAngle =
            StringUtils2.indexOfMode(line, "<", SequenceConstants.COMPARE_MODE);
        int closeAngle =
            StringUtils2.indexOfMode(line, ">", SequenceConstants.COMPARE_MODE);
        // Takes the text between the first "<" and the first ">". Example: "<wave>" gives "wave",
        // while "<wave a='1'>" gives "wave a='1'".
        return line.substring(openAngle + 1, openAngle + 1 + closeAngle - openAngle - 1);
    }

    private static HashMap<String, String> getCache()
    {
        // The first check avoids locking once the map exists, and the second, inside the lock,
        // makes sure only one thread loads it.
        if (cache == null)
        {
            synchronized (cacheLock)
            {
                if (cache == null)
                    cache = loadCache();
            }
        }
        return cache;
    }

    private static HashMap<String, String> loadCache()
    {
        LineStreamReader slr = new LineStreamReader(FontLoader.loadStreamFor(
            "Aspose.Words.Resources.PresetTextWarpDefinitions.xml", Document.class));
        try
        {
            // Each line after the two header lines becomes one entry keyed by its first tag.
            // Reading ends at the end of the stream or at the closing root tag.
            HashMap<String, String> result = new HashMap<>(190);
            skipHeader(slr);
            while (true)
            {
                String line = slr.readLine();
                if (line == null || StringUtils2.contains(line, "</presetTextWarpDefinitions>",
                    SequenceConstants.COMPARE_MODE))
                    break;
                MapUtil.add(result, extractKey(line), line);
            }
            return result;
        }
        finally
        {
            // The reader is closed even when reading or parsing throws.
            slr.close();
        }
    }

    private static void skipHeader(LineStreamReader reader)
    {
        // The first two lines of the resource are dropped unread; the entry lines start after
        // them.
        reader.readLine();
        reader.readLine();
    }

    @Override
    public final String apply(String input)
    {
        try
        {
            return MapUtils.mapGetOrNull(getCache(), input);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
