/*
 * Holds one immutable pair of integer coordinates and gives it value equality, so entries with the
 * same x and y compare equal and hash alike.
 */
package app.layout;

/**
 * One point of a PointList: integer x and y coordinates.
 */
class PointEntry {
    final int x;
    final int y;

    PointEntry(int x, int y) {
        this.x = x;
        this.y = y;
    }

    int getX() {
        return this.x;
    }

    int getY() {
        return this.y;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PointEntry)) {
            return false;
        }
        PointEntry point = (PointEntry) other;
        return point.x == this.x && point.y == this.y;
    }

    @Override
    public int hashCode() {
        // Example: (2, 5) hashes to 2 * 31 + 5 = 67; large values simply wrap around.
        return this.x * 31 + this.y;
    }

    @Override
    public String toString() {
        return "(" + this.x + ", " + this.y + ")";
    }
}
