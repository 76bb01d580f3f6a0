/*
 * Maps a plot's integer type to the renderer that draws it, creating a new renderer around the
 * plot on each call; several type codes share one renderer class.
 */
package app.layout2;

final class ChartFactory
{
    static AbstractRenderer createChart(final Parent plot) {
        // Codes 0 through 15 each have a renderer, and any other value throws
        // IllegalArgumentException; for example type 8 yields a PieRenderer.
        switch (plot.getType()) {
            case 0:
            case 1: {
                return new LineChartPainter(plot);
            }
            case 2:
            case 3: {
                return new GroupedChartRenderer(plot);
            }
            case 6: {
                return new SpanLayoutProcessor(plot);
            }
            case 4: {
                return new StandardChartRenderer(plot);
            }
            case 5: {
                return new PathRenderer(plot);
            }
            case 7:
            case 8:
            case 9: {
                return new PieRenderer(plot);
            }
            case 10:
            case 11: {
                return new Instruction(plot);
            }
            case 12: {
                return new TextUtil(plot);
            }
            case 13:
            case 14: {
                return new ContourRenderer(plot);
            }
            case 15: {
                return new CompositeChartRenderer(plot);
            }
            default: {
                throw new IllegalArgumentException("Unexpected chart type.");
            }
        }
    }
}
