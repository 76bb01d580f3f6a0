/*
 * Turns paragraph text into HTML span nodes while tracking a horizontal position, so tab
 * characters can become spans that reach the next tab stop. setFrame binds a paragraph frame and
 * its first-line start, beginLine starts each later line, and the write methods append spans and
 * advance the cursor by measured text width. Tab stops are computed once per frame and cached in
 * items. A level 1 or 2 stop is written with a placeholder width and kept in box until flush, a
 * later tab or a new line lets finishBox size it from the text written after it.
 */
package app.layout2;

import app.core.Casts;
import app.core.DecimalMath;
import app.core.FontMapper;
import app.core.FontProgram;
import app.core.MathUtil;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class SpanLayoutWriter
{
    // Writes a span for the tab stop after the current position, if the frame defines one.
    private boolean tryPlaceTabStop(CharacterProperties props)
    {
        // Without a frame there are no tab stops, so writeTab falls back to a run of spaces.
        if (this.frame == null)
        {
            return false;
        }
        else
        {
            // Stops are matched by absolute position, which is the baseline indent plus the cursor
            // offset.
            double position = this.baseline + this.cursor;
            ScaleSetting item = this.findItemAt(position);
            if (item == null)
            {
                return false;
            }
            else
            {
                switch (item.getLevel())
                {
                    case 0:
                        // Level 0 spans reach exactly to the stop: for example, baseline 36,
                        // cursor 10 and a stop at 72 give width 26, and cursor and mark both end
                        // at 36, which is 72 in absolute terms.
                        double width = item.getScale() - position;
                        this.writeTabSpan(item, width, props, false);
                        this.cursor += width;
                        this.mark = this.cursor;
                        break;
                    case 1:
                    case 2:
                        // Levels 1 and 2 get a 36-point placeholder without moving the cursor;
                        // writeTabSpan keeps the span in box so finishBox can size it once the
                        // following text is known.
                        this.writeTabSpan(item, 36.0D, props, false);
                        break;
                    default:
                        // Other levels return false so the caller uses its fallback.
                        return false;
                }

                return true;
            }
        }
    }

    private static boolean hasSingleTab(CharacterProperties props)
    {
        // True only when the run's text holds exactly one tab; tryCast yields null for a store
        // that is not a TextRunBase2, which gives false.
        TextRunBase2 run = (TextRunBase2)Casts.tryCast(props.getPropsStore(), TextRunBase2.class);
        if (run == null)
        {
            return false;
        }
        else
        {
            String text = run.getText();
            int first = text.indexOf('\t');
            if (first < 0)
            {
                return false;
            }
            else
            {
                // 9 is the tab character code, so this looks for a second tab after the first.
                int second = text.indexOf(9, first + 1);
                return second < 0;
            }
        }
    }

    private CharacterProperties withFont(CharacterProperties props, String fontName)
    {
        // The store is cast without a check, so props must come from a TextRunBase2; a new
        // CharacterProperties is built and only its font name is set, leaving props itself
        // unmodified.
        RunSource styleProps = (RunSource)((TextRunBase2)props.getPropsStore()).getRunProps().copyResolved();
        CharacterProperties copy = new CharacterProperties(styleProps, this.context);
        copy.setFontName(fontName);
        return copy;
    }

    private String encodeText(CharacterProperties props, String text, int fontIndex)
    {
        // A symbol font draws its glyphs at the Latin-1 codes, so its private-use codes
        // (U+F020-U+F0FF) are moved down there; other fonts take the text as it is.
        FontProgram font = this.context.getSettings().getFont(props.getFontByIndex(fontIndex), props.computeAutoFlags());
        return font != null && font.isSymbolic() ? FontMapper.fromPrivateRangeString(text) : text;
    }

    private double measureText(String text, CharacterProperties props)
    {
        // Empty text measures 0 without creating a font; otherwise the frame must be set, since
        // its document settings supply the font.
        if (!StringUtils3.isNotEmpty(text))
        {
            return 0.0D;
        }
        else
        {
            return this.frame.getDocument().getSettings().createFont(props.getFontForText(), (float)props.getFontSizeHalfPt(), props.computeAutoFlags()).measureWidth(text);
        }
    }

    // Moves the cursor by the text width; the mark ignores trailing whitespace.
    private void advance(CharacterProperties props, String text)
    {
        if (this.frame != null)
        {
            double width = this.measureText(text, props);
            String trimmed = StringUtils2.trimTrailing(text);
            double trimmedWidth = StringUtils2.equalsNullSafe(trimmed, text)
                                  ? width
                                  : this.measureText(trimmed, props);
            // For example, cursor 30, "ab  " measuring 20 and "ab" measuring 12 leave mark at 42
            // and cursor at 50, so finishBox, which reads mark, ignores the trailing spaces.
            this.mark = this.cursor;
            this.cursor += width;
            this.mark += trimmedWidth;
        }
    }

    private CssStyleSheet2 buildStyle(int length, int importBehavior)
    {
        // The import rule is added first, so it is present even when the method returns early.
        CssStyleSheet2 style = new CssStyleSheet2();
        this.addImportRule(style, importBehavior);
        if (this.element == null)
        {
            return style;
        }
        else
        {
            CellFormat outline = this.element.getRunProps().getOutlineProperties();
            // Rotation styling applies only when the element's run has a visible outline property.
            if (outline == null || !outline.isVisible())
            {
                return style;
            }
            else
            {
                // With header content, EPUB-prefixed properties are used instead of rotation.
                if (this.options.hasHeaderContent())
                {
                    style.addTextProperty("-epub-text-orientation", "upright");
                    style.addTextProperty("-epub-text-combine-horizontal", "all");
                }
                else
                {
                    // A single character is kept upright, while a longer token is turned -90
                    // degrees as an inline-block; length is the character count before spaces are
                    // expanded to entities.
                    if (length == 1)
                    {
                        style.addTextProperty("text-orientation", "upright");
                        style.addTextProperty("-webkit-text-orientation", "upright");
                    }

                    style.addTextProperty("display", "inline-block");
                    CssValueList rotation = new CssValueList(new CssValue[]{new AngleValue(-90.0D)});
                    if (length > 1)
                    {
                        style.setFunctionValue("-moz-transform", "rotate", rotation);
                        style.setFunctionValue("transform", "rotate", rotation);
                        style.setFunctionValue("-webkit-transform", "rotate", rotation);
                    }

                    return style;
                }

                return style;
            }
        }
    }

    private ScaleSetting findItemAt(double position)
    {
        // Ticks are computed on first use and cached until setFrame clears them, so vertical only
        // matters at that moment.
        if (this.items == null)
        {
            this.items = AxisTicks.computeTicks(this.frame, this.vertical, 1);
        }

        ScaleSetting[] all = this.items;
        ScaleSetting[] copy = all;
        int count = all.length;

        // Array order decides the result: the first item larger than position is returned, and
        // null means there is no later stop.
        for (int index = 0; index < count; ++index)
        {
            ScaleSetting item = copy[index];
            if (item.isLargerThan(position))
            {
                return item;
            }
        }

        return null;
    }

    // Fill character for a tab leader kind; a blank is used when the run needs one.
    private static char leaderChar(int kind, CharacterProperties props)
    {
        // Codes are cast to char, so kind 1 gives '.', 2 gives '-', 3 and 4 give '_', and 5 gives
        // the middle dot (183). Other kinds give 0, meaning no leader, unless the run has a
        // nonzero raw width or the hidden flag, which gives a space.
        int code = 0;
        switch (kind)
        {
            case 1:
                code = 46;
                break;
            case 2:
                code = 45;
                break;
            case 3:
            case 4:
                code = 95;
                break;
            case 5:
                code = 183;
        }

        if (code == 0 && (props.getWidthRaw() != 0 || props.isHiddenFlag()))
        {
            code = 32;
        }

        return (char)code;
    }

    private void addImportRule(CssStyleSheet2 style, int importBehavior)
    {
        // Nothing is added when export is off or the behavior is 0; writeTokens passes 2 for space
        // runs and writeSpace passes 1, and any other nonzero value throws.
        if (this.options.isExportEnabled() && importBehavior != 0)
        {
            StringValue value;
            switch (importBehavior)
            {
                case 1:
                    value = CssValue.IGNORE;
                    break;
                case 2:
                    value = CssValue.SPACES;
                    break;
                default:
                    throw new IllegalStateException("Unknown element import behavior.");
            }

            style.addRule(new NamedItem("-aw-import", value, (byte)0));
        }
    }

    private static String leaderString(char fill)
    {
        // A space becomes a no-break-space entity, 0 becomes an empty string, and any other
        // character becomes a one-character string.
        return fill == ' '
               ? "&#xa0;"
               : (fill != 0
                  ? StringUtils2.repeat(fill, 1)
                  : "");
    }

    /**
     * A run of n spaces becomes n-1 no-break-space entities followed by one plain space, so a line
     * can still break at its end. For example, 3 gives "&#xa0;&#xa0; ", and 1 gives a single
     * entity with no break point. The capacity allows 6 characters per entity.
     */
    private static String spaceRun(int length)
    {
        if (length == 1)
        {
            return "&#xa0;";
        }

        StringBuilder builder = new StringBuilder(length * 6);

        for (int index = 0; index < length - 1; ++index)
        {
            StringBuilders.appendIfNotNull(builder, "&#xa0;");
        }

        builder.append(' ');
        return builder.toString();
    }

    private void writeSpan(CharacterProperties props, int fontIndex, boolean raw, int extraFlags, int importBehavior, String text, int length)
    {
        // The style is built before the span opens, and the writer's flags are combined with
        // extraFlags by bitwise OR.
        CssStyleSheet2 style = this.buildStyle(length, importBehavior);
        this.markup().openNode("span", 0);
        this.output.getElementRenderer().renderElement(props, fontIndex, this.flags | extraFlags, style, this.output.isInTable());
        this.marker.writeRunDirection(props, fontIndex);
        // raw selects addAttribute over addRawText for the text; writeTokens sets it for space
        // runs already expanded to entities.
        if (raw)
        {
            this.markup().addAttribute(text, false);
        }
        else
        {
            this.markup().addRawText(text);
        }

        this.markup().appendText("span");
    }

    private void writeTokens(CharacterProperties props, int fontIndex, boolean raw, String text)
    {
        // Raw text keeps its characters as given, while other text goes through encodeText for
        // symbol fonts first.
        if (!raw)
        {
            text = this.encodeText(props, text, fontIndex);
        }

        // Whether the markup already ends in a space is decided once, before any token is written.
        WordTokenizer tokenizer = new WordTokenizer(text, this.endsWithSpace());

        while (tokenizer.nextToken())
        {
            String token = tokenizer.currentTokenText();
            int length = token.length();
            boolean tokenRaw = raw;
            int importBehavior = 0;
            if (tokenizer.isSpaceToken())
            {
                // A space token becomes a no-break run written raw with import behavior 2, while
                // length keeps the original space count, for example 3 for "&#xa0;&#xa0; ".
                token = spaceRun(length);
                tokenRaw = true;
                importBehavior = 2;
            }

            this.writeSpan(props, fontIndex, tokenRaw, 0, importBehavior, token, length);
        }
    }

    private void writeText(CharacterProperties props, String text, int fontIndex, boolean raw)
    {
        StringUtils2.isEmpty(text);

        this.writeTokens(props, fontIndex, raw, text);
        // Measuring needs the visible character rather than the six-character entity text, so
        // entities are swapped for the no-break-space character before advance; the markup already
        // written keeps the entities.
        if (text.contains("&#xa0;"))
        {
            text = text.replace("&#xa0;", ControlChars.charNbsp);
        }

        this.advance(props, text);
    }

    private void writeTabSpan(ScaleSetting item, double width, CharacterProperties props, boolean round)
    {
        String leader = "";
        double charWidth = 0.0D;
        String unit = "";
        CharacterProperties leaderProps = props;
        // getIndex selects the leader kind; with no fill the leader stays empty and the span gets
        // a single no-break-space entity.
        char fill = leaderChar(item.getIndex(), props);
        if (fill != 0)
        {
            unit = leaderString(fill);
            // The leader is measured in Lucida Console, and these props are also the ones passed
            // to renderTabStop.
            leaderProps = this.withFont(props, "Lucida Console");
            charWidth = this.measureText(StringUtils2.repeat(fill, 1), leaderProps);
            if (!MathUtil.isZero(charWidth))
            {
                // For example, width 36 and a 5-point character give 7.2: rounding writes 7 units
                // and narrows width to 35, while truncation writes 7 units and keeps 36. A
                // zero-width character leaves the leader empty.
                double count = width / charWidth;
                int repeat;
                if (round)
                {
                    repeat = (int)DecimalMath.rint(count);
                    width = (double)repeat * charWidth;
                }
                else
                {
                    repeat = (int)DecimalMath.truncate(count);
                }

                StringBuilder builder = new StringBuilder();
                StringBuilders.insertRepeated(builder, 0, unit, repeat);
                leader = builder.toString();
            }
        }

        this.markup().openNode("span", 0);
        String fontName = "";
        // The run's own font name is passed only when it differs from the leader font.
        if (!StringUtils2.equalsNullSafe(props.getFontForText(), leaderProps.getFontForText()))
        {
            fontName = props.getFontForText();
        }

        this.output.getElementRenderer().renderTabStop(item, width, leaderProps, fontName, this.flags);
        String content = StringUtils2.equalsNullSafe(leader, "")
                         ? "&#xa0;"
                         : leader;
        this.markup().addAttribute(content, false);
        PositionedLabel label = null;
        // Only level 1 and 2 stops keep a PositionedLabel for finishBox; any other level sets box
        // to null.
        if (item.getLevel() == 1 || item.getLevel() == 2)
        {
            label = new PositionedLabel(this.markup().getCurrentNode(), item.getScale(), item.getLevel() == 1, this.cursor, charWidth, unit);
        }

        this.box = label;
        this.markup().appendText("span");
    }

    // Sizes the pending centered or right-aligned tab span now that the following text is known.
    private void finishBox()
    {
        if (this.box != null)
        {
            NodeOwner node = this.box.getFont();
            // For example, mark 80 and getHeight 50 give offset 30, halved to 15 when isVisible
            // holds. With getX 200 and baseline 0, the width is then 200-15-50-0 = 135. A negative
            // result is clamped to 0.
            double offset = this.mark - this.box.getHeight();
            if (this.box.isVisible())
            {
                offset /= 2.0D;
            }

            double width = this.box.getX() - offset - this.box.getHeight() - this.baseline;
            if (width < 0.0D)
            {
                width = 0.0D;
            }

            // The properties of any existing style attribute are kept and only width is replaced;
            // the old attribute is removed before the new one is added, so the node ends with a
            // single style entry.
            StyleEntry oldStyle = Casts.tryCast(node.getAttributes().findByName("style"), StyleEntry.class);
            PropertyMap2 properties = oldStyle != null ? new PropertyMap2(oldStyle.getSource()) : new PropertyMap2();
            NamedItem widthItem = new NamedItem("width", new LengthValue(width, 4), (byte)0);
            properties.setEntry(widthItem);
            node.getAttributes().removeByName("style");
            node.getAttributes().add(new StyleEntry(properties.snapshot()));
            String content;
            if (!MathUtil.isZero(this.box.getWidth()))
            {
                // For example, width 135 and getWidth 10 repeat the label 13 times; a zero
                // getWidth puts a single no-break-space entity instead.
                int repeat = (int)DecimalMath.truncate(width / this.box.getWidth());
                StringBuilder builder = new StringBuilder();
                StringBuilders.insertRepeated(builder, 0, this.box.getLabel(), repeat);
                content = builder.toString();
            }
            else
            {
                content = "&#xa0;";
            }

            // The node's first child is removed and the new content, when not empty, is appended.
            node.getChildren().remove(node.getChildren().get(0));
            if (StringUtils3.isNotEmpty(content))
            {
                node.getChildren().add(new TextToggle(content, false));
            }

            // Cursor and mark both move past the sized span, and box is cleared so the span is
            // sized only once.
            this.mark = this.cursor += width;
            this.box = null;
        }
    }

    private boolean endsWithSpace()
    {
        // This result is passed to the tokenizer. No current node gives false. An empty node
        // counts as ending in a space, as does a last child of node type 6, or a last child whose
        // single text child ends in ' '.
        GridBuilder current = this.markup().getCurrentNode();
        if (current == null)
        {
            return false;
        }
        else if (current.getChildren().getCount() == 0)
        {
            return true;
        }
        else
        {
            LayoutNode7 lastChild = current.getChildren().get(current.getChildren().getCount() - 1);
            GridBuilder lastNode = (GridBuilder)Casts.tryCast(lastChild, GridBuilder.class);
            if (lastNode != null && lastNode.getNodeType() == 6)
            {
                return true;
            }
            else if (lastNode != null && lastNode.getChildren().getCount() == 1)
            {
                LayoutNode7 only = lastNode.getChildren().get(0);
                String text;
                if (only instanceof TextRun7)
                {
                    text = ((TextRun7)only).getText();
                }
                else if (only instanceof TextToggle)
                {
                    text = ((TextToggle)only).getText();
                }
                else
                {
                    text = "";
                }

                return StringUtils2.endsWithMode(text, " ", SequenceConstants.FIVE);
            }
            else
            {
                return false;
            }
        }
    }

    private MarkupTreeBuilder markup()
    {
        return this.output.getHtmlBuilder();
    }

    private DocumentNode2 context;
    private HtmlWriter output;
    private TextDirectionWriter marker;
    /**
     * Tab stops for the current frame, or null until findItemAt computes them.
     */
    private ScaleSetting[] items;
    /**
     * Start of the line, taken from the frame's indents and added to cursor when looking up stops.
     */
    private double baseline;
    /**
     * Width written since the start of the line, measured from baseline.
     */
    private double cursor;
    /**
     * Where the last visible text ends, with trailing spaces excluded; finishBox sizes a pending
     * span from it.
     */
    private double mark;
    private boolean vertical;
    private int flags;
    private HtmlSaveOptions options;
    private StyledBox frame;
    private TextRunBase2 element;
    /**
     * Pending level 1 or 2 tab span that still needs its width, or null.
     */
    private PositionedLabel box;
    /**
     * When false, every write method does nothing; setFrame sets it per frame.
     */
    private boolean enabled = true;


    private void reset()
    {
        this.baseline = this.cursor = this.mark = 0.0D;
    }

    final void beginLine()
    {
        // flush must run before reset, since finishBox uses the current mark, cursor and baseline.
        this.flush();
        this.reset();
        this.box = null;
        if (this.frame != null)
        {
            // Later lines start at the left indent without the first-line indent; vertical becomes
            // false, but any cached items are kept.
            this.vertical = false;
            this.baseline = this.frame.getMetrics().getLeftIndentPoints();
        }
    }

    final void flush()
    {
        this.finishBox();
    }

    final void setFlags(int flags)
    {
        this.flags = flags;
    }

    final void setElement(TextRunBase2 element)
    {
        this.element = element;
    }

    final void setFrame(StyledBox frame, boolean enabled)
    {
        // Passing the same frame again changes nothing, including enabled; frame must not be null.
        if (this.frame != frame)
        {
            this.frame = frame;
            this.reset();
            // The first line starts at the left indent plus the first-line indent, so 36 and -18
            // give 18.
            this.baseline = frame.getMetrics().getLeftIndentPoints() + frame.getMetrics().getFirstLineIndentPoints();
            this.vertical = true;
            this.items = null;
            this.enabled = enabled;
            this.box = null;
            if (frame.hasDefinedValue())
            {
                // A hanging first line in a symbol list format starts at the left indent instead,
                // which is 36 in that example.
                if (frame.getMetrics().getFirstLineIndentPoints() < 0.0D)
                {
                    ParagraphFormat group = frame.getLinkedGroup(false);
                    if (ListStyleUtil2.isSymbolFormat(group))
                    {
                        this.baseline = frame.getMetrics().getLeftIndentPoints();
                    }
                }
            }

            // Image resolution setting 1 on a list item overrides the baseline with the measured
            // line's leading plus bottom.
            if (this.options.getImageResolution() == 1 && this.frame.isListItem())
            {
                LineMetrics metrics = LineMetrics.measure(this.frame, 1);
                this.baseline = metrics.getLeading() + metrics.getBottom();
            }
        }
    }

    final void writeTab(CharacterProperties props)
    {
        if (this.enabled)
        {
            // A pending span is sized before the new tab, and mark is moved to the cursor so the
            // tab is measured from the full written width.
            this.flush();
            this.mark = this.cursor;
            if (!this.tryPlaceTabStop(props))
            {
                // Unless there is exactly one stop and the run holds a single tab, a fixed
                // no-break run is written raw as the fallback; symbol fonts are first switched to
                // Arial.
                if (this.items == null || this.items.length != 1 || !hasSingleTab(props))
                {
                    if (FontMapper.isSymbolFamily(props.getFontForText()))
                    {
                        props = this.withFont(props, "Arial");
                    }

                    this.writeText(props, "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0 ", 3, true);
                }
                else
                {
                    // With one stop and one tab, that stop gets a 36-point span with a rounded
                    // leader, and box is cleared so finishBox never resizes it.
                    this.writeTabSpan(this.items[0], 36.0D, props, true);
                    this.box = null;
                }
            }
        }
    }

    final void writeSpace(CharacterProperties props, int extraFlags)
    {
        if (this.enabled)
        {
            // Writes a single no-break-space entity with import behavior 1, then advances the
            // cursor by the width of the no-break-space character.
            this.writeSpan(props, 3, true, extraFlags, 1, "&#xa0;", 1);
            this.advance(props, ControlChars.charNbsp);
        }
    }

    final void writeString(CharacterProperties props, String text, int fontIndex)
    {
        if (this.enabled)
        {
            // Not raw, so the text is encoded for symbol fonts using the given font index.
            this.writeText(props, text, fontIndex, false);
        }
    }

    final void writeTextPreserve(CharacterProperties props, String text)
    {
        if (this.enabled)
        {
            // Raw text with font index 3, so encodeText is skipped.
            this.writeText(props, text, 3, true);
        }
    }

    final void writeTextNoWrap(CharacterProperties props, String text)
    {
        if (this.enabled)
        {
            // Encoded text with font index 3.
            this.writeText(props, text, 3, false);
        }
    }

    SpanLayoutWriter(DocumentNode2 context, HtmlWriter output, TextDirectionWriter marker, HtmlSaveOptions options)
    {
        // No frame is set here; setFrame must be called before tabs can use stops or text can
        // advance the cursor.
        this.context = context;
        this.output = output;
        this.marker = marker;
        this.options = options;
    }
}
