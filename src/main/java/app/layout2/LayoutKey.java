package app.layout2;

/**
 * One effect of a DrawingML effect list (fill overlay, shadows, glow, reflection, soft edge and
 * the like). getRank tells the kind of effect; an effect list holds at most one effect of each
 * kind.
 */
abstract class LayoutKey {

    /**
     * The kind of effect, which is also its slot in an effect list.
     */
    abstract int getRank();

    /**
     * A copy that shares no mutable state with this effect.
     */
    abstract LayoutKey getPeer();

    /**
     * Effects of different classes never match. Subclasses compare their own values after this.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == this.getClass();
    }

    @Override
    public int hashCode() {
        return this.getRank();
    }
}
