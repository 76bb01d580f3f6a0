/*
 * Empty character source whose cursor matches nothing and reports no characters. Each match query
 * latches a flag that isSourceEnabled exposes.
 */
package app.layout2;

import app.core.CharCursor;
import app.core.CharSourceBase;

final class ParagraphFormatSource extends CharSourceBase
{
    private SourceCursor source = new SourceCursor();

    @Override
    public final int length()
    {
        return 0;
    }

    @Override
    public final CharCursor cursor()
    {
        return source;
    }

    final boolean isSourceEnabled()
    {
        return source.isEnabled();
    }

    /**
     * Records that the encoder met a character it cannot write; the character is dropped without
     * replacement.
     */
    private static final class SourceCursor extends CharCursor
    {
        private boolean enabled;

        final boolean isEnabled()
        {
            return enabled;
        }

        @Override
        public final boolean matches(char ch)
        {
            // Every match query sets the flag and answers false, whatever its argument, and
            // nothing in the class resets the flag.
            enabled = true;
            return false;
        }

        @Override
        public final boolean matchesRange(char high, char low)
        {
            enabled = true;
            return false;
        }

        @Override
        public final char current()
        {
            // current always answers '\0', and length always answers 0.
            return '\0';
        }

        @Override
        public final boolean isEmpty()
        {
            return false;
        }

        @Override
        public final int length()
        {
            return 0;
        }
    }
}
