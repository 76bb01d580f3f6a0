/*
 * Builds fixed integer code pairings once, in the static initializer, and answers lookups against
 * them with a zero or one fallback. Each register call files a primary code's category, older
 * value and type into forward and reverse maps, skipping marker values. Exceptions raised while
 * parsing a stream become DocumentCorruptException when they signal broken input, and are then
 * rethrown without declaring checked exceptions.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.FileFormats;
import app.core.MapUtil;
import app.core.MapUtils;
import java.io.EOFException;
import java.util.HashMap;
import java.util.Objects;
import java.util.zip.ZipException;

/**
 * Lookup tables between type codes and their alternate codes.
 */
public class CodeTables {

    private static HashMap<Integer, Integer> categoryByValue =
            new HashMap<Integer, Integer>();

    private static HashMap<Integer, Integer> valueByCategory =
            new HashMap<Integer, Integer>();

    private static HashMap<Integer, Integer> typeByValue =
            new HashMap<Integer, Integer>();

    private static HashMap<Integer, Integer> valueByType =
            new HashMap<Integer, Integer>();

    private static HashMap<Integer, Integer> categoryByType =
            new HashMap<Integer, Integer>();

    private static HashMap<Integer, Integer> typeByCategory =
            new HashMap<Integer, Integer>();

    static {
        // Call order matters for the primary codes 11 and 13, which are registered twice. The
        // first call fixes the older value kept for that code. The later call only adds its own
        // older value, 0 or 254, as an extra reverse key back to the code.
        register(11, 10, 10, 1);
        register(11, 0, 0, 1);
        register(12, 11, 11, 1);
        register(13, 20, 20, 1);
        register(13, 0, 254, 1);
        register(14, 21, 21, 1);
        register(15, 22, 22, 1);
        register(16, 23, 23, 1);
        register(18, 24, 24, 1);
        register(19, 25, 25, 1);
        register(20, 26, 26, 1);
        register(21, 27, 27, 1);
        register(24, 30, 30, 1);
        register(17, 31, 31, 1);
        register(25, 50, 50, 1);
        register(26, 45, 255, 1);
        register(27, 51, 51, 1);
        register(28, 54, 52, 1);
        register(29, 0, 53, 1);
        register(31, 53, 54, 1);
        register(22, 60, 60, 1);
        register(23, 61, 61, 1);
        register(34, 40, 64, 1);
        register(41, 47, 255, 1);
        register(42, 48, 255, 1);
        register(35, 41, 255, 1);
        register(36, 46, 255, 1);
        register(38, 42, 255, 1);
        register(37, 44, 255, 1);
        register(30, 52, 55, 1);
        register(32, 70, 62, 1);
        register(33, 73, 63, 1);
        register(39, 71, 255, 1);
        register(8, 100, 255, 1);
        register(9, 105, 255, 1);
        register(6, 101, 255, 6);
        register(7, 102, 255, 7);
        register(5, 104, 255, 5);
        register(4, 0, 255, 4);
        register(3, 0, 255, 3);
        register(40, 72, 255, 1);
        register(2, 103, 255, 2);
    }

    /**
     * @return Code registered for the given category or zero.
     */
    static int categoryOf(int value) {
        // Reads the category-to-primary map, so the argument is a category and the result is a
        // primary code. For example, categoryOf(54) gives 28, and an unregistered or zero category
        // gives 0.
        return MapUtils.mapGetOrDefault(valueByCategory, value, 0);
    }

    /**
     * True only for the nine codes 20 through 27 and 31.
     */
    static boolean isSpecialType(int type) {
        switch (type) {
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 31:
                return true;
        }
        return false;
    }

    /**
     * @return Registered type or 1.
     */
    static int typeOf(int textRecordCount) {
        // When the primary code is present, the helper reports true and leaves its type in the
        // cursor. Only codes registered with a type other than 1 are stored, so typeOf(6) gives 6
        // and typeOf(11) falls back to 1.
        Cursor2 v = new Cursor2(0);
        if (MapUtil.applyIntIfPresent(typeByCategory,
                textRecordCount, v)) {
            return v.getValue();
        }
        return 1;
    }

    /**
     * @return Registered category or zero.
     */
    static int levelOf(int textboxId) {
        Cursor2 result =
                new Cursor2(0);
        // Looks the primary code up in the primary-to-category map. levelOf(28) gives 54, while
        // 29, registered with category 0, was never stored and yields 0.
        if (MapUtil.applyIntIfPresent(categoryByType, textboxId,
                result)) {
            return result.getValue();
        }
        return 0;
    }

    static String nameOf(int category) {
        // Converts the category to its primary code first, so an unknown category reaches
        // getTypeName as 0.
        return FileFormats.getTypeName(categoryOf(category));
    }

    /**
     * A zero category, an older value of 255 and a type of 1 act as "none" markers and are
     * skipped, which keeps these repeated values from becoming map keys. For example, register(26,
     * 45, 255, 1) records only the 26/45 pair, in both directions.
     */
    private static void register(int rvi, int category,
                                 int oldValue, int type) {
        if (category != 0) {
            MapUtil.add(categoryByType, rvi,
                    category);
            MapUtil.add(valueByCategory, category,
                    rvi);
        }

        if (oldValue != 255) {
            // Keeps the first older value seen for a primary code, while every older value still
            // maps back to that code.
            if (!valueByType.containsKey(rvi)) {
                MapUtil.add(valueByType, rvi,
                        oldValue);
            }
            MapUtil.add(
                    categoryByValue,
                    oldValue, rvi);
        }

        if (type != 1) {
            MapUtil.add(typeByCategory, rvi, type);
            MapUtil.add(typeByValue, type, rvi);
        }
    }

    /**
     * Wraps exceptions typical for broken input into
     * DocumentCorruptException; other exceptions are returned unchanged.
     */
    static Exception wrapException(Exception e) {
        // Each listed type is replaced by a new DocumentCorruptException that carries the original
        // as its cause. Any other exception, including checked ones not listed, comes back
        // unchanged for the caller to rethrow.
        if (e instanceof IllegalStateException) {
            return new DocumentCorruptException(
                    e);
        } else if (e instanceof EOFException) {
            return new DocumentCorruptException(
                    e);
        } else if (e instanceof IndexOutOfBoundsException) {
            return new DocumentCorruptException(
                    e);
        } else if (e instanceof IllegalArgumentException) {
            return new DocumentCorruptException(
                    e);
        } else if (e instanceof NullPointerException) {
            return new DocumentCorruptException(
                    e);
        } else if (e instanceof NumberFormatException) {
            return new DocumentCorruptException(
                    e);
        } else if (e instanceof ZipException) {
            return new DocumentCorruptException(
                    e);
        }
        return e;
    }

    /**
     * Parses the supplied stream. Failures are rethrown as returned by
     * wrapException.
     */
    static BlockParserState parse(ByteSink2 stream) {
        // The null check sits outside the try, so a null stream raises its NullPointerException
        // directly instead of being wrapped.
        Objects.requireNonNull(stream, "stream"); //$NON-NLS-1$
        try {
            FormatDetector sr = new FormatDetector();
            return sr.detect(stream, null);
        } catch (Exception e) {
            // rethrow never returns; the leading throw only lets the compiler see that this branch
            // ends the method.
            throw rethrow(wrapException(e));
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable propagates unchanged,
        // checked or not, while the call site infers RuntimeException and needs no throws clause.
        throw (T) thrown;
    }

}
