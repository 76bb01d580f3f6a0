/*
 * Turns a tree of Config nodes into HTML frameset markup through a MarkupTreeBuilder. Each config
 * whose isEmpty returns true is a nested frameset and is recursed into; every other one becomes a
 * frame whose content the FrameFileWriter writes to its own file. The sizes of a frameset's
 * children are joined with commas into its cols or rows attribute, which is attached after the
 * children to the node captured when the frameset was opened.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.PathUtils;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class FrameSetWriter {
	FrameSetWriter(MarkupTreeBuilder writer, FrameFileWriter context) {
		this.writer = writer;
		this.context = context;
	}

	private MarkupTreeBuilder writer;
	private FrameFileWriter context;

	private static String formatLength(Config config) {
		String ret = "*";
		// Weight picks the unit: 1 gives pixels, 2 a percentage, 0 a bare number, anything else a
		// star. Example: weight 1 with level 200 gives 200px; weight 3 gives *.
		switch (config.getWeight()) {
		case 1:
			ret = NumberFormatHelper.intToString(config.getLevel()) + "px";
			break;
		case 2:
			ret = NumberFormatHelper.intToString(config.getLevel()) + "%";
			break;
		case 0:
			ret = NumberFormatHelper.intToString(config.getLevel());
			break;
		}
		return ret;
	}

	private void writeFrame(Config config) {
		writer.openNode("frame", 1);
		if (StringUtils3.isNotEmpty(config.getName())) {
			writer.addStyleAttribute("title", config.getName());
		}
		if (StringUtils3.isNotEmpty(config.getLabel())) {
			writer.addStyleAttribute("name", config.getLabel());
		}
		// A frame file is written only when the title is non-empty, and src carries just its file
		// name, not the full path.
		if (StringUtils3.isNotEmpty(config.getTitle())) {
			String frameFile = context.writeFrameFile(config);
			writer.addStyleAttribute("src", PathUtils.getFileName(frameFile));
		}
		if (config.getTotal() > 0) {
			writer.addIntStyleAttribute("marginwidth", config.getTotal());
		}
		if (config.getLength() > 0) {
			writer.addIntStyleAttribute("marginheight",
					config.getLength());
		}
		// frameborder is only ever written as 1, when the mode is non-zero and the limit positive;
		// otherwise the attribute is omitted.
		if (config.getMode() != 0 && config.getLimit() > 0) {
			writer.addIntStyleAttribute("frameborder", 1);
		}
		if (config.isVisibleFlag()) {
			writer.addStyleAttribute("noresize", "noresize");
		}
		// Start index 1 writes scrolling yes, 2 writes no, and any other value writes no scrolling
		// attribute.
		switch (config.getStartIndex()) {
		case 1:
			writer.addStyleAttribute("scrolling", "yes");
			break;
		case 2:
			writer.addStyleAttribute("scrolling", "no");
			break;
		default:
			break;
		}
		writer.appendText("frame");
	}

	private void writeFrameSet(Config format) {
		format.isEmpty();
		writer.openNode("frameset", 0);
		// The node is kept here because the size list is only complete after the loop has written,
		// and possibly recursed into, the children.
		GridBuilder frameSet = writer.getCurrentNode();
		String value = "";
		for (Config config : format.getStore()) {
			String itemSize = formatLength(config);
			// A comma is added only once value is non-empty. Example: sizes 200px and * give
			// 200px, then 200px, and finally 200px,*.
			value = value.length() == 0 ? "" : StringUtils2
					.concatNullSafe(value, ",");
			value = StringUtils2.concatNullSafe(value, itemSize);
			if (config.isEmpty()) {
				writeFrameSet(config);
			} else {
				writeFrame(config);
			}
		}
		// Count2 1 makes the list cols and 0 makes it rows; any other value writes neither.
		switch (format.getCount2()) {
		case 1:
			PropertyList props2 = frameSet.getAttributes();
			NamedEntry2 prop2 = new NamedEntry2("cols", value);
			props2.add(prop2);
			break;
		case 0:
			PropertyList props = frameSet.getAttributes();
			NamedEntry2 prop = new NamedEntry2("rows", value);
			props.add(prop);
			break;
		default:
			break;
		}
		writer.appendText("frameset");
	}

	final void write(Document frames) {
		frames.getDocumentFormat();
		writeFrameSet(frames.getDocumentFormat());
	}
}
