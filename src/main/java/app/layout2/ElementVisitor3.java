package app.layout2;

import app.core.DrawCommand2;
import app.core.NamedValue3;
import app.core.Position;
import app.core.TextObject;

/**
 * Visitor over rendered output. Floats, lines, links and groups each come with a visit and an end
 * method, and pages are bracketed by startPage and endPage.
 */
interface ElementVisitor3 {
    void onTimestamp(long timestamp, Painter painter);

    /** Draws a text object (a positioned text item) in the current part. */
    void setStyle(TextObject text);

    StoryProvider getBox();

    void startPage();

    void endPage();

    void visitImage(NamedValue3 image);

    void visitMarker(BoundedShape shape);

    void visitText(TextRunBase run);

    void visitTable(EmitEvent event);

    void visitFloat(SkipEvent event);

    void endFloat(SkipEvent event);

    void visitLine(TableCellBox cell);

    void endLine(TableCellBox cell);

    void visitLink(DetailEvent event);

    void endLink(DetailEvent event);

    void visitGroup(LeaveEvent event);

    void endGroup(LeaveEvent event);

    StoryProvider createBox(ShapeRenderer8 renderer);

    boolean isDone();

    DrawCommand2 getOutput();

    /** The tree the visited items were written to; the exporter stores it with the result. */
    Position getState();

    void finish();

    void begin();

    void flush();

    void reset();

    DrawCommand2 getResult();

    void end();

    void close();

    /**
     * Opens an annotation (link or comment) box: the runs drawn until popAnnotation belong to it.
     */
    default void pushAnnotation(NamedValue3 box) {
        visitImage(box);
    }

    /** Closes the annotation box opened last by pushAnnotation. */
    default void popAnnotation() {
        begin();
    }

    /** Completes the annotation boxes closed so far. */
    default void flushAnnotations() {
        end();
    }

    /** Whether this visitor records the rendered items (a tracking sink), so blank marks are kept. */
    default boolean isActive() {
        return isDone();
    }
}
