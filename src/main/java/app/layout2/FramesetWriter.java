/*
 * Writes a document's frameset configuration as nested w:frameset and w:frame elements.
 * writeFrameset skips documents with no format or an empty store; otherwise writeFrame handles the
 * root, giving it a split bar and each nested frame a size attribute, and recurses through every
 * child in the store.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.Iterator;

final class FramesetWriter
{
	private static void writeWidth(PropertyWriter writer, Config frame)
	{
		// Weight 2 appends "%", weight 3 appends "*", and any other weight appends nothing. The
		// default "1*" is left out, so level 30 with weight 2 writes "30%".
		String s = frame.getWeight() == 2 ? "%" : (frame.getWeight() == 3 ? "*" : "");
		String s1 = StringUtils2.format("{0}{1}", frame.getLevel(), s);
		if (!"1*".equals(s1))
		{
			writer.writeValIfNotBlank("w:sz", s1);
		}
	}

	static void writeFrameset(Document doc, PropertyWriter writer, boolean flag, String s)
	{
		if (doc.getDocumentFormat() == null || doc.getDocumentFormat().getStore().getCount() == 0)
		{
			return;
		} else
		{
			FramesetWriter.writeFrame(writer, doc.getDocumentFormat(), flag, true, s);
			return;
		}
	}

	private static void writeSplitBar(PropertyWriter writer, Config frame)
	{
		writer.writeStartElement("w:framesetSplitbar");
		writer.writeIntIfChanged("w:w", frame.getLimit(), 0);
		writer.writeWuValue("w:color", frame.getFormat());
		String s = FramesetValues.getSplitbarStyle(frame.getMode());
		if (StringUtils3.isNotEmpty(s))
		{
			writer.writeOnOffFlag(StringUtils2.format("w:{0}", s), true);
		}

		writer.endElement();
	}

	private static void writeFrame(PropertyWriter writer, Config frame, boolean flag, boolean flag1, String s)
	{
		String s1 = null;
		// isEmpty picks the element name, and below it decides between writing the layout and
		// writing the scrollbar, margin, name and source details.
		writer.writeStartElement(frame.isEmpty() ? "w:frameset" : "w:frame");
		if (flag1)
		{
			FramesetWriter.writeSplitBar(writer, frame);
		} else
		{
			FramesetWriter.writeWidth(writer, frame);
		}

		if (frame.isEmpty())
		{
			s1 = "w:frameLayout";
			String s2 = FramesetValues.getLayoutName(frame.getCount2());
			writer.writeValIfNotBlank(s1, s2);
		} else
		{
			s1 = "w:scrollbar";
			writer.writeIntIfPositive("w:marW", frame.getTotal());
			writer.writeIntIfPositive("w:marH", frame.getLength());
			writer.writeValIfNotBlank("w:name", frame.getLabel());
			if (frame.getTitle() != null)
			{
				// With flag set, the source is written as a relationship id, which requires writer
				// to be an AttributeWriter; without it, the path is written as text.
				if (flag)
				{
					String s3 = ((AttributeWriter) writer).getPart().getLinks().createRelationship(s, frame.getTitle(),
							true);
					writer.writeStartElement("w:sourceFileName");
					writer.writeAttribute("r:id", s3);
					writer.endElement();
				} else
				{
					writer.writeValIfNotBlank("w:sourceFileName", frame.getTitle());
				}
			}

			// Start index 1 writes "on" to w:scrollbar, any other nonzero value writes "off", and
			// zero writes nothing.
			if (frame.getStartIndex() != 0)
			{
				String s4 = frame.getStartIndex() == 1 ? "on" : "off";
				writer.writeValIfNotBlank(s1, s4);
			}
		}

		writer.writeFlagIfTrue("w:noResizeAllowed", frame.isVisibleFlag());
		writer.writeFlagIfTrue("w:linkedToFile", frame.isVisible());
		writer.writeValIfNotBlank("w:title", frame.getName());
		Iterator<Config> iterator = frame.getStore().iterator();

		while (iterator.hasNext())
		{
			Config child = iterator.next();
			FramesetWriter.writeFrame(writer, child, flag, false, s);
		}

		writer.endElement();
	}
}
