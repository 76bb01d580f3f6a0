/*
 * Serves attribute lookups and changes for a paragraph's list label, built over a run and that
 * run's list format. Reads go through getEntry2, which takes a value from the run itself unless
 * the key belongs to the list style, and otherwise from the run's first style, a style found by
 * name, or the default style. Writes and clears go to the current list paragraph's tab stops and
 * throw when there is none. Label text, numbers and numbering state are kept in two sets filled by
 * setLevel. getLabelText and getChars pick the alternate set for a Document whose getRevision2 is
 * 1.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.Casts;

/**
 * Attributes and text of a paragraph's list label.
 */
public class ListLabelAttributes implements IndexedStore3
{
    /**
     * Every lookup goes through this run and its document.
     */
    private StyledBox run;
    /**
     * Taken once from the run; its getCurrentFormat may be null, which the setters reject and the
     * getters treat as "no value".
     */
    private ListFormat listFormat;
    private CharacterProperties characterProperties;
    /**
     * The primary fields are filled by setLevel with level 0 and the alternate fields by any other
     * level; all of them stay null until then.
     */
    private String[] primaryText;
    private String[] altText;
    private String[] primaryNumbers;
    private String[] altNumbers;
    private ListNumberState primaryNumbering;
    private ListNumberState altNumbering;

    /**
     * The list format is the paragraph's own.
     */
    ListLabelAttributes(StyledBox run)
    {
        this.run = run;
        this.listFormat = run.getListFormat();
    }

    /**
     * BoolExpr values are resolved against the value of the run's first style. Any other object
     * is returned as it is.
     */
    private Object resolveValue(Object obj, int key)
    {
        if (obj instanceof BoolExpr)
        {
            BoolExpr flags = (BoolExpr) obj;
            return flags.resolveWith(new CharacterProperties(this.run.getOrCreateStyle(0).getRunProps(), this.run.getDocument()), key);
        }

        return obj;
    }

    private static void failDirectChange()
    {
        throw new IllegalStateException("Cannot change direct attributes on a list label. Paragraph doesn't belong to a list.");
    }

    @Override
    @Deprecated
    public Object getEntry2(int key)
    {
        // Keys 60 and 70 count as list-style keys only when a current list paragraph exists and
        // its kind is 23; otherwise they are read like any other key.
        boolean tabChange = key == 60 || key == 70;
        boolean tabItemName = false;
        if (tabChange)
        {
            ParagraphFormat paragraph = this.listFormat.getCurrentFormat();
            if (paragraph != null && paragraph.getKind() == 23)
            {
                tabItemName = true;
            }
        }

        // For keys 140, 80 and 300, and for the tab case above, the run's own properties are
        // bypassed so that the value comes from a style.
        boolean listStyleAttr = (key == 140 || key == 80 || key == 300 || tabItemName);
        if (!listStyleAttr)
        {
            Object obj = this.run.getStyleProps().get(key);
            if (obj != null)
            {
                return resolveValue(obj, key);
            }
        }

        ElementNode style;

        // Look for a style (the run attributes)
        if (this.run.getOrCreateStyle(0).getRunProps() != null && key != 140)
        {
            style = this.run.getOrCreateStyle(0);
        }
        else
        {
            style = this.run.getDocument().getStyleCollection().getByName(this.run.getOrCreateStyle(0).getName());

            // A missing named style, or one with no run properties, falls back to
            // getStyleOrDefault(0, 0).
            if (style == null || style.getRunProps() == null)
            {
                // look for a default style
                style = this.run.getDocument().getStyleCollection().getStyleOrDefault(0, 0);
            }
        }
        return style.getRunProps().get(key);
    }

    @Override
    @Deprecated
    public void putEntry(int key, Object obj)
    {
        // failDirectChange throws, so the tab-stop call below is never reached without a list
        // paragraph.
        ParagraphFormat paragraph = this.listFormat.getCurrentFormat();
        if (paragraph == null)
        {
            failDirectChange();
        }

        paragraph.getTabStops().setValue2(key, obj);
    }

    @Override
    @Deprecated
    public void clearEntries()
    {
        ParagraphFormat paragraph = this.listFormat.getCurrentFormat();
        if (paragraph == null)
        {
            failDirectChange();
        }

        // Only the list paragraph's tab-stop entries are cleared; the run keeps its own
        // properties.
        paragraph.getTabStops().clear();
    }

    @Override
    @Deprecated
    public void removeEntry(int key)
    {
        ParagraphFormat paragraph = this.listFormat.getCurrentFormat();
        if (paragraph == null)
        {
            failDirectChange();
        }

        paragraph.getTabStops().removeAt(key);
    }

    @Override
    @Deprecated
    public Object getCell(int key, int revision)
    {
        // revision is ignored; unlike the setters, a missing list paragraph gives null instead of
        // an exception.
        ParagraphFormat paragraph = this.listFormat.getCurrentFormat();
        if (paragraph != null)
        {
            return paragraph.getTabStops().getValue(key);
        }
        return null;
    }

    @Override
    @Deprecated
    public Object getSlot(int key)
    {
        return getCell(key, 0);
    }

    public CharacterProperties getAttributeHelper()
    {
        if (this.characterProperties == null)
        {
            // Created lazily once over this object and cached for later calls.
            this.characterProperties = new CharacterProperties(this, this.run.getDocument());
        }
        return this.characterProperties;
    }

