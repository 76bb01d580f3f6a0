package app.layout;

import java.util.ArrayList;

class SegmentList implements ImageAccess {
    float compareTo;
    ArrayList items = new ArrayList();

    SegmentList(int i, float f) {
        this.compareTo = f;
    }

    void computeWidths() {
        int size = this.items.size();
        // An empty list has no widths to set.
        if (size <= 0) {
            return;
        }
        // Each cell spans up to the start of the next one; the last keeps its preferred width.
        for (int i = 0; i < size - 1; i++) {
            TableCell tableCell = (TableCell) this.items.get(i);
            // This assumes cells are ordered by position. An out-of-order pair gives a negative
            // width.
            tableCell.width = ((TableCell) this.items.get(i + 1)).position - tableCell.position;
        }
        ((TableCell) this.items.get(size - 1)).width = ((TableCell) this.items.get(size - 1)).preferredWidth;
    }

    void addItem(TableCell frame) {
        TableCell tableCell = new TableCell(frame);
        this.items.add(tableCell);
    }
}
