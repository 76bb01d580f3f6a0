package app.layout;

import java.util.HashMap;

/**
 * One command of an SVG path: the command code, the numbers it was given (values, by position),
 * and the absolute points it turns into (points: x at even, y at odd positions).
 */
class PathSegment {
    /** The path command (move, line, curve, arc, close ...), as the path parser codes it. */
    int command;
    /** The command's numbers by position, as written. */
    HashMap<Integer, Float> values;
    /** The absolute coordinates the command produces. */
    final HashMap<Integer, Float> points = new HashMap<>();

    PathSegment(int command, HashMap<Integer, Float> values) {
        this.command = command;
        this.values = values;
    }
}
