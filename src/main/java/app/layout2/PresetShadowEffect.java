/*
 * Holds one preset shadow as a layout key whose copy and equality cover all four settings on top
 * of the base key's. A new effect starts at preset 1, distance 0 and direction 0, with no color.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.ObjectUtils;

/**
 * The preset shadow effect of a DrawingML effect list (a:prstShdw, rank 7): which of the twenty
 * preset shadows, its distance in EMUs, its direction and its color.
 */
final class PresetShadowEffect extends LayoutKey implements Cloneable {
    private int preset = 1;
    private double distance;
    /**
     * Starts as a value rather than null, so getDirection returns a direction before any set;
     * setDirection may still store null, which equals compares null-safely.
     */
    private ClockTime direction = new ClockTime(0.0);
    private Color3 color;

    /**
     * Wraps the checked clone exception so getPeer needs no throws clause; the clone shares the
     * color until getPeer replaces it.
     */
    private Object cloneInternal() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    final int getRank() {
        return 7;
    }

    /**
     * A copy with its own color; the direction is an immutable value and stays shared.
     */
    @Override
    final LayoutKey getPeer() {
        PresetShadowEffect copy = (PresetShadowEffect) cloneInternal();
        if (this.color != null) {
            copy.color = this.color.copyColor();
        }
        return copy;
    }

    final int getPreset() {
        return this.preset;
    }

    final void setPreset(int preset) {
        this.preset = preset;
    }

    final double getDistance() {
        return this.distance;
    }

    final void setDistance(double distance) {
        this.distance = distance;
    }

    final ClockTime getDirection() {
        return this.direction;
    }

    final void setDirection(ClockTime direction) {
        this.direction = direction;
    }

    final Color3 getColor() {
        return this.color;
    }

    final void setColor(Color3 color) {
        this.color = color;
    }

    @Override
    public final boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }
        PresetShadowEffect shadow = (PresetShadowEffect) other;
        return shadow.preset == this.preset
                && MathUtil.areEqual(shadow.distance, this.distance)
                && ObjectUtils.equalsNullSafe(shadow.direction, this.direction)
                && ObjectUtils.equalsNullSafe(shadow.color, this.color);
    }

    @Override
    public final int hashCode() {
        // Direction is left out of the hash; shadows that differ only in direction share a hash,
        // which stays consistent because equals also compares the direction.
        int hash = super.hashCode() ^ this.preset;
        hash ^= Double.hashCode(this.distance) * 31;
        if (this.color != null) {
            hash ^= this.color.hashCode();
        }
        return hash;
    }
}
