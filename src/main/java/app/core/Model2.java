/*
 * Holds an ItemList format, checked against null by ConfigTables.requireDifferent at construction,
 * and a list of GlyphRun traces that stays null until setTraces stores one.
 */
package app.core;

import java.util.ArrayList;

public final class Model2
{
    private ArrayList<GlyphRun> traces;
    private ItemList  format;

    public Model2(final ItemList format) {
        ConfigTables.requireDifferent("traceFormat", format, null);
        this.format = format;
    }

    final ArrayList<GlyphRun> getTraces() {
        return this.traces;
    }

    public final ItemList getFormat() {
        return this.format;
    }

    final void setTraces(final ArrayList<GlyphRun> traces) {
        this.traces = traces;
    }
}
