/*
 * Breaks a list of styled text sources into words, whitespace runs and line breaks, places them
 * inside a rectangle with wrapping, and draws the words. The constructors copy each source into a
 * LabeledItem. layout then measures the items with the supplied canvas and positions them with
 * placeItems. It shifts lines horizontally and the whole block vertically according to the style
 * configuration, lines up baselines and returns the rectangle the text covers. render calls layout
 * first when no layout has happened yet, and in that case also runs the justification pass, then
 * draws each word with its resolved font and format. Measured sizes live in each item's owner and
 * placed boxes in its bounds; the later passes read both, so they must run in the order layout
 * uses.
 */
package app.layout;

import java.util.ArrayList;
import app.font.cff.FontEntry;
import app.font.cff.SubstitutionNotice;
import app.font.cff.TextFont;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.font.cff.FontRegistry;

class TextLayout {

    // CJK radicals through unified ideographs, compatibility ideographs, half- and full-width forms
    static boolean isCjk(char ch) {
        // Each range is inclusive and is tested on a single UTF-16 char, so characters outside the
        // Basic Multilingual Plane, which arrive as surrogate halves, are not counted as CJK.
        return ch >= '\u2e80' && ch <= '\u9fff' || ch >= '\uf900' && ch <= '\ufaff' || ch >= '\uff00' && ch <= '\uffef';
    }

