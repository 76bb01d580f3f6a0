/*
 * Reads built-in and custom document properties from an XML document-properties section into the
 * document's property objects. Both readers walk children through the parser's element reader and
 * map names through the shared PROPERTY_NAMES table. Indexes 0 to 25 are built-in names, 26 and 27
 * are attribute names of custom properties, and 28 to 32 are custom value types. Custom property
 * names are decoded from _xHHHH_ escapes before use.
 */
package app.layout2;

import app.core.IntFormat;
import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringBuilders;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class DocumentPropertiesReader {

	private static char parseEscapedChar(String s) {
		// Drops the '_' and 'x' markers and reads the rest as hex, so _x0041_ gives the character
		// A.
		return (char)NumberFormatHelper.parseHexValue(StringUtils2.stripChars(s,'_','x'));
	}

	// Decodes _xHHHH_ escapes in an element name.
	private static String decodeName(String encoded) {
		StringBuilder sb=new StringBuilder();
		// Plain runs (group 3) are copied as they are and escapes (group 2) are decoded, so
		// My_x0020_Prop becomes My Prop.
		for (RegexMatcher m : NAME_PATTERN.findAll(encoded)) {
			String g=m.groups().groupAt(3).text();
			if (StringUtils3.isNotEmpty(g))
				StringBuilders.appendIfNotNull(sb,g);
			else
				sb.append(parseEscapedChar(m.groups().groupAt(2).text()));
		}
		return sb.toString();
	}

	private static Pattern2 NAME_PATTERN=
			new Pattern2(
					"((_x[a-f0-9]{4}_)|([\\w\\-\\._]+?))",66);

	static void readDocumentProperties(WordDocumentParser parser) {
		columnMode props=((Document)parser.getStyles())
				.getDocumentProps();
		ElementReader r=parser.getFonts();
		while (r.readChildOf("DocumentProperties")) {
			// PresentationFormat and Guid are accepted but ignored. Any other name outside the
			// built-in cases, including the custom attribute and type names, reports an import
			// error.
			switch (PROPERTY_NAMES.indexOf(r.getName())) {
			case 0:
				props.setTitle(r.readValue());
				break;
			case 1:
				props.setSubject(r.readValue());
				break;
			case 2:
				props.setAuthor(r.readValue());
				break;
			case 3:
				props.setKeywords(r.readValue());
				break;
			case 4:
				props.setDescription(r.readValue());
				break;
			case 5:
				props.setLastAuthor(r.readValue());
				break;
			case 6:
				props.setRevision(r.readInt());
				break;
			case 7:
				props.setAppName(r.readValue());
				break;
			case 8:
				// TotalTime is stored as edit minutes.
				props.setEditMinutes(r.readInt());
				break;
			case 9:
				props.setPrintDate(IntFormat
						.parseDateFlagless(r.readValue()));
				break;
			case 10:
				props.setCreatedDate(IntFormat
						.parseDateFlagless(r.readValue()));
				break;
			case 11:
				props.setModifiedDate(IntFormat
						.parseDateFlagless(r.readValue()));
				break;
			case 12:
				props.setPageCount(r.readInt());
				break;
			case 13:
				props.setWordCount(r.readInt());
				break;
			case 14:
				props.setCharCount(r.readInt());
				break;
			case 15:
				// Category, Manager and Bytes have no dedicated setter and are stored by name
				// through setProperty.
				props.setProperty("Category", r.readValue());
				break;
			case 17:
				props.setProperty("Manager", r.readValue());
				break;
			case 18:
				props.setCompany(r.readValue());
				break;
			case 20:
				props.setHyperlinkBase(r.readValue());
				break;
			case 21:
				props.setProperty("Bytes", r.readInt());
				break;
			case 22:
				props.setLineCount(r.readInt());
				break;
			case 23:
				props.setParagraphCount(r.readInt());
				break;
			case 24:
				props.setCharCountWithSpaces(r.readInt());
				break;
			case 25:
				props.setVersion(NameBuilder.parseVersion(r.readValue()));
				break;
			case 16:
			case 19:
				break;
			default:
				r.reportImportError();
			}
		}
	}

	static void readCustomProperties(WordDocumentParser parser) {
		TextRunStyle doc=((Document)parser.getStyles()).getWriterHelper();
		ElementReader r=parser.getFonts();
		while (r.readChildOf("CustomDocumentProperties")) {
			String name=decodeName(r.getName());
			NamedProperty prop=null;
			String type=null;
			String link=null;
			// Only the dt and link attributes are kept. dt selects the value type below, and link,
			// when not empty, replaces the string value of the created property.
			while (r.hasNext()) {
				switch (PROPERTY_NAMES.indexOf(r.getName())) {
				case 26:
					type=r.readText();
					break;
				case 27:
					link=r.readText();
					break;
				default:
					break;
				}
			}
			String value=r.readValue();
			Object valueO;
			// A missing or unrecognised type adds nothing. Only the string and float cases keep
			// the created property, so link is applied to those alone.
			switch (PROPERTY_NAMES.indexOf(type)) {
			case 28:
				prop=doc.addProperty(name,value);
				break;
			case 29:
				// Whole numbers are stored as Integer, so "3.0" becomes 3 and "2.5" becomes 2.5.
				// Out-of-range values such as 1e10 saturate the int cast, differ from number, and stay
				// Double.
				double number=NumberFormatHelper.parseDoubleOrZero(value);
				int whole=(int)number;
				valueO=whole == number ? (Object)Integer.valueOf(whole) : Double.valueOf(number);
				prop=doc.addProperty(name,valueO);
				break;
			case 30:
				boolean flag=false;
				try {
					flag=ElementReader.parseOnOff(value);
				} catch (IllegalStateException e) {
					// A value that cannot be parsed as on or off is reported and stored as false.
					r.reportError(65536,13,e.getMessage());
				}
				valueO=Boolean.valueOf(flag);
				doc.addProperty(name,valueO);
				break;
			case 31:
			case 32:
				// dateTime and dateTime.tz are parsed the same way as the built-in dates.
				valueO=IntFormat.parseDateFlagless(value);
				doc.addProperty(name,valueO);
				break;
			}
			if (StringUtils3.isNotEmpty(link)) {
				if (prop != null)
					prop.setStringValue(link);
			}
		}
	}

	private static final StringIndexMap2 PROPERTY_NAMES=new StringIndexMap2(
			new String[] { "Title","Subject","Author","Keywords","Description",
					"LastAuthor","Revision","AppName","TotalTime",
					"LastPrinted","Created","LastSaved","Pages","Words",
					"Characters","Category","PresentationFormat","Manager",
					"Company","Guid","HyperlinkBase","Bytes","Lines",
					"Paragraphs","CharactersWithSpaces","Version","dt","link",
					"string","float","boolean","dateTime","dateTime.tz" });

}
