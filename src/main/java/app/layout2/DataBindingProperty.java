package app.layout2;

import app.core.StringUtils3;

/**
 * The XML mapping of a content control: the custom XML part it is bound to (by store item id),
 * the XPath of the bound node with the namespace prefix mappings that XPath uses, and the checksum
 * of the stored value.
 */
public class DataBindingProperty
{
	private String partId = "";
	private String xPath = "";
	private String prefixMappings = "";
	private String checksum;

	public DataBindingProperty()
	{
	}

	/**
	 * Binds to the node at xPath of the part with the given store item id.
	 */
	final void setMapping(String partId, String xPath, String prefixMappings)
	{
		this.partId = partId;
		this.xPath = xPath;
		this.prefixMappings = prefixMappings;
	}

	/**
	 * True when no XPath is set, so the control is not bound.
	 */
	final boolean isEmpty()
	{
		return !StringUtils3.isNotEmpty(xPath);
	}

	/**
	 * Drops the mapping, leaving an unbound control.
	 */
	final void invalidate()
	{
		partId = "";
		xPath = "";
		prefixMappings = "";
		checksum = null;
	}

	final String getPartId()
	{
		return partId;
	}

	final void setPartId(String value)
	{
		partId = value;
	}

	final String getXPath()
	{
		return xPath;
	}

	final void setXPath(String value)
	{
		xPath = value;
	}

	final String getPath()
	{
		return xPath;
	}

	final void setPath(String value)
	{
		xPath = value;
	}

	final String getPrefixMappings()
	{
		return prefixMappings;
	}

	final String getChecksum()
	{
		return checksum;
	}

	final void setChecksum(String value)
	{
		checksum = value;
	}

	/**
	 * The index in the last step of the XPath, such as 3 for "/items/item[3]": the number of
	 * repeating items the binding reaches. 0 when the last step has no index.
	 */
	final int getRepeatCount()
	{
		if (isEmpty() || !xPath.endsWith("]"))
			return 0;

		int open = xPath.lastIndexOf('[');
		if (open < 0)
			return 0;

		try
		{
			return Integer.parseInt(xPath.substring(open + 1, xPath.length() - 1).trim());
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}
}
