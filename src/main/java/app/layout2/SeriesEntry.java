/*
 * Base for entries identified only by their rank. Equality and hash both use getRank, so the peer
 * and the selection flag never affect them. Two entries are equal when
 * Preconditions.sameHashAndClass accepts the pair and their ranks match.
 */
package app.layout2;

import app.core.Preconditions;

abstract class SeriesEntry {
    private boolean selected;

    final void setSelected(boolean selected) {
        this.selected = selected;
    }

    abstract int getRank();

    abstract SeriesEntry getPeer();

    final boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!Preconditions.sameHashAndClass(this, obj)) {
            return false;
        } else {
            SeriesEntry selector = (SeriesEntry) obj;
            return selector.getRank() == getRank();
        }
    }

    @Override
    public int hashCode() {
        // Returning the rank keeps hashCode consistent with equals, which compares ranks only.
        return getRank();
    }
}
