package app.layout;

/**
 * One guide (gd) of a preset shape geometry: its name, the formula operation and the formula's
 * three arguments. The operation codes follow the order of the DrawingML formula table: 0 "*&#47;",
 * 1 "+-", 2 "+&#47;", 3 "?:", 4 abs, 5 at2, 6 cat2, 7 cos, 8 max, 9 min, 10 mod, 11 pin, 12 sat2,
 * 13 sin, 14 sqrt, 15 tan, 16 val. An argument is either a constant or a packed reference to
 * another guide, an adjust value or a shape dimension. builtIn marks the predefined guides (wd2,
 * hd2, cd2, cd4 ...) that every shape shares.
 */
class ShapeParameter {

    final String name;

    final byte operation;

    final long x;

    final long y;

    final long z;

    final boolean builtIn;

    ShapeParameter(String name, byte operation, long x, long y, long z, boolean builtIn) {
        this.name = name;
        this.operation = operation;
        this.x = x;
        this.y = y;
        this.z = z;
        this.builtIn = builtIn;
    }
}
