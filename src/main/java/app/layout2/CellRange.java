/*
 * Turns a formula reference such as 'B2', 'A1:C3' or 'Totals A1:C3' into a range of cells that can
 * be walked. resolveReference matches the text against the pattern, resolves an optional bookmark
 * through resolveBookmark to choose the containing element, and then buildRange parses both
 * corners. Errors come back as the returned AbstractEncoding and the range comes back through the
 * ArrayAccessor, so a null return with a null result means the text was not a reference at all.
 */
package app.layout2;

import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.NamedValue;
import app.core.StringUtils2;
import app.core.ArrayAccessor;
import java.util.Iterator;

/**
 * The corners are never reassigned after construction. getEndAnchor returns the start field and
 * getStartAnchor returns the end field, and RangeIterator starts at the former and stops at the
 * latter's row and column.
 */
final class CellRange implements ShapeContainer
{
    private CellReference start;
    private CellReference end;

    private CellRange(CellReference startRef, CellReference endRef)
    {
        start = startRef;
        end = endRef;
    }

    /**
     * The result is cleared first so that it stays null on every error path. An unknown name gives
     * an '!Undefined Bookmark' error with the name in upper case.
     */
    private static AbstractEncoding resolveBookmark(ContextHelper h, String s, ArrayAccessor<DocumentContext3> result)
    {
        result.set(null);
        BookmarkRange m = Flags.findBookmark(h.getOwner(), s);
        if (m == null)
        {
            return new FieldError(StringUtils2.format("!Undefined Bookmark, {0}",
                    s.toUpperCase()));
        }
        DocumentContext3 start = (DocumentContext3) m.getStart().getAncestorOfType(
                5);
        DocumentContext3 endTable = (DocumentContext3) m.getEnd().getAncestorOfType(
                5);
        boolean found = start != null;
        // This placement test runs before the null test on start, so a bookmark whose end passes
        // the test but whose start has no type-5 ancestor yields 0.0 rather than an error.
        boolean insideTable = endTable != null || m.getEnd().getPreviousSibling() == start
                || m.getEnd().getParentNode().getPreviousSibling() == start;
        if (!insideTable)
        {
            return new FieldError(StringUtils2.format("!{0} Is Not In Table", s));
        }
        if (!found)
        {
            return new CurrencyValue(0.0);
        }
        result.set(start);
        return null;
    }

    static AbstractEncoding resolveReference(ContextHelper h, String ref,
                                          boolean fromResult, ArrayAccessor<ShapeContainer> result)
    {
        result.set(null);
        RegexMatcher m = bookmarkPattern.matcher(ref);
        if (!m.isFound())
        {
            return null;
        }
        DocumentContext3 source = null;
        NamedValue g = m.groups().get(2);
        if (g.isFlag())
        {
            ArrayAccessor<DocumentContext3> sourceResult = new ArrayAccessor<>(
                    null);
            AbstractEncoding v = resolveBookmark(h, g.getName(), sourceResult);
            source = sourceResult.get();
            if (v != null)
            {
                return v;
            }
        }
        DocumentContext3 table;
        if (source != null)
        {
            table = source;
        }
        else
        {
            table = h.getDocumentModel() != null ? h.getDocumentModel() : null;
        }
        // Group 4 is a single cell, built as a range whose two corners parse from the same text.
        // Group 5 is the colon form, with its corners in groups 6 and 7.
        g = m.groups().get(4);
        if (g.isFlag())
        {
            ShapeContainer r = buildRange(table, g.getName(), g.getName());
            result.set(r);
        }
        else if (m.groups().get(5).isFlag())
        {
            ShapeContainer r = buildRange(table, m.groups().get(6)
                    .getName(), m.groups().get(7).getName());
            result.set(r);
        }
        // When no corner pair parsed, the method returns an error if a bookmark was named and null
        // otherwise, so the caller sees a non-reference.
        if (result.get() == null)
        {
            if (source != null)
            {
                return FieldError.syntaxError();
            }
            return null;
        }
        if (table == null)
        {
            return new FieldError("!The Formula Not In Table");
        }
        // hasText is CellReference.sameCell on the two corners, so outside result mode only a
        // range whose corners match passes.
        if (!fromResult && !result.get().hasText())
        {
            return FieldError.syntaxError();
        }
        return null;
    }

    private final static Pattern2 bookmarkPattern = new Pattern2(
            "^((\\w+)\\s+)?(([A-Z]+\\d+)|(([A-Z]+|\\d+|[A-Z]+\\d+):([A-Z]+|\\d+|[A-Z]+\\d+)))$",
            66);

    /**
     * The start parses with 0 and the end with Integer.MAX_VALUE as the third argument. If either
     * parse gives null, no range is built.
     */
    private static ShapeContainer buildRange(DocumentContext3 table,
                                             String startText, String endText)
    {
        CellReference from = CellReference.parse(table,
                startText, 0);
        CellReference to = CellReference.parse(table,
                endText, 2147483647);
        if (from != null && to != null)
        {
            return new CellRange(from, to);
        }
        return null;
    }

    @Override
    public final AbstractEncoding getTextBody()
    {
        return new CurrencyValue(0.0);
    }

    @Override
    public final CellReference getStartAnchor()
    {
        return end;
    }

    @Override
    public final CellReference getEndAnchor()
    {
        return start;
    }

    @Override
    public final boolean hasText()
    {
        return CellReference.sameCell(start, end);
    }

    @Override
    public final Iterator<PropertyElement> iterator()
    {
        return new RangeIterator(this);
    }

    @Override
    public final boolean isGroup()
    {
        return true;
    }

    @Override
    public final boolean isPlaceholder()
    {
        return true;
    }


    private static final class RangeIterator implements Iterator
    {
        private CellReference current;
        private boolean started;
        private ShapeContainer range;

        RangeIterator(ShapeContainer l)
        {
            range = l;
        }

        private PropertyElement currentValue()
        {
            return started ? current.getRange() : null;
        }

        /**
         * hasNext moves the cursor and next only reads it, so hasNext must be called once before
         * each next. A second call skips a cell, and calling next before any hasNext returns null.
         * The first call works on a copy of the getEndAnchor corner.
         */
        @Override
        public final boolean hasNext()
        {
            try
            {
                boolean valid;
                if (started)
                {
                    valid = this.current.moveColumn(1);
                }
                else
                {
                    started = true;
                    current = this.range.getEndAnchor().copy();
                    valid = current.isValid();
                }
                if (valid
                        && current.getColumn() <= range.getStartAnchor()
                        .getColumn())
                {
                    return true;
                }
                // Past the row's last column, the cursor resets to column 0, steps down a row and
                // moves right by the first column's index. It stops once the row passes
                // getStartAnchor's row or a move fails.
                current.resetColumn(0);
                while (current.moveRow(1)
                        && current.getRow() <= range.getStartAnchor().getRow())
                {
                    if (current.moveColumn(range.getEndAnchor().getColumn()))
                    {
                        return true;
                    }
                }
                return false;
            }
            catch (Exception ex)
            {
                throw new RuntimeException(ex);
            }
        }

        @Override
        public final Object next()
        {
            return currentValue();
        }

        @Override
        public final void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
}
