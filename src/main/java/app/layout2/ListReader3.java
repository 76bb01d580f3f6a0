/*
 * Imports an ODF text list and its nested items into a target content node. readListBlock reads
 * the list element's attributes to decide whether numbering continues and which list style
 * applies. readListElements then walks the list-header and list-item children, and
 * readListChildren passes paragraphs and headings to ParagraphImporter and recurses into nested
 * lists. The context's page number serves as a nesting counter, raised on entry to a list's
 * children and lowered on exit. Its watermark and enabled flags carry continuation state between
 * siblings.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.TokenReader;

final class ListReader3 {
	/**
	 * The switches below match on each name's position in this table, so reordering the entries
	 * changes their behaviour.
	 */
	private static final StringIndexMap2 listAttributeNames = new StringIndexMap2(
			new String[] { "list-header", "list-item", "continue-numbering", "continue-list", "id", "start-value",
					"style-override", "p", "h", "list", "soft-page-break", "number" });

	private static void readListItem(OdtImportContext importContext, ContentNode4 target, ExtendedStyleState state) {
		readListItemContent(importContext, state);
		readListChildren(importContext, target, "list-item", state);
	}

	private static void readListElements(OdtImportContext importContext, ContentNode4 target, ExtendedStyleState state) {
		TokenReader reader = importContext.getCurrentElement();
		// The nesting counter goes up here and back down after the loop, so code run for the
		// children sees this list's depth.
		importContext.setPageNumber(importContext.getPageNumber() + 1);
		while (reader.nextChild("list")) {
			int index = listAttributeNames.indexOf(reader.getLocalName());
			boolean hasInputTypeAttr = false;
			switch (index) {
			case 0:
				importContext.setEnabled(true);
				readListHeader(importContext);
				readListChildren(importContext, target, "list-header", state);
				importContext.setEnabled(false);
				break;
			case 1:
				// Captures the flag before the item is read; afterwards enabled stays on only if
				// that flag was set and the target's node type is 20.
				boolean isList = importContext.isWatermark();
				importContext.setEnabled(true);
				readListItem(importContext, target, state);

				if ((target.getNodeType() == 20) && (isList)) {
					hasInputTypeAttr = true;
				}
				importContext.setEnabled(hasInputTypeAttr);
				break;
			default:
				reader.skip();
			}

			// After any child, later siblings see the flag set.
			importContext.setWatermark(true);
		}
		importContext.setPageNumber(importContext.getPageNumber() - 1);
	}

	/**
	 * Continuation is decided only when the counter reads -1. A result of 1 sets the watermark, 0
	 * clears it, and -1 leaves it unchanged. A nested list always sets it.
	 */
	static void readListBlock(OdtImportContext context, ContentNode4 target, ExtendedStyleState state) {
		int continueNumberingResult = detectContinueNumbering(context);
		if (context.getPageNumber() == -1) {
			if (continueNumberingResult == 1) {
				context.setWatermark(true);
			}
			if (continueNumberingResult == 0) {
				context.setWatermark(false);
			}
		} else {
			context.setWatermark(true);
		}
		// Keeps the inherited style unless there is none, or the list names a style different from
		// it; in those cases the named rule is looked up and cast.
		ExtendedStyleState localStyle = state;
		if ((localStyle == null) || ((context.getStyleName() != null)
				&& (!StringUtils2.equalsNullSafe(context.getStyleName(), state.getName())))) {
			localStyle = Casts.tryCast(context.getStyleContainer().findRule(context.getStyleName(), null,
					context.isFirstPageFlag()), ExtendedStyleState.class);
		}
		readListElements(context, target, localStyle);
		// Clears the flag again for an outer list, so it does not carry over to the next one.
		if (context.getPageNumber() == -1) {
			context.setWatermark(false);
		}
	}

	private static void readListChildren(OdtImportContext importContext, ContentNode4 target, String elementName,
			ExtendedStyleState listItemState) {
		TokenReader reader = importContext.getCurrentElement();
		// Only the first paragraph or heading in the container is imported with firstBlock set to
		// true.
		boolean firstBlock = true;
		while (reader.nextChild(elementName)) {
			switch (listAttributeNames.indexOf(reader.getLocalName())) {
			case 7:
			case 8:
				ParagraphImporter.importBlock(importContext, reader.getLocalName(), elementName, target, listItemState, firstBlock);
				firstBlock = false;
				break;
			case 9:
				readListBlock(importContext, target, listItemState);
				break;
			case 10:
			case 11:
				// soft-page-break and number children are reported as unsupported.
				importContext.reportUnsupportedNode(1, true, elementName);
				break;
			default:
				reader.skip();
			}
		}
	}

	private static void readListItemContent(OdtImportContext context, ExtendedStyleState listItemState) {
		for (TokenReader reader = context.getCurrentElement(); reader.nextAttribute();) {
			switch (listAttributeNames.indexOf(reader.getLocalName())) {
			case 4:
			case 6:
				context.reportUnsupportedNode(256, false, "text:list-item");
				break;
			// start-value is applied only when there is a list style. The list is relinked first,
			// then the paragraph format at the current nesting index is read. A value accepted by
			// isValidSpacing is stored as line spacing. Otherwise a new ListFormat2 carrying the
			// start value is added for that numbering level, but only if the level has no item
			// yet.
			case 5:
				if (listItemState != null) {
					listItemState.setCurrent(context.getDocument().getLists().linkList(listItemState.getCurrent()));
					int startValue = reader.getIntValue();
					ParagraphFormat paragraphFormat = listItemState.getCurrent().getOwnerScope().get(context.getPageNumber());
					if (ParagraphFormat.isValidSpacing(startValue)) {
						paragraphFormat.setLineSpacing(startValue);
					} else if (!listItemState.getCurrent().hasItem(paragraphFormat.getNumberingLevel())) {
						ListFormat2 listFormat = new ListFormat2(context.getDocument(),
								paragraphFormat.getNumberingLevel());
						listFormat.startValue = startValue;
						listFormat.hasBold = true;
						listItemState.getCurrent().getItemSet().add(listFormat);
					}
				}
				break;
			default:
				context.reportUnexpectedAttribute("list-item", reader.getLocalName());
			}
		}
	}

	private static void readListHeader(OdtImportContext context) {
		for (TokenReader reader = context.getCurrentElement(); reader.nextAttribute();) {
			if ("id".equals(reader.getLocalName())) {
				context.reportUnsupportedNode(256, false, "text:list-header");
			}
		}
	}

	/**
	 * Returns 1 for continue-list or a continue-numbering of "true", 0 for any other
	 * continue-numbering value, and -1 when neither appears; the last such attribute wins. The
	 * style name is cleared first so parseStyleNameAttr can set it afresh for this list.
	 */
	private static int detectContinueNumbering(OdtImportContext context) {
		context.setStyleName(null);
		ValueReader reader = context.getCurrentElement();
		int result = -1;
		while (reader.nextAttribute()) {
			if (!context.parseStyleNameAttr(reader)) {
				switch (listAttributeNames.indexOf(reader.getLocalName())) {
				case 2:
					result = "true".equals(reader.getValue()) ? 1 : 0;
					break;
				case 4:
					context.reportUnsupportedNode(256, false, "text:list");
					break;
				case 3:
					result = 1;
					break;
				default:
					context.reportUnexpectedAttribute("list", reader.getLocalName());
				}
			}
		}
		return result;
	}
}
