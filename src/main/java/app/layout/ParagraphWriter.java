/*
 * Writes a text object as a text:p element whose text is cut into styled spans. Stretches covered
 * by runs use the run's style index, and gaps before, between and after runs use the object's own.
 * Every newline inside a piece starts a new paragraph. Nothing is written when the object or its
 * text is null or empty.
 */
package app.layout;

import java.util.ArrayList;


class ParagraphWriter {
	static void writeParagraph(XmlWriter2 writer, Document5 plumb,	String styleName) {
		if (plumb == null|| plumb.getText() == null|| "".equals(plumb.getText()))
			return;
		String orgStr = plumb.getText();
		writer.startElement("text:p");
		if (!StringUtil.isEmpty(styleName))
			writer.attribute("text", "style-name", null, styleName);
		int from = 0;
		ArrayList list = plumb.getRuns(false, false);
		if (list.size() == 0) {
			writeSpans(writer, orgStr, plumb.getStyleIndex(), styleName);
		} else {
			Token item;
			int oldpos = -1;
			for (int i = 0; i < list.size(); i++) {
				item = (Token) list.get(i);
				if (item.getStart() >= orgStr.length())
					break;
				// A gap exists when this run does not start right after the last written
				// character. For example, text "Hello world" with one run at 6 of length 5 first
				// writes "Hello " from 0, then "world", leaving oldpos at 10 so no tail is
				// written.
				if (item.getStart() - oldpos != 1) {
					from = oldpos + 1;
					writeSpans(writer, orgStr.substring(from, from	+ item.getStart() - oldpos - 1), plumb.getStyleIndex(), styleName);

				}
				from = item.getStart() + item.getLength() - 1;
				String s = item.getStart() + item.getLength() >= orgStr.length() ? orgStr	.substring(item.getStart()) : orgStr.substring(item.getStart(),item.getStart() + item.getLength());
				writeSpans(writer, s, item.run == null ? plumb.getStyleIndex() : item.run.getIndex(), styleName);
				oldpos = from;
				if (oldpos >= orgStr.length())
					break;
			}
			if (oldpos + 1 < orgStr.length())
				writeSpans(writer, orgStr.substring(oldpos + 1), plumb.getStyleIndex(), styleName);

		}
		writer.endElement();
	}

	private static void writeSpans(XmlWriter2 writer, String text,int topColumn, String styleName) {
		String[] lines = StringUtil.split(text, '\n');
		for (int i = 0; i < lines.length; i++) {
			if (!StringUtil.isEmpty(lines[i])) {
				writer.startElement("text:span");
				writer.attribute("text", "style-name", null, "T"+ Layout2.encodeIndex(topColumn));
				writer.writeText(lines[i]);
				writer.endElement();
			}
			if (i != lines.length - 1) {
				writer.endElement();
				writer.startElement("text:p");
				writer.attribute("text", "style-name", null, styleName);
			}
		}
	}

}
