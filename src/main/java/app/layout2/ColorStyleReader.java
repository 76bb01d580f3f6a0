/*
 * Reads a chart colour style part (cs:colorStyle) into a ColorStyle. parseColorStyle first takes
 * the meth and id attributes, then walks the child elements, collecting variations, the extension
 * list and every other child as a colour, and copies the collected lists into the style's arrays.
 */
package app.layout2;

import java.util.ArrayList;

import app.core.Lists;
import app.core.StringIndexMap2;

final class ColorStyleReader extends ShapeTagHandler
{
	/**
	 * Serves both attribute and element names; an index is the name's position in the list built
	 * below.
	 */
	private static final StringIndexMap2 attrNames;
	
	static ColorStyle parseColorStyle(AbstractBodyBuilder builder) {
		if(!"colorStyle".equals(builder.getReader().getLocalName())) return null;
		ColorStyle colorStyle = new ColorStyle();
		readColorStyleAttrs(builder.getReader(), colorStyle);
		readColorStyleChildren(builder, colorStyle);
		return colorStyle;
	}

	private static void readColorStyleAttrs(ElementReader r, ColorStyle colorStyle)
	{
		while(r.moveToNextAttribute())
		{
			int i = attrNames.indexOf(r.getLocalName()); 
			switch(i)
			{
				case 1:
					colorStyle.setId(r.getValue());
					break;
				case 0:
					colorStyle.setMethod(r.getValue());
					break;
				default:
					unexpectedTag(r);
			}
		}
		// Returns the reader from the last attribute to the element, which readColorStyleChildren
		// needs before it walks the children.
		r.moveToElement();
	}

	private static void readColorStyleChildren(AbstractBodyBuilder builder, ColorStyle colorStyle)
	{
		ElementReader r = builder.getReader();
		ArrayList<Color3> colors = new ArrayList<Color3>();
		ArrayList<ColorStyleItem> shades = new ArrayList<ColorStyleItem>();
		while(r.nextChild("colorStyle"))
		{
			int i = attrNames.indexOf(r.getLocalName());
			switch(i)
			{
				case 2:
				ColorStyleItem item = new ColorStyleItem();
				item.setTransforms(ColorParser2.parseTransformList(r, builder.getUnitMetrics()));
				Lists.addAndGetIndex(shades, item);
				break; 
				case 3:
				colorStyle.setExtensions(GraphicFrameReader.read(builder));
				break;
				default:
					// A child that parses to no colour (null) is skipped.
					Color3 color = ColorParser2.parseColor(r, builder.getUnitMetrics());
					if(color != null)
					Lists.addAndGetIndex(colors, color);
				break;
			}	
		}
		// With no colours or variations read, the style keeps its empty default arrays.
		if(colors.size() > 0)
		{
			colorStyle.setColors(new Color3[colors.size()]);
			for(int i = 0; i < colors.size(); i++)
				colorStyle.getColors()[i] = colors.get(i);
		}
		if(shades.size() > 0)
		{
			colorStyle.setVariations(new ColorStyleItem[shades.size()]);
			for(int i = 0; i < shades.size(); i++)
				colorStyle.getVariations()[i] = shades.get(i);
		}
	}
	
	
	
	
	static
	{
		attrNames = new StringIndexMap2("meth", "id", "variation", "extLst");
	}
}
