/*
 * Builds an eight-byte record of type 4102. setSingleValue and setRange put 0xFF in bytes 0 and 1
 * and their values from byte 2 on. checkChartType throws FormatException for the listed types and
 * otherwise overwrites bytes 4 and 5, so whichever call runs last decides those bytes.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class ChartRecordHeader extends BiffRecord
{
	ChartRecordHeader()
	{
		setType(4102);
		setLength(8);
		data = new byte[8];
	}

	void setSingleValue(int data)
	{
		this.data[0] = -1;
		this.data[1] = -1;
		// Keeps only the first two bytes that toBytes returns, in bytes 2 and 3.
		System.arraycopy(ByteEncoder.toBytes(data), 0, this.data, 2, 2);

		this.data[4] = 1;
	}

	void setRange(int start, int end)
	{
		this.data[0] = -1;
		this.data[1] = -1;

		System.arraycopy(ByteEncoder.toBytes(start), 0, this.data, 2, 2);
		System.arraycopy(ByteEncoder.toBytes(end), 0, this.data, 4, 2);
	}

	/**
	 * Rejects the listed chart types; any other type marks
	 * bytes 4 and 5 of the record.
	 */
	void checkChartType(int type)
	{
		switch (type)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:

			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:

			case 69:
			case 70:
			case 71:
			case 72:
				// Throws before writing anything, so bytes 4 and 5 keep their earlier values.
				throw new FormatException(6, "Invalid chart type.");
			default:
				data[4] = (byte)0xFD;
				data[5] = (byte)0xFF;
				break;
		}
	}
}
