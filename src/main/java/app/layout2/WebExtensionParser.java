/*
 * Reads a web extension element into a PropertyContainer3. Its id and frozen attributes come
 * first, then child elements for the reference, alternate references, properties, bindings and
 * snapshot, each handed to a helper that fills the matching collection or object. Every name is
 * looked up in one shared token table and dispatched by its index; unknown attributes are ignored
 * and unknown child elements skipped. The reader context opened by createContext is popped once
 * all children are read.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class WebExtensionParser
{
	/**
	 * Each name's index is its position: id 0, frozen 1, reference 2, alternateReferences 3,
	 * properties 4, bindings 5, snapshot 6, store 7, version 8, storeType 9, property 10, name 11,
	 * value 12, binding 13, appref 14, type 15.
	 */
	private static final StringIndexMap2 tokenNames = new StringIndexMap2(new String[] {
			"id", "frozen", "reference", "alternateReferences", "properties", "bindings", "snapshot",
			"store", "version", "storeType", "property", "name", "value", "binding", "appref", "type" });
	
	private static WebExtensionBinding readBinding(SourceNode reader)
	{
		WebExtensionBinding binding = new WebExtensionBinding();
		while (reader.moveToNextAttribute())
		{
			switch (WebExtensionParser.tokenNames.indexOf(reader.getLocalName()))
			{
			case 0:
				binding.setId(reader.getValue());
				break;
			case 14:
				binding.setAppRef(reader.getValue());
				break;
			case 15:
				// The type text is lower-cased before it is parsed.
				binding.setType(AttributeValues.parseBindingType(reader.getValue().toLowerCase()));
				break;
			}
		}
		return binding;
	}
	
	private static NameValue readProperty(SourceNode reader)
	{
		NameValue property = new NameValue();
		while (reader.moveToNextAttribute())
		{
			switch (WebExtensionParser.tokenNames.indexOf(reader.getLocalName()))
			{
			case 11:
				property.setName(reader.getValue());
				break;
			case 12:
				property.setValue(reader.getValue());
				break;
			}
		}
		return property;
	}
	
	private static void readBindings(SourceNode reader, WebExtensionBindingCollection collection)
	{
		while (reader.nextChild("bindings"))
		{
			switch (WebExtensionParser.tokenNames.indexOf(reader.getLocalName()))
			{
			case 13:
				collection.add(WebExtensionParser.readBinding(reader));
				break;
			default:
				reader.skip();
				break;
			}
		}
	}
	
	private static void readProperties(SourceNode reader, NameValueList collection)
	{
		while (reader.nextChild("properties"))
		{
			switch (WebExtensionParser.tokenNames.indexOf(reader.getLocalName()))
			{
			case 10:
				collection.add(WebExtensionParser.readProperty(reader));
				break;
			default:
				reader.skip();
				break;
			}
		}
	}
	
	private static void readReference(SourceNode reader, ListInfo info)
	{
		while (reader.moveToNextAttribute())
		{
			switch (WebExtensionParser.tokenNames.indexOf(reader.getLocalName()))
			{
			// Attributes map as follows: id to name, store to title, version to label, and
			// storeType, lower-cased, to index.
			case 0:
				info.setName(reader.getValue());
				break;
			case 7:
				info.setTitle(reader.getValue());
				break;
			case 8:
				info.setLabel(reader.getValue());
				break;
			case 9:
				info.setIndex(AttributeValues.parseStoreType(reader.getValue().toLowerCase()));
				break;
			}
		}
	}
	
	private static void readAlternateReferences(SourceNode reader, ShapeCollection collection)
	{
		while (reader.nextChild("alternateReferences"))
		{
			switch (WebExtensionParser.tokenNames.indexOf(reader.getLocalName()))
			{
			case 2:
				// Each reference is added before its attributes are read, so it is kept even when
				// it has none.
				ListInfo reference = new ListInfo();
				collection.add(reference);
				WebExtensionParser.readReference(reader, reference);
				break;
			default:
				reader.skip();
				break;
			}
		}
	}
	
	static void readExtension(String elementName, AbstractBodyBuilder context, PropertyContainer3 extension)
	{
		SourceNode reader = context.createContext(elementName);
		while (reader.moveToNextAttribute())
		{
			switch (WebExtensionParser.tokenNames.indexOf(reader.getLocalName()))
			{
			case 0:
				extension.setName(reader.getValue());
				break;
			case 1:
				extension.setEnabled(reader.getBooleanValue());
				break;
			}
		}
		while (reader.nextChild("webextension"))
		{
			switch (WebExtensionParser.tokenNames.indexOf(reader.getLocalName()))
			{
			case 2:
				WebExtensionParser.readReference(reader, extension.getBorders());
				break;
			case 3:
				WebExtensionParser.readAlternateReferences(reader, extension.getFont());
				break;
			case 4:
				WebExtensionParser.readProperties(reader, extension.getParagraph());
				break;
			case 5:
				WebExtensionParser.readBindings(reader, extension.getShading());
				break;
			// A snapshot child is parsed by FillParser from the shared context and stored as the
			// parent; unlike the default branch, it is not skipped here.
			case 6:
				extension.setParent(FillParser.parseBlip(context));
				continue;
			default:
				reader.skip();
				continue;
			}
		}
		context.popContext();
	}
}
