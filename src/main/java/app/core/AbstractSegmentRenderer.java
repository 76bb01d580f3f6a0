/*
 * Collects one LinkWriter segment per page. startSegment keeps the largest page extent seen, adds
 * the page advance to a running total, asks the subclass for a new writer and writes the page form
 * to it. finishCurrent writes that writer's start, moves it to the finished list and clears the
 * current slot, so each startSegment must come before its finishCurrent.
 */
package app.core;

import java.util.ArrayList;

public abstract class AbstractSegmentRenderer extends ContextBase {

    private ArrayList<LinkWriter> finished = new ArrayList<>();
    protected int maxExtent;
    private LinkWriter current;
    private int totalAdvance;

    protected AbstractSegmentRenderer(ResourceSaver doc) {
        super(doc);
    }

    /**
     * Throws NullPointerException if no segment has been started since the last finish.
     */
    final void finishCurrent() {
        current.writeStart();
        finished.add(current);
        current = null;
    }

    abstract void beginRun();
    abstract void endRun();
    protected abstract LinkWriter newSegment();

    protected final void setTotalAdvance(int v) { totalAdvance = v; }

    final void startSegment(PageInfo2 page) {
        if (this.maxExtent < page.getExtent()) {
            this.maxExtent = page.getExtent();
        }

        this.totalAdvance += page.getAdvance();
        current = newSegment();
        current.writeForm(page);
    }

    protected final ArrayList<LinkWriter> getFinished() {
        return finished;
    }

    protected final int getTotalAdvance() {
        return totalAdvance;
    }

    protected final int getMaxExtent() {
        return maxExtent;
    }

    final LinkWriter getCurrent() {
        return current;
    }

}
