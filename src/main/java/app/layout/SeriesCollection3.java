/*
 * Keeps CellFormat5 series in list order for a chart Sheet; removing a series also clears its
 * entries in the workbook tables and in its sheet's codec.
 */
package app.layout;


public class SeriesCollection3 extends AbstractItemList {
    private Sheet chart;

    SeriesCollection3() {
    }

    SeriesCollection3(Sheet c) {
        this.chart = c;
    }

    int addSeries(CellFormat5 s) {
        ListUtil.add(this.items, s);
        return this.items.size() - 1;
    }

    Sheet getChart() {
        return this.chart;
    }

    Workbook2 getDataModel() {
        return this.chart.workbook;
    }

    void removeMatching(CellFormat5 series) {
        // Compares by reference and steps i back after each removal, so the item that slides into
        // slot i is checked too.
        for(int i = 0; i < this.getCount(); ++i) {
            if (this.get(i) == series) {
                this.items.remove(i);
                --i;
            }
        }

    }

    @Override
    public CellFormat5 get(int index) {
        return (CellFormat5)this.items.get(index);
    }

    public void removeSeries(CellFormat5 s) {
        // When this is the shape's only series, the shape's entry is dropped from the reference
        // table; otherwise the series leaves both this list and the shape's list.
        if (s.shape.getSeries().getCount() == 1) {
            s.getSheet().workbook.getReferenceTable().removeEntry(s.shape);
        } else {
            this.removeMatching(s);
            s.shape.getSeries().removeMatching(s);
        }

        if (s.getStyleGuid() != null) {
            s.getSheet().getCodec().removeStyle(s.getStyleGuid());
        }

        if (s.value != null) {
            s.getSheet().workbook.getCellTable().removeCell(s.getCell());
        }

    }

    @Override
    public void removeAt(int index) {
        this.removeSeries(this.get(index));
    }
}
