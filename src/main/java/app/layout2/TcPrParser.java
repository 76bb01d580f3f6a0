/*
 * Reads cell property elements named in the tagIndex table from an ElementReader into ShapeProps
 * under numeric keys, dispatching on each element's index. Margin and border children go through
 * helpers that mark the numbering state for start and end sides, and a nested tcPr recurses. Names
 * the switch does not handle go to a subclass through parseExtra before being reported.
 */
package app.layout2;

import app.core.StringIndexMap2;

abstract class TcPrParser {

	/**
	 * Positions in this list are the case labels below, so adding or reordering names changes
	 * every switch.
	 */
	private static final StringIndexMap2 tagIndex = new StringIndexMap2("cnfStyle","tcW","gridSpan","hmerge","hMerge","vmerge","vMerge","tcBorders","shd","noWrap","hideMark","tcMar","textFlow","textDirection","tcFitText","vAlign","p","tblHeader","tcPr","top","bottom","left","right","tl2br","tr2bl","insideH","insideV","start","end");
	private AbstractMatcher owner;
	
	protected TcPrParser(AbstractMatcher owner) {
		this.owner=owner;
	}
	
	static void readHMerge(ElementReader reader,ShapeProps props) {
		String val;
		
		if ((val = reader.getAttribute("val",null)) == null)
			val = "continue";
		
		props.put(3040, AlignmentMapper.parseTabAlign(val));
	}
	
	private static void readHMerges(ElementReader reader,ShapeProps props) {
		String name = reader.readName();
		while (reader.isAt(name)) {
			// Only hmerge or hMerge elements are read; every other element is skipped whole.
			if ("hmerge".equals(reader.readName())||"hMerge".equals(reader.readName())) {
				readHMerge(reader,props);
			} else {
				reader.finishElement();
			}
		}
	}

	private static void writeMarginIfSet(ElementReader reader,ShapeProps props, int key, NumberingState numbering) {
		PreferredWidth pw = reader.readWidthValue(numbering);
		// Widths with raw type 0 are not stored, so any earlier value stays in place.
		if(pw.getRawType()!=0) props.put(key, pw.getRawValue());
	}
	
	private static void readCellMargins(ElementReader reader,ShapeProps props, NumberingState numbering) {
		while (reader.isAt("tcMar")) {
			String name = reader.readName();			
			// top, bottom, left and right go to keys 3070, 3080, 3090 and 3100, and end shares the
			// right key.
			switch (tagIndex.indexOf(name)) {
			case 19:
				writeMarginIfSet(reader,props,3070,numbering);
				break;
			case 20:
				writeMarginIfSet(reader,props,3080,numbering);
				break;
			case 22:
				writeMarginIfSet(reader,props,3100,numbering);
				break;
			case 27:
				numbering.markFlag();
				// "start" shares the left margin key
			case 21:
				writeMarginIfSet(reader,props,3090,numbering);
				break;
			case 28:
				numbering.markFlag();
				writeMarginIfSet(reader,props,3100,numbering);
				break;
			default:
				reader.reportImportError(); 
			}
		}
	}

	private static void readCellBorders(ScoreLayoutBase layout,ShapeProps props,NumberingState numbering) {
		
		ElementReader reader = layout.getReader();
		while (reader.isAt("tcBorders")) {
			String name = reader.readName();
			// Known sides break out to the put below; unknown names are reported and skipped by
			// continue, so nothing is stored for them.
			switch (tagIndex.indexOf(name)) {
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
				break;
			case 27:
			case 28:
				numbering.markFlag();
				break;
			default:
				reader.reportImportError(); 
				continue;
			}
			props.put(NameBuilder.borderNameToCode(name), reader.readTableProperties());
		}
	}

	final void parseProperties(ScoreLayoutBase layout, ShapeProps props) {

		int i;
		String val,name;
		
		ElementReader reader = layout.getReader();
		reader.moveToContent();
		
		// Strict mode reads only horizontal-merge elements and ignores the rest.
		if (layout.getHost().isStrictMode()) {
			readHMerges(reader,props);
			return;
		}
		
		name = reader.readName();
		
		while (reader.isAt(name)) {
		
			switch (tagIndex.indexOf(reader.readName())) {	
			case 0:
				reader.finishElement();
				continue;
			case 1:
				props.setFillAndWidth(reader.readWidthValue(layout.getUnitMetrics()));
				continue;
			case 2:
				// A gridSpan of 0 is stored as 1, and noWrap below is stored inverted.
				i = reader.readIntAttr();
				props.put(3900, i==0?1:i);
				continue;
			case 3:
			case 4:
				readHMerge(reader,props);
				continue;	
			case 5:
			case 6:
				if ((val = reader.getAttribute("val",null)) == null)
					val = "continue";
				props.put(3030, AlignmentMapper.parseTabAlign(val));
				continue;	
			case 7:
				readCellBorders(layout, props,layout.getUnitMetrics());
				continue;
			case 8:
				props.put(3170, reader.readTextProperties());
				continue;
			case 9:
				props.put(3180, !reader.readBoolAttr());
				continue;
			case 10:
				props.put(3220, reader.readBoolAttr());
				continue;
			case 11:
				readCellMargins(reader, props,layout.getUnitMetrics());
				continue;
			case 12:
			case 13:
				props.put(3050, JustifyUtil.parseValue(reader.getAttribute("val",null)));
				continue;
			case 14:
				props.put(3190, reader.readBoolAttr());
				continue;
			case 15:
				props.put(3060, AlignmentMapper.parseVerticalAlign(reader.getAttribute("val",null)));
				continue;
			case 16:
				// A paragraph child is handed to the owner matcher instead of being read here.
				owner.matches(layout);
				continue;
			case 17:
				layout.fontC.put(4040, reader.readBoolAttr());
				continue;
			case 18:
				parseProperties(layout, props);
				continue;
			default:
				if(!parseExtra(reader.readName(), layout, props)) reader.reportImportError(); 
			}			
		}
		
		// This runs after the loop so it sees the style as left by every element read.
		// A cell that continues a horizontal merge gets an auto preferred width (3020) of its own.
		if (props.getStyleA() == 2) props.setFillValue(PreferredWidth.AUTO);		
	}
	
	protected abstract boolean parseExtra(String name, ScoreLayoutBase layout, ShapeProps props);
}
