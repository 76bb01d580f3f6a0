/*
 * Mutable layout counters; updateMaxSpan folds the current span into the running maximum span.
 */
package app.layout2;

final class LayoutCounters
{
	int columnIndex;
	int span;
	int cellIndex;
	int gridStart;
	int maxSpan;

	PreferredWidth border = PreferredWidth.AUTO;
	PreferredWidth defaultBorder = border;

	final void updateMaxSpan()
	{
		maxSpan = Math.max(maxSpan, span);
	}
}
