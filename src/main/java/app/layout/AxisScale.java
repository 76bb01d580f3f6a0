/*
 * Divides a value range into buckets for an axis. The bucket count comes from the parent axis's
 * tab stops or, failing those, from the requested tick count, and the constructor sizes the label,
 * count and value arrays to it. computeExtremes later scans the filled counts.
 */
package app.layout;

class AxisScale {
    private Axis axis;
    private double minValue;
    private double maxValue;
    private int requestedTicks;
    int minBucket;
    int maxBucket;
    int bucketCount;
    int intervalCount; // total number of intervals
    String[] labels;
    int[] counts;
    double[] values;

    AxisScale(double min, double max, int ticks, Axis parent) {
        this.minValue = min;
        this.maxValue = max;
        this.requestedTicks = ticks;
        this.axis = parent;
        this.minBucket = 0;
        this.maxBucket = 0;
        // Must follow the assignments above, since it reads axis and requestedTicks. E.g. min 0,
        // max 10 and 5 ticks give 2 buckets and intervalCount ceil(10/2) = 5.
        this.bucketCount = computeBucketCount();
        this.intervalCount = (int) Math.ceil((max - min) / this.bucketCount);
        this.labels = new String[this.bucketCount];
        this.counts = new int[this.bucketCount];
        this.values = new double[this.bucketCount];
    }

    private int computeBucketCount() {
        int bucketCount;
        if (axis.getTabStopsRef() != null && axis.getTabStopsRef().getCount() > 0) {
            bucketCount = axis.getTabStopsRef().getCount();
        } else if (requestedTicks > 0 && requestedTicks <= 3) {
            bucketCount = 1;
        } else if (requestedTicks > 3 && requestedTicks <= 9) {
            bucketCount = 2;
        } else if (requestedTicks > 9 && requestedTicks <= 15) {
            bucketCount = 3;
        } else {
            bucketCount = 4;
        }
        return bucketCount;
    }

    /**
     * Both extremes start at 0 and are never reset here, so minBucket cannot rise above 0 and
     * maxBucket cannot drop below 0.
     */
    void computeExtremes() {
        int length = counts.length;
        for (int i = 0; i < length; i++) {
            if (counts[i] > maxBucket) {
                maxBucket = counts[i];
            }
            if (counts[i] < minBucket) {
                minBucket = counts[i];
            }
        }
    }
}
