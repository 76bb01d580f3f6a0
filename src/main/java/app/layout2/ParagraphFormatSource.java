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
}
