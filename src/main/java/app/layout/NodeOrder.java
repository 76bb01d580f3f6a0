package app.layout;

import java.util.Comparator;

/**
 * Orders the nodes of a DataPointList by their order number, lowest first; Collections.sort keeps
 * nodes of equal order in their list order.
 */
final class NodeOrder implements Comparator<DataPoint> {

    @Override
    public int compare(DataPoint a, DataPoint b) {
        return Integer.compare(a.getOrder(), b.getOrder());
    }
}
