package app.layout;

/**
 * One path of a preset shape geometry (ECMA-376 path): its drawing commands, one byte each in
 * the order of the schema's choices (0 close, 1 moveTo, 2 lnTo, 3 arcTo, 4 quadBezTo, 5
 * cubicBezTo), the values they take in turn (moveTo and lnTo a point, arcTo wR hR stAng swAng,
 * quadBezTo two points, cubicBezTo three points; each a number or a GlyfTable packed reference),
 * the width and height of the path's own coordinate space (0: the shape's), its fill mode and
 * whether it is stroked and may be extruded.
 */
class CommandPath {

    static final byte CLOSE = 0;
    static final byte MOVE_TO = 1;
    static final byte LINE_TO = 2;
    static final byte ARC_TO = 3;
    static final byte QUAD_BEZ_TO = 4;
    static final byte CUBIC_BEZ_TO = 5;

    final byte[] commands;

    final long[] values;

    final long width;

    final long height;

    final byte fill;

    final boolean stroke;

    final boolean extrusionOk;

    CommandPath(byte[] commands, long[] values, long width, long height, byte fill, boolean stroke, boolean extrusionOk) {
        this.commands = commands;
        this.values = values;
        this.width = width;
        this.height = height;
        this.fill = fill;
        this.stroke = stroke;
        this.extrusionOk = extrusionOk;
    }
}
