package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of a text run as the line breaker handles it: a word, a run of spaces, a tab or a line
 * break, in the run's (or a fallback) font, with its kind from the tokenizer. Subclasses give the
 * text drawn and its width; the height is the font's ascent plus descent. The line sets its x
 * position when it takes the piece.
 */
abstract class TextSegment implements ElementInfo {
    private final ItemGroup group;
    private final FontLayout font;
    private final int kind;
    private double x;

    protected TextSegment(ItemGroup group, FontLayout font, int kind) {
        this.group = group;
        this.font = font;
        this.kind = kind;
    }

    /** The text run the piece belongs to. */
    protected final ItemGroup getGroup() {
        return group;
    }

    public final FontLayout getFont() {
        return font;
    }

    @Override
    public final int getKind() {
        return kind;
    }

    public final double getX() {
        return x;
    }

    @Override
    public final void setX(double x) {
        this.x = x;
    }

    /** The text the piece draws. */
    protected abstract String getText();

    @Override
    public final double getAscent() {
        return font.getAscent();
    }

    @Override
    public final double getDescent() {
        return font.getDescent();
    }

    @Override
    public final double getHeight() {
        return font.getAscent() + font.getDescent();
    }

    /** The text drawn at the piece's x position on the baseline, in the run's paint. */
    @Override
    public final List<Document> getChildren() {
        List<Document> children = new ArrayList<Document>(1);
        children.add(new TextShape(font, group.getProperties().getFill(), PackedPoint.pack((float) x, 0.0F), getText()));
        return children;
    }

    @Override
    public String toString() {
        return getText();
    }
}
