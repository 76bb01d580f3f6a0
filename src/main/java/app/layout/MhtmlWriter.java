package app.layout;

import d.c.a.jm.a.Convert;
import d.c.a.jm.a.e.ImageFormats;
import d.c.a.jm.a.e.MimeStream;
import app.text.codec.DateTimeUtils;

import java.util.ArrayList;

/**
 * Writes the archive as one multipart/related MIME document.
 */
class MhtmlWriter {
	private ArrayList parts;

	private Codec options;

	private String boundaryId;

	private String boundaryLine;

	String baseLocation;

	private String contentTypeHeader;

	private HyperlinkInfo mainPart, frameLinkPart;

	private MimeStream output;

	public MhtmlWriter(Codec cfg) {
		options = cfg;
		if (options == null)
			options = Codec.getDefault();
		// Boundary and base location embed the current date, so they differ between days.
		String datePart = DateTimeUtils.format(CalendarDate.now(), "yyyyMMdd");
		boundaryId = "----=_NextPart_webarc01." + datePart;
		boundaryLine = "--" + boundaryId;
		baseLocation = "file:///C:/webarc01/" + datePart + "/";
		contentTypeHeader = "Content-Type: text/html; charset=\"" + options.getCharsetName() + "\"";
	}

	private void writeHeader() {
		output.writeLine("MIME-Version: 1.0");
		output.writeLine("X-Document-Type: Workbook");
		output.writeLine("Content-Type: multipart/related; boundary=\"" + boundaryId + "\"");
		output.newLine();
		output
				.writeLine("This document is a Single File Web Page, also known as a Web Archive file.  If you are seeing this message, your browser or editor doesn't support Web Archive files.  Please download a browser that supports Web Archive, such as Windows Internet Explorer.");
		output.newLine();
		output.flush();
	}

	/**
	 * The part stream is rewound first and closed after. Binary parts must be ByteBuffer2 and are
	 * written as base64; others are written quoted-printable.
	 */
	private void writePart(HyperlinkInfo part, Codec options) {
		output.writeLine(boundaryLine);
		output.writeLine("Content-Location: " + baseLocation + part.name);
		part.stream.seek(0L, 0);
		if (part.binary) {
			output.writeLine("Content-Transfer-Encoding: base64");
			output.writeLine("Content-Type: image/" + ImageFormats.mimeType(part.name).substring(1));
			output.newLine();
			ByteBuffer2 writer = (ByteBuffer2) part.stream;
			String data = Convert.toBase64String(writer.getBuffer(), 0, (int) writer.getLength());
			output.writeLine(data);
		} else {
			output.writeLine("Content-Transfer-Encoding: quoted-printable");
			output.writeLine(contentTypeHeader);
			output.newLine();
			ContentWriter.writeContent(part.stream, output, options);
		}
		output.newLine();
		output.newLine();
		part.stream.close();
	}

	void writeArchive(ByteStream target, WebArchive archive) {
		// get the main HTML document and the frame links page
		parts = archive.parts;
		int size = parts.size();
		// Needs at least two parts: the last is the main page and the one before it is the frame
		// links.
		mainPart = (HyperlinkInfo) parts.get(size - 1);
		frameLinkPart = (HyperlinkInfo) parts.get(size - 2);
		// remove them from the list, so writing will not step on them
		parts.remove(size - 1);
		parts.remove(size - 2);
		// initialize the output
		output = new MimeStream(target);
		// write the MHTML header
		writeHeader();
		// write the main page
		writePart(mainPart, options);
		// write the rest of the parts
		for (int a = 0; a < parts.size(); ++a)
			writePart((HyperlinkInfo) parts.get(a), options);
		// the frame links are written with the default codec
		writePart(frameLinkPart, Codec.getDefault());
		// write the final MHTML boundary to the end of file
		output.writeLine(boundaryLine + "--");
		output.flush();
	}
}
