/*
 * Checks a document's custom XML parts. fixCustomXmlIds first removes invalid parts when the owner
 * is a SaveOptions2. In line-type contexts it then renames parts whose names are not GUIDs, or
 * only warns, depending on the format version. Each rename is recorded in idRemap, so
 * fixCustomXmlIds must run before relinkBookmark. relinkBookmark then moves each control's data
 * binding to the new name and recomputes its checksum. Warnings reach the workbook's exporter only
 * when one is set.
 */
package app.layout2;

import app.core.ByteReader;
import app.core.Casts;
import app.core.ChildList;
import app.core.Lists;
import app.core.Pattern2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class CustomXmlPartFixer {

	private SheetCalcState context;
	/**
	 * Maps a part's former name to the GUID name it was given. It is cleared at each line-type run
	 * of fixCustomXmlIds, so only that run's renames are applied.
	 */
	private ChildList<String> idRemap;

	CustomXmlPartFixer(SheetCalcState context) {
		super();
		this.idRemap=new ChildList<String>();
		this.context=context;
	}

	private int getFormatVersion() {
		// 0 when the document is saved for Word 2007 and earlier (compatibility mode below 14).
		return NumberingState.resolveFormatMode(context.workbook.getCompatibilityOptions().getCompatMode(),
				Casts.castTo(context.owner, SaveOptions2.class));
	}

	/**
	 * Messages are dropped when the workbook has no exporter; every message passes 17 as
	 * FormatMapper's second argument.
	 */
	private void reportIssue(int type, String message) {
		if (context.workbook.getExporterValue()!=null) {
			context.workbook.getExporterValue().handle(new FormatMapper(type, 17, message));
		}
	}
	
	/**
	 * Returns only parts with a non-empty name that fails GUID_PATTERN, so unnamed parts are never
	 * renamed.
	 */
	private static ArrayList<Attachment> collectCustomXmlParts(Document document) {
		final ArrayList<Attachment> attachments=new ArrayList<>();

		for (Attachment attachment : document.getPropertyBag()) {
			if (StringUtils3.isNotEmpty(attachment.getName())) {
				String id=attachment.getName();
				if (!GUID_PATTERN.matches(id)) {
					Lists.addAndGetIndex(attachments, attachment);
				}
			}
		}

		return attachments;
	}

	private void removeInvalidParts(Document document) {
		// Walks backwards so that removeAt does not shift the items still to be visited.
		for (int i=document.getPropertyBag().getCount()-1; i>=0; i--) {
			Attachment attachment=document.getPropertyBag().getItem(i);
			
			if (!attachment.isValid()) {
				document.getPropertyBag().removeAt(i);
				reportIssue(
						255, StringUtils2.format(
						"Custom XML part with id={0} has invalid content and was removed.",
						attachment.getName()));
			}
		}
	}
	
	final void fixCustomXmlIds(Document document) {
		
		if (context.owner instanceof SaveOptions2) {
			removeInvalidParts(document);
		}
		
		// Invalid parts have already been removed even when this returns early.
		if (!context.isLineType()) {
			return;
		}
		
		idRemap.clear();
		
		for (Attachment attachment : collectCustomXmlParts(document)) {
		
			// A nonzero format version renames the part; version 0 keeps the name and only warns.
			if (getFormatVersion()!=0) {
				String previousId=attachment.getName();
				attachment.setName(ByteReader.newGuid().format("B").toUpperCase());
				// Keyed by the old name, so bindings that still carry it can be found in
				// relinkBookmark.
				idRemap.put(previousId, attachment.getName());
				
				reportIssue(65536, StringUtils2.format(
						"The Id property of a custom XML part has been changed " +
						"from '{0}' to '{1}' to comply with OOXML specification requirements.",
						previousId, attachment.getName()));
			}
			else {
				reportIssue(268435456, StringUtils2.format(
						"The Id property of a custom XML part has a " +
						"non-GUID value: '{0}'. The latest versions of Microsoft Word " +
						"may fail on opening this document.", attachment.getName()));
			}
		}
	}

	final void relinkBookmark(Section2 chart, StyleRegistry registry) {
		if (!context.isLineType()) {
			return;
		}
		
		DataBindingProperty props=chart.getDataBinding();
		
		if (props.isEmpty()) {
			return;
		}
		
		// A binding to a renamed part is moved to that part's new GUID name.
		if (idRemap.containsKey(props.getPartId())) {
			props.setPartId(idRemap.get(props.getPartId()));
		}
		// Runs after the remap, so findBoundPart looks the part up by its current name. A null
		// checksum means nothing is recomputed and no registry entry is removed.
		if (props.getChecksum()!=null && findBoundPart(chart) != null) {
			// The checksum of a bound control is the CRC of its custom XML part as saved.
			props.setChecksum(app.core.Crc32Util.crcHex(findBoundPart(chart).getData()));
			registry.removeEntry(props.getPartId());
		}
	}

	/**
	 * The custom XML part of the control's main document named by its binding's store item id, or
	 * null.
	 */
	private static Attachment findBoundPart(Section2 chart) {
		Document document = chart.getMainDocument();
		return document == null ? null : document.getPropertyBag().findByName(chart.getDataBinding().getPartId());
	}

	/**
	 * Matches 32 hex digits grouped 8-4-4-4-12, with optional hyphens after the first four groups
	 * and an independently optional leading and trailing bracket character. For example,
	 * 12345678-9ABC-DEF0-1234-56789ABCDEF0 matches, while "item1" does not.
	 */
	private static Pattern2 GUID_PATTERN=new Pattern2(
			"^[{|(]?[0-9A-F]{8}[-]?([0-9A-F]{4}[-]?){3}[0-9A-F]{12}[)|}]?$",
			66);

	
}
