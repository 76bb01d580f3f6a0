/*
 * Builds a map from slash-separated paths to SchemaElement nodes out of an XML schema tree, then
 * links those paths to cells. parseNode walks the tree and queues each ref and unprefixed type in
 * a pending map, keyed by type name and holding the paths that use it. resolveRefs copies each
 * definition's attributes and children under those paths. attachSourceLocations then sets
 * SourceRange values through cell and table-column links. build runs the three steps in that order
 * over one shared map.
 */
package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

class SchemaGraphBuilder
{
	private XmlElementNode				root;
	private XmlSchema			 	schema;
	private String					targetNamespace;
	
	SchemaGraphBuilder(XmlElementNode element, XmlSchema instance)
	{
		root = element;
		schema = instance;
		// The prefix is prepended directly to every element, ref, type and complexType name, so
		// map keys and pending names carry it.
		targetNamespace = instance.getPrefix();
	}
	
	private ObjectInfo copyAttribute(ObjectInfo attribute, SchemaElement parent)
	{
		ObjectInfo result;
		
		result = new ObjectInfo();
		result.formula = attribute.formula;
		result.caption = attribute.caption;
		result.hidden = attribute.hidden;
		result.format = parent;
		
		return result;
	}
	
	private SchemaElement copyElement(HashMap targets, SchemaElement source, SchemaElement parent, String path)
	{
		SchemaElement result;
		String resolvedPath;
		
		resolvedPath = path + "/" + source.name;
		result = new SchemaElement();
		result.name = source.name;
		result.repeated = source.repeated;
		result.optional = source.optional;
		result.simpleContent = source.simpleContent;
		result.parent = parent;
		
		for(ObjectInfo attribute : (ArrayList<ObjectInfo>)source.attributes)
		{
			ListUtil.add(result.attributes, copyAttribute(attribute, result));
		}
		
		// The copy is registered under its full path before its children, so copied subtrees are
		// reachable by path just like parsed ones.
		targets.put(resolvedPath, result);
		for(SchemaElement child : (ArrayList<SchemaElement>)source.children)
		{
			SchemaElement childCopy;
			
			childCopy = copyElement(targets, child, result, resolvedPath);
			ListUtil.add(result.children, childCopy);
		}
		
		return result;
	}
	
	private HashMap countNames(HashMap pending)
	{
		HashMap result;
		
		result = new HashMap();
		for(Object name : pending.keySet())
		{
			for(String path : (ArrayList<String>)pending.get((String)name))
			{
				String localName;
				
				// Reduces each pending path to its first segment, so "/Root/item/x" counts once
				// for "Root"; the result shows which top-level definitions still have unresolved
				// uses beneath them.
				localName = path.substring(1);
				int c = localName.indexOf("/");
				int index = 0;
				if(c > -1)
				{
					localName = localName.substring(index, index + c);
				}
				Object value = result.get(localName);
				result.put(localName, (value == null) ? 1 : (Integer)value + 1);
			}
		}
		
		return result;
	}
	
	private void parseNode(XmlElementNode node, String parentPath, HashMap nameMap, HashMap pending)
	{
		if("attribute".equals(node.localName))
		{
			ObjectInfo attribute;
			
			attribute = new ObjectInfo();
			attribute.formula = node.findChildValue("name");
			attribute.caption = node.findChildValue("type");
			// The attribute attaches to the element at parentPath, which must already be in the
			// map; the attribute's own child nodes are never visited.
			attribute.format = (SchemaElement)nameMap.get(parentPath);
			ListUtil.add(attribute.format.attributes, attribute);
			return;
		}
		else if("simpleContent".equals(node.localName))
		{
			SchemaElement p;
			ObjectInfo attribute;
			
			attribute = new ObjectInfo();
			// A simple-content parent gets a hidden value attribute typed as string and is
			// flagged, and the walk continues into the node's children.
			attribute.hidden = true;
			attribute.formula = XmlNames.valueName;
			attribute.caption = "xsd:" + "string";
			p = (SchemaElement)nameMap.get(parentPath);
			attribute.format = p;
			ListUtil.add(p.attributes, attribute);
			p.simpleContent = true;
		}
		else if("element".equals(node.localName))
		{
			SchemaElement element;
			String name;
			
			name = node.findChildValue("name");
			// A ref has no name: the element takes the referenced name, and its path is queued so
			// the definition is copied in later.
			if(name == null)
			{
				name = targetNamespace + node.findChildValue("ref");
				addPending(pending, name, parentPath + "/" + name);
			}
			else
			{
				name = targetNamespace + name;
				String type = node.findChildValue("type");
				if(type != null && type.indexOf(":") == -1)
				{
					type = targetNamespace + type;
					addPending(pending, type, parentPath + "/" + name);
				}
			}
			element = new SchemaElement();
			element.name = name;
			String value = node.findChildValue("maxOccurs");
			if(value != null && value.equals("unbounded"))
			{
				element.repeated = true;
			}
			value = node.findChildValue("minOccurs");
			if(value != null && value.equals("0"))
			{
				element.optional = true;
			}
			// Top-level elements, which have an empty parentPath, get no parent; nested ones join
			// the children of the element at parentPath.
			if(nameMap.size() > 0 && !"".equals(parentPath))
			{
				SchemaElement parentElement;
				
				parentElement = (SchemaElement)nameMap.get(parentPath);
				ListUtil.add(parentElement.children, element);
				element.parent = parentElement;
			}
			parentPath += ("/" + name);
			nameMap.put(parentPath, element);
		}
		else if("".equals(parentPath) && "complexType".equals(node.localName))
		{
			SchemaElement incomplete;
			String name;
			
			name = node.findChildValue("name");
			if(name != null)
			{
				name = targetNamespace + name;
				
				incomplete = new SchemaElement();
				incomplete.name = name;
				parentPath += ("/" + name);
				nameMap.put(parentPath, incomplete);
			}
		}
		
		for(XmlNode child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if(child.nodeType == 1)
			{
				parseNode((XmlElementNode)child, parentPath, nameMap, pending);
			}
		}
	}
	
