/*
 * Builds the byte payload of a record with id 0x259 from a HeaderData: a 30-byte fixed part of six
 * 4-byte integers, four 0xFF bytes and a 2-byte text mask, then up to three texts. The array is
 * sized from the non-null texts before any byte is written; the second constructor only wraps a
 * RuleEntry in a HeaderData.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class ChartHeaderRecord extends BaseRecord
{
	ChartHeaderRecord(HeaderData criteria)
	{
		sid = 0x259;
		int dataLen = 30;

		if (criteria.leftText != null)
		{
			// Each present text adds two bytes per character plus four; a left text "Ab" alone
			// makes the array 30 + 2*2 + 4 = 38 bytes long.
			dataLen += criteria.leftText.length() * 2 + 4;
		}
		if (criteria.getCenterText() != null)
		{
			dataLen += criteria.getCenterText().length() * 2 + 4;
		}
		if (criteria.getRightText() != null)
		{
			dataLen += criteria.getRightText().length() * 2 + 4;
		}

		data = new byte[dataLen];

		System.arraycopy(ByteEncoder.toBytes(criteria.getRows()), 0, data, 0, 4);
		System.arraycopy(ByteEncoder.toBytes(criteria.columns), 0, data, 4, 4);
		System.arraycopy(ByteEncoder.toBytes(CodeMapper.toCode(criteria.getStyle())), 0, data, 8, 4);

		System.arraycopy(ByteEncoder.toBytes(criteria.getWidth()), 0, data, 12, 4);
		System.arraycopy(ByteEncoder.toBytes(criteria.height), 0, data, 16, 4);
		System.arraycopy(ByteEncoder.toBytes(criteria.attributes), 0, data, 20, 4);

		data[24] = -1;
		data[25] = -1;
		data[26] = -1;
		data[27] = -1;

		// bits 1, 4 and 8 mark which of the three texts follow
		short fileLen = 0;
		if (criteria.leftText != null)
		{
			fileLen = (short) (fileLen | 1);
		}
		if (criteria.getCenterText() != null)
		{
			fileLen = (short) (fileLen | 4);
		}
		if (criteria.getRightText() != null)
		{
			fileLen = (short) (fileLen | 8);
		}
		System.arraycopy(ByteEncoder.toBytes(fileLen), 0, data, 28, 2);
		int temp = 30;
		if (criteria.leftText != null)
		{
			// Each write returns the next offset, so the texts sit back to back in left, center,
			// right order, the same order as the mask bits.
			temp = StringDecoder.writeString(data, temp, criteria.leftText);
		}
		if (criteria.getCenterText() != null)
		{
			temp = StringDecoder.writeString(data, temp, criteria.getCenterText());
		}
		if (criteria.getRightText() != null)
		{
			StringDecoder.writeString(data, temp, criteria.getRightText());
		}
	}

	/** The record of a pivot table filter (its fields and texts, see HeaderData). */
	ChartHeaderRecord(RuleEntry filter)
	{
		this(new HeaderData(filter));
	}
}
