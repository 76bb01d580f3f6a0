/*
 * An action that owns an ordered list of child actions. readBody fills the list from the reader
 * using the header length and options, and writeBody replays the children into the writer in list
 * order. Callers can reach the children by index, as the whole list, or by exact runtime class.
 */
package app.layout2;

import app.core.DataReader;
import app.core.StringBuilders;

class ContainerNode3 extends Action {
    private ProcessorList processors = new ProcessorList();

    ContainerNode3() {
    }

    /**
     * Marks the parameters as a container version and stores the given depth as their type.
     */
    ContainerNode3(int depth) {
        super.getParams().setContainerVersion();
        super.getParams().setType(depth);
    }

    @Override
    protected final void readBody(DataReader reader) {
        this.processors.populate(reader, this.getParams().getLength(), this.getOptions());
    }

    @Override
    protected void writeBody(SpanWriter writer) {
        this.processors.applyAll(writer);
    }

    final int getChildCount() {
        return this.processors.getCount();
    }

    final Action getChild(int idx) {
        return this.processors.getItem(idx);
    }

    final ProcessorList getChildren() {
        return this.processors;
    }

    /**
     * Compares the exact runtime class, so subclasses don't match; returns the first match in list
     * order, or null when none matches.
     */
    final Action findChildOfType(Class cls) {
        for (int i = 0; i < this.processors.getCount(); ++i) {
            Action p = this.processors.getItem(i);
            if (p.getClass() != cls) continue;
            return p;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        StringBuilders.appendFormatted(sb, "{0} Start\n", this.getClass().getName());
        StringBuilders.appendFormatted(sb, "Self: {0}\n", super.toString());
        for (int i = 0; i < this.processors.getCount(); ++i) {
            StringBuilders.appendFormatted(sb, "{0}\n", this.processors.getItem(i).toString());
        }
        StringBuilders.appendFormatted(sb, "{0} End\n", this.getClass().getName());
        return sb.toString();
    }
}
