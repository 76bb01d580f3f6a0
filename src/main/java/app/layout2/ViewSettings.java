package app.layout2;

import app.core.MapUtil;
import app.core.MapUtils;
import app.core.ObjectUtils;

/**
 * Value-compared settings that can be shared per owner through copyIfShared. Every setter calls
 * checkNotFrozen before it writes.
 */
final class ViewSettings extends HashableModel
{
    private static StyleSlots defaultSlots = new StyleSlots((DocumentContext) null, true);
    private static Spacing defaultSpacing = Spacing.EMPTY;

    private static int defaultPadding;
    private static int defaultLimit;

    private static boolean defaultAutoFit;
    private static boolean defaultVisible;

    /**
     * Defaults are read once at class load. The limit option is scaled by 50, so 12 becomes 600. A
     * null option fails when unboxed.
     */
    static
    {
        defaultPadding = (Integer) ParseContext.resolve(0xfaa);
        defaultLimit = ((Integer) ParseContext.resolve(0x10f4)).intValue() * 50;

        defaultAutoFit = (Boolean) ParseContext.resolve(0x1108);

        defaultVisible = (Boolean) ParseContext.resolve(0xfc8);
    }

    private static int defaultOrder = 0;

    private boolean flagged;

    /**
     * All instances start with the same default slot objects. The getters build owner-specific
     * ones only when a field is null.
     */
    private StyleSlots boxInfo = defaultSlots;
    private Spacing rootInfo = defaultSpacing;

    private int indent = 0;
    private int padding = defaultPadding;
    private int limit = defaultLimit;
    private boolean autoFit = defaultAutoFit;
    private boolean visible = defaultVisible;
    private int depth = 0;
    private int order = defaultOrder;

    ViewSettings(DocumentContext host)
    {
        super(host);
    }

    // Returns the owner's shared instance equal to the given settings, registering it when new.
    static ViewSettings copyIfShared(ViewSettings defaults)
    {
        // Unowned or frozen settings are returned unchanged. Otherwise the first equal instance
        // registered for the owner wins.
        if (defaults.getOwner() == null)
        {
            return defaults;
        }
        else if (defaults.isFrozen())
        {
            return defaults;
        }
        else
        {
            ViewSettings s = MapUtils.mapGetOrNull(defaults.getOwner().sharedSettings, defaults);

            if (s == null)
            {
                MapUtil.add(defaults.getOwner().sharedSettings, defaults, defaults);
            }
            else
            {
                defaults = s;
            }

            return defaults;
        }
    }

    final void setDepth(int v)
    {
        this.checkNotFrozen();
        this.depth = v;
    }

    final void setOrder(int v)
    {
        this.checkNotFrozen();
        this.order = v;
    }

    final boolean isVisible()
    {
        return this.visible;
    }

    final void setAutoFit(boolean v)
    {
        this.checkNotFrozen();
        this.autoFit = v;
    }

    final void setVisible(boolean v)
    {
        this.checkNotFrozen();
        this.visible = v;
    }

    final void setBoxInfo(StyleSlots v)
    {
        this.checkNotFrozen();
        this.boxInfo = v;
    }

    final void setRootInfo(Spacing v)
    {
        this.checkNotFrozen();
        this.rootInfo = v;
    }

    final int getLimit()
    {
        return this.limit;
    }

    final int getIndent()
    {
        return this.indent;
    }

    /**
     * autoFit counts only when the settings are not visible. equals and the hash use this value,
     * so autoFit alone does not set visible settings apart.
     */
    final boolean isAutoFitActive()
    {
        return this.autoFit && !this.visible;
    }

    /**
     * Created lazily when null, so equals and computeHash can allocate here.
     */
    final StyleSlots getBoxInfo()
    {
        if (this.boxInfo == null)
        {
            this.boxInfo = new StyleSlots(this.getOwner(), false);
        }

        return this.boxInfo;
    }

    final Spacing getRootInfo()
    {
        if (this.rootInfo == null)
        {
            this.rootInfo = new Spacing(this.getOwner(), false);
        }

        return this.rootInfo;
    }

    final void setIndent(int v)
    {
        this.checkNotFrozen();
        this.indent = v;
    }

