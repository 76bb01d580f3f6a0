/*
 * Accepts path commands and shapes and ignores all of them; the constructor arguments are
 * discarded.
 */
package app.layout2;

import app.core.ChildList;

/**
 * Command sink whose operations are all ignored.
 */
final class PathCommandSink {
  PathCommandSink(ChildList<Object> nodes, int startIndex, int endIndex) { }

  final void curveTo(long commandCode,
                     float x, float y, float swingRadiusX,
                     float swingRadiusY)
  { }

  final void addShape(ShadowParams data) { }

  final void addPath(Visitable n) { }
}
