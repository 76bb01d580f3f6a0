package app.layout2;

/**
 * Typed read-only view over the source's indexed values. Each getter casts and unboxes, so a slot
 * holding another type throws ClassCastException and an empty slot throws NullPointerException.
 */
final class CellMetrics extends IndexedValueSource {
    public CellMetrics(PropertyMap3 source) {
        super(source);
    }

    final int getAlignIndex() {
        return (Integer) this.getValue(21);
    }

    final boolean isWrapped() {
        return (Boolean) this.getValue(65);
    }

    final boolean isLocked() {
        return (Boolean) this.getValue(61);
    }

    final boolean isHidden() {
        return (Boolean) this.getValue(60);
    }

    final boolean isVisible() {
        return (Boolean) this.getValue(59);
    }

    final boolean isEnabled() {
        return (Boolean) this.getValue(58);
    }

    final boolean isMerged() {
        return (Boolean) this.getValue(43);
    }

    final double getLeftMargin() {
        // Margins and scale are read as Double, not as scaled integers.
        return (Double) this.getValue(37);
    }

    final double getRightMargin() {
        return (Double) this.getValue(35);
    }

    final int getRowSpan() {
        return (Integer) this.getValue(27);
    }

    final double getTopMargin() {
        return (Double) this.getValue(26);
    }

    final boolean isBordered() {
        return (Boolean) this.getValue(11);
    }

    final double getScale() {
        return (Double) this.getValue(4);
    }

    final int getColumnSpan() {
        return (Integer) this.getValue(3);
    }

    final int getIndent() {
        return (Integer) this.getValue(39);
    }
}
