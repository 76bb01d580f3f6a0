/*
 * Metafile processor that scans a Section built over its settings and feeds the section's context
 * into a FrameState; the frame's node serves as the result.
 */
package app.core;

final class LayoutFrame extends MetafileProcessor implements FrameHost {

   private Section layout;
   private FrameState frame;

    public LayoutFrame(DrawState2 lookup, FontSource2 source, boolean enabled) {
        super(lookup, enabled);
        // The Section receives this object as its host.
        this.layout = new Section(getSettings(), this);
        this.frame = new FrameState(lookup, source);
    }

    @Override
    public final boolean advance() {
        this.frame.update(this.layout.getContext());
        // Returns true, so processing goes on, while disabled or until the frame reports finished.
        return (!getEnabled() || !this.frame.isFinished());
    }

    @Override
    public final Options getResult() {
        return this.frame.getNode();
    }

    @Override
    protected final Options buildResult() {
        this.layout.scan();
        // After the scan, the failed flag takes the frame's finished state.
        setFailed(this.frame.isFinished());
        return this.frame.getNode();
    }
}
