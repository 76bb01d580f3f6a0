package app.layout2;

import app.core.ContentVisitor;
import app.core.FloatPacker;
import app.core.FontLayout;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathElement;
import java.util.ArrayList;

/**
 * The lines of a VML WordArt text (v:textpath) as TextLayoutBuilder2 lays them out: the text is
 * cut into lines at its line breaks, the shape's box is shared out among them in equal bands, and
 * each line is bent onto the guide figures of the text path. When the guides come in pairs
 * (direction 2) a line lies between a top and a bottom guide; otherwise (direction 1) it stands on
 * one guide. A text path without guides leaves the layout empty, and the builder then fits the
 * lines into their measured extent instead.
 */
final class Cell2 {

    /** One line of the text: where its band starts in the box and how wide it is. */
    static final class Run {
        private final long packed;
        private final float width;

        Run(long packed, float width) {
            this.packed = packed;
            this.width = width;
        }

        /** The top-left corner of the line's band, packed (x in the low, y in the high float). */
        long getPacked() {
            return this.packed;
        }

        float getWidth() {
            return this.width;
        }
    }

    private final String[] lines;
    private final Run[] runs;
    private final ArrayList<Path2> guides = new ArrayList<Path2>();
    private final long size;

    /**
     * @param alignment the text alignment along the path (v-text-align, as the text properties give it)
     * @param text the WordArt text
     * @param textSource the drawing of the text path, whose figures are the guides
     * @param size the size of the shape's box, packed
     * @param font the font the lines are drawn with
     * @param fitToPath whether the text is stretched along the whole path
     */
    Cell2(int alignment, String text, Options textSource, long size, FontLayout font, boolean fitToPath) {
        // The alignment, font and fit flag are applied by the builder's own line renderer; the
        // line model only cuts the text and shares out the box.
        this.size = size;
        this.lines = (text == null ? "" : text).replace("\r\n", "\n").replace('\r', '\n').replace('\u000b', '\n').split("\n", -1);
        float width = Float.intBitsToFloat((int) size);
        float band = getLineSpacing();
        this.runs = new Run[this.lines.length];
        for (int i = 0; i < this.lines.length; i++) {
            this.runs[i] = new Run(PackedPoint.pack(0.0F, band * i), width);
        }
        if (textSource != null) {
            textSource.accept(new ContentVisitor() {
                @Override
                public void visitPathElement(PathElement path) {
                    if (path.getPath() != null) {
                        for (Object figure : path.getPath().getSegments()) {
                            Cell2.this.guides.add((Path2) figure);
                        }
                    }
                }
            });
        }
    }

    /** The size of one line's band: the box width by an equal share of its height. */
    long getPacked() {
        return FloatPacker.pack(Float.intBitsToFloat((int) this.size), getLineSpacing());
    }

    int getRunCount() {
        return this.runs.length;
    }

    Run getRun(int index) {
        return this.runs[index];
    }

    String getRunText(int index) {
        return this.lines[index];
    }

    /** The height of a line's band: the box height shared out among the lines. */
    float getLineSpacing() {
        int count = Math.max(1, this.lines.length);
        return FloatPacker.highFloat(this.size) / count;
    }

    /** Whether the text path has no guides to bend the lines onto. */
    boolean isEmpty() {
        return this.guides.isEmpty();
    }

    /** 2 when the guides come in pairs (a line between a top and a bottom guide), 1 when each line stands on one. */
    int getDirection() {
        return this.guides.size() >= 2 * this.lines.length && this.guides.size() % 2 == 0 ? 2 : 1;
    }

    /** The guide the line lies on (the top guide of its pair); the last guide serves the lines beyond the guides. */
    Path2 getPathLeft(int index) {
        int step = getDirection() == 2 ? 2 : 1;
        return this.guides.get(Math.min(index * step, this.guides.size() - step));
    }

    /** The bottom guide of the line's pair (direction 2). */
    Path2 getPathRight(int index) {
        return this.guides.get(Math.min(index * 2 + 1, this.guides.size() - 1));
    }
}
