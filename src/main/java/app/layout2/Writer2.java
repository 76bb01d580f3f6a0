package app.layout2;

/**
 * Splits run text into pieces for a {@link ShapeListener}. Word's special characters each go to
 * their own callback (non-breaking hyphen to onOpen, optional hyphen to onVisit, non-breaking
 * space to onFocus, tab to onSelect, line break to onDone, page break to onFlush, column break to
 * onReset, paragraph mark to onInsert); the text between them goes to onAttribute in pieces that
 * share one font slot (0 complex script, 1 high ANSI, 2 ASCII, 3 East Asian, as
 * {@link CharacterProperties#getFontByIndex} reads them).
 */
final class Writer2
{
    private final ShapeListener listener;
    private final CompatSettings settings;
    private final int mode;

    Writer2(ShapeListener listener, CompatSettings settings, int mode)
    {
        this.listener = listener;
        this.settings = settings;
        this.mode = mode;
    }

    /**
     * The compatibility options of the document the text comes from.
     */
    final CompatSettings getSettings()
    {
        return this.settings;
    }

    /**
     * The space mode the owner asked for (1 by default, 3 when the document title is written).
     */
    final int getMode()
    {
        return this.mode;
    }

    /**
     * Writes a SYMBOL field: the one run its result stands for, in the symbol's font and size.
     */
    final void writeNested(FieldBase field)
    {
        this.writeRange(field);
    }

    /**
     * Writes a GOTOBUTTON or MACROBUTTON field: the display text of the button.
     */
    final void writeResult(FieldBase field)
    {
        this.writeRange(field);
    }

    /**
     * Writes an AUTONUM, AUTONUMLGL, AUTONUMOUT or LISTNUM field: the number it shows.
     */
    final void writeDefault(FieldBase field)
    {
        this.writeRange(field);
    }

    /**
     * Writes the text runs of the result the field builds itself (its range override); nothing
     * when it builds none.
     */
    private void writeRange(FieldBase field)
    {
        NodeRange range = field.getRangeOverride();
        if (range == null)
        {
            return;
        }
        for (Node2 node : range)
        {
            if (node instanceof TextRunBase2)
            {
                this.write((TextRunBase2) node);
            }
        }
    }

    /**
     * Writes the text of a run with its own character properties.
     */
    final void write(TextRunBase2 run)
    {
        this.write(run.getText(), run.getHelper());
    }

    /**
     * Writes text formatted with the given run properties.
     */
    final void write(String text, RunSource runProperties)
    {
        this.write(text, new CharacterProperties(runProperties, null));
    }

    /**
     * Example: "ab\tc\u05D0" gives onAttribute("ab", 3), onSelect, onAttribute("c", 3) and
     * onAttribute("\u05D0", 2).
     */
    final void write(String text, CharacterProperties properties)
    {
        if (text == null || text.length() == 0)
        {
            return;
        }
        int start = 0;
        int slot = -1;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (isSpecial(c))
            {
                this.flush(text, start, i, slot, properties);
                this.dispatch(c, properties);
                start = i + 1;
                slot = -1;
                continue;
            }
            int charSlot = scriptOf(c);
            if (slot != -1 && charSlot != slot)
            {
                this.flush(text, start, i, slot, properties);
                start = i;
            }
            slot = charSlot;
        }
        this.flush(text, start, text.length(), slot, properties);
    }

    private void flush(String text, int start, int end, int slot, CharacterProperties properties)
    {
        if (end > start)
        {
            this.listener.onAttribute(properties, text.substring(start, end), slot);
        }
    }

    private static boolean isSpecial(char c)
    {
        switch (c)
        {
            case '\u001e':
            case '\u001f':
            case '\u00a0':
            case '\t':
            case '\u000b':
            case '\u000c':
            case '\u000e':
            case '\r':
                return true;
            default:
                return false;
        }
    }

    private void dispatch(char c, CharacterProperties properties)
    {
        switch (c)
        {
            case '\u001e':
                this.listener.onOpen(properties);
                break;
            case '\u001f':
                this.listener.onVisit(properties);
                break;
            case '\u00a0':
                this.listener.onFocus(properties);
                break;
            case '\t':
                this.listener.onSelect(properties);
                break;
            case '\u000b':
                this.listener.onDone();
                break;
            case '\u000c':
                this.listener.onFlush();
                break;
            case '\u000e':
                this.listener.onReset();
                break;
            default:
                this.listener.onInsert(properties);
                break;
        }
    }

    /**
     * How the East Asian font hint (rFonts w:hint, property 400) treats a character: 1 for an East
     * Asian character (always the East Asian font), 0 for a character shared between Latin and
     * East Asian text (from Latin-1 Supplement up to the CJK symbols, where the hint picks the
     * font), 2 for any other (ASCII and the complex scripts).
     */
    static int hintClassOf(char c)
    {
        int script = scriptOf(c);
        if (script == 1)
        {
            return 1;
        }
        if (script == 0 && c >= 0x00a1 && c < 0x3000)
        {
            return 0;
        }
        return 2;
    }

    /**
     * The font slot Word draws a character with, numbered as CharacterProperties and FontResolver2
     * number them: 3 for ASCII, 1 for the East Asian scripts and full-width forms, 2 for the
     * right-to-left and South/South-East Asian complex scripts, else 0 (high ANSI).
     */
    static int scriptOf(char c)
    {
        if (c < 0x80)
        {
            return 3;
        }
        if ((c >= 0x0590 && c <= 0x08ff) || (c >= 0x0900 && c <= 0x0dff) || (c >= 0x0e00 && c <= 0x0eff)
            || (c >= 0x1780 && c <= 0x17ff) || (c >= 0xfb1d && c <= 0xfdff) || (c >= 0xfe70 && c <= 0xfeff))
        {
            return 2;
        }
        if ((c >= 0x1100 && c <= 0x11ff) || (c >= 0x2e80 && c <= 0x9fff) || (c >= 0xa000 && c <= 0xa4cf)
            || (c >= 0xac00 && c <= 0xd7af) || (c >= 0xf900 && c <= 0xfaff) || (c >= 0xfe30 && c <= 0xfe4f)
            || (c >= 0xff00 && c <= 0xffef))
        {
            return 1;
        }
        return 0;
    }
}
