/*
 * Picks a record type by the runtime class of a value: Double, Integer, String, Boolean,
 * CalendarDate and null each get their own record, and any other object becomes an error record.
 */
package app.layout;

class ValueWrapperFactory extends BaseRecord
{
	/*
	* Wraps a given value
	*/
	
	static BaseRecord wrap(Object value)
	{
		


		if(value instanceof Double)
		{
			return new PivotNumberRecord(value);
		}

		else if(value instanceof Integer)
		{
			return new IntegerRecord(value);

		}
		else if(value instanceof String)
		{
			return new PivotStringRecord(value);

		}
		else if(value instanceof Boolean)
		{
			return new PivotBooleanRecord(value);

		}
		else if(value instanceof CalendarDate)
		{
			return new PointRecord(value);

		}
		else if(value == null)
		{
			return new ProtectionRecord(value);

		}

		else
			{

				return new PivotErrorRecord(value);
			}

		}


}
