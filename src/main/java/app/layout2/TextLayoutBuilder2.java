/*
 * Lays out WordArt-style text as path drawings. create returns an empty Options for blank text;
 * otherwise it runs layoutText on a new builder. loadParams reads the text properties and builds
 * the font and renderer, and a Cell2 splits the text into runs. layoutLines turns each run into
 * path elements, measureLines computes their combined extent and the per-line widths, and
 * transformLines bends each line along its run's guide paths. The fields are filled in that order
 * and read by later steps, so the sequence must be kept.
 */
package app.layout2;

import app.core.CharClasses;
import app.core.FloatPacker;
import app.core.FontLayout;
import app.core.Lists;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.SequenceConstants;
import app.core.StrokeStyle;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.Template;
import java.util.ArrayList;

final class TextLayoutBuilder2
{
    private long fillColor = 0L;
    private ArrayList<PathElement[]> lines;
    private PropertyAccessor2 textProps;
    private Options textSource;
    private StrokeStyle frameRect;
    private EventHandler logger;
    private FontLayout font;
    private ArrayList<PathElement[]> outputLines;
    private TextLayoutBuilder renderer;
    private Cell2 lineLayout;
    private int alignment;
    private float[] charWidths;
    private int wordIndex;
    private boolean isWordArt;
    private Template pageContext;
    private Rectangle extent = Rectangle.EMPTY;

    /**
     * Box each line is warped into. With useExtent it is the measured extent of all lines;
     * otherwise it is the line layout's packed size, widened to the extent when the packed width
     * is smaller. When the text property index is 0, the width becomes the current line's measured
     * width, charWidths[wordIndex].
     */
    private Rectangle computeBounds(boolean useExtent)
    {
        Rectangle r;

        if(useExtent)
        {
            r = extent;
        }
        else
        {
            // Packed line size: width in the low bits, height in the high bits.
            long size = lineLayout.getPacked();
            float width = Float.intBitsToFloat((int)size);
            float height = FloatPacker.highFloat(size);

            float x = 0;

            // Example: a packed width of 80 with an extent 120 wide at x 10 gives a box at x 10,
            // 120 wide; a packed width of 150 keeps 150 at x 0.
            if(Float.intBitsToFloat((int)size) < extent.getWidth())
            {
                width = extent.getWidth();
                x = extent.getX();
            }

            r = new Rectangle(x, 0, width, height);
        }

        if(textProps.getIndex() == 0)
        {
            return new Rectangle(r.getX(), r.getY(), charWidths[wordIndex], r.getHeight());

        }

        return r;
    }

    // Create shapes from the runs.

    private void layoutLine(int index, long behavior)
    {
        // Each run becomes one path array appended to outputLines, so entry i of outputLines
        // matches run i. measureLines and transformLines rely on that when they read run text and
        // guide paths by the same index.
        String s = lineLayout.getRunText(index);

        PathElement[] path = renderer.layoutLines(s, behavior,
            (float)textProps.getScaleY(),
            textProps.getIndex(),
            lineLayout.getRun(index).getWidth(),
            lineLayout.getLineSpacing(),
            isWordArt,
            isWordArt,
            textProps.isSelected());

        Lists.addAndGetIndex(outputLines, path);
    }

    // Warped when the root is unsupported or the four layout points do not match the packed checks.

    private static boolean isWarped(LayoutContext4 wrap)
    {
        long[] bits = wrap.getLayoutModel().getOffsets();

        if(wrap.getRoot().getShapeCode() != 136 || bits.length != 4)
        {
            return true;
        }

        return (Float.intBitsToFloat((int)bits[0]) != PackedPoint.getY(bits[0])
                || Float.intBitsToFloat((int)bits[3]) != PackedPoint.getY(bits[3])
                || Float.intBitsToFloat((int)bits[1]) != PackedPoint.getY(bits[2]));
    }

    /**
     * Fills the fields the later steps read; it must run before the Cell2 is built, since that
     * uses alignment, textSource, fillColor and font.
     */
    private void loadParams(LayoutContext4 wrap)
    {
        textProps = new PropertyAccessor2(wrap.getRoot());
        textSource = wrap.getPainter();
        frameRect = wrap.getBorderModel();
        pageContext = wrap.getLayoutResult();
        fillColor = wrap.getRoot().getSize();
        logger = wrap.getCallback();
        alignment = textProps.getIndex();
        isWordArt = isWarped(wrap);

        String rawFontFamily = textProps.getTitle();
        String mappedFontFamily = rawFontFamily;

        // Arial Black becomes Arial only when the text's first character is Hebrew; text that
        // starts with any other character keeps Arial Black.
        if("Arial Black".equals(rawFontFamily))
        {
            String txt = textProps.getName();

            if(StringUtils3.isNotEmpty(txt) && CharClasses.isHebrew(txt.charAt(0))) {
                mappedFontFamily = "Arial";
            }
        }

        font = wrap.getRoot().getDocument().getSettings().createFontSimple(mappedFontFamily, (float)textProps.getScaleX(),
            styleFlags(textProps), styleFlags(textProps), false);

        renderer = new TextLayoutBuilder(font, frameRect, pageContext, wrap.getRoot().getDocument().getSettings(),
                                         new ErrorListener(wrap.getCallback()));
    }

