/*
 * Abstract writer that builds XML into an in-memory Buffer2 through XmlWriter2, then copies it
 * into the context state with flushBuffer. startLink opens an anchor element for link data and
 * pushes it on a stack. endLink closes the anchor only when the same object is on top of the
 * stack, so anchors nest correctly. Subclasses supply the writers for each kind of element.
 */
package app.core;

public abstract class LinkWriter extends ContextBase implements Finishable {

    private ReverseStack<NamedValue3> linkStack = new ReverseStack<NamedValue3>();
    private Buffer2 buffer;
    private XmlWriter2 writer;

    abstract void writeStart();

    abstract void writeText(Options options);

    abstract void writeBlock(Options options);

    abstract void writeImage(PathElement element);

    abstract void writeContainer(TextShape shape);

    abstract void writeForm(PageInfo2 form);

    abstract void writeField(PdfStreamObject field);

    abstract void writeShape(StyledTextRun shape);

    abstract void writeTable(AnimatedShape table);

    abstract void writeRuleset(FontNameKey ruleset);

    protected LinkWriter(ResourceSaver saver) {
        super(saver);
        this.buffer = new Buffer2();
        this.writer = new XmlWriter2(this.buffer, saver.getDocument().getWriterOptions());
    }

    private void closeBuffer() {
        // Nulling the buffer makes a second release a no-op; after this, flushBuffer cannot run,
        // because seek on a null buffer throws.
        if (this.buffer != null) {
            this.buffer.release();
            this.buffer = null;
        }
    }

    protected final void endLink(Transformable link) {
        NamedValue3 linkInfo = Casts.cast(link, NamedValue3.class);
        // The comparison is by identity: a link that was never started, or is not the innermost
        // one, leaves the writer untouched.
        if (linkInfo != null && this.linkStack.size() > 0 && this.linkStack.peek() == linkInfo) {
            this.writer.endElement();
            this.linkStack.pop();
        }
    }

    @Override
    public void finish() {
        closeBuffer();
    }

    protected final void startLink(Transformable link, boolean xlink) {
        NamedValue3 linkInfo = Casts.cast(link, NamedValue3.class);
        if (linkInfo == null) {
            return;
        }
        this.writer.setStyle("a");
        // Indirect links become fragment references; e.g. the value intro gives #intro.
        String href = linkInfo.isIndirect()
                ? StringUtils2.format("#{0}", linkInfo.getValue())
                : linkInfo.getValue();
        this.writer.setAttribute(xlink ? "xlink:href" : "href", href);
        String target = "";
        if (linkInfo.getFormat() != null) {
            target = StringUtils2.toUpperAscii(linkInfo.getFormat());
        }
        // The format is upper-cased first, so _self, _Self and _SELF all keep the default target;
        // any other non-empty format, such as frame1, becomes _blank.
        if (!StringUtils2.equalsNullSafe(target, "")
                && !"_SELF".equals(target)
                && !"_PARENT".equals(target)
                && !"_TOP".equals(target)) {
            this.writer.setAttribute("target", "_blank");
        }
        this.linkStack.push(linkInfo);
    }

    protected final XmlWriter2 getWriter() {
        return this.writer;
    }

    final void flushBuffer() {
        // Rewinds to the start so the whole buffer is copied, then releases it.
        this.buffer.seek(0L);
        getState().writeReaderContent(this.buffer, true);
        closeBuffer();
    }
}
