/*
 * Gives typed access to a paragraph's formatting, held in an IndexedStore5 under integer keys:
 * setters write with setItem2, and getters read with getKey and cast to Integer, Boolean or a
 * composite type. Lengths are converted with CoordinateCodec.toTwips on write and divided by 20 on
 * read, so a stored 240 reads back as 12.0. The composite values under keys 1430 (IntPair5) and
 * 1650 (LineSpacing2) are created from the key's default on first use and then changed in place,
 * so paired setters share one object. The style is stored only as an id under key 1000 and is
 * resolved through the StyleCollection, which may be null.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.Preconditions;
import app.core.SortedArrayMap;
import java.util.Objects;

public class ParagraphProperties3 implements ItemSource, ObjectSlotStore
{
    /**
     * Created on the first getFrame call and cached for the life of this view.
     */
    private BorderSet2 frame;
    /**
     * Backing store for every getter and setter here; the view holds no property values of its own
     * apart from the cached frame.
     */
    private IndexedStore5 properties;
    /**
     * May be null, in which case getStyle returns null and the methods that go through getStyle
     * cannot be used.
     */
    private StyleCollection document;

    ParagraphProperties3(IndexedStore5 properties, StyleCollection document)
    {
        this.properties = properties;
        this.document = document;
    }

    /**
     * Returns the stored value, or stores the next() of the id's default and returns that. Callers
     * that mutate the returned object (IntPair5, LineSpacing2) therefore change the value held
     * under this id.
     */
    private Object getOrCreateValue(int id)
    {
        Object v;
        if ((v = properties.getValue(id)) != null)
            return v;
        // The key's default must be a Navigable; its next() result is what gets stored, so later
        // calls for the same id return that one stored object rather than the default itself.
        Navigable defaultValue = (Navigable) DocumentProperties.getDefaultProperty(id);
        v = defaultValue.next();
        properties.setItem2(id, v);
        return v;
    }


    private void setStyleIndex(int value)
    {
        // Key 1000 holds the style id that getStyle and getStyleIdOrDefault read back.
        this.properties.setItem2(1000, value);
    }

    /**
     * Whether this view reads properties that are not a paragraph's own set (DocumentProperties),
     * such as a style's or a list level's.
     */
    final boolean isInherited()
    {
        return !(this.properties instanceof DocumentProperties);
    }

    public double getSpaceBefore()
    {
        // Key 1200 is stored in twips; 240 twips / 20 gives 12.0.
        return ((Integer) properties.getKey(1200) / 20.0);
    }


    final void setContextualSpacingFlag(int mode)
    {
        // Same key that getIndentLevel reads back.
        properties.setItem2(1480, mode);
    }


    public boolean isKeepNext()
    {
        return (Boolean) properties.getKey(1210);
    }

    final void setLineRule(int rule)
    {
        // Changes only the mode of the pair at key 1430; the value set by setLineSpacingAmount on
        // the same object is kept.
        IntPair5 p = (IntPair5) getOrCreateValue(1430);
        p.setMode(rule);
    }

    public ElementNode getStyle()
    {
        if (this.document == null)
        {
            return null;
        }
        // Revision 0 is used unless the host has node type 1, in which case it is cast to Document
        // and its revision is read.
        int rev = 0;
        if (document.getHost().getNodeType() == 1)
        {
            rev = ((Document) document.getHost()).getRevision2();
        }
        // Reads key 1000 at that revision; if nothing is stored there, the id falls back to the
        // raw stored value or the default from DocumentProperties, and 0 is passed to
        // getStyleOrDefault as its fallback.
        int id = (properties.getValueAt(1000, rev) != null) ? (Integer) properties.getValueAt(1000, rev) : getStyleIdOrDefault();
        return this.document.getStyleOrDefault(id, 0);

    }

    public int getStyleId()
    {
        // Needs a non-null document, since getStyle returns null without one.
        return getStyle().getStyleId();
    }

    final void setNumberingLevel(int value)
    {
        properties.setItem2(1110, value);
    }

    public TabList getBorders()
    {
        // A TabList is created and stored under key 1140 on the first call, so later calls return
        // the same instance.
        TabList container = (TabList) properties.getValue(1140);
        if (container == null)
        {
            properties.setItem2(1140, (container = new TabList()));
        }
        return container;
    }

    final void setTextAlignment(int align)
    {
        properties.setItem2(1510, align);
    }

    final int getFirstLineChars()
    {
        return (Integer) properties.getKey(1300);
    }

    final void setNumberingId(int value)
    {
        properties.setItem2(1120, value);
    }

    public boolean isAutoSpacing()
    {
        return (Boolean) properties.getKey(1470);
    }

    final int getHangingIndent()
    {
        return (Integer) properties.getKey(1340);
    }


    public boolean isQuickStyle()
    {
        return getStyle().isQFormat();
    }

    public boolean hasNumbering()
    {
        // Uses the value getNumberingLevel reads from key 1120; zero counts as having no
        // numbering.
        return getNumberingLevel() != 0;
    }


    public void setAlignment(int value)
    {
        properties.setItem2(1020, value);
    }

    public void setWidowControl(boolean value)
    {
        properties.setItem2(1560, value);
    }

    public void setLineSpacing(double value)
    {
        // Key 1175 is removed before the twips value goes to key 1170, which getLineSpacing
        // divides by 20 again.
        properties.removeProperty(1175);
        properties.setItem2(1170, CoordinateCodec.toTwips(value));
    }

    final void setLeftIndent(int value)
    {
        properties.setItem2(1290, value);
    }


    public void setKeepTogether(boolean value)
    {
        properties.setItem2(1040, value);
    }

    public void setPageBreakBefore(boolean value)
    {
        properties.setItem2(1050, value);
    }

    public void setSpaceAfterLines(double value)
    {
        // Drops key 1165 before storing the twips value under key 1160.
        properties.removeProperty(1165);
        properties.setItem2(1160, CoordinateCodec.toTwips(value));
    }

    public void setFirstLineIndent(double value)
    {
        // Writes the row of the shared LineSpacing2 at key 1650; setFirstLineIndentMode writes the
        // column of the same object.
        LineSpacing2 k = (LineSpacing2) getOrCreateValue(1650);
        k.setRow(CoordinateCodec.toTwips(value));
    }


    public void setFirstLineIndentMode(int value)
    {
        LineSpacing2 k = (LineSpacing2) getOrCreateValue(1650);
        k.setColumn(value);
    }

    public void setOutlineLevel(int value)
    {
        // Accepted range is 0 to 9 inclusive; 10 or -1 throws before anything is stored.
        if (value < 0 || value > 9)
        {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }
        properties.setItem2(1280, value);
    }

    public void setAutoHyphenate(boolean value)
    {
        properties.setItem2(1060, value);
    }

    final void setRightIndentChars(int value)
    {
        properties.setItem2(1320, value);
    }


    final void setFirstLineCharsValue(int value)
    {
        properties.setItem2(1330, value);
    }

    public void setSpaceBeforeLines(double value)
    {
        // Drops key 1155 before storing the twips value under key 1150, which getSpaceBeforeLines
        // reads.
        properties.removeProperty(1155);
        properties.setItem2(1150, CoordinateCodec.toTwips(value));
    }

    public void setSpaceAfter(double spaceAfter)
    {

        // The bounds 0 and 1584 are passed to Preconditions.clampValue under the name SpaceAfter
        // before the value is stored.
        Preconditions.clampValue(spaceAfter, 0.0D, 0.0D, 1584.0D, 1584.0D, true, "SpaceAfter");

        // Removing key 1225 means an explicit value replaces automatic spacing after the
        // paragraph.
        properties.removeProperty(1225);
        properties.setItem2(1220, CoordinateCodec.toTwips(spaceAfter));
    }


    public void setContextualSpacing(boolean value)
    {
        properties.setItem2(1022, value);
    }

    /**
     * Key 1205: the space before is chosen automatically (w:beforeAutospacing); setSpaceBefore
     * clears it.
     */
    public void setSpaceBeforeAuto(boolean value)
    {
        properties.setItem2(1205, value);
    }

    /**
     * Key 1225: the space after is chosen automatically (w:afterAutospacing); setSpaceAfter
     * clears it.
     */
    public void setSpaceAfterAuto(boolean value)
    {
        properties.setItem2(1225, value);
    }

    @Override
    @Deprecated
    public Object get(int key)
    {
        // Reads through getItem2 rather than getKey, the call the typed getters use.
        return properties.getItem2(key);
    }


    public void setSpaceBefore(double spaceBefore)
    {

        // Same 0 to 1584 bounds as setSpaceAfter, under the name SpaceBefore.
        Preconditions.clampValue(spaceBefore, 0.0D, 0.0D, 1584.0D, 1584.0D, true, "SpaceBefore");

        // Removing key 1205 means an explicit value replaces automatic spacing before the
        // paragraph.
        properties.removeProperty(1205);
        properties.setItem2(1200, CoordinateCodec.toTwips(spaceBefore));
    }


    public void clear()
    {
        // Empties the whole store, including the style id under key 1000, so getStyle afterwards
        // falls back to the default id.
        this.properties.clear3();
    }

    public void setKeepNextFlag(boolean value)
    {
        properties.setItem2(1210, value);
    }


    @Override
    @Deprecated
    public Object getItem4(int key)
    {
        return this.properties.getItem2(key);
    }


    public void setStyle(ElementNode value)
    {
        // The style must be non-null, belong to this view's document host and have style type 1;
        // only its id is stored.
        Objects.requireNonNull(value, "value");
        if (value.getContainer() != this.document.getHost())
        {
            throw new IllegalArgumentException("This style belongs to a different document.");
        }
        if (value.getStyleType() != 1)
        {
            throw new IllegalArgumentException("This style is not a paragraph style.");
        }
        this.setStyleIndex(value.getStyleId());
    }


    @Override
    @Deprecated
    public void put(int key, Object value)
    {
        this.properties.setItem2(key, value);
    }


    public void setStyleById(int id)
    {
        // requireStyleById finds the style, and setStyle then applies the same document and type
        // checks.
        setStyle(this.document.requireStyleById(id));
    }


    @Override
    @Deprecated
    public Object remove(int key)
    {
        return this.properties.getValue(key);
    }

    final void setFirstLineChars(int value)
    {
        properties.setItem2(1300, value);
    }


    @Override
    @Deprecated
    public SortedArrayMap<Integer, Integer> getCounts()
    {
        // Returns the static map shared through DocumentProperties, not one kept per paragraph.
        return DocumentProperties.listLevelMap;
    }

    public void setSuppressAutoHyphens(boolean value)
    {
        // Stored under key 1470, which isAutoSpacing reads back.
        properties.setItem2(1470, value);
    }

    public int getAlignment()
    {
        return (Integer) properties.getKey(1020);
    }

    final void setHangingChars(int value)
    {
        properties.setItem2(1340, value);
    }


    public boolean isWidowControl()
    {
        return (Boolean) properties.getKey(1560);
    }

    /**
     * Whether the paragraph runs right to left (key 1560, RTF \\rtlpar).
     */
    public boolean isBidi()
    {
        return (Boolean) properties.getKey(1560);
    }

    public BorderSet2 getFrame()
    {
        if (this.frame == null)
        {
            // Passes this view to the new BorderSet2, so the frame works against the same store.
            this.frame = new BorderSet2(this);
        }
        return this.frame;
    }

    final void setRightIndent(double rightIndent)
    {
        // Key 1500 holds twips; getRightIndentLines divides it by 20.
        properties.setItem2(1500, CoordinateCodec.toTwips(rightIndent));
    }


    public double getLineSpacing()
    {
        return ((Integer) properties.getKey(1170) / 20.0);
    }


    final void setFirstLineIndentChars(double value)
    {
        // Key 1302 holds twips; getLeftIndentChars divides it by 20.
        properties.setItem2(1302, CoordinateCodec.toTwips(value));
    }

    final int getLeftIndent()
    {
        return (Integer) properties.getKey(1290);
    }

    final void setHangingIndent(double value)
    {
        // Key 1292 holds twips; getHangingChars divides it by 20.
        properties.setItem2(1292, CoordinateCodec.toTwips(value));
    }

    /**
     * The line spacing rule that goes with the spacing the HTML line-height gives (LineHeightApplier,
     * BlockMarginApplier): the same mode setLineRule stores (key 1430).
     */
    final void setHangingIndentTwips(int value)
    {
        setLineRule(value);
    }

    public boolean isKeepTogether()
    {
        return (Boolean) properties.getKey(1040);
    }


    final void setRightIndentAmount(double value)
    {
        // Key 1490 holds twips; getRightIndentChars divides it by 20.
        properties.setItem2(1490, CoordinateCodec.toTwips(value));
    }

    public boolean isPageBreakBefore()
    {
        return (Boolean) properties.getKey(1050);
    }

    final void setLineSpacingAmount(double value)
    {
        // Sets only the value half of the pair at key 1430, keeping the mode that setLineRule
        // wrote.
        IntPair5 p = (IntPair5) getOrCreateValue(1430);
        p.setValue(CoordinateCodec.toTwips(value));
    }


    public double getSpaceAfterLines()
    {
        return ((Integer) properties.getKey(1160) / 20.0);
    }

    /** The right indent in points (key 1150, kept in twips; set by setSpaceBeforeLines). */
    public double getSpaceBeforeLines()
    {
        return ((Integer) properties.getKey(1150) / 20.0);
    }


    final void setFirstLineIndentCharsAmount(double value)
    {
        // Key 1310 holds twips; getFirstLineIndentChars divides it by 20.
        properties.setItem2(1310, CoordinateCodec.toTwips(value));
    }

    public double getFirstLineIndent()
    {
        // The row of the LineSpacing2 at key 1650 is in twips, so a row of 360 reads as 18.0.
        return (((LineSpacing2) properties.getKey(1650)).getRow()) / 20.0;
    }


    final int getTextAlignment()
    {
        return (Integer) properties.getKey(1510);
    }

    public int getFirstLineIndentMode()
    {
        return ((LineSpacing2) properties.getKey(1650)).getColumn();
    }

    final double getRightIndentChars()
    {
        return ((Integer) properties.getKey(1490) / 20.0);
    }


    public int getNumberingLevel()
    {
        return (Integer) properties.getKey(1120);
    }

    final double getRightIndentLines()
    {
        return ((Integer) properties.getKey(1500) / 20.0);
    }

    public boolean isAutoSpaceDE()
    {
        return (Boolean) properties.getKey(1022);
    }

    final void markDirty()
    {
        // Key 1520 is set to true here and read back by isDirty.
        properties.setItem2(1520, Boolean.TRUE);
    }

    public int getOutlineLevel()
    {
        return (Integer) properties.getKey(1280);
    }

    final double getLeftIndentChars()
    {
        return (Integer) properties.getKey(1302) / 20.0;
    }

    public boolean isAutoHyphenate()
    {
        return (Boolean) properties.getKey(1060);
    }

    final double getHangingChars()
    {
        return ((Integer) properties.getKey(1292) / 20.0);
    }

    final int getRightIndentCharsValue()
    {
        return (Integer) properties.getKey(1320);
    }


    final boolean isDirty()
    {
        return (Boolean) properties.getKey(1520);
    }


    final int getFirstLineChars2()
    {
        return (Integer) properties.getKey(1330);
    }

    final int getIndentLevel()
    {
        return (Integer) properties.getKey(1480);
    }

    /**
     * The left indent in points (key 1160, kept in twips).
     */
    final double getLeftIndentPoints()
    {
        return ((Integer) properties.getKey(1160)) / 20.0;
    }

    /**
     * The first-line indent in points (key 1170, kept in twips); negative for a hanging indent.
     */
    final double getFirstLineIndentPoints()
    {
        return ((Integer) properties.getKey(1170)) / 20.0;
    }

    /**
     * The right indent in points (key 1150, kept in twips).
     */
    public double getRightIndent()
    {
        return (((Integer) properties.getKey(1150)) / 20.0);
    }

    final int getLineRule()
    {
        // Reads the mode half of the pair at key 1430, which setLineRule and setHangingIndentTwips
        // write.
        return ((IntPair5) properties.getKey(1430)).getMode();
    }

    public BorderDescriptor getTabs()
    {
        // A BorderDescriptor bound to this view and key 1460 is created and stored on first use,
        // so later calls return the same instance.
        BorderDescriptor container = (BorderDescriptor) properties.getValue(1460);
        if (container == null)
        {
            properties.setItem2(1460, (container = new BorderDescriptor(this, 1460)));
        }
        return container;
    }


    final int getStyleIdOrDefault()
    {
        // Reads the stored value without any revision, unlike getStyle, and uses the key's default
        // from DocumentProperties when none is stored.
        Object value = this.properties.getValue(1000);
        return (Integer) ((value == null) ? DocumentProperties.getDefaultProperty(1000) : value);
    }

    public double getSpaceAfter()
    {
        return ((Integer) properties.getKey(1220) / 20.0);
    }

    final double getLineSpacingAmountValue()
    {
        // The value half of the pair at key 1430 in twips, divided by 20 to give points.
        return ((IntPair5) properties.getKey(1430)).getValue() / 20.0;
    }

    public boolean isContextualSpacing()
    {
        return (Boolean) properties.getKey(1022);
    }

    final double getFirstLineIndentChars()
    {
        return (Integer) properties.getKey(1310) / 20.0;
    }
}
