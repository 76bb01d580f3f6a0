/*
 * Static helpers that parse an attribute string and store it as a shape property under an id the
 * caller gives. Each helper converts the text its own way: integer, true/false, percent, distance
 * in EMU, fixed point or degrees. The string helpers wrap the text in a MeasurementValue and pass
 * it to the matching value setter. That setter writes only when the measurement is of the expected
 * kind, so input of any other kind leaves the property unset. The boolean helpers share one lookup
 * table, and setBooleanOrDefault turns the strict parser's exception into a fallback the caller
 * supplies.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

class AttributeSetter
{
    /**
     * setTrueFalseAttribute reads positions 0 to 2 as true and 3 to 5 as false, so the order of
     * entries here decides the result: "true" and "1" sit in the first half, "false" and "0" in
     * the second.
     */
    private static final StringIndexMap2 trueFalseValues=new StringIndexMap2("",
            "true","1","",
                "false","0");

    static void setOptionalString(ShapeBase shape, int id, String value)
    {
        // Empty input writes nothing and keeps any property already set; otherwise the text is
        // trimmed and parsed as an integer.
        if (StringUtils3.isNotEmpty(value))
        {
            shape.setProperty(id, NumberFormatHelper.parseIntTrim(value));
        }
    }

    static void setStringAttribute(ShapeBase shape, int id, String value)
    {
        setBooleanValue(shape, id, new MeasurementValue(value));
    }

    static void setBooleanAttribute(ShapeBase shape, int id, String value)
    {
        // Any value the strict parser rejects falls back to true unless it is exactly "0"; e.g.
        // "yes" throws inside, is caught, and stores true.
        setBooleanOrDefault(shape, id, value, !"0".equals(value));
    }

    static void setTrueFalseAttribute(ShapeBase shape, int id, String value)
    {
        Boolean newValue;
        // A value missing from the table gives an index outside 0 to 5 and throws, which
        // setBooleanOrDefault relies on to apply its fallback.
        switch(trueFalseValues.indexOf(value))
        {
            case 0:
            case 1:
            case 2:
            {
                newValue=Boolean.TRUE;
                break;
            }case 3:
            case 4:
            case 5:
            {
                newValue=Boolean.FALSE;
                break;
            }
            default:
                throw new IllegalStateException("Unexpected ST_TrueFalse value.");
        }
        shape.setProperty(id, newValue);
    }

    static void setSimpleBoolean(ShapeBase shape, int id, String value)
    {
        MeasurementValue measurement = new MeasurementValue(value);
        if (measurement.isPercent())
        {
            shape.setProperty(id, measurement.toPercent());
        }
    }

    static void setBooleanValue(ShapeBase shape, int id,
            MeasurementValue measurement)
    {
        // Only distance measurements are stored, converted to EMU; a percent or plain number is
        // ignored here.
        if (measurement.isDistance())
        {
            shape.setProperty(id, measurement.toEmu());
        }

    }

    static void setIntAttribute(ShapeBase shape, int id, String value)
    {
        setDoubleValue(shape, id, new MeasurementValue(value));
    }

    static void setPairAttributes(ShapeBase shape, int id1, int id2, String value)
    {
        // The text is split on commas; e.g. "10,20" sets id1 from 10 and id2 from 20, a single
        // value sets only id1, and entries after the second are ignored.
        MeasurementValue[] pair = splitValues(value, "");
        setDoubleValue(shape, id1, pair[0]);
        if (pair.length > 1)
        {
            setDoubleValue(shape, id2, pair[1]);
        }
    }

    static void setLongValue(ShapeBase shape, int id, MeasurementValue measurement)
    {
        // Only fixed numbers are stored, converted by toDegrees; anything else leaves the property
        // unchanged.
        if (measurement.isFixedNumber())
        {
            shape.setProperty(id, measurement.toDegrees());
        }
    }

    static MeasurementValue[] splitValues(String value, String defaultUnit)
    {
        String[] split = StringUtils2.splitChar(value, ',');
        MeasurementValue[] values = new MeasurementValue[split.length];
        for (int i = 0; i < split.length; i++)
        {
            values[i] = new MeasurementValue(split[i], defaultUnit);
        }
        return values;
    }

    static void setDoubleValue(ShapeBase shape, int id, MeasurementValue measurement)
    {
        // Stores the fixed-point form only when the measurement is fixed; other kinds leave the
        // property as it was.
        if (measurement.isFixed())
        {
            shape.setProperty(id, measurement.toFixedPoint());
        }
    }

    static void setChoiceAttribute(ShapeBase shape, int id,
            String firstValue, String secondValue, String value)
    {
        // If value matches both arguments, the first wins and TRUE is stored; a value that matches
        // neither stores nothing.
        if (StringUtils2.equalsNullSafe(value, firstValue))
        {
            shape.setProperty(id, Boolean.TRUE);
        } else if (StringUtils2.equalsNullSafe(value, secondValue))
        {
            shape.setProperty(id, Boolean.FALSE);
        }
    }

    static void setBooleanOrDefault(ShapeBase shape, int id,
            String value, boolean defaultValue)
    {
        try
        {
            // Only IllegalStateException from the strict parser is caught, so both methods read
            // values through the same table.
            setTrueFalseAttribute(shape, id, value);
        } catch (IllegalStateException iex)
        {
            shape.setProperty(id, defaultValue);
        }

    }
}