    private Options layoutText(LayoutContext4 wrap)
    {
        // A root size whose high float is zero or negative gives null before any field is loaded.
        if(FloatPacker.highFloat(wrap.getRoot().getSize()) <= 0)
        {
            return null;
        }

        loadParams(wrap);

        lineLayout = new Cell2(alignment, textProps.getName(), textSource, fillColor, font, textProps.isSelected());

        outputLines = new ArrayList<>();

        // Order matters: runs are laid out before measureLines, which fills charWidths and the
        // extent that computeBounds reads during the transform.
        layoutLines();
        extent = measureLines(outputLines);

        if(!applyWrap())
        {
            // Unsupported mode: render the lines into the measured extent.
            renderFallback(outputLines);
        }

        return TextMetrics.buildRuns(lines, frameRect, pageContext);
    }

    static Options create(LayoutContext4 wrap)
    {
        // Blank or whitespace-only text returns an empty Options without building a font or a
        // layout.
        if(StringUtils2.isEmpty(StringUtils2.trim(new PropertyAccessor2(wrap.getRoot()).getName())))
        {
            return new Options();
        }

        return new TextLayoutBuilder2().layoutText(wrap);
    }

    private boolean applyWrap()
    {
        // Transforms only when the layout has runs and the enabled flag is set. checked decides
        // whether computeBounds uses the overall extent, and the layout direction decides how many
        // guide paths each line uses.
        if(!lineLayout.isEmpty() && textProps.isEnabled())
        {
            transformLines(outputLines, textProps.isChecked(), lineLayout.getDirection());
            return true;
        }

        return false;
    }

    private void layoutLines()
    {
        // charWidths is sized to the run count here and filled later by measureLines.
        int count = lineLayout.getRunCount();

        charWidths = new float[count];

        for(int i = 0; i < count; i++)
        {
            layoutLine(i, lineLayout.getRun(i).getPacked());
        }
    }

    /**
     * Combines three flags as bits 1, 2 and 4; for example visible and pinned give 5.
     */
    private static int styleFlags(PropertyAccessor2 text)
    {
        int style = 0;

        if(text.isVisible())
        {
            style = 1;
        }

        if(text.isDefault())
        {
            style |= 2;
        }

        if(text.isPinned())
        {
            style |= 4;
        }

        return style;
    }

    /**
     * An even dir uses a left and a right guide path per line, an odd dir only the left one; the
     * fallback passes 2 and so gets both. Each line is turned into an Options drawing, warped into
     * the box from computeBounds and appended to lines. wordIndex advances per line so
     * computeBounds reads that line's width.
     */
    private void transformLines(ArrayList<PathElement[]> _lines, boolean checked, int dir)
    {
        if(_lines.size() == 0)
        {
            return;
        }

        // Each line is transformed along the guide paths of its run.

        lines = new ArrayList<>();

        int required = dir % 2 == 0 ? 2 : 1;
        Path2[] refs = new Path2[required];
        Rectangle r;

        for(int i = 0; i < _lines.size(); i++)
        {
            PathElement[] path = _lines.get(i);

            refs[0] = lineLayout.getPathLeft(i);

            if (refs.length == 2)
            {
                refs[1] = lineLayout.getPathRight(i);
            }

            r = computeBounds(checked);

            path = PathWarper.buildPaths(toOptions(path), r, refs, false);

            Lists.addAndGetIndex(lines, path);

            wordIndex++;
        }
    }

    /**
     * Logs that the rendering mode is unsupported, then transforms anyway, using the overall
     * extent as the box and two guide paths per line.
     */
    private void renderFallback(ArrayList<PathElement[]> _lines)
    {
        if(logger != null)
        {
            logger.handle(new FormatMapper(256, 4, "WordArt unsupported rendering mode."));
        }

        transformLines(_lines, true, 2);
    }

    /**
     * Returns the union of all line boxes and records each line's own width in charWidths. The
     * union starts from the first line's box rather than from EMPTY, so the empty box is never
     * merged in.
     */
    private Rectangle measureLines(ArrayList<PathElement[]> _lines)
    {
        Rectangle rec = Rectangle.EMPTY;

        for(int i = 0; i < _lines.size(); i++)
        {
            // The bounds of a line's paths do not include blank space, so the width of leading and
            // trailing spaces is added to them here.

            PathElement[] path = _lines.get(i);
            Rectangle r = ValueReducer.evaluateAll(path);

            String text = lineLayout.getRunText(i);

            if(text.length() - StringUtils2.trim(text).length() != 0)
            {
                // Has leading or trailing whitespace.

                float advance = font.getRawAdvance(' ');

                if(StringUtils2.contains(text, " ", SequenceConstants.FIVE))
                {
                    // Counts leading spaces.
                    int spaces = text.length() - StringUtils2.trimLeading(text).length();
                    // Example: two leading spaces with a space advance of 5 widen the box by 10 to
                    // the left.
                    float added = spaces * advance;

                    r = Rectangle.union(r, new Rectangle(r.getX() - added, r.getY(), added, r.getHeight()));
                }

                if(StringUtils2.endsWithMode(text, " ", SequenceConstants.FIVE))
                {
                    // Counts trailing spaces.
                    int spaces = text.length() - StringUtils2.trimTrailing(text).length();
                    // Example: three trailing spaces with a space advance of 5 add 15 at the right
                    // edge.
                    float space = advance * spaces;

                    r = Rectangle.union(r, new Rectangle(
                        (float)(r.getX() + r.getWidth()),
                        r.getY(),
                        space,
                        r.getHeight()));
                }
            }

            charWidths[i] = r.getWidth();

            if(Rectangle.areEqual(rec, Rectangle.EMPTY))
            {
                rec = r;
            }
            else
            {
                rec = Rectangle.union(rec, r);
            }
        }

        return rec;
    }

    /** The line's path elements as one drawing, the form PathWarper bends. */
    private static Options toOptions(PathElement[] path)
    {
        Options drawing = new Options();
        for(PathElement element : path)
        {
            drawing.add(element);
        }
        return drawing;
    }
}
