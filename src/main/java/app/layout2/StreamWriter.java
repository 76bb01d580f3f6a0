/*
 * Routes visitor callbacks to a single current PartHandler and switches handlers as links and
 * stories begin and end. It starts on a default ElementDispatcher over a shared Position sink.
 * visitLink saves the current handler and moves to a new DocumentPainter, flush restores it, and
 * endLink switches by the item's story type. endPage, startPage and finish fall back to the
 * default handler. A lazily built ExtendedRenderer serves getBox and setStyle and becomes current
 * on close, and onTimestamp drops it so the next use builds it afresh.
 */
package app.layout2;

import app.core.BracketedWriter;
import app.core.DrawCommand2;
import app.core.NamedValue3;
import app.core.Position;
import app.core.RectOffset;
import app.core.TextObject;
import app.core.WrappedWriter;

final class StreamWriter implements ElementVisitor3 {
    private ExtendedRenderer cache;
    /**
     * Passed to every dispatcher and painter created here.
     */
    private StreamSettings settings = new StreamSettings();
    /**
     * Rebound by ensureCache and when a footnote or endnote handler is selected; getState exposes
     * it.
     */
    private Position sink;
    private ElementDispatcher defaultHandler;
    private PartHandler current;
    /**
     * Holds only one saved handler, so a second visitLink before flush replaces the handler saved
     * first.
     */
    private PartHandler previous;

    @Override
    public final void flush() {
        // Resets the link painter and returns to the handler that visitLink saved.
        this.current.reset();
        this.current = this.previous;
    }

    @Override
    public final void onTimestamp(long stamp, Painter painter) {
        this.settings.setTimestamp(stamp);
        this.settings.setPayload(painter);
        // The cached renderer is dropped; ensureCache then builds a new one and rebinds the sink.
        this.cache = null;
    }

    public StreamWriter(boolean isNative, String id) {
        this.settings.setEnabled(isNative);
        this.settings.setLabel(id);
        this.sink = new Position();
        this.defaultHandler = new ElementDispatcher(this.settings, this.sink);
        this.current = this.defaultHandler;
        this.previous = this.current;
    }

    /**
     * The type is the item's story type (storyTypeOf). Types 2 and 3 (footnotes, endnotes) rebind
     * the shared sink to a new target as a side effect. Types 6, 7 and 10
     * differ from 8, 9 and 11 only in the third DocumentPainter argument. Other types return the
     * default handler, which endLink treats as no switch.
     */
    private PartHandler selectHandler(DetailEvent data) {
        PartHandler part;
        switch (StreamWriter.storyTypeOf(data)) {
            case 2: {
                BracketedWriter bb = new BracketedWriter();
                this.sink.bindTo(bb);
                part = new ElementDispatcher(this.settings, bb);
                break;
            }
            case 3: {
                WrappedWriter flag = new WrappedWriter();
                this.sink.bindTo(flag);
                part = new ElementDispatcher(this.settings, flag);
                break;
            }
            case 6:
            case 7:
            case 10: {
                part = new DocumentPainter(this.settings, 0, 1, new RectOffset(data.getBounds(), this.settings.getTimestamp()));
                break;
            }
            case 8:
            case 9:
            case 11: {
                part = new DocumentPainter(this.settings, 0, 2, new RectOffset(data.getBounds(), this.settings.getTimestamp()));
                break;
            }
            default: {
                part = this.defaultHandler;
            }
        }
        return part;
    }

    /**
     * The story type of the layout story the item lies in (2 footnotes, 3 endnotes, 6 to 11 the
     * headers and footers), found by climbing the item's sessions; 0 when it lies in none.
     */
    private static int storyTypeOf(DetailEvent data) {
        if (data.node == null) {
            return 0;
        }
        for (CellIterable session = data.node.getSession(); session != null; session = session.getSession()) {
            if (session instanceof AbstractStory) {
                return ((AbstractStory) session).getStoryType();
            }
            // A session that is its own parent ends the climb, so a self-loop cannot spin forever.
            if (session.getSession() == session) {
                break;
            }
        }
        return 0;
    }

    /**
     * Creating the renderer also binds the sink to its context, so sink writes go there until the
     * next rebind.
     */
    private ExtendedRenderer ensureCache() {
        if (this.cache != null) {
            return this.cache;
        }
        this.cache = new ExtendedRenderer(this.settings);
        this.sink.bindTo(this.cache.getContext());
        return this.cache;
    }

    @Override
    public final void begin() {
        this.current.start();
    }

    @Override
    public final void visitText(TextRunBase run) {
        this.current.onTextRun(run);
    }

    @Override
    public final void visitImage(NamedValue3 shape) {
        this.current.onNamedValue(shape);
    }

    @Override
    public final void visitLine(TableCellBox line) {
        this.current.onCell(line);
    }

    @Override
    public final void visitGroup(LeaveEvent data) {
        this.current.onLeave(data);
    }

    @Override
    public final void endLine(TableCellBox line) {
        this.current.onCellEnd(line);
    }

    @Override
    public final void visitFloat(SkipEvent data) {
        this.current.onSkip(data);
    }

    @Override
    public final void end() {
        this.current.finish();
    }

    @Override
    public final void endFloat(SkipEvent data) {
        this.current.onSkipEnd(data);
    }

    @Override
    public final void visitTable(EmitEvent data) {
        this.current.onEmit(data);
    }

    @Override
    public final void endGroup(LeaveEvent data) {
        this.current.onLeaveEnd(data);
    }

    @Override
    public final void endPage() {
        // Leaving a non-default handler resets it, while staying on the default does nothing, so
        // repeated calls change nothing.
        if (this.current != this.defaultHandler) {
            this.current.reset();
            this.current = this.defaultHandler;
        }
    }

    @Override
    public final boolean isDone() {
        return true;
    }

    @Override
    public final void visitLink(DetailEvent data) {
        this.previous = this.current;
        // The arguments 1 and 0 set this painter apart from the story painters, which pass 0 with
        // 1 or 2.
        this.current = new DocumentPainter(this.settings, 1, 0, new RectOffset(data.getBounds(), this.settings.getTimestamp()));
        this.current.flush();
    }

    @Override
    public final DrawCommand2 getResult() {
        // The result comes from whichever handler is current at the time of the call.
        return this.current.createDefault().getDocument();
    }

    @Override
    public final void endLink(DetailEvent data) {
        PartHandler tg = this.selectHandler(data);
        // A default result means the item lies in no handled story, and the current handler stays.
        if (tg != this.defaultHandler) {
            tg.flush();
            this.current = tg;
        }
    }

    @Override
    public final Position getState() {
        return this.sink;
    }

    @Override
    public final DrawCommand2 getOutput() {
        return ShapeRenderFactory.newDefaultParams();
    }

    @Override
    public final void reset() {
        this.settings.setPayload(null);
    }

    @Override
    public final void startPage() {
        this.endPage();
    }

    @Override
    public final StoryProvider getBox() {
        return this.ensureCache().createDefault();
    }

    @Override
    public final void setStyle(TextObject value) {
        this.ensureCache().render(value);
    }

    @Override
    public final void visitMarker(BoundedShape shape) {
        // A marker is handled exactly like the end of a link.
        this.endLink(shape);
    }

    @Override
    public final void finish() {
        this.endPage();
    }

    @Override
    public final void close() {
        // Switches to the cached renderer, creating it first if needed; no previous handler is
        // saved.
        this.current = this.ensureCache();
    }

    @Override
    public final StoryProvider createBox(ShapeRenderer8 prepared) {
        return this.current.createStory(prepared);
    }
}