    final void setLimit(int v)
    {
        this.checkNotFrozen();
        this.limit = v;
    }

    /**
     * The hash check is a quick reject, so equals must compare the same fields that computeHash
     * feeds.
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (!this.isSameKind(obj))
        {
            return false;
        }
        else if (this.hashCode() != obj.hashCode())
        {
            return false;
        }
        else
        {
            ViewSettings t = (ViewSettings) obj;
            return this.order == t.order && this.depth == t.depth && this.visible == t.visible &&
                   this.isAutoFitActive() == t.isAutoFitActive()
                   && this.limit == t.limit
                   && this.padding == t.padding
                   && this.indent == t.indent
                   && ObjectUtils.equalsNullSafe(this.getBoxInfo(), t.getBoxInfo())
                   && ObjectUtils.equalsNullSafe(this.getRootInfo(), t.getRootInfo())
                   && this.flagged == t.flagged;
        }
    }

    /**
     * Must cover exactly the fields equals compares, or equal settings will hash apart in
     * sharedSettings.
     */
    @Override
    protected final void computeHash()
    {
        this.hashIntValue(this.order);
        this.hashIntValue(this.depth);
        this.hashFlag(this.visible);
        this.hashFlag(this.isAutoFitActive());

        this.hashIntValue(this.limit);
        this.hashIntValue(this.padding);
        this.hashIntValue(this.indent);

        this.hashFlag(this.flagged);
        this.hashObject(this.getBoxInfo());
        this.hashObject(this.getRootInfo());
    }

    final int getPadding()
    {
        return this.padding;
    }

    final int getDepth()
    {
        return this.depth;
    }

    final int getOrder()
    {
        return this.order;
    }

    /**
     * The size set with the size mode (setDepth): a lower bound in mode 0, exact in mode 1.
     */
    final int getSize()
    {
        return this.depth;
    }

    /**
     * How getSize counts (setOrder): 0 at least, 1 exact, others leave the content size.
     */
    final int getSizeMode()
    {
        return this.order;
    }

    /** The alignment of the row (key 4010, kept in padding): 0 start, 1 center, 2 end. */
    final int getAlignment()
    {
        return this.padding;
    }

    /** Same as {@link #getAlignment()}; the row swaps start and end for right-to-left tables. */
    final int getOverflowType()
    {
        return this.padding;
    }

    /** Same as {@link #getAlignment()}. */
    final int getFlags()
    {
        return this.padding;
    }

    /** The left indent of the row (key 4340, kept in limit). */
    final int getLeft()
    {
        return this.limit;
    }

    /** The borders of the row: one slot per side (top, left, bottom, right, inside h, inside v). */
    final StyleSlots getBorders()
    {
        return this.getBoxInfo();
    }

    /** True when the height of the row is exact (size mode 1), so the row never grows. */
    final boolean isFixed()
    {
        return this.order == 1;
    }

    /** 0 when the row may break across pages, 1 when it is kept whole (heading rows always are). */
    final int getDisplayMode()
    {
        return this.isAutoFitActive() ? 0 : 1;
    }

    /** True when the row may break across pages like a block of lines. */
    final boolean isBlockKind()
    {
        return this.isAutoFitActive();
    }

    /** 1 when the row is flagged (key 4520, trPr w:hidden), else 0. */
    final int getBorderMode()
    {
        return this.flagged ? 1 : 0;
    }

    /** True when the row draws anything of its own: a border or a shading. */
    final boolean isActive()
    {
        if (!this.getRootInfo().isEmpty())
        {
            return true;
        }

        for (int i = 0; i < 8; i++)
        {
            if (this.getBoxInfo().getSlot(i).isSet())
            {
                return true;
            }
        }

        return false;
    }

    final void setFlagged(boolean v)
    {
        this.checkNotFrozen();
        this.flagged = v;
    }

    final boolean isFlagged()
    {
        return this.flagged;
    }

    /**
     * False for a hidden row (key 4520): the run style of its end mark is then not primary, as
     * for hidden paragraph text.
     */
    final boolean isPrimary()
    {
        return !this.flagged;
    }

    final void setPadding(int v)
    {
        this.checkNotFrozen();
        this.padding = v;
    }


}
