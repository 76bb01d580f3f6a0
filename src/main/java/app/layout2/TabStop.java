package app.layout2;

/**
 * A tab stop of a paragraph: its position in points, its alignment (0 left, 1 center, 2 right,
 * 3 decimal, 4 bar, 6 list, 7 clear, which removes an inherited stop at that position) and its
 * leader (0 none, then the fill characters).
 */
final class TabStop implements Cloneable {
    private double position;
    private int alignment;
    private int leader;

    TabStop() {
    }

    TabStop(double position, int alignment, int leader) {
        this.position = position;
        this.alignment = alignment;
        this.leader = leader;
    }

    final double getPosition() {
        return this.position;
    }

    final void setPosition(double position) {
        this.position = position;
    }

    final int getAlignment() {
        return this.alignment;
    }

    final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    final int getLeader() {
        return this.leader;
    }

    final void setLeader(int leader) {
        this.leader = leader;
    }

    /**
     * Whether the stop clears an inherited stop at its position (alignment 7).
     */
    final boolean isClear() {
        return this.alignment == 7;
    }

    /**
     * Whether the stop is a bar tab (alignment 4), which draws a vertical line and moves no text.
     */
    final boolean isBarTab() {
        return this.alignment == 4;
    }

    final TabStop copy() {
        return new TabStop(this.position, this.alignment, this.leader);
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof TabStop)) {
            return false;
        }
        TabStop other = (TabStop) o;
        return Double.compare(other.position, this.position) == 0 && other.alignment == this.alignment
                && other.leader == this.leader;
    }

    @Override
    public final int hashCode() {
        return (Double.hashCode(this.position) * 397 ^ this.alignment) * 397 ^ this.leader;
    }
}
