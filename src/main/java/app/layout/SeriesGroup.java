package app.layout;

import java.util.ArrayList;

/**
 * The custom paths of a shape layout (ShapeLayout.setOverlays): one TimeWindow per drawn path,
 * with its coordinate space (start = width, end = height) and its commands.
 */
class SeriesGroup {

    private ArrayList list = new ArrayList();

    ArrayList getList() {
        return this.list;
    }

    void setList(ArrayList list) {
        this.list = list;
    }
}
