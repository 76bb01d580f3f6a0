/*
 * Text encodings keyed by Windows code page numbers, each built on a java.nio Charset. forName
 * turns a name into a code page through TypeRegistry, and forCodePage turns a code page into a
 * shared instance; both cache what they find. The public encode and decode methods hand an
 * AtomicReference to the abstract decodeCore, encodeCore and encodeCoreRange. Those receive either
 * an empty reference, which they must fill with the array they create, or one already holding the
 * caller's array. Optional fallback handlers change how newEncoder and newDecoder build their
 * coders. getWithHandlers attaches them to a copy, so the cached shared instance stays unchanged.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Cloneable lets copy() use Object.clone, a shallow copy, so a copy shares charset and descriptor
 * with its original.
 */
public abstract class TextEncoding implements Cloneable {
    protected static final byte[] EMPTY_BYTES = new byte[0];
    protected static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Computed once, when the class is initialised.
     */
    private static final Charset SYSTEM_CHARSET = detectSystemCharset();
    /**
     * Filled lazily by forCodePage, and read first on every lookup.
     */
    private static final Map<Integer, TextEncoding> CACHE_BY_CODE_PAGE = new ConcurrentHashMap<>();
    /**
     * Filled by forName for names that TypeRegistry resolves; unknown names are never stored.
     */
    private static final Map<String, Integer> CODE_PAGE_BY_NAME = new ConcurrentHashMap<>();
    /**
     * Declared before the static block, so it is already set when that block registers it, because
     * static initialisers run in textual order.
     */
    private static final CharsetRegistry registry = new CharsetRegistry();

    protected final Charset charset;
    protected final CodePageInfo descriptor;
    protected final float maxBytesPerChar;
    protected final float maxCharsPerByte;
    private final boolean singleByte;
    /**
     * Both handlers are null unless set; copy() clears them, and null means the plain charset
     * coders are used.
     */
    private FieldDescriptor decoderHandler;
    private CharSourceBase encoderHandler;

    static {
        // Registers the code page providers when the class is initialised, before any lookup
        // through this class can run.
        TypeRegistry.register(new WindowsCodepages());
        TypeRegistry.register(new CodePageTables());
        TypeRegistry.register(registry);
    }

    protected TextEncoding(CodePageInfo descriptor) {
        this(descriptor, chooseCharset(descriptor));
    }

    protected TextEncoding(CodePageInfo descriptor, Charset charset) {
        this.descriptor = descriptor;
        this.charset = charset;
        // charset must be assigned before these calls because newEncoder and newDecoder read it.
        // The handlers are still null here, so the plain coders are measured.
        this.singleByte = computeSingleByte();
        this.maxCharsPerByte = newDecoder().maxCharsPerByte();
        this.maxBytesPerChar = newEncoder().maxBytesPerChar();
    }

    public static TextEncoding getWithHandlers(int codePage, CharSourceBase encoderHandler, FieldDescriptor decoderHandler) {
        TextEncoding encoding = TextEncoding.forCodePage(codePage);
        if (encoding != null) {
            // The handlers go on a copy, so the instance cached by forCodePage keeps none.
            encoding = encoding.copy();
            encoding.encoderHandler = encoderHandler;
            encoding.decoderHandler = decoderHandler;
        }
        return encoding;
    }

    /**
     * Tries the descriptor's names in this order and takes the first supported one; if none is
     * supported it falls back to UTF-8.
     */
    private static Charset chooseCharset(CodePageInfo descriptor) {
        String resolvedName;
        if (Charset.isSupported(descriptor.javaCharsetName)) {
            resolvedName = descriptor.javaCharsetName;
        } else if (Charset.isSupported(descriptor.name)) {
            resolvedName = descriptor.name;
        } else if (Charset.isSupported(descriptor.ianaName)) {
            resolvedName = descriptor.ianaName;
        } else if (Charset.isSupported(descriptor.mimeName)) {
            resolvedName = descriptor.mimeName;
        } else if (Charset.isSupported(descriptor.altName)) {
            resolvedName = descriptor.altName;
        } else {
            return UTF8;
        }

        return Charset.forName(resolvedName);
    }

