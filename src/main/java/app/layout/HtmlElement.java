/*
 * Holds one parsed HTML element: its tag, its tag flags and its attributes. setAttribute keeps
 * style, class, id, width and height in fields and appends every other pair to the attributes
 * list. For that reason writeAttributes, toAttributeMap, copy and reset each handle both places.
 * Elements are linked through nextSibling and parent, and getRenderer creates a DigitList on first
 * request and then reuses it.
 */
package app.layout;

import java.util.HashMap;


class HtmlElement
{
	/**
	 * Indices 0 to 4 choose the five attributes that setAttribute stores in fields.
	 */
	private static final AttributeIndex ATTRIBUTE_NAMES = new AttributeIndex("style", "class", "id", "width", "height");

	int flags = 0;
	int kind = 0;
	String tagName;
	String style;
	String id;
	String cssClass;
	ObjectList attributes;
	boolean dirty;
	HtmlElement parent;
	HtmlElement nextSibling;
	String[] classNames;
	DigitList renderer;
	String width, height;

	HtmlElement()
	{
		this.attributes = new ObjectList();
	}

	HtmlElement(int kind, int flags, String name)
	{
		this.kind = kind;
		this.flags = flags;
		this.tagName = name;
		this.attributes = new ObjectList();
	}

	private void appendAttr(StringBuilder sb, String key, String value)
	{
		if (value != null)
		{
			sb.append(key);
			sb.append("='");
			sb.append(value);
			sb.append("' ");
		}
	}

	void setTagInfo(int flags, String tagName){
		this.flags = flags;
		this.tagName = tagName;
	}

	void linkSibling(HtmlElement other)
	{
		this.nextSibling = other;
		this.nextSibling.parent = this;
	}

	void setTagName(String novelName)
	{
		// Here the flags are looked up from the name, whereas setTagInfo takes them as given.
		this.flags = HtmlTagFlags.flagsFor(novelName);
		this.tagName = novelName;
	}

	public void setAttribute(String key, String value)
	{
		this.dirty = true;
		int keyID = ATTRIBUTE_NAMES.indexOf(key);

		switch (keyID)
		{
			case 0:
				style = value;
				break;
			case 1:
				cssClass = value;
				break;
			case 2:
				id = value;
				break;
			case 3:
				this.width = value;
				break;
			case 4:
				this.height = value;
				break;
			default:
				// Other names are appended with no duplicate check, and getAttribute returns the
				// first match.
				HtmlAttribute attr = new HtmlAttribute(key, value);
				this.attributes.add(attr);
		}
	}

	void writeAttributes(StringBuilder buf)
	{
		// Field attributes are written in single quotes and list attributes in double quotes, each
		// followed by a space.
		appendAttr(buf, "style", this.style);
		appendAttr(buf, "id", this.id);
		appendAttr(buf, "class", this.cssClass);
		appendAttr(buf, "width", this.width);
		appendAttr(buf, "height", this.height);

		for (HtmlAttribute attr : (Iterable<HtmlAttribute>) this.attributes)
		{
			buf.append(attr.getName());
			buf.append("=\"");
			buf.append(attr.getValue());
			buf.append("\" ");
		}
	}

	boolean isPreformatted()
	{
		return (this.flags & 0x100) != 0;
	}

	String getAttribute(String key)
	{
		// Only the list is searched, so style, class, id, width and height return null here.
		for (HtmlAttribute attr : (Iterable<HtmlAttribute>) this.attributes)
		{
			if (StringUtil.areEqual(attr.getName(), key))
			{
				return attr.getValue();
			}
		}

		return null;
	}

	void reset()
	{
		// Clears the attribute data but keeps the tag, flags, kind, links and renderer.
		this.attributes.clear();
		this.style = null;
		this.id = null;
		this.cssClass = null;
		this.height = null;
		this.width = null;
		this.dirty = false;
	}

	HtmlElement copy()
	{
		// The copy shares the same attribute objects; its parent, sibling, classNames and renderer
		// are left unset.
		HtmlElement other = new HtmlElement(this.kind, this.flags, this.tagName);
		other.kind = this.kind;
		other.tagName = this.tagName;
		other.id = this.id;
		other.style = this.style;
		other.cssClass = this.cssClass;
		other.width = this.width;
		other.height = this.height;
		other.dirty = this.dirty;

		for (HtmlAttribute attr : (Iterable<HtmlAttribute>) this.attributes)
		{
			other.attributes.add(attr);
		}

		return other;
	}

	HashMap toAttributeMap()
	{
		HashMap map = new HashMap();

		for (HtmlAttribute attr : (Iterable<HtmlAttribute>) this.attributes)
		{
			map.put(attr.getName(), attr.getValue());
		}

		// Field values are put after the list entries, so they replace any list entry with the
		// same key.
		if (this.style != null)
		{
			map.put("style", this.style);
		}

		if (this.id != null)
		{
			map.put("id", this.id);
		}

		if (this.cssClass != null)
		{
			map.put("class", this.cssClass);
		}

		if (this.width != null)
		{
			map.put("width", this.width);
		}

		if (this.height != null)
		{
			map.put("height", this.height);
		}

		return map;
	}

	DigitList getRenderer()
	{
		if (renderer == null)
		{
			renderer = new DigitList(this);
		}

		return renderer;
	}
}
