/*
 * Builds an ImageData carrying the size and data reported by a byte writer.
 */
package app.layout;

import java.util.ArrayList;

class PointList3 extends ArrayList {
    static ImageData createMetrics(AbstractByteWriter writer) {
        ImageData metrics = new ImageData();
        metrics.setSize(writer.getSize());
        metrics.setData(writer.getData());
        writer.getSize();
        return metrics;
    }
}
