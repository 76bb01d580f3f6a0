/*
 * Implements CoordMapper by delegating to two Mapper instances built from the same factory and
 * orientation. Integer results come from forwardCounter, which converts through a ValueConverter
 * using the settings scale. valueAt and valueAt2D instead use mappedCounter, which is backed by a
 * Cache, and pass its result through that cache's fromUnits.
 */
package app.layout;

class LineComponent implements CoordMapper {
    private final Workbook2 model;
    private final double scale;
    private final Cache mapper;
    private final Mapper forwardCounter;
    private final Mapper mappedCounter;

    LineComponent(CellFactory factory,
                  int orientation) {
        model = factory.getWorkbook();
        scale = UnitConverter2.getDpi();
        forwardCounter = new Mapper(factory, orientation,
                new ValueConverter(model, factory.settings.getScale()));
        mapper = new Cache(100.0);
        mappedCounter = new Mapper(factory, orientation,
                mapper);
    }

    @Override
    public void convertArray(int[] a) {
        forwardCounter.convertArray(a);
    }

    @Override
    public double valueAt(int x) {
        return mapper.fromUnits(mappedCounter.toIndex(x));
    }

    @Override
    public int toIndex(int x) {
        return forwardCounter.toIndex(x);
    }

    @Override
    public double valueAt2D(int x, int y) {
        return mapper.fromUnits(mappedCounter.toIndex2D(x, y));
    }

    @Override
    public int toIndex2D(int x, int y) {
        return forwardCounter.toIndex2D(x, y);
    }

    @Override
    public double valueAtScaled(int x) {
        // Divides the forward integer by the dpi read at construction; for example, 192 at a dpi
        // of 96 gives 2.0.
        return (double)toIndex(x) / scale;
    }

    @Override
    public double valueAt2DScaled(int x, int y) {
        return (double)toIndex2D(x,y) / scale;
    }
}
