package app.layout;

/**
 * One connection site of a preset shape geometry (ECMA-376 cxn): where a connector may attach
 * (x, y) and the angle it leaves the shape at, each a number or a GlyfTable packed reference.
 */
class ConnectionPoint {

    final long x;

    final long y;

    final long angle;

    ConnectionPoint(long x, long y, long angle) {
        this.x = x;
        this.y = y;
        this.angle = angle;
    }
}
