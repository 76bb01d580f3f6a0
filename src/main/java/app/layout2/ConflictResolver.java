/*
 * Resolves competing Markdown inline runs (asterisk, underscore, double tilde) and an inline-code
 * tracker over one line buffer. For each table node, process first updates every run and the
 * tracker, then resolves runs in three passes: prune, singles, leaves. Runs that cannot be written
 * are reported to the event handler as FormatMapper(256, 23, ...). When the tracker reaches state
 * 1, stale runs become code spans and the tracker is reopened.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;

import java.util.ArrayList;

final class ConflictResolver
{
    private InlineCodeTracker inlineTracker;
    private ArrayList<TextRun5> blocks;
    private EventHandler handler;

    /**
     * Delegates with a null table so no handler is read from a document, then installs the given
     * handler directly.
     */
    ConflictResolver(LineBuffer buffer, EventHandler handler)
    {
        this(buffer, (TableNode) null);
        this.handler = handler;
    }

    ConflictResolver(LineBuffer buffer, TableNode table)
    {
        if (table != null)
        {
            this.handler = table.getOwnerDocument().getExporterValue();
        }

        // List order matters: findBest keeps the earlier run on ties, and clearBlocked reports
        // stale runs in this order.
        this.blocks = new ArrayList<>(3);

        Lists.addAndGetIndex(this.blocks, new AsteriskPlaceholderField(buffer, table));
        Lists.addAndGetIndex(this.blocks, new UnderscoreRun(buffer, table));
        Lists.addAndGetIndex(this.blocks, new DoubleTildeRule(buffer, table));

        this.inlineTracker = new InlineCodeTracker(buffer, table);
    }

    private void dispatchContext(TableNode node)
    {
        for (TextRun5 block : this.blocks)
        {
            block.updateMatched(node);
        }

        this.inlineTracker.update(node);
    }

    private void reportBlocked(TextRun5 block)
    {
        if (this.handler != null)
        {
            String description = StringUtils2
                .format("The ({0}) cannot be properly written into Markdown.", block.describe());

            this.handler.handle(new FormatMapper(256, 23, description));
        }
    }

    /**
     * Returns the placed run with the smallest comparePosition among those that compare greater
     * than run, or null when none qualifies.
     */
    private TextRun5 findBest(TextRun5 run)
    {
        TextRun5 best = null;

        for (TextRun5 other : this.blocks)
        {
            if (!other.isPlaced() || other.comparePosition(run) <= 0)
            {
                continue;
            }

            if (best == null)
            {
                best = other;
            }
            else if (other.comparePosition(best) < 0)
            {
                best = other;
            }
        }

        return best;
    }

    /**
     * Inserts placed in either case. If a stale run starts with the same character and placed is
     * not breakable, the stale runs are also unplaced and reported, and false is returned to stop
     * resolveRecursive.
     */
    private boolean tryResolve(TextRun5 placed)
    {
        this.findBest(placed);

        for (TextRun5 block : this.blocks)
        {
            if (!block.isStale() || !placed.startsWithSameChar(block) || placed.isBreakable())
            {
                continue;
            }

            placed.insertIntoDocument();
            this.clearBlocked();
            return false;
        }

        placed.insertIntoDocument();
        return true;
    }

    /**
     * Unplaces every stale run with markUnplaced(false) and reports each one as not writable into
     * Markdown.
     */
    private void clearBlocked()
    {
        for (TextRun5 block : this.blocks)
        {
            if (!block.isStale())
            {
                continue;
            }

            block.markUnplaced(false);
            this.reportBlocked(block);
        }
    }

    private void resolveLeaves()
    {
        for (TextRun5 block : this.blocks)
        {
            if (block.getState() == 2)
            {
                this.resolveRecursive(block);
            }
        }
    }

    /**
     * For each state-2 run, keeps fetching the nearest later run while swapWith accepts it. The
     * run is inserted only when the search ends with no later run.
     */
    private void resolveSingles()
    {
        for (TextRun5 block : this.blocks)
        {
            if(block.getState() != 2)
            {
                continue;
            }

            TextRun5 nested;

            do
            {
                nested = this.findBest(block);
            }
            while (block.swapWith(nested));

            if (nested == null)
            {
                block.insertIntoDocument();
            }
        }
    }

    /**
     * Repeats full passes for as long as some pass inserted a state-2 run that has no later placed
     * run.
     */
    private void pruneUnreachable()
    {
        boolean resolved;

        do
        {
            resolved = false;

            for (TextRun5 block : this.blocks)
            {
                if (block.getState() == 2 && this.findBest(block) == null)
                {
                    block.insertIntoDocument();
                    resolved = true;
                }
            }
        }
        while (resolved);
    }

    /**
     * The tracker is closed before the run passes so that their results see its final state.
     */
    private void resolveAll()
    {
        if (this.inlineTracker.getState() == 2)
        {
            this.inlineTracker.close();
        }

        this.pruneUnreachable();
        this.resolveSingles();
        this.resolveLeaves();
    }

    /**
     * Depth-first: the nearest later run is resolved before this one, and a false from tryResolve
     * travels back up the chain. An unplaced run counts as resolved. Runs not in state 2 are
     * inserted and then marked unplaced with true.
     */
    private boolean resolveRecursive(TextRun5 run)
    {
        if (!run.isPlaced())
        {
            return true;
        }

        TextRun5 nested = this.findBest(run);

        if (nested != null && !this.resolveRecursive(nested))
        {
            return false;
        }

        if (run.getState() == 2)
        {
            return this.tryResolve(run);
        }

        run.insertIntoDocument();
        run.markUnplaced(true);

        return true;
    }

    final void process(TableNode node)
    {
        this.dispatchContext(node);
        this.resolveAll();

        // State 1 marks the tracker as finalized: stale runs become code spans before the tracker
        // opens again.
        if (this.inlineTracker.getState() == 1)
        {
            this.finishAll();
            this.inlineTracker.open();
        }
    }

    final boolean isDone()
    {
        return this.inlineTracker.isOpen();
    }

    final boolean isFinalized()
    {
        return this.inlineTracker.getState() == 1;
    }

    /**
     * Only stale runs are turned into code spans; all other runs are left as they are.
     */
    final void finishAll()
    {
        for (TextRun5 block : this.blocks)
        {
            if (!block.isStale())
            {
                continue;
            }

            block.markCodeSpan();
        }
    }
}