    /**
     * Stops at the first CJK char; an empty string yields false.
     */
    static boolean containsCjk(String text) {
        for (int i = 0; i < text.length(); ++i) {
            if (isCjk(text.charAt(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * When set, words are split into CJK and non-CJK pieces during prepareItems, and its font name
     * is tried first for any text that contains CJK characters.
     */
    TextRun wrapHandler;
    /**
     * Whether a font that lacks glyphs for the text is replaced by a substitute; TableLayout turns
     * it off for CJK text drawn with a registered font.
     */
    boolean useFontFallback = true;
    /**
     * Receives one ErrorInfo with code 0 each time resolveStyle replaces a font; while it is null,
     * substitutions are not reported.
     */
    ErrorHandler listener;
    /**
     * Read only in placeItems: when false, a word that follows whitespace is kept on the current
     * line together with the words glued to it, even when it runs past the right edge.
     */
    boolean allowSplit;
    private boolean vertical;
    /**
     * Set once layout has measured and placed a non-empty item list; render uses it to decide
     * whether it must lay out first.
     */
    private boolean laidOut;
    /**
     * Set by render right before it calls layout, which makes placeItems finish with justifyAll; a
     * layout called directly skips that pass.
     */
    private boolean reflowPending;
    /**
     * Gates both justifyRange and the extra horizontal shift in render; the constructor clears it
     * first and assigns the argument only at the end.
     */
    private boolean justify;
    /**
     * Raw list of LabeledItem; prepareItems replaces source items by their pieces in place, so
     * after layout it holds the split words, whitespace runs and breaks.
     */
    private ArrayList items;
    private DrawingFont baseStyle;
    private StyleConfig styleConfig;
    /**
     * Canvas used for every measurement; it is assigned only in layout and render, so no measuring
     * method may run before one of them.
     */
    private Canvas2 measurer;
    /**
     * Area the text is fitted into; placement starts at its origin and wraps at its right edge.
     */
    private Rect3 bounds;
    /**
     * Height of "A" in the base style times scaleY, set by layout; used as the line advance
     * whenever a line ends with no word height recorded, and by alignRight for lines without
     * words.
     */
    private float lineHeight;
    /**
     * Multiply every measured item size: scaleX the widths and scaleY the heights; scaleY also
     * scales the baseline shift in adjustSpacing.
     */
    private float scaleX;
    private float scaleY;
    /**
     * When false, adjustSpacing leaves the baselines of the final line untouched; the constructor
     * turns it on.
     */
    boolean stretchLast;

    /**
     * Copies the Rect2 into a Rect3 and lays out at scale 1 in both directions.
     */
    public TextLayout(Rect2 area, StyleConfig styleConfig, SourceList sources, DrawingFont baseStyle, boolean justify) {
        this(new Rect3(area.getX(), area.getY(), area.getWidth(), area.getHeight()), styleConfig, sources, baseStyle, justify);
    }

    /**
     * The chained constructor sets allowSplit to true, so the argument has to be applied
     * afterwards to take effect.
     */
    public TextLayout(Rect2 area, StyleConfig styleConfig, SourceList sources, DrawingFont baseStyle, boolean justify, boolean allowSplit) {
        this(new Rect3(area.getX(), area.getY(), area.getWidth(), area.getHeight()), styleConfig, sources, baseStyle, justify);
        this.allowSplit = allowSplit;
    }

    public TextLayout(Rect3 bounds, StyleConfig styleConfig, SourceList sources, DrawingFont baseStyle, boolean justify) {
        this(bounds, styleConfig, sources, baseStyle, justify, 1.0F, 1.0F);
    }

    /**
     * Each source becomes one LabeledItem whose font, color and format come from the source; the
     * last argument, read back through getIndex as the item kind, is taken from the source's own
     * index.
     */
    public TextLayout(Rect3 bounds, StyleConfig styleConfig, SourceList sources, DrawingFont baseStyle, boolean justify, float scaleX, float scaleY) {
        this.vertical = false;
        this.laidOut = false;
        this.reflowPending = false;
        this.justify = false;
        this.stretchLast = true;
        this.allowSplit = true;
        this.bounds = bounds;
        this.styleConfig = styleConfig;
        this.items = new ArrayList<>();

        for (int i = 0; i < sources.getCount(); ++i) {
            ChartSource source = sources.getSeries(i);
            ListUtil.add(this.items, new LabeledItem(source.getName(), source.getRange(), source.getColor(), source.getFormat(), source.getIndex()));
        }

        this.baseStyle = baseStyle;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.justify = justify;
    }

    /**
     * Rounds the canvas line height up to a whole unit but returns it as a float, e.g. 13.2
     * becomes 14.0; the font metric ratios in adjustSpacing and render are scaled by this value.
     */
    private float measureHeight(DrawingFont style) {
        return (int) Math.ceil(this.measurer.lineHeight(style));
    }

    /**
     * The item's stored font is passed through resolveStyle with the item's own text, so a
     * substitute is chosen from the glyphs that text actually needs.
     */
    private DrawingFont styleOf(LabeledItem item) {
        return this.resolveStyle(item.getName(), item.getRange());
    }

    /**
     * Picks the font for a text in two steps. With a wrap handler set, text containing CJK uses
     * the handler's font at the requested size and style, provided the registry reports that font
     * can render the text. Otherwise, if fallback is on and the requested family lacks glyphs for
     * the text, the substitution table is tried, then the registry's fallback entry, and finally
     * the requested family name; the chosen name is rebuilt into a font and the listener is
     * notified. A font that already covers the text is returned unchanged.
     */
    private DrawingFont resolveStyle(String text, DrawingFont style) {
        if (this.hasHandler() && containsCjk(text) && FontRegistry.getInstance().hasFont(this.wrapHandler.getFontName(), style.getStyle(), text)) {
            return (new TextFont(this.wrapHandler.getFontName(), style.getSize(), style.getStyle())).resolveFont(true);
        }

        String family = style.getName();
        // Fallback is attempted only when the registry reports that the requested family cannot
        // render this text.
        if (this.useFontFallback && !FontRegistry.getInstance().hasFont(family, style.getStyle(), text)) {
            String substitute = new FontSubstitution().mapNameWithFallback(family, style.getStyle(), text);
            if (substitute == null) {
                FontEntry entry = FontRegistry.getInstance().findFallback(style.getStyle(), text);
                // With neither a mapping nor a registry fallback the family is kept, but it is
                // still rebuilt and reported below.
                substitute = entry != null ? entry.getName() : family;
            }

            style = (new TextFont(substitute, style.getSize(), style.getStyle())).resolveFont(true);
            if (this.listener != null) {
                this.listener.report(new ErrorInfo(0, SubstitutionNotice.describeSubstitution(style)));
            }
        }

        return style;
    }

    // Item kinds: 0 = line break, 1 = whitespace run, 2 = word.
    private void prepareItems(ArrayList list) {
        // Newlines are split out first because the whitespace class used by the next pass also
        // matches newlines and would turn them into ordinary whitespace runs.
        Pattern2 lineSplitter = new Pattern2("\\n");

        for (int i = 0; i < list.size(); ++i) {
            LabeledItem item = (LabeledItem) list.get(i);
            String[] lines = lineSplitter.split(item.getName());
            // Only items that actually contain a newline are split. For a text of a, two newlines
            // and b the pieces are word a, break, break, word b: empty middle segments add just a
            // break, while an empty last segment stops the loop without one.
            if (lines.length > 1) {
                for (int j = 0; j < lines.length; ++j) {
                    if (!"".equals(lines[j])) {
                        list.add(i, new LabeledItem(lines[j], item.getRange(), item.getColor(), item.getFormat(), 2));
                        ++i;
                    } else if ("".equals(lines[j]) && j == lines.length - 1) {
                        break;
                    }

                    if (j != lines.length - 1) {
                        // A break item has an empty name; it is measured later as the letter A so
                        // it carries one line of height.
                        list.add(i, new LabeledItem("", item.getRange(), item.getColor(), item.getFormat(), 0));
                        ++i;
                    }
                }

                list.remove(i);
                --i;
            }
        }

        // A match is a maximal run of whitespace, so two adjacent spaces become one whitespace
        // item.
        Pattern2 spaceSplitter = new Pattern2("(\\s){1,}");

        for (int i = 0; i < list.size(); ++i) {
            LabeledItem item = (LabeledItem) list.get(i);
            ArrayList<RegexMatcher> matches = spaceSplitter.findAll(item.getName());
            if (matches.size() > 0) {
                int start = 0;

                // Example: for "hi  there" the single match starts at 2, giving word hi, a
                // whitespace item of two spaces and, since the match ends at 4 before the text
                // end, word there. Text before a match or after the last one is emitted only when
                // non-empty.
                for (int k = 0; k < matches.size(); ++k) {
                    if (matches.get(k).start() > start) {
                        // The end index start + (x - start) equals the match start, so the word
                        // covers the text between the previous match and this one.
                        String word = item.getName().substring(start, matches.get(k).start() - start + start);
                        list.add(i, new LabeledItem(word, item.getRange(), item.getColor(), item.getFormat(), 2));
                        ++i;
                    }

                    list.add(i, new LabeledItem(matches.get(k).getGroup(), item.getRange(), item.getColor(), item.getFormat(), 1));
                    ++i;
                    start = matches.get(k).start() + matches.get(k).getGroup().length();
                    if (k == matches.size() - 1 && start <= item.getName().length() - 1) {
                        String word = item.getName().substring(start, item.getName().length() - start + start);
                        list.add(i, new LabeledItem(word, item.getRange(), item.getColor(), item.getFormat(), 2));
                        ++i;
                    }
                }

                list.remove(i);
                --i;
            }
        }

        // CJK splitting runs after whitespace splitting, so it only sees single words.
        if (this.hasHandler()) {
            this.splitCjk(list);
        }

        new PaintState().setFlags(2048);

        // The scaled size goes into owner, which later passes read as the item's width and height;
        // placeItems can later shrink it for whitespace at a line end or replace it for split
        // pieces.
        for (int i = 0; i < list.size(); ++i) {
            LabeledItem item = (LabeledItem) list.get(i);
            Size size;
            // Breaks are measured as "A" in their stored font rather than the resolved one, so an
            // empty line is as tall as a letter of that font.
            if (item.getIndex() == 0) {
                size = MathUtil3.measure(this.measurer, this.vertical, "A", item.getRange());
            } else {
                size = MathUtil3.measure(this.measurer, this.vertical, item.getName(), this.styleOf(item));
            }

            size.setWidth(size.getWidth() * this.scaleX);
            size.setHeight(size.getHeight() * this.scaleY);
            item.owner = size;
        }

    }

    /**
     * Repositions one line's items from the bounds' left edge when justify is on. Trailing items
     * that are not words are skipped first; then, walking from the last word back to first, each
     * box gets a running x that starts at the left edge and grows by that box's placed width. A
     * range with no word, or an empty list, is left alone.
     */
    private void justifyRange(ArrayList list, int first, int last) {
        if (this.justify) {
            float x;
            LabeledItem item;
            for (x = this.bounds.getLeft(); last >= first && last >= 0 && ((LabeledItem) list.get(last)).getIndex() != 2; --last) {
            }

            while (last >= first && last >= 0) {
                item = (LabeledItem) list.get(last);
                item.bounds.setX(x);
                x += item.bounds.getWidth();
                --last;
            }
        }

    }

    /**
     * Shifts each line to the right edge of area, or to its middle when center is set. Lines are
     * found by y: a non-break item whose top lies below the previous one starts a new line; break
     * items are skipped when measuring but still move with their line. The line width sums
     * measured widths minus whitespace at its end, and the offset is the area width minus that
     * sum, halved when centering; e.g. width 100 with words 30 and 40 and a 5-wide space between
     * gives 25, or 12.5 centered.
     */
    private void alignHorizontal(ArrayList list, Rect3 area, boolean center) {
        int lineStart = 0;
        // Starting at Float.MAX_VALUE keeps the first item from closing an empty line.
        float lineY = Float.MAX_VALUE;
        float lineWidth = 0.0F;

        int i;
        LabeledItem item;
        for (i = 0; i < list.size(); ++i) {
            item = (LabeledItem) list.get(i);
            if (item.getIndex() != 0) {
                if (item.bounds.getY() > lineY) {
                    // trailing whitespace of the finished line does not count
                    for (int back = i - 1; back > lineStart; --back) {
                        LabeledItem trailing = (LabeledItem) list.get(back);
                        // The walk stops at the last word, so only whitespace after it is
                        // subtracted; the item at lineStart is never examined.
                        if (trailing.getIndex() == 2) {
                            break;
                        }

                        if (trailing.getIndex() == 1) {
                            lineWidth -= trailing.owner.getWidth();
                        }
                    }

                    float offset = area.getWidth() - lineWidth;
                    if (center) {
                        offset /= 2.0F;
                    }

                    while (lineStart < i) {
                        Rect3 box = ((LabeledItem) list.get(lineStart)).bounds;
                        box.setX(box.getX() + offset);
                        ++lineStart;
                    }

                    lineStart = i;
                    lineWidth = 0.0F;
                }

                lineWidth += item.owner.getWidth();
                lineY = item.bounds.getY();
            }
        }

        // The last line has no following item to close it, so its trailing whitespace and offset
        // are handled here.
        for (i = list.size() - 1; i > lineStart; --i) {
            item = (LabeledItem) list.get(i);
            if (item.getIndex() == 2) {
                break;
            }

            if (item.getIndex() == 1) {
                lineWidth -= item.owner.getWidth();
            }
        }

        float offset = area.getWidth() - lineWidth;
        if (center) {
            offset /= 2.0F;
        }

        while (lineStart < list.size()) {
            Rect3 box = ((LabeledItem) list.get(lineStart)).bounds;
            box.setX(box.getX() + offset);
            ++lineStart;
        }

    }

    /**
     * Moves all items down so the text block sits at the bottom of bounds, or in its vertical
     * middle when center is set. It totals the block height by scanning backwards: each line of
     * words adds its tallest measured height, a line ends when a word lies higher than the one
     * after it, whitespace adds nothing, and a break adds lineHeight when the item after it is not
     * a word, otherwise the tallest height of the words after it. The shift is bounds height minus
     * that total, halved when centering; e.g. height 100 and total 40 give 60, or 30.
     */
    private void alignRight(ArrayList list, boolean center) {
        int i = list.size() - 1;
        float total = 0.0F;
        // The most negative float marks that no word has been seen on the current line.
        float lineMax = -3.4028235E38F;

        float lineY;
        for (lineY = -3.4028235E38F; i >= 0; --i) {
            LabeledItem item = (LabeledItem) list.get(i);
            if (item.getIndex() == 0) {
                if (i < list.size() - 1) {
                    // A break that is the last item adds nothing; one followed by whitespace or
                    // another break counts as one lineHeight.
                    total = total + (((LabeledItem) list.get(i + 1)).getIndex() != 2 ? this.lineHeight : lineMax);
                }

                lineMax = -3.4028235E38F;
                lineY = -3.4028235E38F;
            } else if (item.getIndex() == 2) {
                if (item.bounds.getY() < lineY) {
                    total += lineMax;
                    lineMax = -3.4028235E38F;
                }

                lineY = item.bounds.getY();
                if (item.owner.getHeight() > lineMax) {
                    lineMax = item.owner.getHeight();
                    item.getRange().getFamily();
                }
            } else {
                item.getIndex();
            }
        }

        // Adds the topmost line, which no earlier break or higher word closed.
        if (lineMax != -3.4028235E38F) {
            total += lineMax;
        }

        if (center) {
            LabeledItem first = (LabeledItem) list.get(0);
            LabeledItem last = (LabeledItem) list.get(list.size() - 1);
            total = (this.bounds.getHeight() - total) / 2.0F;
        } else {
            total = this.bounds.getHeight() - total;
        }

        // Every item, breaks included, gets the same shift, so the relative positions set by
        // placeItems are kept.
        for (i = list.size() - 1; i >= 0; --i) {
            Rect3 box = ((LabeledItem) list.get(i)).bounds;
            box.setY(box.getY() + total);
        }

    }

    /**
     * Layout is skipped when either side is zero or negative.
     */
    private boolean hasSize() {
        return !(this.bounds.getWidth() <= 0.0F) && !(this.bounds.getHeight() <= 0.0F);
    }

    /**
     * Splits text into the longest prefix whose measured width stays within maxWidth and the
     * remaining suffix. Prefixes are measured one character longer each time, so a long word costs
     * one measurement per character. Example: if "hel" fits and "hell" does not, "hello" gives hel
     * and lo. When even the first character is too wide, the head is empty and the tail is the
     * whole text; a single-character text is returned whole without measuring, and null or empty
     * text gives two empty strings.
     */
    private String[] splitToFit(String text, float maxWidth, DrawingFont style) {
        if (text != null && text.length() >= 1) {
            String[] parts = new String[2];
            if (text.length() == 1) {
                return new String[]{text, ""};
            }

            for (int end = 1; end <= text.length(); ++end) {
                String head = text.substring(0, end + 0);
                if (MathUtil3.measure(this.measurer, this.vertical, head, style).getWidth() > maxWidth) {
                    int cut = end - 1;
                    parts[0] = text.substring(0, cut + 0);
                    parts[1] = text.substring(cut);
                    break;
                }
            }

            return parts;
        } else {
            return new String[]{"", ""};
        }
    }

    // Splits words into CJK and non-CJK runs so each run can get its own font.
    private void splitCjk(ArrayList list) {
        for (int i = 0; i < list.size(); ++i) {
            LabeledItem item = (LabeledItem) list.get(i);
            // Only non-empty words are examined, and a word with no CJK character is left as it
            // is. Example: abc, two ideographs, de becomes three pieces in that order, the first
            // two with a font resolved for their own text and the tail with the word's stored
            // font.
            if (item.getIndex() == 2 && item.getName() != null && item.getName().length() > 0) {
                item.getRange();
                String pending = "";
                boolean replaced = false;

                for (int pos = 0; pos < item.getName().length(); ++pos) {
                    char ch = item.getName().charAt(pos);
                    boolean cjk = isCjk(ch);
                    boolean emitted = false;
                    // A CJK char ends the pending non-CJK run, which is emitted first so the
                    // pieces keep their order.
                    if (pending.length() > 0 && cjk) {
                        DrawingFont style = this.resolveStyle(pending, item.getRange());
                        list.add(i, new LabeledItem(pending, style, item.getColor(), item.getFormat(), 2));
                        pending = Character.toString(ch);
                        ++i;
                        emitted = true;
                    }

                    if (cjk) {
                        String run = Character.toString(ch);
                        // pos advances over the whole CJK run; on reaching a non-CJK char it steps
                        // back one, because the outer loop's increment will move onto that char.
                        ++pos;

                        while (pos < item.getName().length()) {
                            ch = item.getName().charAt(pos);
                            if (!isCjk(ch)) {
                                --pos;
                                break;
                            }

                            run = run + ch;
                            ++pos;
                        }

                        DrawingFont style = this.resolveStyle(run, item.getRange());
                        list.add(i, new LabeledItem(run, style, item.getColor(), item.getFormat(), 2));
                        pending = "";
                        ++i;
                        emitted = true;
                    }

                    if (emitted) {
                        replaced = true;
                    } else {
                        pending = pending + ch;
                    }
                }

                // The tail is emitted only when something was split off before it; a word with no
                // CJK ends with pending equal to the whole word and stays untouched.
                if (pending.length() > 0 && pending.length() < item.getName().length()) {
                    this.resolveStyle(pending, item.getRange());
                    list.add(i, new LabeledItem(pending, item.getRange(), item.getColor(), item.getFormat(), 2));
                    ++i;
                    replaced = true;
                }

                // The source word is removed only after its pieces were inserted ahead of it, and
                // i steps back so the next word is not skipped.
                if (replaced) {
                    list.remove(i);
                    --i;
                }
            }
        }

    }

    private boolean hasHandler() {
        return this.wrapHandler != null;
    }

    // Places items line by line, wrapping and splitting words that do not fit.
    private void placeItems(ArrayList list) {
        // pen is the top-left of the next piece; lineMax is the tallest height placed on the
        // current line, with the most negative float meaning none yet.
        Point pen = this.bounds.getOrigin();
        float lineMax = -3.4028235E38F;

        for (int i = 0; i < list.size(); ++i) {
            LabeledItem item = (LabeledItem) list.get(i);
            // remaining is the room left before the right edge of bounds on the current line.
            float remaining = this.bounds.getRight() - pen.getX();
            placement:
            {
                // A break takes a full-width box on the current line and sends the pen back to the
                // left edge; how far y advances depends on what the line holds.
                if (item.getIndex() == 0) {
                    item.bounds = new Rect3(this.bounds.getX(), pen.getY(), this.bounds.getWidth(), item.owner.getHeight());
                    pen.setX(this.bounds.getOrigin().getX());
                    LabeledItem previous;
                    if (i > 0) {
                        previous = (LabeledItem) list.get(i - 1);
                    } else {
                        previous = null;
                    }

                    float y;
                    advance:
                    {
                        // When the line is not empty and ends in whitespace, the walk back looks
                        // for a word: reaching one advances y by the tallest height seen, or by
                        // the break's own height if none was recorded, while reaching whitespace
                        // that starts at the left edge leaves y unchanged.
                        if (remaining != this.bounds.getRight() - this.bounds.getLeft() && previous != null && previous.getIndex() == 1) {
                            int back = i - 1;
                            while (true) {
                                boolean lineFound;
                                if (i > 0) {
                                    LabeledItem candidate = (LabeledItem) list.get(back);
                                    if (candidate.getIndex() == 2) {
                                        lineFound = true;
                                    } else {
                                        if (candidate.bounds.getX() != this.bounds.getX()) {
                                            --back;
                                            continue;
                                        }
                                        lineFound = false;
                                    }
                                } else {
                                    lineFound = false;
                                }

                                if (lineFound) {
                                    y = pen.getY();
                                    if (lineMax == -3.4028235E38F) {
                                        break;
                                    }
                                    break advance;
                                }
                                break placement;
                            }

                            lineMax = item.owner.getHeight();
                        } else {
                            // An empty line, or one not ending in whitespace, advances by its
                            // tallest height, or by the break's height when the line held no word,
                            // so a blank line is one letter tall.
                            y = pen.getY();
                            if (lineMax == -3.4028235E38F) {
                                lineMax = item.owner.getHeight();
                            }
                        }
                    }

                    pen.setY(y + lineMax);
                } else {
                    float y;
                    if (item.getIndex() == 1) {
                        if (item.owner.getWidth() <= remaining) {
                            item.bounds.setOrigin(pen);
                            item.bounds.setSize(item.owner);
                            pen.setX(pen.getX() + item.owner.getWidth());
                            continue;
                        }

                        // Shrinking owner here also changes the width alignHorizontal later
                        // subtracts as trailing whitespace.
                        if (remaining != 0.0F) {
                            item.owner.setWidth(remaining);
                            item.bounds.setOrigin(pen);
                            item.bounds.setSize(item.owner);
                            pen.setX(this.bounds.getX());
                            y = pen.getY();
                            if (lineMax == -3.4028235E38F) {
                                lineMax = this.lineHeight;
                            }

                            pen.setY(y + lineMax);
                        } else {
                            // Zero room arises, for example, after a word ended exactly at the
                            // right edge and already moved the pen down; only x returns to the
                            // left edge and the whitespace gets zero width.
                            item.owner.setWidth(remaining);
                            item.bounds.setOrigin(pen);
                            item.bounds.setSize(item.owner);
                            pen.setX(this.bounds.getX());
                        }
                    } else {
                        // Any other kind is ignored by placement.
                        if (item.getIndex() != 2) {
                            continue;
                        }

                        LabeledItem previous;
                        if (i > 0) {
                            previous = (LabeledItem) list.get(i - 1);
                        } else {
                            previous = null;
                        }

                        int next = i + 1;
                        LabeledItem following;
                        if (next < list.size()) {
                            following = (LabeledItem) list.get(next);
                        } else {
                            following = null;
                        }

                        // A word with no whitespace before it: the first item, one after a break,
                        // or a piece glued to the previous word, such as a CJK piece.
                        if (previous == null || previous.getIndex() != 1) {
                            // Strictly narrower than the room: placed on the current line, which
                            // stays open.
                            if (item.owner.getWidth() < remaining) {
                                item.bounds.setOrigin(pen);
                                item.bounds.setSize(item.owner);
                                if (lineMax < item.owner.getHeight()) {
                                    lineMax = item.owner.getHeight();
                                }

                                pen.setX(pen.getX() + item.owner.getWidth());
                                continue;
                            }

                            // Differences under 1.0E-4 count as an exact fit, handled further
                            // down; anything wider is split at the remaining room.
                            if (!(Math.abs(item.owner.getWidth() - remaining) < 1.0E-4)) {
                                String[] parts = this.splitToFit(item.getName(), remaining, this.styleOf(item));
                                // A split at the left edge that leaves one side empty cannot be
                                // helped by splitting, so this branch only starts a new line.
                                if (pen.getX() == this.bounds.getX() && parts.length == 2 && ("".equals(parts[0]) || "".equals(parts[1]))) {
                                    pen.setX(this.bounds.getX());
                                    float lineY = pen.getY();
                                    if (lineMax == -3.4028235E38F) {
                                        lineMax = this.lineHeight;
                                    }

                                    pen.setY(lineY + lineMax);
                                } else {
                                    // An empty head means not even one character fits here; i
                                    // steps back so the same word is tried again after the pen
                                    // moves down.
                                    if ("".equals(parts[0])) {
                                        --i;
                                        if (lineMax < item.owner.getHeight()) {
                                            lineMax = item.owner.getHeight();
                                        }
                                    } else {
                                        // The head gets a box exactly remaining wide at the pen,
                                        // and the word item keeps the tail and is remeasured;
                                        // because the head is inserted at i, the loop's next step
                                        // lands on the tail, which starts the new line. Example:
                                        // with 50 units left, abcdefgh might become abcde on this
                                        // line and fgh below.
                                        LabeledItem head = new LabeledItem(parts[0], item.getRange(), item.getColor(), item.getFormat(), 2);
                                        head.owner = (head.bounds = new Rect3(pen, new Size(remaining, item.owner.getHeight()))).getSize();
                                        list.add(i, head);
                                        item.setName(parts[1]);
                                        if (lineMax < (item.owner = MathUtil3.measure(this.measurer, this.vertical, item.getName(), this.styleOf(item))).getHeight()) {
                                            lineMax = item.owner.getHeight();
                                        }
                                    }

                                    pen.setX(this.bounds.getX());
                                    float lineY = pen.getY();
                                    if (lineMax == -3.4028235E38F) {
                                        lineMax = this.lineHeight;
                                    }

                                    pen.setY(lineY + lineMax);
                                }

                                // The line was ended above, so its height record is cleared before
                                // continuing.
                                lineMax = -3.4028235E38F;
                                continue;
                            }

                            // Exact fit: the word ends the line, so the pen moves past it and then
                            // down at once.
                            item.bounds.setOrigin(pen);
                            item.bounds.setSize(item.owner);
                            if (lineMax < item.owner.getHeight()) {
                                lineMax = item.owner.getHeight();
                            }

                            pen.setX(pen.getX() + item.owner.getWidth());
                            float lineY = pen.getY();
                            if (lineMax == -3.4028235E38F) {
                                lineMax = this.lineHeight;
                            }

                            pen.setY(lineY + lineMax);
                            // A break right after an exact fit would end the line a second time;
                            // it gets a zero-width box at the new y and is consumed here instead.
                            if (following != null && following.getIndex() == 0) {
                                following.bounds = new Rect3(this.bounds.getX(), pen.getY(), 0.0F, this.lineHeight);
                                pen.setX(this.bounds.getX());
                                i = next;
                            }
                        } else {
                            // A word after whitespace. runWidth checks whether this word and the
                            // words directly after it, with no whitespace between, fit together in
                            // the remaining room.
                            if (item.owner.getWidth() <= remaining || !this.allowSplit) {
                                // width of the run of words that follows the whitespace
                                float runWidth = item.owner.getWidth();
                                for (; next < list.size() && following.getIndex() == 2; ++next) {
                                    following = (LabeledItem) list.get(next);
                                    if (following.getIndex() != 2) {
                                        break;
                                    }

                                    runWidth += following.owner.getWidth();
                                    if (runWidth > remaining) {
                                        break;
                                    }
                                }

                                // The run overflows: a near-exact total keeps it on this line and
                                // ends the line, a run starting mid-line moves to the next line
                                // and is retried there, and a run already at the left edge is
                                // placed piece by piece, splitting the piece that overflows at the
                                // full bounds width.
                                if (!(runWidth <= remaining) && this.allowSplit) {
                                    if (Math.abs(runWidth - remaining) < 1.0E-4) {
                                        for (; i < next; ++i) {
                                            following = (LabeledItem) list.get(i);
                                            following.bounds.setOrigin(pen);
                                            following.bounds.setSize(following.owner);
                                            if (lineMax < following.owner.getHeight()) {
                                                lineMax = following.owner.getHeight();
                                            }

                                            pen.setX(pen.getX() + following.owner.getWidth());
                                        }

                                        // After the loop i is one past the run; stepping back lets
                                        // the loop's increment land on the first item after it.
                                        // The pen descends by the last piece's height.
                                        --i;
                                        pen.setY(pen.getY() + following.owner.getHeight());
                                        lineMax = -3.4028235E38F;
                                        continue;
                                    }

                                    if (pen.getX() != this.bounds.getX()) {
                                        pen.setX(this.bounds.getX());
                                        float lineY = pen.getY();
                                        if (lineMax == -3.4028235E38F) {
                                            lineMax = this.lineHeight;
                                        }

                                        pen.setY(lineY + lineMax);
                                        // i steps back so the same word is retried on the fresh
                                        // line.
                                        --i;
                                        lineMax = -3.4028235E38F;
                                        continue;
                                    }

                                    for (; i < next; ++i) {
                                        LabeledItem part = (LabeledItem) list.get(i);
                                        remaining -= part.owner.getWidth();
                                        // This piece overflows. If earlier pieces already sit on
                                        // the line, the line ends and the overflowing piece is
                                        // retried from the new line; otherwise it is split at the
                                        // full width with its head inserted before it.
                                        if (remaining < 0.0F) {
                                            if (pen.getX() != this.bounds.getX()) {
                                                pen.setX(this.bounds.getX());
                                                float lineY = pen.getY();
                                                if (lineMax == -3.4028235E38F) {
                                                    lineMax = this.lineHeight;
                                                }

                                                pen.setY(lineY + lineMax);
                                                lineMax = -3.4028235E38F;
                                                break;
                                            }

                                            DrawingFont partStyle = this.styleOf(part);
                                            String[] parts = this.splitToFit(part.getName(), this.bounds.getWidth(), partStyle);
                                            LabeledItem head = new LabeledItem(parts[0], partStyle, part.getColor(), item.getFormat(), 2);
                                            head.owner = (head.bounds = new Rect3(pen, new Size(this.bounds.getWidth(), part.owner.getHeight()))).getSize();
                                            list.add(i, head);
                                            part.setName(parts[1]);
                                            if (lineMax < (part.owner = MathUtil3.measure(this.measurer, this.vertical, part.getName(), partStyle)).getHeight()) {
                                                lineMax = part.owner.getHeight();
                                            }

                                            pen.setX(this.bounds.getX());
                                            float lineY = pen.getY();
                                            if (lineMax == -3.4028235E38F) {
                                                lineMax = this.lineHeight;
                                            }

                                            pen.setY(lineY + lineMax);
                                            lineMax = -3.4028235E38F;
                                        }

                                        part.bounds.setOrigin(pen);
                                        part.bounds.setSize(part.owner);
                                        if (lineMax < part.owner.getHeight()) {
                                            lineMax = part.owner.getHeight();
                                        }

                                        pen.setX(pen.getX() + part.owner.getWidth());
                                    }
                                } else {
                                    // The run fits, or splitting is off: every piece goes on this
                                    // line and the pen moves right past them.
                                    for (; i < next; ++i) {
                                        LabeledItem part = (LabeledItem) list.get(i);
                                        part.bounds.setOrigin(pen);
                                        part.bounds.setSize(part.owner);
                                        if (lineMax < part.owner.getHeight()) {
                                            lineMax = part.owner.getHeight();
                                        }

                                        pen.setX(pen.getX() + part.owner.getWidth());
                                    }
                                }

                                // Undoes the loop's increment so the loop continues at index i,
                                // the first item not yet placed.
                                --i;
                                continue;
                            }

                            // The word does not fit after whitespace and splitting is on: the line
                            // ends first and the word starts the next one, split again if it is
                            // still wider than the remaining room there.
                            pen.setX(this.bounds.getX());
                            float lineY = pen.getY();
                            if (lineMax == -3.4028235E38F) {
                                lineMax = this.lineHeight;
                            }

                            pen.setY(lineY + lineMax);
                            // The new line starts with this word's height as its tallest so far.
                            lineMax = item.owner.getHeight();
                            float available = this.bounds.getRight() - pen.getX();
                            if (item.owner.getWidth() < available) {
                                item.bounds.setOrigin(pen);
                                item.bounds.setSize(item.owner);
                                pen.setX(pen.getX() + item.owner.getWidth());
                                continue;
                            }

                            if (Math.abs(item.owner.getWidth() - available) < 1.0E-4) {
                                item.bounds.setOrigin(pen);
                                item.bounds.setSize(item.owner);
                                pen.setX(this.bounds.getX());
                                y = pen.getY();
                                if (lineMax == -3.4028235E38F) {
                                    lineMax = this.lineHeight;
                                }
                            } else {
                                DrawingFont style = this.styleOf(item);
                                String[] parts = this.splitToFit(item.getName(), available, style);
                                if (pen.getX() == this.bounds.getX() && parts.length == 2 && ("".equals(parts[0]) || "".equals(parts[1]))) {
                                    pen.setX(this.bounds.getX());
                                    y = pen.getY();
                                    if (lineMax == -3.4028235E38F) {
                                        lineMax = this.lineHeight;
                                    }
                                } else {
                                    // Empty head: the same word is retried, keeping lineMax
                                    // because the pen has already moved down.
                                    if ("".equals(parts[0])) {
                                        --i;
                                        if (lineMax < item.owner.getHeight()) {
                                            lineMax = item.owner.getHeight();
                                        }
                                        continue;
                                    }

                                    LabeledItem head = new LabeledItem(parts[0], style, item.getColor(), item.getFormat(), 2);
                                    head.owner = (head.bounds = new Rect3(pen, new Size(available, item.owner.getHeight()))).getSize();
                                    list.add(i, head);
                                    item.setName(parts[1]);
                                    if (lineMax < (item.owner = MathUtil3.measure(this.measurer, this.vertical, item.getName(), style)).getHeight()) {
                                        lineMax = item.owner.getHeight();
                                    }

                                    pen.setX(this.bounds.getX());
                                    y = pen.getY();
                                    if (lineMax == -3.4028235E38F) {
                                        lineMax = this.lineHeight;
                                    }
                                }
                            }

                            pen.setY(y + lineMax);
                        }
                    }
                }
            }

            // Paths that keep the current line open end with continue; those arriving here have
            // ended or left the line, so its height record is cleared.
            lineMax = -3.4028235E38F;
        }

        // Justification runs only when render triggered this layout.
        if (this.reflowPending) {
            this.justifyAll(list);
        }
    }

    // Moves smaller words on a line so their baselines match the tallest word.
    private void adjustSpacing(ArrayList list) {
        LabeledItem tallest = null;
        int lineStart = 0;
        float minHeight = Float.MAX_VALUE;
        float maxHeight = -3.4028235E38F;
        float lineY = Float.MAX_VALUE;

        for (int i = 0; i < list.size(); ++i) {
            LabeledItem item = (LabeledItem) list.get(i);
            if (item.getIndex() == 2) {
                // A word lower than the previous word closes the line; only lines whose word
                // heights differ are adjusted.
                if (item.bounds.getY() > lineY) {
                    if (minHeight != maxHeight) {
                        DrawingFont style = this.styleOf(tallest);
                        // Font metrics are in font units; multiplying by the rounded pixel height
                        // and dividing by units per em turns them into canvas units, e.g. ascent
                        // 800 at height 20 with 1000 units per em gives 16.
                        float ascent = this.measureHeight(style) * style.getFamily().getAscent(style.getStyle()) / style.getFamily().getUnitsPerEm(style.getStyle());
                        float descent = this.measureHeight(style) * style.getFamily().getDescent(style.getStyle()) / style.getFamily().getUnitsPerEm(style.getStyle());
                        // gap is the scaled line-gap metric minus the scaled ascent and descent of
                        // the tallest word's font.
                        float gap = this.measureHeight(style) * style.getFamily().getLineGap(style.getStyle()) / style.getFamily().getUnitsPerEm(style.getStyle()) - ascent - descent;

                        for (; lineStart < i; ++lineStart) {
                            LabeledItem other = (LabeledItem) list.get(lineStart);
                            // Words within one unit of the tallest height are left in place; each
                            // shorter word is shifted by the tallest ascent minus its own ascent
                            // minus gap, times scaleY.
                            if (other.getIndex() == 2 && other.bounds.getHeight() + 1.0F < maxHeight) {
                                DrawingFont otherStyle = this.styleOf(other);
                                float otherHeight = this.measureHeight(otherStyle);
                                otherStyle.getFamily().getDescent(otherStyle.getStyle());
                                otherStyle.getFamily().getUnitsPerEm(otherStyle.getStyle());
                                float otherAscent = otherHeight * otherStyle.getFamily().getAscent(otherStyle.getStyle()) / otherStyle.getFamily().getUnitsPerEm(otherStyle.getStyle());
                                otherStyle.getFamily().getLineGap(otherStyle.getStyle());
                                otherStyle.getFamily().getUnitsPerEm(otherStyle.getStyle());
                                Rect3 box = other.bounds;
                                box.setY(box.getY() + (ascent - otherAscent - gap) * this.scaleY);
                            }
                        }
                    }

                    lineStart = i;
                    minHeight = Float.MAX_VALUE;
                    maxHeight = -3.4028235E38F;
                }

                lineY = item.bounds.getY();
                if (item.owner.getHeight() < minHeight) {
                    minHeight = item.owner.getHeight();
                }

                if (item.owner.getHeight() > maxHeight) {
                    maxHeight = item.owner.getHeight();
                    tallest = item;
                }
            }
        }

        // The last line uses the same formula, but only when stretchLast is on, its word heights
        // differ and at least one word was seen.
        if (minHeight != maxHeight && minHeight != Float.MAX_VALUE && maxHeight != -3.4028235E38F && tallest != null && this.stretchLast) {
            DrawingFont style = this.styleOf(tallest);
            float height = this.measureHeight(style);
            float ascent = style.getFamily().getAscent(style.getStyle()) * height / style.getFamily().getUnitsPerEm(style.getStyle());
            float descent = style.getFamily().getDescent(style.getStyle()) * height / style.getFamily().getUnitsPerEm(style.getStyle());
            float gap = height * style.getFamily().getLineGap(style.getStyle()) / style.getFamily().getUnitsPerEm(style.getStyle()) - ascent - descent;

            for (; lineStart < list.size(); ++lineStart) {
                LabeledItem other = (LabeledItem) list.get(lineStart);
                if (other.getIndex() == 2 && other.bounds.getHeight() + 1.0F < maxHeight) {
                    DrawingFont otherStyle = this.styleOf(other);
                    float otherHeight = this.measureHeight(otherStyle);
                    otherStyle.getFamily().getDescent(otherStyle.getStyle());
                    otherStyle.getFamily().getUnitsPerEm(otherStyle.getStyle());
                    float otherAscent = otherHeight * otherStyle.getFamily().getAscent(otherStyle.getStyle()) / otherStyle.getFamily().getUnitsPerEm(otherStyle.getStyle());
                    otherStyle.getFamily().getLineGap(otherStyle.getStyle());
                    otherStyle.getFamily().getUnitsPerEm(otherStyle.getStyle());
                    Rect3 box = other.bounds;
                    box.setY(box.getY() + (ascent - otherAscent - gap) * this.scaleY);
                }
            }
        }

    }

    /**
     * Cuts the list into lines and hands each to justifyRange. A new line starts where an item
     * lies below the previous one and at each break, which is left out of both neighbouring
     * ranges; the final range runs to the end of the list.
     */
    private void justifyAll(ArrayList list) {
        int lineStart = 0;
        float lineY = Float.MAX_VALUE;

        for (int i = 0; i < list.size(); ++i) {
            LabeledItem item = (LabeledItem) list.get(i);
            if (item.getIndex() != 0) {
                if (item.bounds.getY() > lineY) {
                    int last = i - 1;
                    if (last >= lineStart) {
                        this.justifyRange(list, lineStart, last);
                    }

                    lineStart = i;
                }
            } else {
                int last = i - 1;
                if (last >= lineStart) {
                    this.justifyRange(list, lineStart, last);
                }

                lineStart = i + 1;
            }

            // Breaks update lineY too, so the item after a break is compared against the break's
            // row.
            lineY = item.bounds.getY();
        }

        this.justifyRange(list, lineStart, list.size() - 1);
    }

    /**
     * Measures and places every item and returns the rectangle they cover; an area with no width
     * or height, or no items, gives Rect3.empty(). Mode 0 leaves the block at the top, mode 2
     * moves it to the bottom and any other mode centers it vertically; within each, align 0 keeps
     * lines at the left, 1 centers them and any other value pushes them right.
     */
    public Rect3 layout(Canvas2 measurer, boolean vertical) {
        this.measurer = measurer;
        this.vertical = vertical;
        if (!this.hasSize()) {
            return Rect3.empty();
        } else {
            // lineHeight must be set before placeItems and alignRight, which both fall back on it.
            Size sample = this.measurer.measureString("A", this.baseStyle);
            this.lineHeight = sample.getHeight() * this.scaleY;
            if (this.items != null && this.items.size() > 0) {
                PaintState state = new PaintState();
                state.setAlignment(this.styleConfig.getAlign());
                state.setLineAlignment(this.styleConfig.getMode());
                this.prepareItems(this.items);
                if (this.styleConfig.getMode() == 0) {
                    if (this.styleConfig.getAlign() == 0) {
                        this.placeItems(this.items);
                    } else if (this.styleConfig.getAlign() == 1) {
                        this.placeItems(this.items);
                        this.alignHorizontal(this.items, this.bounds, true);
                    } else {
                        this.placeItems(this.items);
                        this.alignHorizontal(this.items, this.bounds, false);
                    }
                } else if (this.styleConfig.getMode() == 2) {
                    if (this.styleConfig.getAlign() == 0) {
                        this.placeItems(this.items);
                    } else if (this.styleConfig.getAlign() == 1) {
                        this.placeItems(this.items);
                        this.alignHorizontal(this.items, this.bounds, true);
                    } else {
                        this.placeItems(this.items);
                        this.alignHorizontal(this.items, this.bounds, false);
                    }

                    this.alignRight(this.items, false);
                } else {
                    if (this.styleConfig.getAlign() == 0) {
                        this.placeItems(this.items);
                    } else if (this.styleConfig.getAlign() == 1) {
                        this.placeItems(this.items);
                        this.alignHorizontal(this.items, this.bounds, true);
                    } else {
                        this.placeItems(this.items);
                        this.alignHorizontal(this.items, this.bounds, false);
                    }

                    this.alignRight(this.items, true);
                }

                // Baselines are matched after all shifts, comparing words that share a line top.
                this.adjustSpacing(this.items);
                float right = 0.0F;
                float left = 0.0F;
                float bottom = 0.0F;
                float top = 0.0F;
                boolean first = true;

                // The result is the union of all word and whitespace boxes; break boxes are left
                // out.
                for (int i = 0; i < this.items.size(); ++i) {
                    LabeledItem item = (LabeledItem) this.items.get(i);
                    if (item.getIndex() == 2 || item.getIndex() == 1) {
                        if (first) {
                            left = item.bounds.getLeft();
                            top = item.bounds.getTop();
                            right = item.bounds.getRight();
                            bottom = item.bounds.getBottom();
                            first = false;
                        } else {
                            if (item.bounds.getLeft() < left) {
                                left = item.bounds.getLeft();
                            }

                            if (item.bounds.getTop() < top) {
                                top = item.bounds.getTop();
                            }

                            if (item.bounds.getRight() > right) {
                                right = item.bounds.getRight();
                            }

                            if (item.bounds.getBottom() > bottom) {
                                bottom = item.bounds.getBottom();
                            }
                        }
                    }
                }

                this.laidOut = true;
                // Left and top stay as floats while width and height go through MathUtil3.roundUp.
                int width = MathUtil3.roundUp(right - left);
                int height = MathUtil3.roundUp(bottom - top);
                return new Rect3(left, top, width, height);
            } else {
                return Rect3.empty();
            }
        }
    }

    /**
     * Draws each word. If layout has not run yet, every box is first reset to the bounds origin
     * and layout runs with justification enabled, its returned rectangle becoming the area;
     * otherwise the stored boxes are reused with the given canvas. When justify is on and lines
     * are left-aligned, each line is then shifted right by the area width minus its width.
     */
    public void render(Canvas2 measurer, boolean vertical) {
        this.vertical = vertical;
        if (!this.laidOut) {
            for (LabeledItem item : (ArrayList<LabeledItem>) this.items) {
                item.bounds.setX(this.bounds.getX());
                item.bounds.setY(this.bounds.getY());
            }
        }

        Rect3 area = this.bounds;
        if (!this.laidOut) {
            this.reflowPending = true;
            area = this.layout(measurer, vertical);
        } else {
            this.measurer = measurer;
        }

        if (this.justify && this.styleConfig.getAlign() == 0) {
            this.alignHorizontal(this.items, area, false);
        }

        // Only words are drawn; whitespace and breaks only occupy space.
        for (LabeledItem item : (ArrayList<LabeledItem>) this.items) {
            if (item.getIndex() == 2) {
                DrawingFont style = this.styleOf(item);
                float height = this.measureHeight(style);
                float ascent = style.getFamily().getAscent(style.getStyle()) * height / style.getFamily().getUnitsPerEm(style.getStyle());
                style.getFamily().getDescent(style.getStyle());
                style.getFamily().getUnitsPerEm(style.getStyle());
                float lineSpan = style.getFamily().getLineGap(style.getStyle()) * height / style.getFamily().getUnitsPerEm(style.getStyle());
                // The baseline is the box top plus the ascent, corrected by half the difference
                // between the scaled line-gap metric and the pixel height; it is used only for
                // shifted text below.
                float baseline = item.bounds.getY() - (lineSpan - height) / 2.0F + ascent;
                PaintState state = new PaintState(PaintState.genericDefault());
                LabelFormat format = item.getFormat();
                // Custom-draw formats are drawn at the box origin with the resolved font, skipping
                // case, size and shift handling.
                if (format.isCustomDraw()) {
                    this.measurer.drawString(item.getName(), style, new ColorFill(item.getColor()), item.bounds.getOrigin().getX(), item.bounds.getOrigin().getY(), state);
                    continue;
                }

                String text = item.getName();
                // Both all caps and small caps simply upper-case the text.
                if (format.isAllCaps() || format.isSmallCaps()) {
                    text = text.toUpperCase();
                }

                // The size comes from the item's stored font while the family below is the
                // resolved one; superscript enlarges it by a fifth and subscript or compact
                // shrinks it to 70 percent, e.g. 10 becomes 12 or 7.
                float size = item.getRange().getSize();
                if (format.isSuperscript()) {
                    size *= 1.2F;
                } else if (format.isSubscript() || format.isCompact()) {
                    size *= 0.7F;
                }

                DrawingFont scaled = new DrawingFont(style.getFamily(), size, item.getRange().getStyle());
                Point origin = new Point(item.bounds.getOrigin().getX(), item.bounds.getOrigin().getY());
                // A non-zero shift places the scaled text so its ascent ends at the baseline, then
                // moves it by the given percent of the unscaled pixel height, a positive value
                // moving it up. Example: baseline 30, scaled ascent 10, shift 20 and height 20
                // give y = 30 - 10 - 4 = 16.
                if (format.getShiftPercent() != 0.0) {
                    float scaledHeight = this.measureHeight(scaled);
                    scaled.getFamily().getDescent(scaled.getStyle());
                    scaled.getFamily().getUnitsPerEm(scaled.getStyle());
                    float scaledAscent = scaledHeight * scaled.getFamily().getAscent(scaled.getStyle()) / scaled.getFamily().getUnitsPerEm(scaled.getStyle());
                    scaled.getFamily().getLineGap(scaled.getStyle());
                    scaled.getFamily().getUnitsPerEm(scaled.getStyle());
                    origin.setY(baseline - scaledAscent - (float) (format.getShiftPercent() / 100.0 * height));
                }

                this.measurer.drawString(text, scaled, new ColorFill(item.getColor()), origin.getX(), origin.getY(), state);
            }
        }
    }

}
