/*
 * Holds one int level, kept within 0..255 by setLevel and used directly as the hash code. As a
 * Navigable it reports no next element, yet next still returns a field-for-field copy made by
 * Object.clone.
 */
package app.layout2;

final class Level2 implements Navigable, Cloneable {
    private int level;

    private Object cloneSelf() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            // Level2 implements Cloneable, so Object.clone does not throw here and this wrap only
            // satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }

    final int getLevel() {
        return this.level;
    }

    // Clamps the level to 0..255.
    final void setLevel(int lvl) {
        if (lvl > 255) {
            lvl = 255;
        } else if (lvl < 0) {
            lvl = 0;
        }
        this.level = lvl;
    }

    final boolean isZero() {
        return this.level == 0;
    }

    @Override
    public final int hashCode() {
        return this.level;
    }

    @Override
    public final boolean hasNext() {
        return false;
    }

    @Override
    public final Navigable next() {
        return (Navigable) cloneSelf();
    }
}
