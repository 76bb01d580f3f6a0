package app.layout2;

import app.core.ArrayOps;
import app.core.CalendarDate;
import app.layout2.NumberFormatHelper;
import app.core.Preconditions;
import app.core.StringBuilders;
import java.util.Date;

/**
 * A custom document property.
 */
public class NamedProperty implements Cloneable
{
	private Object value;
	private String stringValue = "";
	private Object overrideValue = null;
	private String name;

	/**
	 * Initializes a new instance of the {@link NamedProperty} class. 
	 * @param name The name.
	 * @param value The value {@code Object}.
	 */
	NamedProperty(String name, Object value)
	{
		Preconditions.requireNonEmpty(name, "name");
		this.name = name;
		this.setValue(value);
	}

	/**
	 * The default value for the given property type.
	 * @param propType The property type.
	 * @return the initial value.
	 */
	static Object defaultForType(int propType)
	{
		// Type codes are 0 Boolean, 1 CalendarDate, 2 Double, 3 Integer, 4 String, 5 String[], 6
		// Object[], 7 byte[] and 8 none.
		switch (propType)
		{
			default:
				throw new IllegalStateException("Unknown property type.");
			case 8:
				return null;
			case 3:
				return 0;
			case 0:
				return Boolean.FALSE;
			case 4:
				return "";
			case 1:
				return CalendarDate.DEFAULT_DATE;
			case 2:
				return 0.0;
			case 5:
				return new String[0];
			case 6:
				return new Object[0];
			case 7:
				return ArrayOps.EMPTY_BYTES;
		}
	}

	/**
	 * The property type, indicated by the type of the value.
	 * @param o The o {@code Object}.
	 * @return The property type; 8 if the type is not supported.
	 */
	static int typeOf(Object o)
	{
		if (o instanceof String)
		{
			return 4;
		}
		else if (o instanceof Boolean)
		{
			return 0;
		}
		else if (o instanceof CalendarDate)
		{
			return 1;
		}
		else if (o instanceof Integer || o instanceof Integer)
		{
			return 3;
		}
		else if (o instanceof Double)
		{
			return 2;
		}
		else if (o instanceof String[])
		{
			// String[] must be tested before Object[], which would also match it.
			return 5;
		}
		else if (o instanceof Object[])
		{
			return 6;
		}
		else if (o instanceof byte[])
		{
			return 7;
		}
		return 8;
	}

	/**
	 * Gets the name of the property.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Gets a value indicating the type of the property.
	 */
	public int getType()
	{
		// Follows the override when one is set.
		return typeOf(effectiveValue());
	}

	/**
	 * Gets the value of the property. Dates are returned as {@link Date}
	 * and control characters in strings are escaped.
	 */
	public Object getValue()
	{
		Object val = this.effectiveValue();
		if (val instanceof CalendarDate)
		{
			val = ((CalendarDate)val).toDate();
		}
		else if (getType() == 4)
		{
			StringBuilder ub = new StringBuilder();
			for (int i = 0; i < ((String)(val)).length(); i++)
			{
				char c = ((String)(val)).charAt(i);
				// Characters 0x00 to 0x08 are escaped in the _x…_ form; all others pass through
				// unchanged.
				if (c <= 0x08)
				{
					StringBuilders.appendFormatted(ub, "_x{0:X4}_", (int)c);
				}
				else
				{
					ub.append(c);
				}
			}
			val = ub.toString();
		}
		return val;
	}

	protected Object copyObject()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException z)
		{
			// The class implements Cloneable, so this is not expected; it is rethrown unchecked.
			throw new IllegalStateException(z);
		}
	}

	public void setValue(Object value)
	{
		// Dates are stored as CalendarDate, which is the type getDate and getType expect.
		storeValue((value instanceof Date) ? CalendarDate.fromDate((Date)value) : value);
	}

	public boolean getBoolean()
	{
		// These casts fail when the effective value has another type.
		return (Boolean)this.effectiveValue();
	}

	public byte[] getBytes()
	{
		return (byte[])this.effectiveValue();
	}

	public double getDouble()
	{
		return (Double)this.effectiveValue();
	}

	/**
	 * Gets the value as an integer.
	 * @return The int.
	 */
	public int getInt()
	{
		return (Integer)this.effectiveValue();
	}

	/**
	 * Sets the specified value.
	 * @param value The value.
	 */
	final void setInt(int value)
	{
		storeValue(value);
	}

	/**
	 * Sets a string value without encoding it.
	 * @param str The str.
	 */
	final void setStringAsObject(String str)
	{
		this.storeValue(str);
	}

	final void setStringValue(String value)
	{
		Preconditions.requireNonNull(value, "value");
		this.stringValue = value;
	}

	/**
	 * Stores the value.
	 * @param o The o {@code Object}.
	 */
	final void storeValue(Object o)
	{
		Preconditions.requireNonNull(o, "value");
		// Null and unsupported types are rejected. Storing a value also clears any override.
		if (typeOf(o) == 8)
		{
			throw new IllegalArgumentException("The type of the value is not supported for a document property value.");
		}
		this.value = o;
		this.overrideValue = null;
	}

	/**
	 * Sets the override.
	 * @param o The o {@code Object}.
	 */
	final void setOverride(Object o)
	{
		// A null override makes effectiveValue return the stored value again.
		this.overrideValue = o;
	}

	final NamedProperty copy()
	{
		return (NamedProperty)this.copyObject();
	}

	final CalendarDate getDate()
	{
		return (CalendarDate)this.effectiveValue();
	}

	final String getStringValue()
	{
		return this.stringValue;
	}

	/**
	 * The bookmark whose content this custom property is linked to (custom.xml linkTarget); null
	 * for a property that is not linked.
	 */
	private String linkSource;

	public String getLinkSource()
	{
		return this.linkSource;
	}

	final void setLinkSource(String bookmarkName)
	{
		this.linkSource = bookmarkName;
	}

	/**
	 * Returns the string representation of the value.
	 * @return "Y" or "N" for booleans, the formatted value otherwise.
	 */
	@Override
	public String toString()
	{
		switch (this.getType())
		{
			default:
				return this.effectiveValue().toString();
			case 0:
				return (Boolean)this.effectiveValue() ? "Y" : "N";
			case 2:
				return NumberFormatHelper.formatDoubleR((Double)this.effectiveValue());
			case 1:
				return ((CalendarDate)(this.effectiveValue())).toString();
		}
	}

	/**
	 * Gets the override value if set; otherwise, the stored value.
	 * @return The Object {@code Object}.
	 */
	final Object effectiveValue()
	{
		return (this.overrideValue == null) ? this.value : this.overrideValue;
	}

	final Object getOverride()
	{
		return this.overrideValue;
	}

}