    public String getLabelText()
    {
        Document document = Casts.castOrNull(this.run.getDocument(), Document.class);
        // Any other revision, or a document that is not a Document, uses the primary text.
        if (document != null && document.getRevision2() == 1)
        {
            return ArrayOps.join(this.altText);
        }

        return ArrayOps.join(this.primaryText);
    }

    /**
     * The numbering state the label text is built from: the alternate one for a Document whose
     * getRevision2 is 1, as in getLabelText, else the primary one.
     */
    final ListNumberState getChars()
    {
        Document document = Casts.castOrNull(this.run.getDocument(), Document.class);
        if (document != null && document.getRevision2() == 1)
        {
            return this.altNumbering;
        }

        return this.primaryNumbering;
    }

    public int getLabelCount()
    {
        // 0 is returned until setLevel has stored a primary numbering.
        ListNumberState numbering = this.primaryNumbering;
        if (numbering == null)
        {
            return 0;
        }
        return numbering.currentValue();
    }

    final ParagraphFormat getListParagraph()
    {
        return this.listFormat.getCurrentFormat();
    }

    final int getLabelStyle()
    {
        ListNumberState numbering = this.primaryNumbering;
        if (numbering == null)
        {
            // 2 is the value when no primary numbering has been set.
            return 2;
        }
        return numbering.currentItem().getLeftIndent(); // the level suffix (w:suff), as WordMlWriter writes it
    }

    final boolean hasLabelText()
    {
        return ArrayOps.hasElements(this.primaryText);
    }

    final RunSource buildProperties(boolean skipNumberStyle, int fieldFlags)
    {
        // Keys 140, 130 and 370 are always removed, while 80 and 300 survive only when
        // skipNumberStyle is true.
        RunSource props = this.run.createStyleFor(fieldFlags);

        // Remove all the properties that cannot be used to style the
        //  label properties.
        props.delete(140);
        props.delete(130);
        props.delete(370);

        if (!skipNumberStyle)
        {
            props.delete(80);
            props.delete(300);
        }

        // Bit 0x8 of fieldFlags selects the linked group; for example, 0x9 passes true and 0x1
        // passes false.
        boolean userSpecifiedTabPos = (fieldFlags & 0x8) != 0;
        ParagraphFormat paragraph = this.run.getLinkedGroup(userSpecifiedTabPos);

        if (paragraph != null)
        {
            // Kind 23 drops keys 70 and 60, the same keys that getEntry2 sends to the style for
            // that kind.
            boolean listBoundLabel = paragraph.getKind() == 23;
            if (listBoundLabel)
            {
                props.delete(70);
                props.delete(60);
            }

            // When the tab stops hold key 50, property 190 set locally on the attachment style
            // with identifier 0 is copied onto the label.
            if (paragraph.getTabStops().containsKey(50))
            {
                ElementNode style = this.run.getDocument().getAttachments().findStyleByIdentifier(0, false);
                if (style != null)
                {
                    Object size = style.getProps().getLocal(190);
                    if (size != null)
                    {
                        props.setProperty(190, size);
                    }
                }
            }

            // Style the label using the list paragraph formatting attributes
            if (skipNumberStyle)
            {
                // Copied after the deletions above, so the paragraph's entries are added to what
                // is left of the run's style.
                paragraph.getTabStops().copyAllInto(props);
            }
        }

        return props;
    }

    final int getAltStyle()
    {
        // Same rule as getLabelStyle, applied to the alternate numbering.
        ListNumberState numbering = this.altNumbering;
        if (numbering == null)
        {
            return 2;
        }
        return numbering.currentItem().getLeftIndent(); // the level suffix (w:suff), as WordMlWriter writes it
    }

    final String getLabelTextAlt()
    {
        return ArrayOps.join(this.altText);
    }

    final String getLabelTextPrimary()
    {
        return ArrayOps.join(this.primaryText);
    }

    final int getAltCount()
    {
        // 0 is returned until setLevel has stored an alternate numbering.
        ListNumberState numbering = this.altNumbering;
        if (numbering == null)
        {
            return 0;
        }
        return numbering.currentValue();
    }

    final String[] getLabelNumbersAlt()
    {
        return this.altNumbers;
    }

    final String[] getLabelNumbers()
    {
        return this.primaryNumbers;
    }

    final String[] getLabelTextAltRaw()
    {
        return this.altText;
    }

    final String[] getLabelTextPrimaryRaw()
    {
        return this.primaryText;
    }

    final String[] getLabelTextPrimaryArr()
    {
        return this.primaryText;
    }

    final boolean hasAltText()
    {
        return ArrayOps.hasElements(this.altText);
    }

    final ListNumberState getNumberingAlt()
    {
        return this.altNumbering;
    }

    final ListNumberState getNumberingPrimary()
    {
        return this.primaryNumbering;
    }

    final void setLevel(String[] text, String[] numbers, ListNumberState numbering, int level)
    {
        // Level 0 replaces all three primary fields at once; every other level, such as 1 or 5,
        // replaces the alternate fields, so only two sets exist at any time.
        if (level == 0)
        {
            this.primaryText = text;
            this.primaryNumbers = numbers;
            this.primaryNumbering = numbering;
        }
        else
        {
            this.altText = text;
            this.altNumbers = numbers;
            this.altNumbering = numbering;
        }
    }

    final String[] getLabelNumbersPrimary()
    {
        return this.primaryNumbers;
    }

    /** Same as {@link #setLevel(String[], String[], ListNumberState, int)}. */
    final void apply(String[] text, String[] numbers, ListNumberState numbering, int level)
    {
        setLevel(text, numbers, numbering, level);
    }
}
