/*
 * Converts layout values between grid sizes and a Mapper's units through a shared Cache, halving
 * inputs and doubling results when the grid's options ask for half scale. The constructor hands
 * the same Cache to the Mapper, so convertArray and the lookups use one unit scale. Each result
 * passes through SizeUtils.computeSpacing against the workbook, and the scaled variants divide
 * that spacing by a DPI-based scale.
 */
package app.layout;

class ScaledCoordMapper implements CoordMapper {

    private final Workbook2 sourceTable;

    private final double scale;

    private final boolean halfScale;

    private final Mapper mapper;

    private final Cache cache;

    ScaledCoordMapper(CellFactory grid, int chunkSize) {
        this.sourceTable = grid.getWorkbook();
        this.halfScale = grid.getOptions().isHalfScale();
        // In half scale the divisor is half the DPI, so valueAtScaled returns twice what it would
        // otherwise return for the same spacing.
        this.scale = this.halfScale ? NumberUtil5.getDpi() / 2.0 : NumberUtil5.getDpi();
        this.cache = new Cache(100.0);
        this.mapper = new Mapper(grid, chunkSize, this.cache);
    }

    @Override
    public void convertArray(int[] stats) {
        // Only slots 1 and 2 are prepared and restored here, so the array needs at least three
        // entries; other slots reach mapper.convert as they are.
        int[] values = stats;
        int first = 1;
        // In half scale, >>1 floors odd values, so 11 becomes 5 before rounding to the workbook's
        // step.
        int firstUnits = this.cache.toUnits(SizeUtils.roundToStep(this.halfScale ? values[first] >> 1 : values[first], this.sourceTable));
        values[first] = firstUnits;
        int[] target = values;
        int second = 2;
        int secondUnits = this.cache.toUnits(SizeUtils.roundToStep(this.halfScale ? values[second] >> 1 : values[second], this.sourceTable));
        target[second] = secondUnits;
        this.mapper.convert(values);
        // Results come back in Cache units and are turned into spacings; the doubling below undoes
        // the earlier halving, so half-scale results are always even.
        values[first] = SizeUtils.computeSpacing(this.cache.fromUnits(values[first]), this.sourceTable);
        values[second] = SizeUtils.computeSpacing(this.cache.fromUnits(values[second]), this.sourceTable);
        if (this.halfScale) {
            values[first] = values[first] << 1;
            values[second] = values[second] << 1;
        }
    }

    @Override
    public double valueAt(int index) {
        return this.cache.fromUnits(this.mapper.lookup(index));
    }

    @Override
    public int toIndex(int index) {
        // Doubles the spacing in half scale to match convertArray's output, unlike valueAtScaled,
        // which divides the undoubled spacing by the halved scale.
        if (!this.halfScale) {
            return SizeUtils.computeSpacing(this.valueAt(index), this.sourceTable);
        }
        return SizeUtils.computeSpacing(this.valueAt(index), this.sourceTable) << 1;
    }

    @Override
    public double valueAt2D(int groupIndex, int groupId) {
        return this.cache.fromUnits(this.mapper.lookup(groupIndex, groupId));
    }

    @Override
    public int toIndex2D(int groupIndex, int groupId) {
        boolean half = this.halfScale;
        double value = this.valueAt2D(groupIndex, groupId);
        if (!half) {
            return SizeUtils.computeSpacing(value, this.sourceTable);
        }
        return SizeUtils.computeSpacing(value, this.sourceTable) << 1;
    }

    @Override
    public double valueAtScaled(int index) {
        return SizeUtils.computeSpacing(this.valueAt(index), this.sourceTable) / this.scale;
    }

    @Override
    public double valueAt2DScaled(int groupId, int lineId) {
        return SizeUtils.computeSpacing(this.valueAt2D(groupId, lineId), this.sourceTable) / this.scale;
    }
}