	private void attachLocation(HashMap nameMap, String path, SourceRange range)
	{
		SchemaElement element;
		ObjectInfo attribute;
		int index;
		
		// A path such as "/Root/Item/@id" names attribute id of element "/Root/Item"; any other
		// path names an element.
		index = path.lastIndexOf("/@");
		if(index < 0)
		{
			element = (SchemaElement)nameMap.get(path);
			// An element keeps the range only when it has no attributes and no children; its
			// content attribute, if it has one, gets the range too.
			if(element.attributes.size() == 0 && element.children.size() == 0)
			{
				element.source = range;
			}
			attribute = element.getContentAttribute();
			if(attribute == null)
			{
				return;
			}
		}
		else
		{
			String elementName, attributeName;
			
			elementName = path.substring(0, 0 + index);
			attributeName = path.substring(index + 2);
			element = (SchemaElement)nameMap.get(elementName);
			attribute = element.findAttribute(attributeName);
		}
		attribute.layout = range;
	}
	
	private static void addPending(HashMap pending, String name, String value)
	{
		ArrayList list;
		
		list = (ArrayList)pending.get(name);
		if(list == null)
		{
			list = new ArrayList();
			pending.put(name, list);
		}
		ListUtil.add(list, value);
	}
	
	private void resolveRefs(HashMap nameMap, HashMap pending)
	{
		while(pending.size() > 0)
		{
			HashMap counts;
			ArrayList completed;
			SchemaElement definition;
			ArrayList<String> paths;
			
			counts = countNames(pending);
			completed = new ArrayList();
			for(Object name : pending.keySet())
			{
				// A name resolves only when no pending path starts under its own definition, so
				// each copy already holds resolved content: with pending {T: [/Root/a], U:
				// [/T/b]}, U resolves first and T in the next pass.
				if(counts.get(name) == null)
				{
					definition = (SchemaElement)nameMap.get("/" + (String)name);
					if(definition != null)
					{
						paths = (ArrayList<String>)pending.get((String)name);
						for(String path : paths)
						{
							SchemaElement element;
							
							element = (SchemaElement)nameMap.get(path);
							for(ObjectInfo attribute : (ArrayList<ObjectInfo>)definition.attributes)
							{
								ListUtil.add(element.attributes, copyAttribute(attribute, element));
							}
							for(SchemaElement prototype : (ArrayList<SchemaElement>)definition.children)
							{
								SchemaElement child;
								
								child = copyElement(nameMap, prototype, element, path);
								ListUtil.add(element.children, child);
							}
						}
					}
					ListUtil.add(completed, (String)name);
				}
			}
			// When no name can be resolved, as with definitions that use each other, the remaining
			// entries stay pending and the loop stops.
			if(completed.size() == 0)
			{
				break;
			}
			for(Object name : completed)
			{
				pending.remove((String)name);
			}
		}
	}
	
	private void attachSourceLocations(HashMap nameMap)
	{
		for(Sheet document : (Iterable<Sheet>)schema.getDocuments())
		{
			for(SingleXmlCell node : (Iterable<SingleXmlCell>)document.getSingleXmlCells())
			{
				if(node.current() != null)
				{
					LinkNode link;
					
					link = node.current().getLink();
					if(link != null && link.getMapId() == schema.getMapId())
					{
						int[] row = new int[1];
						int[] column = new int[1];
						
						// A single cell gets a one-cell range, using the row and column parsed
						// back out of the formatted reference of its top-left corner.
						CellReferences.parse(CellReferences.format(node.bounds.firstRow, node.bounds.firstColumn), row, column);
						SourceRange range = new SourceRange(document, row[0], column[0], row[0], column[0]);
						attachLocation(nameMap, link.getPath(), range);
					}
				}
			}
			for(ByteUtils block : (Iterable<ByteUtils>)document.getTables())
			{
				for(int i = 0; i < block.getColumns().getCount(); i++)
				{
					LinkNode link = block.getColumns().get(i).getLink();
					if(link != null && link.getMapId() == schema.getMapId())
					{
						SourceRange range = new SourceRange(document, block.getFirstRow(), (block.getFirstColumn() + i), block.getLastRow(), (block.getFirstColumn() + i));
						attachLocation(nameMap, link.getPath(), range);
					}
				}
			}
		}
	}
	
	HashMap build()
	{
		HashMap result;
		HashMap pending;
		
		result = new HashMap();
		pending = new HashMap();
		parseNode(root, "", result, pending);
		resolveRefs(result, pending);
		if(schema != null)
		{
			// Locations attach after refs are resolved, so paths inside copied subtrees are
			// already in the map.
			attachSourceLocations(result);
		}
		
		return result;
	}
}
