/*
 * Declares four yes-or-no checks on paths, colours and line segments.
 */
package app.core;

public interface ValueChecker
{
    boolean checkPath(Path2 path);

    boolean verifyPath(Path2 path);

    boolean checkColor(PackedColor color);

    boolean checkSegment(LineSegment segment);
}
