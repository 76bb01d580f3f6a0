package app.layout;

import java.util.ArrayList;

/**
 * The adjustment values of a preset shape (MS-ODRAW adjustValue .. adjust10Value, property ids 327 to
 * 336), in order: by position or by property id.
 */
class AdjustmentList {

    final ArrayList<AdjustValue> values = new ArrayList<AdjustValue>();

    int getCount() {
        return this.values.size();
    }

    AdjustValue get(int index) {
        return this.values.get(index);
    }

    void add(AdjustValue value) {
        this.values.add(value);
    }

    /** A copy of the values, in order. */
    ArrayList<AdjustValue> getValues() {
        return new ArrayList<AdjustValue>(this.values);
    }

    /** The value of the adjustment with property id; 0 when the shape has none. */
    int getValue(int id) {
        for (AdjustValue value : this.values) {
            if (value.getId() == id) {
                return value.getValue();
            }
        }
        return 0;
    }
}
