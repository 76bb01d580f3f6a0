package app.core;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Decides what an XML writer puts out for a character that XML cannot carry: a replacement
 * character, or a failure.
 */
public abstract class CharHandler {

    /**
     * The handler writers use when their configuration names none; it starts as one that
     * rejects the character.
     */
    public static final AtomicReference<CharHandler> FALLBACK = new AtomicReference<CharHandler>(new Failing());

    /**
     * The character to write in place of the given invalid one.
     *
     * @param code the code of the invalid character.
     * @return the replacement.
     */
    public abstract char toChar(int code);

    /** Rejects every invalid character with an exception that names its code. */
    private static final class Failing extends CharHandler {
        @Override
        public char toChar(int code) {
            throw new IllegalArgumentException("Invalid XML character (code 0x" + Integer.toHexString(code)
                    + ") in content to output");
        }
    }
}
