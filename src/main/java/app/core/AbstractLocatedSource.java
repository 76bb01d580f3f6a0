/*
 * Keeps a read position in a character buffer (absolute position, line, column and a column base)
 * and turns it into SourceSpan records that link to the parent input's last span. fillState and
 * restoreState copy that position out to an XmlNameRules object and back, so a caller can save a
 * point and return to it.
 */
package app.core;

import java.net.URL;

public abstract class AbstractLocatedSource extends FontInput {

    @Override
    public final String getSourceName() {
        if(source == null) {
            return null;
        }
        return source.toString();
    }

    @Override
    public final SourceSpan createSpan(long offset, int line, int column) {
        SourceSpan next;
        if(parent == null) {
            next = null;
        } else {
            if(cachedSpan == null) {
                cachedSpan = parent.createLastSpan();
            }
            next = parent.createLastSpan();
        }
        return new SourceSpan(next, sourceName, getSourceName(), offset, line, column);
    }

    @Override
    public final void fillState(XmlNameRules state) {
        state.buffer = chars;
        state.length = offset;
        state.position = column;
        state.hash = position;
        state.level = lineNumber;
        state.mark = columnNumber;
    }

    @Override
    protected final SourceSpan createLastSpan() {
        return createSpan(position + column - 1, lineNumber, column - columnNumber + 1);
    }

    protected AbstractLocatedSource(FontInput attachment, String name, String sourceName, ParseContext source) {
        super(attachment, name);
        this.source = source;
        this.sourceName = sourceName;
    }

    @Override
    public final URL getUrl() {
        if(source == null) {
            return null;
        }
        return source.getUrl();
    }

    @Override
    public final void restoreState(XmlNameRules state) {
        column = state.position;
        position = state.hash;
        lineNumber = state.level;
        columnNumber = state.mark;
    }

    protected char[] chars;
    protected int offset;
    long position = 0;
    int lineNumber = 1;
    int columnNumber = 0;
    int column = 0;
    transient SourceSpan cachedSpan = null;
    ParseContext source;
    final String sourceName;

}
