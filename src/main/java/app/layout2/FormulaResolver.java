/*
 * Turns a name looked up in a ContextHelper into an evaluator. resolve first tries
 * PositionTableFunction and then CellRange with exact and strict set. Each of these either returns
 * a finished encoding or fills an accessor with a container, which this class then wraps. When
 * evaluated, a container with text resolves its end anchor to one value. Otherwise collect walks
 * its rows through processRow, and a ScanState decides which cell values are kept and when the
 * scan stops.
 */
package app.layout2;

import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.ArrayAccessor;
import java.util.Iterator;

final class FormulaResolver implements Evaluator2
{
    private ShapeContainer source;
    private ContextHelper book;
    /**
     * In strict mode a missing value or anchor yields fixed singletons instead of a zero or an
     * error message.
     */
    private boolean strict;

    private FormulaResolver(ShapeContainer source, ContextHelper book, boolean strict)
    {
        this.source = source;
        this.book = book;
        this.strict = strict;
    }

    /**
     * The while loop has an empty body: each processRow call adds to the cache, and a false return
     * ends the scan early.
     */
    private AbstractEncoding collect()
    {
        ScanState state = new ScanState();
        CacheNode result = new CacheNode();
        // Rows are processed until processRow signals a stop
        Iterator<PropertyElement> iterator = source.iterator();
        while (iterator.hasNext() && processRow(iterator.next(), result, state))
        {
        }
        return result;
    }

    /**
     * With an anchor range, the cell value (name lookup allowed) is returned; if there is none,
     * strict mode gives EmptySingleton and lax mode 0.0. Without a range, strict mode gives
     * EndRecord and lax mode a FieldError that names the anchor.
     */
    private AbstractEncoding resolveReference()
    {
        if (source.getEndAnchor().getRange() != null)
        {
            CurrencyValue value = evaluateCell(source.getEndAnchor().getRange(), true).getValue();
            if (value != null)
                return value;
            if (strict)
                return EmptySingleton.INSTANCE;
            return new CurrencyValue(0.0);
        }
        if (strict)
            return EndRecord.INSTANCE;
        return new FieldError(StringUtils2.format("!{0} Is Not In Table", source.getEndAnchor()));
    }

    /**
     * Resolvers created here are never strict.
     */
    private static Evaluator2 resolveFormula(ContextHelper book, String name)
    {
        ArrayAccessor<ShapeContainer> accessor = new ArrayAccessor<ShapeContainer>(null);
        AbstractEncoding encoding = PositionTableFunction.parse(book, name, accessor);
        ShapeContainer container = accessor.get();
        if (encoding != null)
            return encoding;
        if (container != null)
            return new FormulaResolver(container, book, false);
        return null;
    }

    /**
     * Joins the text of each child that has content, adding a space after each one, and tries a
     * direct parse. A parsed value is marked cached. If the parse fails and allowMissing is set or
     * the source is a group, the text is looked up as a name instead and the result is marked not
     * cached. A node with no children gives EMPTY.
     */
    private CachedValue evaluateCell(PropertyElement node, boolean allowMissing)
    {
        if (!node.hasChildNodes())
            return CachedValue.EMPTY;
        StringBuilder builder = new StringBuilder();
        Iterator iterator = node.getChildNodes(8, true).iterator();
        while (iterator.hasNext())
        {
            ContentNode4 child = (StyledBox) iterator.next();
            if (child.hasChildNodes())
            {
                StringBuilders.appendIfNotNull(builder, TextExtractor2.extractRangeWithOption(child.getFirstChild(), true, child.getLastChild(), true, true));
                builder.append(' ');
            }
        }
        String text = builder.toString();
        CurrencyValue value = CurrencyValue.parse(text);
        if (value != null)
            return new CachedValue(value, true);
        if (allowMissing || source.isGroup())
            value = ReaderLookup.findAttribute(book, text);
        return new CachedValue(value, false);
    }

