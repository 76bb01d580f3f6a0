/*
 * A single shared table of default attribute values, keyed by small integer slots. It is built
 * once when the class loads and handed out through getInstance. Slots hold booleans, numbers, a
 * string, IntValue and ChartProperties objects, or null.
 */
package app.layout2;

final class DefaultValues extends AttributeMap3 {
    private static DefaultValues instance = new DefaultValues();

    private DefaultValues() {
        // Each put fills one slot. Slot 28 is never put, while slots 19, 21 to 27 and 34 are
        // stored with an explicit null. The IntValue and ChartProperties objects are created once,
        // here, for the single instance.
        this.put(0, 0);
        this.put(1, false);
        this.put(2, 0.0D);
        this.put(3, "");
        this.put(4, 0);
        this.put(5, false);
        this.put(6, false);
        this.put(7, false);
        this.put(8, new IntValue());
        this.put(9, false);
        this.put(10, 0);
        this.put(11, false);
        this.put(12, false);
        this.put(13, true);
        this.put(14, Integer.MIN_VALUE);
        this.put(15, new IntValue());
        this.put(16, 0);
        this.put(17, new IntValue(1800));
        this.put(18, 0);
        this.put(19, null);
        this.put(20, new ChartProperties());
        this.put(21, null);
        this.put(22, null);
        this.put(23, null);
        this.put(24, null);
        this.put(25, null);
        this.put(26, null);
        this.put(27, null);
        this.put(29, null);
        this.put(30, false);
        this.put(31, new ChartProperties());
        this.put(32, false);
        this.put(33, false);
        this.put(34, null);
    }

    static DefaultValues getInstance() {
        return instance;
    }
}