    public static byte[] transcode(TextEncoding srcEncoding, TextEncoding dstEncoding, byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes");
        }
        if (srcEncoding == null) {
            throw new NullPointerException("srcEncoding");
        }
        if (dstEncoding == null) {
            throw new NullPointerException("dstEncoding");
        }

        // Goes through chars, so bytes the source decoder replaces or the target cannot map follow
        // each encoding's error settings.
        char[] chars = srcEncoding.decodeChars(bytes);
        return dstEncoding.encodeChars(chars);
    }

    /**
     * Returns the backing array itself when it holds exactly the remaining bytes. Otherwise it
     * copies that many bytes from index 0. For example, a 16-byte array with 10 remaining gives a
     * new array of elements 0 to 9.
     */
    protected static byte[] trimmedBytes(ByteBuffer byteBuffer) {
        byte[] outputBytes = byteBuffer.array();

        if (byteBuffer.remaining() == outputBytes.length) {
            return outputBytes;
        }

        byte[] trimmedByBytes = new byte[byteBuffer.remaining()];
        System.arraycopy(outputBytes, 0, trimmedByBytes, 0, trimmedByBytes.length);

        return trimmedByBytes;
    }

    protected static char[] trimmedChars(CharBuffer charBuffer) {
        final char[] outputChars;
        outputChars = charBuffer.array();

        if (charBuffer.remaining() == outputChars.length) {
            return outputChars;
        }

        final char[] trimmedChars = new char[charBuffer.remaining()];
        System.arraycopy(outputChars, 0, trimmedChars, 0, trimmedChars.length);
        return trimmedChars;
    }

    /**
     * The boolean true is passed to both constructors; only the byte order is chosen here.
     */
    public static TextEncoding createUnicode(boolean isLittleEndian) {
        if (isLittleEndian) {
            return new Utf16LeCodec(true);
        } else {
            return new Utf16BeEncoding(true);
        }
    }

    /**
     * Picks between the two 32-bit encodings by byte order.
     */
    public static TextEncoding createUnicodeBig(boolean isLittleEndian) {
        if (isLittleEndian) {
            return new Utf32Encoding(true);
        } else {
            return new Utf32BEEncoding(true);
        }
    }

    /**
     * True when the encoder needs at most one byte per char; any exception from building the
     * encoder leaves it false.
     */
    private boolean computeSingleByte() {
        boolean singleByte = false;
        try {
            if (newEncoder().maxBytesPerChar() <= 1.0f) {
                singleByte = true;
            }
        } catch (Exception ignored) {
        }
        return singleByte;
    }

    private static Charset detectSystemCharset() {

        final Charset androidCharset = Charset.defaultCharset();

        Charset charset = null;

        // The sun.jnu.encoding property wins when it is set and names a charset; a bad name is
        // logged and the default charset is used instead.
        String charsetName = System.getProperty("sun.jnu.encoding");
        if (!StringUtils2.isEmpty(charsetName)) {
            try {
                charset = Charset.forName(charsetName);
            } catch (Exception e) {
                LogConfig.logWarningError(e);
            }
        }

        if (charset != null) {
            return charset;
        }

        return androidCharset;
    }

    public static TextEncoding systemEncoding() {
        // Goes through forName, so this throws IllegalArgumentException if TypeRegistry knows no
        // code page for the charset's canonical name.
        return TextEncoding.forName(SYSTEM_CHARSET.name());
    }

    /** The system's encoding, as {@link #systemEncoding()} finds it. */
    public static TextEncoding getDefault() {
        return systemEncoding();
    }

    /** UTF-16, little-endian (code page 1200). */
    public static TextEncoding getUnicode() {
        return utf16Le();
    }

    public static TextEncoding utf16BeMarker() {
        int codePage = 1201;
        return TextEncoding.forCodePage(codePage);
    }

    public static TextEncoding utf32Le() {
        int codePage = 12000;
        return TextEncoding.forCodePage(codePage);
    }

    public static TextEncoding utf16Le() {
        int codePage = 1200;
        return TextEncoding.forCodePage(codePage);
    }

    public static TextEncoding utf8() {
        int codePage = 65001;
        return TextEncoding.forCodePage(codePage);
    }

    public static TextEncoding utf7() {
        int codePage = 65000;
        return TextEncoding.forCodePage(codePage);
    }

    public static TextEncoding ascii() {
        int codePage = 20127;
        return TextEncoding.forCodePage(codePage);
    }

    /**
     * Callers pass the byte count as the third argument, and decodeCore gets an empty reference.
     * The char array it stores there is returned as it is, or null if it stores none.
     */
    private char[] decodeToCharArray(byte[] bytes, int byteOffset, int dstCharOffset) {
        AtomicReference<char[]> dst = new AtomicReference<>();
        this.decodeCore(bytes, byteOffset, dstCharOffset, dst, 0);
        return dst.get();
    }

    public static TextEncoding forCodePage(int codePage) {
        Map<Integer, TextEncoding> cache = CACHE_BY_CODE_PAGE;
        TextEncoding result = cache.get(codePage);
        // Hits return at once. Negative code pages are never cached, so they always reach the
        // check below.
        if (result != null) {
            return result;
        }

        if (codePage < 0) {
            throw new IllegalArgumentException("Code page cannot be less than 0, but codePage=" + codePage);
        }

        result = TypeRegistry.findByCode(codePage);
        // Code page 0 resolves to 1200; the lookup of 0 just above is discarded.
        if (codePage == 0) {
            result = TypeRegistry.findByCode(1200);
        }

        // An unknown code page is logged and replaced by 65001. The fallback is cached under the
        // requested number, so later lookups of, say, 99999 return the UTF-8 instance without
        // logging again.
        if (result == null) {
            String message = "System does not support the given encoding: codepage=" + codePage + ", UTF-8 will be used instead";
            LogConfig.logSevere(message);
            int defaultCodePage = 65001;
            result = TextEncoding.forCodePage(defaultCodePage);
        }

        if (cache.get(codePage) == null) {
            cache.put(codePage, result);
        }

        return result;
    }

    public static TextEncoding forName(String name) {
        Map<String, Integer> cache = CODE_PAGE_BY_NAME;
        // An unknown name throws without caching, so every later call for it asks TypeRegistry
        // again.
        if (!cache.containsKey(name)) {
            int codePage = TypeRegistry.findCodeByName(name);
            if (codePage == -1) {
                throw new IllegalArgumentException("System cannot find the given encoding by name=" + name);
            }

            if (cache.get(name) == null) {
                cache.put(name, codePage);
            }
        }
        return TextEncoding.forCodePage(cache.get(name));
    }

    /**
     * Swaps each byte pair and leaves an odd last byte in place: {1,2,3,4} gives {2,1,4,3}, and
     * {1,2,3} gives i = 1 and {2,1,3}. Null or empty input gives null, and a single byte returns
     * the same array.
     */
    private static byte[] swapBytePairs(byte[] src) {
        if (src == null || src.length == 0) {
            return null;
        }

        if (src.length == 1) {
            return src;
        }

        byte[] dst = new byte[src.length];

        int i = (src.length % 2 == 0)
                ? src.length - 1
                : src.length - 2;

        for (int j = 0; j <= i; j += 2) {
            final int j1 = j + 1;
            dst[j] = src[j1];
            dst[j1] = src[j];
        }
        if ((i + 1) < src.length) {
            dst[i + 1] = src[i + 1];
        }
        return dst;
    }

    public final void setEncoderHandler(CharSourceBase encoderHandler) {
        this.encoderHandler = encoderHandler;
    }

    public final String decodeBytes(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes cannot be null");
        }
        // The third argument is the byte count, here the whole array.
        return this.decode(bytes, 0, bytes.length);
    }

    /**
     * Without a handler, malformed input is replaced and unmappable chars are reported. With one,
     * the charset's encoder is wrapped in FallbackEncoder. If the charset cannot encode at all
     * (UnsupportedOperationException), the error is logged and a UTF-8 encoder is returned.
     */
    protected final CharsetEncoder newEncoder() {
        try {
            final CharsetEncoder encoder;
            if (encoderHandler == null) {
                encoder = charset.newEncoder();
                encoder.onMalformedInput(CodingErrorAction.REPLACE);
                encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
                return encoder;
            }

            return new FallbackEncoder(charset.newEncoder(), encoderHandler);

        } catch (UnsupportedOperationException e) {
            LogConfig.logSevereError(e);
        }

        final CharsetEncoder encoder = UTF8.newEncoder();
        encoder.onMalformedInput(CodingErrorAction.REPLACE);
        encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
        return encoder;

    }

    protected CharsetDecoder newDecoder() {
        try {
            final CharsetDecoder decoder;

            if (decoderHandler == null) {
                decoder = charset.newDecoder();
                decoder.onMalformedInput(CodingErrorAction.REPLACE);
                decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
                // Malformed input decodes to "?". The UTF-8 fallback decoder below keeps the
                // decoder's default replacement.
                decoder.replaceWith("?");
                return decoder;
            }

            return new FallbackDecoder(charset.newDecoder(), decoderHandler);

        } catch (UnsupportedOperationException e) {
            LogConfig.logSevereError(e);
        }

        final CharsetDecoder decoder = UTF8.newDecoder();

        decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
        decoder.onMalformedInput(CodingErrorAction.REPLACE);
        return decoder;
    }

    public ByteEncoder createEncoderWrapper() {
        return new EncoderAdapter(this);
    }

    public CharDecoder createDecoderWrapper() {
        return new DecoderAdapter(this);
    }

    final String getName() {
        return descriptor.name;
    }

    /**
     * The copy never carries handlers, even when the original has them; getWithHandlers sets them
     * afterwards.
     */
    public final TextEncoding copy() {
        try {
            TextEncoding copy = (TextEncoding) super.clone();
            copy.encoderHandler = null;
            copy.decoderHandler = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            LogConfig.logSevereError(e);
        }
        // Reached only after CloneNotSupportedException, which Object.clone does not throw here
        // because the class implements Cloneable.
        throw new RuntimeException("Cannot clone the encoding " + descriptor.windowsCodePage);
    }

    public abstract int byteCountFor(int charCount);

    public abstract int charCountFor(int byteCount);

    public final byte[] encode(String input) {
        char[] chars = input.toCharArray();
        return this.encodeRange(chars, 0, chars.length);
    }

    public final boolean isSingleByte() {
        return this.singleByte;
    }

    public final int encodedLength(String value) {
        char[] chars = value.toCharArray();
        return this.countBytes(chars, 0, chars.length);
    }

    public final String getMimeName() {
        return descriptor.altName;
    }

    public final int getCodePage() {
        return descriptor.windowsCodePage;
    }

    public final byte[] encodeRange(char[] chars, int charOffset, int count) {
        AtomicReference<byte[]> dst = new AtomicReference<>();
        // An empty reference; encodeCore allocates the byte array and stores it, and count goes in
        // as the char end.
        this.encodeCore(chars, charOffset, count, dst, 0);

        return dst.get();
    }

    public abstract int countBytes(char[] chars, int charOffset, int count);

    public final byte[] encodeChars(char[] chars) {
        return this.encodeRange(chars, 0, chars.length);
    }

    public final int encodeInto(char[] chars, int charOffset, int charCount, byte[] dst, int byteOffset, int dstByteEnd) {
        AtomicReference<byte[]> dstAr = new AtomicReference<>();
        // Holds the caller's array, so encodeCoreRange writes into dst instead of allocating.
        dstAr.set(dst);
        return this.encodeCoreRange(chars, charOffset, charCount, dstAr, byteOffset, dstByteEnd);
    }

    public final char[] decodeChars(byte[] bytes) {
        return this.decodeToCharArray(bytes, 0, bytes.length);
    }

    public final String decodeSwapped(byte[] bytes) {
        // An empty array becomes null in swapBytePairs, so decodeBytes then throws
        // IllegalArgumentException.
        bytes = swapBytePairs(bytes);
        return this.decodeBytes(bytes);
    }

    public final int encodeStringInto(String value, int targetOffset, byte[] dst, int dstByteEnd) {
        char[] chars = value.toCharArray();
        // targetOffset reaches encodeRangeInto as the char count, and dstByteEnd as the start
        // index in dst.
        return this.encodeRangeInto(chars, 0, targetOffset, dst, dstByteEnd);
    }

    public final String getWebName() {
        return descriptor.mimeName;
    }

    @Override
    public String toString() {
        return descriptor.name;
    }

    public byte[] getPreamble() {
        return EMPTY_BYTES;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public final String decode(byte[] bytes, int srcByteOffset, int dstCharOffset) {
        return new String(this.decodeToCharArray(bytes, srcByteOffset, dstCharOffset));
    }

    /** The text of count bytes from index; same as {@link #decode(byte[], int, int)}. */
    public final String getString(byte[] bytes, int index, int count) {
        return this.decode(bytes, index, count);
    }

    /** Same as {@link #decodeBytes(byte[])}. */
    public final String decodeText(byte[] bytes) {
        return this.decodeBytes(bytes);
    }

    /** Same as {@link #decodeBytes(byte[])}. */
    public final String getString(byte[] bytes) {
        return this.decodeBytes(bytes);
    }

    /** Same as {@link #encode(String)}. */
    public final byte[] getBytes(String text) {
        return this.encode(text);
    }

    protected abstract int decodeCore(byte[] src, int byteOffset, int charEnd, AtomicReference<char[]> dest, int charOffset);

    public final int decodeInto(byte[] bytes, int byteOffset, int dstByteEnd, char[] dst, int charOffset) {
        AtomicReference<char[]> dstAr = new AtomicReference<>();
        // Holds the caller's array, so decodeCore writes into dst from charOffset.
        dstAr.set(dst);
        return this.decodeCore(bytes, byteOffset, dstByteEnd, dstAr, charOffset);
    }

    public final int getFlag() {
        return descriptor.ansiCodePage;
    }

    protected abstract int encodeCore(char[] src, int charOffset, int charEnd, AtomicReference<byte[]> dst, int byteOffset);

    protected abstract int encodeCoreRange(char[] src, int charOffset, int charEnd, AtomicReference<byte[]> dest, int byteOffset, int dstByteEnd);

    public final int decodeIntoArray(byte[] bytes, char[] dest) {
        return this.decodeInto(bytes, 0, bytes.length, dest, 0);
    }

    public final int encodeRangeInto(char[] chars, int charOffset, int chatByteMax, byte[] dest, int destOffset) {
        // The last argument is the room left in dest: a 10-byte dest with destOffset 4 gives 6.
        return this.encodeInto(chars, charOffset, chatByteMax, dest, destOffset, dest.length - destOffset);
    }

    private static final class EncoderAdapter extends ByteEncoder {
        EncoderAdapter(TextEncoding encoding) {
            super(encoding);
            // The handler is shared with the encoding and is reset each time a wrapper is created,
            // so each new wrapper starts from the handler's reset state.
            if (encoding.encoderHandler != null) {
                encoding.encoderHandler.reset();
            }
        }

        @Override
        public final int encodeAll(char[] src, int srcLength, byte[] dst) {
            // Encodes srcLength chars from index 0 into dst from index 0, with all of dst
            // available.
            return source.encodeRangeInto(src, 0, srcLength, dst, 0);
        }

        @Override
        public final int encodeChunk(char[] src, int srcStart, int srcBoundary, byte[] dst, int dstStart, int dstMax) {
            return source.encodeInto(src, srcStart, srcBoundary, dst, dstStart, dstMax);
        }
    }

    private static final class DecoderAdapter extends CharDecoder {
        DecoderAdapter(TextEncoding encoding) {
            super(encoding);
            if (encoding.decoderHandler != null) {
                // Same reset as for the encoder wrapper, applied to the shared decoder handler.
                encoding.decoderHandler.reset();
            }
        }

        @Override
        public final int decode(byte[] src, int srcStart, int srcBoundary, char[] dst, int dstOffset) {
            return this.decodeWith(src, srcStart, srcBoundary, dst, dstOffset);
        }

        public final int decodeWith(byte[] src, int srcStart, int srcBoundary, char[] dst, int dstOffset) {
            // Writes into the caller's dst through the owning encoding's decodeCore.
            return this.owner.decodeInto(src, srcStart, srcBoundary, dst, dstOffset);
        }
    }
}