    static Evaluator2 resolve(ContextHelper book, String name)
    {
        Evaluator2 evaluator = resolveFormula(book, name);
        if (evaluator != null)
            return evaluator;
        return resolveWith(book, name, true, true);
    }

    static Evaluator2 resolveWith(ContextHelper book, String name, boolean exact, boolean strict)
    {
        ArrayAccessor<ShapeContainer> accessor = new ArrayAccessor<ShapeContainer>(null);
        AbstractEncoding encoding = CellRange.resolveReference(book, name, exact, accessor);
        ShapeContainer container = accessor.get();
        if (encoding != null)
            return encoding;
        if (container != null)
            return new FormulaResolver(container, book, strict);
        return null;
    }

    /**
     * Example with rows 1, 2, a name that resolves, then 3: 1 is added and marks the scan finished
     * and found, 2 is added, the name is added and sets stopped, and 3 then ends the scan. When
     * the first value is a lookup, the next parsed value or empty row ends the scan. After any
     * parsed value, pending turns off lookups unless the source is a group.
     */
    private boolean processRow(PropertyElement node, CacheNode result, ScanState state)
    {
        CachedValue cached = evaluateCell(node, !state.isPending());
        state.setPending(state.isPending() || cached.isCached());
        if (cached.getValue() != null)
        {
            if (!state.isFinished())
            {
                result.getCache().add(cached.getValue());
                state.finish();
                state.setFound(cached.isCached());
                state.setStopped(!state.isFound());
            }
            else
            {
                if (cached.isCached())
                {
                    if (state.isStopped())
                    {
                        return false;
                    }
                    else
                        result.getCache().add(cached.getValue());
                }
                else
                {
                    result.getCache().add(cached.getValue());
                    state.setStopped(true);
                }
            }
        }
        else if (!source.isPlaceholder())
        {
            // A row without a value adds the source's text body unless the source is a
            // placeholder. After a looked-up first value, such a row ends the scan instead.
            if (state.isFinished() && !state.isFound())
            {
                return false;
            }
            result.getCache().add(source.getTextBody());
        }
        return true;
    }

    @Override
    public final AbstractEncoding evaluate(ObjectStack2 stack)
    {
        // A source with text evaluates to one anchored value; otherwise its rows are collected
        // into a cache node.
        if (source.hasText())
            return resolveReference();
        return collect();
    }

    /**
     * Flags for one collect pass: finished after the first value, found when that value was
     * parsed, stopped once a looked-up value has been taken, and pending after any parsed value.
     */
    private static final class ScanState
    {
        private boolean finished;
        private boolean pending;
        private boolean stopped;
        private boolean found;

        private final boolean isFinished()
        {
            return this.finished;
        }

        private final boolean isPending()
        {
            return this.pending;
        }

        private final boolean isStopped()
        {
            return this.stopped;
        }

        private final boolean isFound()
        {
            return this.found;
        }

        private final void finish()
        {
            this.finished = true;
        }

        private final void setPending(boolean value)
        {
            this.pending = value;
        }

        private final void setStopped(boolean value)
        {
            this.stopped = value;
        }

        private final void setFound(boolean value)
        {
            this.found = value;
        }

        private ScanState()
        {
            finished = false;
            pending = false;
            stopped = false;
            found = false;
        }
    }

    /**
     * Pairs a cell value with whether it came from a direct parse (true) or a name lookup (false).
     */
    private static final class CachedValue
    {
        private CurrencyValue value;
        private boolean cached;
        /**
         * Shared result for a node with no children: it holds no value and is not marked parsed.
         */
        static CachedValue EMPTY = new CachedValue(null, false);

        private final boolean isCached()
        {
            return this.cached;
        }

        private final CurrencyValue getValue()
        {
            return this.value;
        }

        CachedValue(CurrencyValue value, boolean cached)
        {
            this.value = value;
            this.cached = cached;
        }
    }
}
