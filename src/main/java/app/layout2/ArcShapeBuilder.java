/*
 * Converts the current drawing element into a ChartPart and appends it to the given parent.
 * writeArcShape marks the context as inside a drawing and copies the run properties of the
 * optional token. It reads attributes into one property set and graphic data into another, then
 * reads child elements into the shape. Both sets are merged into the shape's property table before
 * the shape is appended. The element name is read once and passed down, so the child loop stops at
 * that element's end.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;

final class ArcShapeBuilder {

	static void writeArcShape(OdtImportContext container2,ContentNode4 parent,
			RunSource token,String name) {
		container2.setInsideDrawing(true);
		// Taken before any attribute or child is read, and used as the end marker of the child
		// loop.
		String s=container2.getCurrentElement().getName();
		ChartPart shape=
				new ChartPart(container2.getDocument());
		if (token != null) {
			token.copyAllInto(shape.getRunProperties());
		}
		FontFaceParser shapeStyle=new FontFaceParser();
		FontFaceParser params=new FontFaceParser();
		params.setValue(4155,3);
		processShapeAttributes(container2,params,name);
		FrameParser.applyGraphicData(container2,shapeStyle);
		processShapeChildren(container2,s,shape,params);
		shape.setPropertyTable(shapeStyle);
		// The table must first be set from shapeStyle; params are then copied into that same
		// table.
		params.copyInto(shape.getPropertyTable(), false);
		parent.appendChild(shape);
		container2.setInsideDrawing(false);
	}

	private static void processShapeChildren(OdtImportContext container2,
			String s,ChartPart shape,
			FontFaceParser params) {
		TokenReader r=container2.getCurrentElement();
		while (r.readChildOf(s)) {
			// Paragraphs, lists, title and description are consumed. A leftover child is reported
			// only when its local name passes isGluePointOrEvents; other leftovers pass silently.
			if (!OdtImportContext.processParagraphOrList(container2,shape)
					&& !container2.processTitleOrDesc(params) && OdtImportContext
							.isGluePointOrEvents(r.getLocalElementName()))
				container2.reportUnsupportedNode(1,true,s);
		}
	}

	private static void processShapeAttributes(OdtImportContext container2,
			FontFaceParser params,
			String name) {
		container2.setStyleName(null);
		ValueReader r=container2.getCurrentElement();
		container2.processAllChildren(r,params,name);
		while (r.moveToNextAttribute()) {
			if (!container2.processCommonElement(container2,params,name))
				switch (SHAPE_ATTRS.indexOf(r.getName())) {
				case 0:
					if ("circle".equals(name))
						container2.reportUnsupportedNode(1,false,name);
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					container2.reportUnsupportedNode(256,false,name);
					break;
				default:
					container2.reportUnexpectedAttribute(name,r.getName());
					break;
				}
		}
	}

	private static final StringIndexMap2 SHAPE_ATTRS=new StringIndexMap2(
			new String[] { "r","end-angle","kind","start-angle","cx","cy","rx",
					"ry" });

}
