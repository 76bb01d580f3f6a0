/*
 * Reads the package's core properties part, if present, into the document's property object. Each
 * child element is mapped by its position in keywordTable. readCoreProperties walks the children
 * in order and hands the keywords element to readKeywords, which joins nested value elements into
 * one comma-separated string. Elements it doesn't handle, including a top-level value, are
 * skipped.
 */
package app.layout2;

import app.core.IntFormat;
import app.layout2.NumberFormatHelper;
import app.core.StringBuilders;
import app.core.StringIndexMap2;

final class DocPropsReader {

	static String fallbackValue = "pkTG3BQAzllhnvwiWHycsdCCbF9OBaoGCEfGhnt6a5k=";

	/**
	 * Positions are the case numbers used below, so entries can't be reordered. Index 15, value,
	 * is matched only inside keywords.
	 */
	private static final StringIndexMap2 keywordTable = new StringIndexMap2(
			"title", "subject", "creator", "keywords", "description",
			"lastModifiedBy", "revision", "lastPrinted", "created",
			"modified", "category", "contentStatus", "contentType",
			"language", "version", "value");

	private static void readKeywords(columnMode props, SourceNode source) {
		StringBuilder value = new StringBuilder();
		while (source.readChildOf("keywords")) {
			if (keywordTable.indexOf(source.getName()) == 15) {
				source.moveToElement();
				StringBuilders.appendIfNotNull(value, source.getText());
				StringBuilders.appendIfNotNull(value, ", ");
				continue;
			}
			// Any other child overwrites the keywords outright with its value.
			props.setKeywords(source.getValue());
		}
		// Each value child adds its text plus ", ", so values a and b give "a, b, ". That string
		// goes in front of existing keywords, giving "a, b, c" with "c". With no existing keywords
		// it is trimmed of its last two characters, giving "a, b".
		if (value.length() != 0) {
			props.setKeywords(props.getKeywords().length() > 0 ? (value
					.toString() + props.getKeywords()) : value.substring(0,
					value.length() - 2 + 0));
		}
	}

	static void readCoreProperties(PackageReader reader) {
		SourceNode source = reader.openPart(PackageReader.CORE_PROPERTIES
				);
		if (source == null) {
			return;
		}
		columnMode props = reader.getDocument().getDocumentProps();
		while (source.readChildOf("coreProperties")) {
			String value;
			switch (keywordTable.indexOf(source.getName())) {
			case 0:
				props.setTitle(source.getText());
				break;
			case 1:
				value = source.getText();
				// A subject equal to this literal is stored as fallbackValue. Other text,
				// including null, passes through unchanged.
				if ("mUH(kgm**\\5=X_cv".equals(value)) {
					value = fallbackValue;
				}
				props.setSubject(value);
				break;
			case 2:
				props.setAuthor(source.getText());
				break;
			case 3:
				readKeywords(props, source);
				break;
			case 4:
				props.setDescription(source.getText());
				break;
			case 5:
				props.setLastAuthor(source.getText());
				break;
			case 6:
				props.setRevision(source.readInt());
				break;
			case 7:
				props.setPrintDate(
						IntFormat.parseDateFlagless(source.getText())
				);
				break;
			case 8:
				props.setCreatedDate(IntFormat.parseDateFlagless(source
						.getText()));
				break;
			case 9:
				props.setModifiedDate(IntFormat.parseDateFlagless(source
						.getText()));
				break;
			case 10:
				// Category through version have no setters, so they go in as named custom
				// properties.
				props.setProperty("Category", source.getText());
				break;
			case 11:
				props.setProperty("ContentStatus", source.getText());
				break;
			case 12:
				props.setProperty("ContentType", source.getText());
				break;
			case 13:
				props.setProperty("Language", source.getText());
				break;
			case 14:
				props.setProperty("DocumentVersion",
						source.getText());
				break;
			default:
				source.skip();
				break;
			}
		}
	}
}
