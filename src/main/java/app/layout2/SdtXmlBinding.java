package app.layout2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The bound custom XML of a content control: its data binding resolved against the custom XML
 * parts of the control's main document (the part named by the binding's store item id).
 */
final class SdtXmlBinding
{
	private final Section2 control;

	SdtXmlBinding(Section2 control)
	{
		this.control = control;
	}

	/**
	 * True when the control has no XPath mapping.
	 */
	final boolean isEmpty()
	{
		return control.getDataBinding().isEmpty();
	}

	/**
	 * The nodes the binding's XPath selects in the bound part; empty when the part is missing.
	 * Parsed parts are cached in context by part name.
	 */
	final ArrayList<org.w3c.dom.Node> selectNodes(StyleRegistry context)
	{
		Attachment part = findPart();
		if (part == null || isEmpty())
			return new ArrayList<org.w3c.dom.Node>();
		DataBindingProperty binding = control.getDataBinding();
		return XmlPartHelper.selectXmlNodes(part.getData(), binding.getXPath(),
				binding.getPrefixMappings(), part.getName(), context);
	}

	/**
	 * Whether the binding selects at least one node in the bound part.
	 */
	final boolean matches(StyleRegistry context)
	{
		return selectNodes(context).size() > 0;
	}

	/**
	 * Stores value as the text of the first bound node and writes the part back.
	 * Does nothing when the XPath selects no node.
	 */
	final void setContent(String value) throws Exception
	{
		Attachment part = findPart();
		if (part == null)
			return;
		StyleRegistry cache = new StyleRegistry();
		ArrayList<org.w3c.dom.Node> nodes = selectNodes(cache);
		if (nodes.size() == 0)
			return;
		nodes.get(0).setTextContent(value);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(cache.getNode(part.getName())), new StreamResult(out));
		part.setData(out.toByteArray());
	}

	private Attachment findPart()
	{
		Document document = control.getMainDocument();
		if (document == null)
			return null;
		return document.getPropertyBag().findByName(control.getDataBinding().getPartId());
	}
}
