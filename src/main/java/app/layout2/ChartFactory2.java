/*
 * Maps an integer chart-type code from 0 to 15 to a newly created object of the type assigned to
 * that code, returned as Parent, and rejects every other code.
 */
package app.layout2;

final class ChartFactory2 {
    /**
     * Each call builds a fresh instance, so two calls with code 4 give two separate SpacingStyle
     * objects.
     */
    static Parent createChart(int i) {
        switch (i) {
            case 0:
                return new RowAccessor();
            case 1:
                return new IndexedItemRef();
            case 2:
                return new DrawingObject();
            case 3:
                return new IndexedRef();
            case 4:
                return new SpacingStyle();
            case 5:
                return new ShapeTextProps2();
            case 6:
                return new TableCellRef();
            case 7:
                return new BaseLayoutHelper();
            case 8:
                return new FixedTypeElement();
            case 9:
                return new StyleNode();
            case 10:
                return new ShapeLayoutProps();
            case 11:
                return new ListItemLayout();
            case 12:
                return new ModelSlots();
            case 13:
                return new ShapeTextProps();
            case 14:
                return new LengthValue2();
            case 15:
                return new TableCellAccess();
            // Negative codes and codes of 16 or more reach this branch and throw
            // IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Unexpected chart type.");

        }
    }
}
