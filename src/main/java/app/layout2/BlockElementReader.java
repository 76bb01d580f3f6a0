/*
 * Imports a header or footer style element into a ContentBlock attached to the owning page style
 * entry. processCell finds the scoped element context, picks a position code and copies column
 * settings from the header or footer drawing state. It also sets document and section flags for
 * the left and first variants, then reads the body. processCellContents dispatches each child by
 * local name to the paragraph, list, table, section, tracked change and field importers, reports
 * layout-only children and skips unknown ones.
 */
package app.layout2;

import app.core.Casts;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class BlockElementReader {

	private static void applyDisplay(OdtImportContext container,String s) {
		TokenReader r=container.getCurrentElement();
		// Each display token found while scanning the current element is reported as unsupported,
		// once per occurrence.
		while (r.hasNext())
			if ("display".equals(r.next()))
				container.reportUnsupportedNode(256,false,s);
	}

	// Position code of the header or footer: left pages, first page and other pages.
	private static int computeCellPosition(StyleEntry3 entry,String s) {
		// Examples: header-left gives 0, footer-left 2, and header-first or any header whose entry
		// has text gives 4, with 5 for the footer counterpart. A plain header gives 1 and a plain
		// footer 3. Names without header count as footers, and the -left test is checked before
		// the others.
		boolean isHeader=StringUtils2.contains(s,"header",SequenceConstants.DEFAULT_COMPARISON);
		if (StringUtils2.endsWithMode(s,"-left",SequenceConstants.DEFAULT_COMPARISON)) {
			if (isHeader)
				return 0;
			return 2;
		} else if (StringUtils3.isNotEmpty(entry.getText())
				|| StringUtils2.endsWithMode(s,"-first",SequenceConstants.DEFAULT_COMPARISON)) {
			if (isHeader)
				return 4;
			return 5;
		}
		if (isHeader)
			return 1;
		return 3;
	}

	static void processCell(OdtImportContext container,StyleEntry3 entry,String s) {
		ContentBlock block;
		RuleIndex rules=container.getStyleContainer();
		ElementContext2 context=Casts.cast(rules.lookupScoped(
				entry.getLabel(),null,container.isFirstPageFlag(),true),
				ElementContext2.class);
		// With no context for the entry's label, nothing is imported and no block is added.
		if (context == null)
			return;
		// A left variant is dropped when the entry has text, so computeCellPosition never sees
		// that combination.
		if (StringUtils3.isNotEmpty(entry.getText())
				&& StringUtils2.endsWithMode(s,"-left",SequenceConstants.DEFAULT_COMPARISON))
			return;
		block=new ContentBlock(container.getDocument(),computeCellPosition(entry,s));
		ColumnInfo grid=null;
		DrawingState drawing;
		// Headers take the outer drawing state and footers the inner one. Either may be missing,
		// which leaves grid null so no settings are copied.
		if (StringUtils2.contains(s,"header",SequenceConstants.DEFAULT_COMPARISON))
			drawing=context.getOuter();
		else
			drawing=context.getInner();
		if (drawing != null)
			grid=drawing.getShape();
		if (StringUtils2.endsWithMode(s,"-left",SequenceConstants.DEFAULT_COMPARISON))
			// A left page style means different odd and even (left) page headers.
			container.getDocument().getRangeSet().evenAndOddHeaders=true;
		if (grid != null)
			grid.copyAllInto(entry.getOwner().getSettings());
		if (StringUtils2.endsWithMode(s,"-first",SequenceConstants.DEFAULT_COMPARISON))
			// A first-page style gives the section a different first page (titlePg, 2040).
			entry.getOwner().getSettings().setBordered(true);
		applyDisplay(container,s);
		processCellContents(container,entry,s,block);
		// The block is closed only after all children are read, then appended to the owner's
		// headers and footers.
		block.setOpen(false);
		entry.getOwner().getHeadersFooters().add(block);
	}

	private static void processCellContents(OdtImportContext container,
			StyleEntry3 entry,String s,
			ContentBlock block) {
		// Active styles are emptied so each header or footer starts with none.
		container.getActiveStyles().clear();
		TokenReader r=container.getCurrentElement();
		while (r.readChildOf(s)) {
			String name=r.getLocalName();
			if (OdfStyleUtil.isIndexName(name)) {
				// Index elements go to the table of contents importer first; if it declines, the
				// whole element is skipped.
				if (!TocImporter.importIndex(container,block,entry,s))
					container.getCurrentElement().skip();
			} else
				switch (BLOCK_TAGS.indexOf(name)) {
				case 0:
				case 1:
					ParagraphImporter.importParagraph(container,name,block);
					break;
				case 2:
					ListReader3.readListBlock(container,block,null);
					break;
				case 3:
					TableConverter.convertTable(container,block);
					break;
				case 4:
					ContentDispatcher.processElements(container,"section",block);
					break;
				case 5:
					TrackedChangesReader.read(container);
					break;
				case 6:
					StyledBox box=new StyledBox(container.getDocument());
					block.appendChild(box);
					ChangeIdHandler.applyChange(container,box);
					break;
				case 7:
					ChangeIdHandler.addChange(container);
					break;
				case 8:
					ChangeIdHandler.removeChange(container);
					break;
				case 9:
					UserFieldParser.parseUserFieldDecls(container);
					break;
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
					// These layout-only children are reported under the header or footer name, not
					// their own.
					container.reportUnsupportedNode(1,true,s);
					break;
				default:
					r.skip();
					break;
				}
		}
	}

	private static final StringIndexMap2 BLOCK_TAGS=new StringIndexMap2(
			new String[] { "p","h","list","table","section","tracked-changes",
					"change","change-start","change-end","user-field-decls",
					"region-center","region-left","region-right",
					"alphabetical-index-auto-mark-file","dde-connection-decls",
					"index-title","sequence-decls","variable-decls" });

}
