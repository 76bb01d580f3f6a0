/*
 * Builds text one character or token at a time, keeping each character's run properties. It also
 * tracks four style cursors: start and end of the content, and a first/last pair. mergeFrom moves
 * another accumulator's content onto this one. The builder and run list are only created on first
 * append.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringBuilders;

final class TextAccumulator
{
    private StringBuilder text;
    private CellList runs;
    private NodeCursor2 endStyle;
    private NodeCursor2 startStyle;
    private NodeCursor2 firstStyle;
    private NodeCursor2 lastStyle;

    /**
     * Nodes that are not TextRun2 get empty run properties, so every character has some.
     */
    private static RunSource propsOf(Node2 node) {
        TextRun2 run = Casts.cast(node, TextRun2.class);
        return run != null ? run.getRunProps() : new RunSource();
    }

    private CellList ensureRuns() {
        return runs != null ? runs : (runs = new CellList());
    }

    private StringBuilder getTextBuilder() {
        return text != null ? text : (text = new StringBuilder());
    }

    /**
     * The run list is cleared only when a text builder exists. All four cursors go back to EMPTY,
     * so hasContent turns false.
     */
    final void reset() {
        if (text != null) {
            text.setLength(0);
            if (runs != null) {
                runs.clear();
            }
        }

        startStyle = endStyle = firstStyle = lastStyle = NodeCursor2.EMPTY;
    }

    final int length() {
        return text != null ? text.length() : 0;
    }

    final String toText() {
        return text != null ? text.toString() : "";
    }

    /**
     * endStyle follows the latest token only once content has started. lastStyle is only set after
     * a first style and only by z-order 6 tokens.
     */
    final void noteStyles(ShapeLayoutSource token) {
        if (!startStyle.isNull()) {
            this.endStyle = token.getFont();
        }

        if (!firstStyle.isNull() && (token.getZOrder() == 6)) {
            this.lastStyle = NodeCursor2.createAtEnd(token.getStyle());
        }

    }

    /**
     * Null properties become an empty RunSource, so text and runs stay the same length.
     */
    final void appendChar(char ch, RunSource props) {
        getTextBuilder().append(ch);
        props = props != null ? props : new RunSource();
        ensureRuns().appendChar(ch, props);
    }

    /**
     * Takes effect only before content starts, since startStyle is still null then.
     */
    final void noteFirstStyle(ShapeLayoutSource token) {
        if (startStyle.isNull()) {
            firstStyle = NodeCursor2.createAtStart(token.getStyle());
        }
    }

    /**
     * The first token always sets startStyle, but only z-order 0 tokens add their symbol to the
     * text and runs.
     */
    final void appendToken(ShapeLayoutSource token) {
        if (!hasContent()) {
            startStyle = token.getFont();
        }

        if (token.getZOrder() == 0) {
            getTextBuilder().append(token.getSymbol());
            ensureRuns().appendChar(token.getSymbol(), propsOf(token.getStyle()));
        }
    }

    /**
     * With "ab" here and "cd" in other, this becomes "abcd" and takes other's endStyle. startStyle
     * changes only if this was empty, and other is reset afterwards.
     */
    final void mergeFrom(TextAccumulator other) {
        if (other.hasContent()) {
            if (!hasContent()) {
                startStyle = other.startStyle;
            }

            endStyle = other.endStyle;
            StringBuilders.appendIfNotNull(getTextBuilder(), other.toText());

            for (int i = 0; i < other.getRunList().size(); ++i) {
                ensureRuns().append(other.getRunList().at(i));
            }

            other.reset();
        }
    }

    /**
     * An accumulator with no characters still counts as non-empty once a start or end style is
     * set.
     */
    final boolean hasContent() {
        if (length() > 0) {
            return true;
        } else {
            return !startStyle.isNull() || !endStyle.isNull();
        }
    }

    final NodeRange getFirstLast() {
        return new NodeRange(firstStyle, lastStyle);
    }

    final ElementSequence getRunList() {
        return runs != null ? runs.snapshot() : ElementSequence.EMPTY;
    }

    final NodeRange getEdgeStyles() {
        return new NodeRange(startStyle, endStyle);
    }

    TextAccumulator() {
        firstStyle = lastStyle = startStyle = endStyle = NodeCursor2.EMPTY;
    }
}
