/*
 * Describes a start color, an end color and an integer weight as a hashable model that can be
 * frozen and interned per document. Setters refuse changes once the instance is frozen. normalize
 * returns frozen or ownerless instances unchanged. Otherwise it swaps an owned instance for an
 * equal one already in the owner's intern pool, or adds it when none is there. Equality and the
 * hash both use all three fields, and toTemplate copies them into a BorderDescriptor as
 * foreground, background and texture.
 */
package app.layout2;

import app.core.Color2;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.ObjectUtils;

final class Spacing extends HashableModel {
    static Spacing DEFAULT;
    /**
     * Frozen at construction and has no owner.
     */
    static Spacing EMPTY = new Spacing(null, true);
    private Color2 end = Color2.TRANSPARENT;
    private Color2 start = Color2.TRANSPARENT;
    private int weight = 0;

    final Color2 getEnd() {
        return this.end;
    }

    final Color2 getStart() {
        return this.start;
    }

    final void setWeight(int i) {
        checkNotFrozen();
        this.weight = i;
    }

    static {
        Color2 transparent = Color2.TRANSPARENT;
        // create runs normalize, which returns this ownerless instance unchanged; it is frozen
        // next so the shared default cannot be altered.
        Spacing create = create(transparent, transparent);
        DEFAULT = create;
        create.freeze();
    }

    final void setStart(Color2 color2) {
        checkNotFrozen();
        this.start = color2;
    }

    final void setEnd(Color2 color2) {
        checkNotFrozen();
        this.end = color2;
    }

    static Spacing normalize(Spacing spacing) {
        if (spacing == null) {
            throw new IllegalArgumentException("src");
        } else if (spacing.getOwner() == null || spacing.isFrozen()) {
            return spacing;
        } else {
            // An equal pooled instance is returned instead of the argument, so callers must use
            // the return value.
            Spacing spacing2 = MapUtils.mapGetOrNull(spacing.getOwner().internPool, spacing);
            if (spacing2 == null) {
                MapUtil.add(spacing.getOwner().internPool, spacing, spacing);
                return spacing;
            }
            return spacing2;
        }
    }

    final boolean isEmpty() {
        int i = this.weight;
        // Weight 0 or 65535 with a transparent end color counts as empty. The start color is not
        // checked, so a colored start can still be empty.
        return (i == 0 || i == 65535) && this.end.isTransparent();
    }

    final int getWeight() {
        return this.weight;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!isSameKind(obj)) {
            return false;
        }
        Spacing spacing = (Spacing) obj;
        if (ObjectUtils.equalsNullSafe(this.start, spacing.start) && ObjectUtils.equalsNullSafe(this.end, spacing.end) && this.weight == spacing.weight) {
            return true;
        }
        return false;
    }

    final BorderDescriptor toTemplate() {
        BorderDescriptor borderDescriptor = new BorderDescriptor();
        borderDescriptor.setForeground(this.start);
        borderDescriptor.setBackground(this.end);
        borderDescriptor.setTexture(this.weight);
        return borderDescriptor;
    }

    private static Spacing create(Color2 color2, Color2 color22) {
        Spacing spacing = new Spacing(null, false);
        spacing.setStart(color2);
        spacing.setEnd(color22);
        spacing.setWeight(0);
        return normalize(spacing);
    }

    static Spacing copy(Spacing spacing) {
        if (spacing == null) {
            // A null source gives a new frozen instance with transparent colors and weight 0, not
            // the shared EMPTY.
            return new Spacing(null, true);
        }
        // The copy keeps the source's owner but is not frozen, so it can be edited and then
        // normalized into the pool.
        Spacing spacing2 = new Spacing(spacing.getOwner(), false);
        spacing2.setStart(spacing.start);
        spacing2.setEnd(spacing.end);
        spacing2.setWeight(spacing.weight);
        return spacing2;
    }

    @Override
    protected final void computeHash() {
        hashPart(this.start);
        hashPart(this.end);
        hashIntValue(this.weight);
    }

    Spacing(DocumentContext documentContext, boolean frozen) {
        super(documentContext);
        if (frozen) {
            freeze();
        }
    }
}
