/*
 * Holds two page indices and rejects a negative one with IllegalArgumentException naming page0 or
 * page1; the first index is checked first.
 */
package app.layout2;

final class PageRange3
{
	private int firstPage;
	private int secondPage;

	/**
	 * Zero is allowed; (0, -1) fails naming page1.
	 */
	PageRange3(int firstPage, int secondPage)
	{
		if (firstPage >= 0)
		{
			if (secondPage >= 0)
			{
				this.firstPage = firstPage;
				this.secondPage = secondPage;
				return;
			}
			throwPageOutOfRange("page1");
			throw null;
		}
		throwPageOutOfRange("page0");
		throw null;
	}

	private static void throwPageOutOfRange(String parameterName)
	{
		throw new IllegalArgumentException("Page index is out of range.\r\nParameter name: " + parameterName);
	}

	final int getSecondPage()
	{
		return secondPage;
	}

	final int getFirstPage()
	{
		return firstPage;
	}
}
