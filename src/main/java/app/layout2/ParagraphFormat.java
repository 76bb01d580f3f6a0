/*
 * Holds paragraph and list-level formatting: indents, spacing, tab stops, list numbering, name,
 * kind and style index. Most accessors go through resolveBase, so an instance built with a parent
 * reads and writes the parent's fields, while explicit, owner, document and borderCache stay per
 * instance. Space before and after are kept as two twip values in a DocumentProperties, and tab
 * stops sit in a RunSource that also backs the deprecated IndexedStore3 methods. equalsFormat and
 * isEquivalentTo compare properties and styles by name and type. hashCode covers the fields
 * equalsFormat compares plus tab-stop and spacing hashes.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.Pair;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UniqueSet;

// Paragraph formatting.
public class ParagraphFormat implements IndexedStore3, Cloneable
{
    boolean dirty;

    /**
     * Only document, parent and owner are set here; each field reached through resolveBase comes
     * from the parent, so this instance's own copies keep their defaults.
     */
    ParagraphFormat(ParagraphFormat parent, IndexedStore3 owner)
    {
        this.document = parent.document;
        this.parent = parent;
        this.owner = owner;
    }

    /**
     * An out-of-range level is stored as numbering level 0 while listLevel stays level - 1. Level
     * 3 gives 3 and 2; level 12 gives 0 and 11, which makes isListLevelChanged true.
     */
    ParagraphFormat(DocumentNode2 doc, int level)
    {
        document = doc;

        numberingLevel = clampLevel(level);
        listLevel = level - 1;
    }

    private static boolean isShortName(String s)
    {
        return s != null && s.length() <= 31;
    }

    private static boolean hasNoSpecialChar(String s)
    {
        return s != null && s.indexOf(65535) < 0;
    }

    /**
     * A valid name is non-null, at most 31 chars long and free of the U+FFFF char. setName throws
     * for anything else, while setNameIfValid ignores it.
     */
    private static boolean isValidName(String s)
    {
        return isShortName(s) && hasNoSpecialChar(s);
    }

    /**
     * Compares the scalar properties, reading list id and numbering level from the base, and
     * compares default tab, spacing total and space before with MathUtil.isEqual. Tab stops,
     * spacing entries and styles are left to isEquivalentTo.
     */
    private boolean equalsFormat(ParagraphFormat other)
    {
        return
            getKind() == other.getKind() &&
                StringUtils2.equalsNullSafe(getName(), other.getName()) &&
                getOutlineLevel() == other.getOutlineLevel() &&
                getStyleCategory() == other.getStyleCategory() &&
                isKeepTogether() == other.isKeepTogether() &&
                getListLevel() == other.getListLevel() &&
                isListLevelChanged() == other.isListLevelChanged() &&
                getLeftIndent() == other.getLeftIndent() &&
                resolveBase().listId == other.resolveBase().listId &&
                getListItem() == other.getListItem() &&
                resolveBase().numberingLevel == other.resolveBase().numberingLevel &&
                MathUtil.isEqual(getDefaultTab(), other.getDefaultTab()) &&
                MathUtil.isEqual(getSpacingTotal(), other.getSpacingTotal()) &&
                MathUtil.isEqual(getSpaceBefore(), other.getSpaceBefore());
    }

    /**
     * True only for chars U+0000 through U+0008.
     */
    static boolean isControlChar(char c)
    {
        return c >= '\0' && c <= '\b';
    }

    /**
     * Follows a single level only: the parent's own parent is never consulted.
     */
    private ParagraphFormat resolveBase()
    {
        ParagraphFormat base = this.parent;
        if (base != null)
        {
            return base;
        }

        return this;
    }

    static boolean allCharsWithin(String val, int range)
    {
        for (int k = 0; k < val.length(); ++k)
            if ("".indexOf(val.charAt(k)) > range)
                return false;

        return true;
    }

    static boolean isValidSpacingRule(int i)
    {
        return i >= 0 && i <= 2;
    }

    static boolean isValidWrap(int i)
    {
        return i >= 0 && i <= 2;
    }

    // Checks the outline level
    static boolean isValidOutlineLevel(int i)
    {
        // Accepts 0 through 59 plus the single values 255 and 65280, so 60 or -1 is rejected.
        return i >= 0 && i <= 59 || i == 255 || i == 65280;
    }

    static int clampLevel(int i)
    {
        return isValidListLevel(i) ? i : 0;
    }

    static boolean isValidListLevel(int i)
    {
        return i >= 0 && i < 9;
    }

    /**
     * Allows -1 in addition to the list levels 0 through 8.
     */
    static boolean isValidLevelOrNone(int i)
    {
        return i >= -1 && i < 9;
    }

    // check on the line spacing.
    static boolean isValidSpacing(int i)
    {
        return i >= 0 && i <= 32767; // 1638.35 pt
    }

    // Checks the indentation.
    static boolean isValidIndent(int i)
    {
        return i >= -31680 && i <= 31680;
    }

    public void setLeftIndent(int leftIndent)
    {
        // Writes the leftIndent field used by equalsFormat and hashCode; the spacing's left indent
        // read by getTextPosition is a separate value.
        resolveBase().leftIndent = leftIndent;
    }

    /**
     * Out-of-range values are dropped silently, whereas setLineSpacing throws for them.
     */
    final void setLineSpacingSafe(int i)
    {
        if (isValidSpacing(i))
            resolveBase().lineSpacing = i;
    }

    final RunSource getTabStops()
    {
        return resolveBase().tabStops;
    }

    final DocumentProperties getSpacing()
    {
        return resolveBase().spacing;
    }

    // Copies this format for use in the given document.
    final ParagraphFormat copyFor(DocumentNode2 targetDocument)
    {
        // clone gives a shallow copy, so parent and owner references are shared. spacing and
        // tabStops are then replaced by resolved copies of this instance's own fields, not the
        // parent's.
        ParagraphFormat copy = (ParagraphFormat) copyObject();
        copy.document = targetDocument;
        copy.spacing = (DocumentProperties) spacing.copyResolved();
        copy.tabStops = (RunSource) tabStops.copyResolved();
        // Clearing the cache makes getBorders build new CharacterProperties bound to the copy
        // instead of the source.
        copy.borderCache = null;

        return copy;
    }

    final void setListId(int listId)
    {
        resolveBase().listId = listId;
    }

    @Override
    @Deprecated
    public void clearEntries()
    {
        resolveBase().tabStops.clear();
    }

    final void setListLabel(String s)
    {
        // A non-empty label switches the kind to 0xFF00 first. setKind with any other kind clears
        // the label, and getListLabelValue only returns the label for 0xFF00.
        if (StringUtils3.isNotEmpty(s))
            resolveBase().setKind(0xFF00);

        resolveBase().listLabel = s;
    }

    @Override
    @Deprecated
    public void removeEntry(int key)
    {
        resolveBase().tabStops.removeAt(key);
    }

    final void setNameIfValid(String s)
    {
        if (isValidName(s))
        {
            resolveBase().name = s;
        }
    }

    final void setWidowControl(boolean widowControl)
    {
        resolveBase().widowControl = widowControl;
    }

    final void setSuppressHyphen(boolean suppressHyphen)
    {
        resolveBase().suppressHyphen = suppressHyphen;
    }

    final void setPageBreakBefore(boolean pageBreakBefore)
    {
        resolveBase().pageBreakBefore = pageBreakBefore;
    }

    private int kind;
    private int numberingLevel;
    private int outlineLevel;
    private int listLevel;
    private int leftIndent;
    private int rightIndent;
    private int firstLine;
    private boolean keepTogether;
    private boolean pageBreakBefore;
    private boolean suppressHyphen;
    private boolean widowControl;
    private boolean legacy;
    private int lineSpacing = 1;

    /**
     * True for a list level numbered the way Word 6 and Word 95 did (w:legacy).
     */
    final boolean isLegacy()
    {
        return resolveBase().legacy;
    }

    final void setLegacy(boolean legacy)
    {
        resolveBase().legacy = legacy;
    }

    /**
     * True for a list level whose values were given explicitly (the RTF \pn words set them),
     * rather than taken over from a default level. Only recorded; false unless set.
     */
    final boolean isExplicit()
    {
        // Reads this instance's own field without resolveBase, so a child format does not see the
        // parent's value.
        return explicit;
    }

    final void setExplicit(boolean explicit)
    {
        this.explicit = explicit;
    }

    private boolean explicit;

    public int getKind()
    {
        return resolveBase().kind;
    }

    public void setKind(int i)
    {
        // Any kind other than 0xFF00 clears the list label on the base; setting 0xFF00 keeps it.
        if (i != 0xFF00)
            resolveBase().listLabel = "";

        resolveBase().kind = i;
    }

    final int getListId()
    {
        return resolveBase().listId;
    }

    // The list level.
    public int getListLevel()
    {
        return resolveBase().listLevel;
    }

    public void setListLevel(int i)
    {
        // Accepts -1 through 8 and throws IllegalArgumentException otherwise; setListLevelSafe
        // ignores such values instead of throwing.
        if (!isValidLevelOrNone(i))
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        else
            resolveBase().listLevel = i;
    }

    final void setListLevelSafe(int i)
    {
        if (isValidLevelOrNone(i))
            resolveBase().listLevel = i;
    }

    // The line spacing of this format.
    public int getLineSpacing()
    {
        return resolveBase().lineSpacing;
    }

    public void setLineSpacing(int i)
    {
        // Throws outside 0 to 32767; a new format starts with line spacing 1.
        if (!isValidSpacing(i))
        {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }

        resolveBase().lineSpacing = i;
    }

    @Override
    @Deprecated
    public Object getSlot(int key)
    {
        return getCell(key, 0);
    }

    @Override
    @Deprecated
    public Object getCell(int key, int flags)
    {
        return resolveBase().tabStops.get(key);
    }

    public double getDefaultTab()
    {
        // The default tab is the position of the first stop in the spacing's tab list, or 0 when
        // that list is missing or empty.
        if (resolveBase().spacing.getTabStops() != null && resolveBase().spacing.getTabStops().size() > 0)
            return resolveBase().spacing.getTabStops().get(0).getPosition();
        else
            return 0;
    }

    public void setDefaultTab(double value)
    {
        // Creates the tab list on first use, then replaces every existing stop with a single stop
        // at the given position.
        if (resolveBase().spacing.getTabStops() == null)
            resolveBase().spacing.setTabs(new TabList());

        resolveBase().spacing.getTabStops().clear();
        resolveBase().spacing.getTabStops().add(new TabStop(value, 6, 0));
    }

    public double getSpaceBefore()
    {
        // Space values are kept as twips in the spacing's border A and border B entries and
        // divided by 20 on read; this getter returns border A alone.
        return resolveBase().spacing.getBorderA() / 20.0;
    }

    public void setSpaceBefore(double value)
    {
        // Stores in border B the given value in twips minus border A, so the two entries sum to
        // the value while border A, and with it getSpaceBefore, stays unchanged.
        resolveBase().spacing.setBorderB(CoordinateCodec.toTwips(value) - resolveBase().spacing.getBorderA());
    }

    public double getSpacingTotal()
    {
        return (resolveBase().spacing.getBorderA() + resolveBase().spacing.getBorderB()) / 20.0;
    }

    public void setSpaceAfter(double value)
    {
        // The total is read before border A changes, and setSpaceBefore then recomputes border B
        // from it, so the sum is kept: with A 100 and B 140 twips, a new A of 60 makes B 180 and
        // the sum stays 240.
        double total = getSpacingTotal();
        resolveBase().spacing.setBorderA(CoordinateCodec.toTwips(value));
        setSpaceBefore(total);
    }

    public int getOutlineLevel()
    {
        return resolveBase().outlineLevel;
    }

    public void setOutlineLevel(int i)
    {
        resolveBase().outlineLevel = i;
    }

    final int getStyleIndexValue()
    {
        return resolveBase().styleIndex;
    }

    final void setStyleIndex(int styleIndex)
    {
        resolveBase().styleIndex = styleIndex;
    }

    final boolean isWidowControl()
    {
        return resolveBase().widowControl;
    }

    final int getStyleCategory()
    {
        // Kinds 0x14, 0x15, 0xA to 0xD and 0x10 to 0x12 give 1, kinds 0x2D and 0x2F give 2, and
        // every other kind gives 3. For example 0x11 breaks out of the inner switch and returns 1,
        // while 0x13 hits both defaults and returns 3.
        int kind = getKind();
        if (kind != 0x14 && kind != 0x15)
        {
            if (kind == 0x2D || kind == 0x2F)
                return 2;

            switch (kind)
            {
                case 0xA:
                case 0xB:
                case 0xC:
                case 0xD:
                    break;
                default:
                    switch (kind)
                    {
                        case 0x10:
                        case 0x11:
                        case 0x12:
                            break;
                        default:
                            return 3;
                    }
                    break;
            }
        }

        return 1;
    }

    // The style of this format.
    public ElementNode getStyle()
    {
        // 12287 is both the field's initial value and what setStyle(null) stores, and it maps back
        // to null here. Any other index is looked up in the document's attachments.
        if (resolveBase().styleIndex == 12287)
        {
            return null;
        }

        return document.getAttachments().findStyleByStyleId(resolveBase().styleIndex, true);
    }

    public void setStyle(ElementNode style)
    {
        int index;
        if (style == null)
        {
            index = 12287;
        }
        else
        {
            // Only style type 1 from this same document is accepted, and both checks throw before
            // the index changes.
            if (style.getStyleType() != 1)
                throw new IllegalArgumentException("The style must be a paragraph style.");
            if (style.getContainer() != document)
                throw new IllegalArgumentException("The style must belong to this document.");
            index = style.getStyleId();
        }

        setStyleIndex(index);
    }

    final String getListLabelValue()
    {
        // For any kind other than 0xFF00 an empty string is returned, even if a label was stored.
        if (resolveBase().getKind() == 0xFF00)
        {
            return resolveBase().listLabel;
        }

        return "";
    }

    // The name of this format.
    public String getName()
    {
        return resolveBase().name;
    }

    public void setName(String s)
    {
        if (!isValidName(s))
            throw new IllegalArgumentException("value");

        resolveBase().name = s;
    }

    public boolean isKeepTogether()
    {
        return resolveBase().keepTogether;
    }

    public void setKeepTogether(boolean value)
    {
        resolveBase().keepTogether = value;
    }

    final boolean isPageBreakBefore()
    {
        return resolveBase().pageBreakBefore;
    }

    // The left indent of this format.
    public int getLeftIndent()
    {
        return resolveBase().leftIndent;
    }

    final int getRightIndent()
    {
        return resolveBase().rightIndent;
    }

    final void setRightIndent(int rightIndent)
    {
        resolveBase().rightIndent = rightIndent;
    }

    final int getFirstLine()
    {
        return resolveBase().firstLine;
    }

    final void setFirstLine(int firstLine)
    {
        resolveBase().firstLine = firstLine;
    }

    final boolean isSuppressHyphen()
    {
        return resolveBase().suppressHyphen;
    }

    // Whether the list level differs from the one implied by the numbering level.
    final boolean isListLevelChanged()
    {
        // With the default numbering level 0 this compares against -1, so any list level other
        // than -1 counts as changed.
        return resolveBase().listLevel != resolveBase().numberingLevel - 1;
    }

    final int getNumberingLevel()
    {
        return resolveBase().numberingLevel;
    }

    private ParagraphFormat parent;
    private IndexedStore3 owner;
    private String name = "";
    private String listLabel = "";

    /**
     * Created per instance, but a child format uses the parent's spacing and tab stops through
     * resolveBase.
     */
    private DocumentProperties spacing = new DocumentProperties();
    private RunSource tabStops = new RunSource();
    /**
     * -1 means no list item, and both getListItem and getImage return null for any negative id.
     */
    private int listId = -1;

    private int styleIndex = 12287;

    private DocumentNode2 document;
    private CharacterProperties borderCache;

    final boolean hasListItem()
    {
        return getListItem() != null;
    }

    final ChartPart getListItem()
    {
        // Looks up the picture bullet at listId in the document's node map. A negative id or one
        // at or past the count gives null.
        if (resolveBase().listId >= 0 && resolveBase().listId < document.getNodeMap().getPictureBulletCount())
        {
            return document.getNodeMap().getPictureBullet(resolveBase().listId);
        }

        return null;
    }

    // Lazily created for this instance.
    public CharacterProperties getBorders()
    {
        // copyFor resets the cache to null, so each copy builds its own properties.
        if (borderCache == null)
        {
            borderCache = new CharacterProperties(this, document);
        }

        return borderCache;
    }

    protected Object copyObject()
    {
        // The class implements Cloneable, so clone does not throw here; the checked exception is
        // wrapped only because Java requires it to be handled.
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Linked styles of two documents match when both are missing, or when both have the same name
     * and style type.
     */
    private static boolean isSameStyle(ElementNode style1, ElementNode style2)
    {
        if (style1 == null || style2 == null)
            return style1 == style2;
        return StringUtils2.equalsNullSafe(style1.getName(), style2.getName()) && style1.getStyleType() == style2.getStyleType();
    }

    final boolean isEquivalentTo(ParagraphFormat other, UniqueSet<Pair> comparedPairs)
    {
        if (!equalsFormat(other)) return false;

        if (!resolveBase().tabStops.equalsExcept(other.resolveBase().tabStops, ElementNode.IGNORED_KEYS))
            return false;

        if (!resolveBase().spacing.equalsExcept(other.resolveBase().spacing, ElementNode.IGNORED_KEYS))
            return false;

        // Each style is looked up by index in its own format's document and matched by name and
        // type, so formats in different documents can be equivalent.
        ElementNode style1 = document.getAttachments().findStyleByStyleId(resolveBase().styleIndex, false);
        ElementNode style2 = other.document.getAttachments().findStyleByStyleId(other.resolveBase().styleIndex, false);

        if (!isSameStyle(style1, style2)) return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        // Mixes the same properties as equalsFormat using multiplier 397 and XOR, and skips a null
        // name.
        int hashCode = getKind();
        if (getName() != null)
            hashCode = hashCode * 397 ^ getName().hashCode();

        hashCode = hashCode * 397 ^ getOutlineLevel();
        hashCode = hashCode * 397 ^ getStyleCategory();
        hashCode = hashCode * 397 ^ NumberFormatter.hashBoolean(isKeepTogether());
        hashCode = hashCode * 397 ^ getListLevel();
        hashCode = hashCode * 397 ^ NumberFormatter.hashBoolean(isListLevelChanged());
        hashCode = hashCode * 397 ^ getLeftIndent();
        hashCode = hashCode * 397 ^ resolveBase().listId;
        hashCode = hashCode * 397 ^ resolveBase().numberingLevel;
        hashCode = hashCode * 397 ^ NumberFormatter.hashDouble(getDefaultTab());
        hashCode = hashCode * 397 ^ NumberFormatter.hashDouble(getSpacingTotal());
        hashCode = hashCode * 397 ^ NumberFormatter.hashDouble(getSpaceBefore());
        hashCode = hashCode * 397 ^ resolveBase().tabStops.computeHashExcluding(ElementNode.IGNORED_KEYS);
        hashCode = hashCode * 397 ^ resolveBase().spacing.computeHashExcluding(ElementNode.IGNORED_KEYS);

        // Only whether a style index is set enters the hash, not which one, so formats whose
        // styles match by name across documents can still hash alike.
        return resolveBase().styleIndex != 12287 ? hashCode * 397 ^ 1 : hashCode;
    }

    @Override
    @Deprecated
    public void putEntry(int key, Object value)
    {
        resolveBase().tabStops.put(key, value);
    }

    @Override
    @Deprecated
    public Object getEntry2(int key)
    {
        // Without an owner, or for keys 60 and 70 on a kind 0x17 format, the raw RunSource value
        // is returned; every other key is merged through the owner.
        if (owner == null)
        {
            return RunSource.getRawValue(key);
        }
        if ((key == 60 || key == 70) && getKind() == 0x17)
        {
            return RunSource.getRawValue(key);
        }

        return MergeUtil.mergeValue(owner, key, 0);
    }

    // ---- the level as the OpenDocument styles writer reads it (StylesWriter2) ----
    // A picture bullet is the list collection's picture bullet at the level's w:lvlPicBulletId,
    // which the readers keep in listId (-1 for none); the number and text positions come from the
    // level's own paragraph indents (left indent 1160, first line 1170, in twips).

    /** Whether the level shows a picture bullet: a bullet level whose picture bullet exists. */
    final boolean isImageBullet()
    {
        return getKind() == 23 && getImage() != null;
    }

    /** The picture of the level's picture bullet, or null. */
    final ChartPart getImage()
    {
        // Unlike getListItem, this reads the document's lists rather than its node map, and it
        // returns null when there is no document.
        int id = getListId();
        if (id < 0 || this.document == null || id >= this.document.getLists().getPictureBulletCount())
            return null;
        return this.document.getLists().getPictureBullet(id);
    }

    /** Where the text after the number starts, in points: the level's left indent. */
    final double getTextPosition()
    {
        // Reads the spacing's left indent, not the leftIndent field set by setLeftIndent.
        return getSpacing().getLeftIndent() / 20.0;
    }

    /** Where the number starts, in points: the left indent plus the first-line indent (negative when it hangs). */
    final double getNumberPosition()
    {
        // Example: left indent 720 with hanging indent -360 puts the text at 36 points and the
        // number at 18.
        return (getSpacing().getLeftIndent() + getSpacing().getHangingIndent()) / 20.0;
    }
}
