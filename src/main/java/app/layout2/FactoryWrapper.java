package app.layout2;

import app.core.ByteSink2;

/**
 * Runs the writer of a save format and meters what it wrote: the bytes added to the output
 * stream go to the usage amount, the same way a load meters the bytes it read (MemoryMonitor).
 * In evaluation mode UsageCounter takes nothing, so the metering changes nothing there.
 */
final class FactoryWrapper implements ObjectFactory2 {
    private final ObjectFactory2 inner;

    FactoryWrapper(ObjectFactory2 inner) {
        this.inner = inner;
    }

    @Override
    public MimeResult create(SheetCalcState state) {
        ByteSink2 output = state.sheetData;
        if (output == null) {
            return this.inner.create(state);
        }
        MemoryMonitor monitor = new MemoryMonitor(output.getPosition());
        MimeResult result = this.inner.create(state);
        monitor.recordElapsed(output.getPosition());
        return result;
    }
}
