/*
 * Reads a frameset element into a tree of Config objects. A reader loop maps each attribute or
 * child name to an index in attributeNames and dispatches on it. Frame and nested frameset
 * children get a new Config, added to the parent store before parsing, so store order follows
 * document order. Unknown names report an import error and reading continues.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class FramesetParser {
	private static char[] unitChars={'*','%'};
	/**
	 * The switch cases depend on this order: a name's position here is its case number.
	 */
	private static final StringIndexMap2 attributeNames=new StringIndexMap2("framesetSplitbar","frameLayout","sz","title","frame","frameset","flatBorders","noBorder","color","w","name","sourceFileName","scrollbar","noResizeAllowed","linkedToFile","marW","marH","longDesc","on","off","auto");

	private static void applyFrameSize(Config section,String value) {
		// A trailing "%" sets weight 2, "*" sets 3 and anything else 1. For "50%", weight is 2 and
		// the level is parsed from "50" once the unit characters are stripped.
		section.setWeight(StringUtils2.endsWithMode(value,"%",SequenceConstants.COMPARISON_MODE)?2:StringUtils2.endsWithMode(value,"*",SequenceConstants.COMPARISON_MODE)?3:1);
		section.setLevel(NumberFormatHelper.parseIntDefaultMin(StringUtils2.stripChars(value,unitChars)));
	}

	private static void parseFrame(ScoreLayoutBase layout,Config section,boolean useIds) {
		ElementReader reader=layout.getReader();

		while(reader.hasStartTag("frame")) {
			switch(attributeNames.indexOf(reader.getAttributeName())) {
			case 2:
				applyFrameSize(section,reader.getAttribute("val",null));
				break;
			case 3:
				section.setName(reader.getAttribute("val",null));
				break;
			case 10:
				section.setTitle(reader.getAttribute("val",null));
				break;
			case 11:
				// With useIds, the label is resolved from the "id" attribute through the layout
				// instead of taken from "val".
				section.setLabel(useIds?layout.resolveName(reader.getAttribute("id",null)):reader.getAttribute("val",null));
				break;
			case 12:
				applyScrolling(section,reader.getAttribute("val",null));
				break;
			case 13:
				section.setVisibleFlag(reader.readBoolAttr());
				break;
			case 14:
				section.setEnabledFlag(reader.readBoolAttr());
				break;
			case 15:
				section.setCount(reader.readIntAttr());
				break;
			case 16:
				section.setLength(reader.readIntAttr());
				break;
			// longDesc is accepted but ignored, so it does not raise an import error.
			case 17:
				break;
			default:
				reader.reportImportError();
				break;
			}
		}
	}

	private static void applyScrolling(Config section,String value) {
		// "on", "off" and "auto" map to start index 1, 2 and 0. Any other value, including null,
		// throws.
		switch(attributeNames.indexOf(value)) {
		case 18:
			section.setStartIndex(1);
			break;
		case 19:
			section.setStartIndex(2);
			break;
		case 20:
			section.setStartIndex(0);
			break;
		default:
			throw new IllegalStateException(StringUtils2.format("Invalid scroll type value {0}.",value));
		}
	}

	private static void parseSplitbar(ScoreLayoutBase layout,Config section) {
		ElementReader reader=layout.getReader();
		NumberingState units=layout.getUnitMetrics();

		while(reader.hasStartTag("framesetSplitbar")) {
			switch(attributeNames.indexOf(reader.getAttributeName())) {
			case 6:
			case 7:
				// The border mode is set only when the flag reads true, and it is derived from the
				// attribute name itself.
				if(reader.readBoolAttr()) {
					section.setMode(FramesetValues.borderModeOf(reader.getAttributeName()));
				}
				break;
			case 8:
				section.setFormat(NameBuilder.parseColor(reader.getAttribute("val",null)));
				break;
			case 9:
				// The width is converted with the layout's unit metrics.
				section.setLimit(reader.readIntVal(units));
				break;
			default:
				reader.reportImportError();
				break;
			}
		}
	}

	static void parseFrameset(ScoreLayoutBase layout,Config section,boolean useIds) {
		ElementReader reader=layout.getReader();

		while(reader.hasStartTag("frameset")) {
			switch(attributeNames.indexOf(reader.getAttributeName())) {
			case 0:
				parseSplitbar(layout,section);
				break;
			case 1:
				section.setFrequency(FramesetValues.parseFrameLayout(reader.getAttribute("val",null)));
				break;
			case 2:
				applyFrameSize(section,reader.getAttribute("val",null));
				break;
			case 3:
				section.setName(reader.getAttribute("val",null));
				break;
			case 4:
				Config child=new Config();
				section.getStore().add(child);
				parseFrame(layout,child,useIds);
				break;
			case 5:
				Config nested=new Config();
				section.getStore().add(nested);
				parseFrameset(layout,nested,useIds);
				break;
			default:
				reader.reportImportError();
			break;
			}
		}
	}
}
