package app.layout;

import app.core.Color2;

import java.util.HashMap;

/**
 * The property table of a drawing object (SheetContext.getProperties): values by property id, as
 * the OfficeArt property tables keep them -- numbers, colours, and boolean properties packed into
 * one word per id (bit n holds the value, bit n + 16 says whether it is set). A property that was
 * never set reads as the default the caller passes.
 */
class SheetViewSettings {

    private final HashMap<Integer, Object> values = new HashMap<Integer, Object>();

    /** Whether the property has a value. */
    boolean contains(int id) {
        return this.values.containsKey(id);
    }

    int getInt(int id, int defaultValue) {
        Object v = this.values.get(id);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    /** Sets a number property; complexLength is the size of the property's complex data (0 for a plain value), which is not kept. */
    void setInt(int id, int complexLength, int value) {
        this.values.put(id, Integer.valueOf(value));
    }

    float getFloat(int id, float defaultValue) {
        Object v = this.values.get(id);
        return v instanceof Number ? ((Number) v).floatValue() : defaultValue;
    }

    void setFloat(int id, float value) {
        this.values.put(id, Float.valueOf(value));
    }

    Color2 getColor(int id, Color2 defaultValue) {
        Object v = this.values.get(id);
        return v instanceof Color2 ? (Color2) v : defaultValue;
    }

    /** Bit bit of the boolean word id, when its use bit (bit + 16) is set; else defaultValue. */
    boolean getBit(int id, int bit, boolean defaultValue) {
        Object v = this.values.get(id);
        if (!(v instanceof Number)) {
            return defaultValue;
        }
        int word = ((Number) v).intValue();
        if ((word & (1 << (bit + 16))) == 0) {
            return defaultValue;
        }
        return (word & (1 << bit)) != 0;
    }

    /** As getBit. */
    boolean getFlag(int id, int bit, boolean defaultValue) {
        return this.getBit(id, bit, defaultValue);
    }

    /** Sets bit bit of the boolean word id and its use bit. */
    void setBit(int id, int bit, boolean value) {
        int word = this.getInt(id, 0) | (1 << (bit + 16));
        word = value ? word | (1 << bit) : word & ~(1 << bit);
        this.values.put(id, Integer.valueOf(word));
    }
}
