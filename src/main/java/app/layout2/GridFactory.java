/*
 * A Finishable factory that builds a two-dimensional CodeRun grid from strings and integer
 * arguments.
 */
package app.layout2;

import app.core.Finishable;

public interface GridFactory extends Finishable {
  CodeRun[][] createGrid(String[] values, int first, int second, int... rest);
}
