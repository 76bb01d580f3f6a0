package app.layout;

import app.text.codec.DateTimeFormatter;
import app.text.codec.DateTimeUtils;

/**
 * Wraps a field value together with type metadata for formatted conversion.
 */
public class NodeValue {
    private NodeValueList owner;
    private int id;
    private int flags;
    private String label;
    private Object value;
    private boolean visible;

    /** Creates a new node value. */
    NodeValue(NodeValueList ownerList, int rid, int fl, String s, 
            Object o, boolean b) {
        owner = ownerList;
        id = rid;
        flags = fl;
        label = s;
        value = o;
        visible = b;
    }

    /** Returns the stored flags. */
    int getFlags() {
        return flags;
    }

    /** Replaces the value with the given address. */
    void setFromNode(CalendarDate addr) {
        setValue(addr);
    }

    int getBaseFlags() {
        // Base flags clear bit 0x1000000, the marker bit tested by hasFlagBit.
        return flags & 0xFEFFFFFF;
    }

    boolean hasFlagBit() {
        return (flags & 0x1000000) != 0;
    }

    /** Returns the stored identifier. */
    int getId() {
        return id;
    }

    /**
     * Formats the value as text for output.
     */
    String formatValue() {
        // depends on value type
        String formatted;
        // Type codes come from getValueType: 0 bool, 1 address, 2 double, 3 int or long, 4 string,
        // 5 bytes.
        switch (getValueType()) {
        case 0: // bool
            // This writes "True"/"False", while toString writes "Y"/"N".
            formatted = (boolean) value ? "True" : "False";
            break;
        case 1:
            formatted = BuilderResults.asString((CalendarDate) value);
            break;
        case 2: // double
            formatted = DateTimeFormatter.format((Double) value);
            break;
        case 3:
            formatted = BuilderResults.asString(value);
            break;
        case 4: // string
            formatted = (String) value;
            break;
        case 5:
        default:
            formatted = BuilderResults.asString(value);
            break;
        }
        return formatted;
    }

    /**
     * Converts the value to a long.
     */
    long asLong() {
        // An Integer is unboxed and widened. Any other type throws ClassCastException.
        if (getValue() instanceof Long) {
            return (long) getValue();
        }
        return (int) getValue();
    }

    /**
     * Returns the node value as an address.
     */
    CalendarDate asNode() {
        if (getValue() instanceof CalendarDate) {
            return (CalendarDate) getValue();
        } else {
            return new CalendarDate();
        }
    }

    /** Returns the current label. */
    public String getLabel() {
        return label;
    }

    /**
     * Finds the linked text label.
     */
    public String findLinkedText() {
        // find a flagged entry whose base flags match this entry's flags;
        // its value is returned as a string
        for (int i = 0; i < owner.getCount(); i++) {
            // A linked entry has the marker bit set and base flags equal to this entry's full
            // flags. The first match wins, and its value must be a String.
            NodeValue curr = owner.get(i);
            if (curr.hasFlagBit() &&
                    curr.getBaseFlags() == this.getFlags()) {
                return (String) curr.getValue();
            }
        }
        return null;
    }
    
    /**
     * Returns the type code of the stored value.
     */
    public int getValueType() {
        if (value instanceof String) {
            return 4;
        } else if (value instanceof Boolean) {
            return 0;
        } else if (value instanceof CalendarDate) {
            return 1;
        } else if ((value instanceof Integer) || (value instanceof Long)) {
            return 3;
        } else if (value instanceof Double) {
            return 2;
        } else if (value instanceof byte[]) {
            return 5;
        } else {
            // Null and unrecognized types report the string code.
            return 4; // Default to String
        }
    }

    /**
     * Returns the view value.
     */
    public Object getValue() {
        return value;
    }

    /** The value as an int, for a value of type 3 (an Integer or a Long). */
    int getInt() {
        return ((Number) value).intValue();
    }

    /**
     * Reports whether the item is visible.
     */
    public boolean isVisible() {
        return visible;
    }
    
    /** Reports whether a link exists. */
    public boolean hasLink() {
        return findLinkedText() != null;
    }

	/**
	 * Updates the value.
	 */
	public void setValue(Object value) {
        // Null is rejected here, but the constructor accepts any value.
        if (value == null) {
            throw new IllegalArgumentException("value");
        }
	    this.value = value;
	}
	
	/**
	 * Returns the boolean value.
	 */
	public boolean asBoolean() {
	    return (boolean) getValue();
	}
	
	/**
	 * Returns the value as a double.
	 */
    public double asDouble() {
        // Only a Double works here. An Integer or Long throws ClassCastException.
        return (double) getValue();
    }

    /**
     * Returns the numeric value as an integer.
     */
	public int asInt() {
        // A Long is narrowed through AngleMath.toInt. An Integer is unboxed directly.
        if (getValue() instanceof Long) {
            return AngleMath.toInt(getValue());
        }
        return (int) getValue();
    }
	
	/**
	 * Converts field values to a display string.
	 */
	@Override
    public String toString() {
        // depends on value type
        switch (getValueType()) {
        case 0: // bool
            return (boolean) value ? "Y" : "N";
        case 1:
            return DateTimeUtils.formatDate((CalendarDate) value);
        case 2: // double
            return DateTimeFormatter.format((Double) value);
        case 3:
            return BuilderResults.asString(value);
        case 4: // string
            return (String) value;
        case 5:
        default:
            return BuilderResults.asString(value);
        }
    }
}
