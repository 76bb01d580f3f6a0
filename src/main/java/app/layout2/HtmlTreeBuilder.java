/*
 * parseHtml runs one builder over an XmlTextReader that resolves entities through an
 * XhtmlEntityResolver, setting the resolver's mode to each event type before the event is handled.
 * Start events gather attributes and open an element, end events close one, and the text-valued
 * events 4, 6, 12 and 24 add a text node. elementStack holds the open elements, and new elements
 * and text are appended to its last one. The first element opened becomes the root passed to
 * HtmlDocument.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.XmlReaderFactory;
import app.core.XmlTextReader;

// Builds a DOM tree from XML input data.
final class HtmlTreeBuilder
{
	/**
	 * End tags with these names never pop the stack; a self-closing one of them is popped in
	 * openElement instead. Any other self-closing tag is popped by the end event the reader
	 * also gives for it.
	 */
	private String[] VOID_ELEMENTS = new String[]{ "area", "base", "br", "col", "embed", "hr", "img", "input",
	        "link", "meta", "param", "source", "track", "wbr", "command", "keygen", "menuitem"
	};

	/**
	 * Null until the first start event. It stays null for input without elements, and HtmlDocument
	 * then receives null.
	 */
	private HtmlElement rootElement;
	private ItemList7 elementStack = new ItemList7();

	/**
	 * Text with no open element, or directly under an html element, is dropped.
	 */
	private void addText(String text)
	{
		if (!elementStack.isEmpty())
		{
			if (!"html".equals(elementStack.last().getTagName()))
				this.appendChild(new HtmlTextNode(text));
		}
	}

	/**
	 * Requires a non-empty stack, so callers check isEmpty first.
	 */
	private void appendChild(LayoutNode4 node)
	{
		elementStack.last().getChildNodes().append(node);
	}

	private static HtmlElement createElement(String elementName, String namespace, AttributeMap5 attributes)
	{
		return new HtmlElement(elementName, namespace, attributes);
	}

	// Closes the current element; the results of the checks below are not used.
	private void setElementNames(String elementName, String namespace)
	{
		elementStack.isEmpty();
		final HtmlElement element = elementStack.last();
		StringUtils2.equalsNullSafe(element.getTagName(), elementName);
		StringUtils2.equalsNullSafe(element.getNamespace(), namespace);
		elementStack.removeLast();
	}

	private void parseDocument(final ByteSink2 sink)
	{
		final XhtmlEntityResolver entityResolver = new XhtmlEntityResolver();
		final XmlTextReader xmlTextReader = XmlReaderFactory.create(sink, entityResolver);

		while (xmlTextReader.hasNext())
		{
			entityResolver.setMode(xmlTextReader.getType());
			switch (xmlTextReader.getType())
			{
				case 1:
					{
						final AttributeMap5 attributes = new AttributeMap5();
						if (xmlTextReader.hasAttributes())
						{
							while (xmlTextReader.nextAttribute())
								attributes.addAttribute(new Attribute(xmlTextReader.getLocalName(), xmlTextReader.getValue()));
						}

						// The name, namespace and empty-tag flag are read after advance, once the
						// attribute walk has ended.
						xmlTextReader.advance();
						this.openElement(xmlTextReader.getLocalName(), xmlTextReader.getNamespaceUri(), xmlTextReader.isEnd(), attributes);
					}
					break;
				case 2:
					if (!this.isVoidElement(xmlTextReader.getLocalName()))
						this.setElementNames(xmlTextReader.getLocalName(), xmlTextReader.getNamespaceUri());
					break;
				case 4:
				case 6:
				case 12:
				case 24:
					{
						String text = xmlTextReader.getValue();
						// CRLF must be replaced before a lone CR, or it would become two newlines.
						// For example, "a\r\nb\rc" becomes "a\nb\nc".
						text = text.replace("\r\n", "\n");
						text = text.replace("\r", "\n");
						this.addText(text);
					}
					break;
				default:
					break;
			}
		}
	}

	static HtmlDocument parseHtml(final ByteSink2 sink)
	{
		final HtmlTreeBuilder builder = new HtmlTreeBuilder();
		builder.parseDocument(sink);
		return new HtmlDocument(builder.rootElement, 0);
	}

	private void appendElement(String elementName, String namespace, AttributeMap5 attributes)
	{
		final HtmlElement element = createElement(elementName, namespace, attributes);
		this.appendChild(element);
		this.elementStack.append(element);
	}

	private void openElement(String elementName, String namespace, boolean isEmpty, AttributeMap5 attributes)
	{
		// The root is pushed but not appended to any parent. Once the stack empties, later start
		// tags are dropped, so only the first top-level element and its descendants are kept.
		if (this.rootElement == null)
		{
			this.rootElement = createElement(elementName, namespace, attributes);
			this.elementStack.append(this.rootElement);
		}
		else
		{
			if (!this.elementStack.isEmpty())
				this.appendElement(elementName, namespace, attributes);
		}

		if (isEmpty && this.isVoidElement(elementName))
			this.setElementNames(elementName, namespace);
	}

	/**
	 * Linear scan of the 17 names, each compared with equalsMode in SequenceConstants.SIX mode.
	 */
	private boolean isVoidElement(String elementName)
	{
		for (int i = 0; i < this.VOID_ELEMENTS.length; i++)
		{
			if (StringUtils2.equalsMode(elementName, this.VOID_ELEMENTS[i], SequenceConstants.SIX))
				return true;
		}

		return false;
	}
}
