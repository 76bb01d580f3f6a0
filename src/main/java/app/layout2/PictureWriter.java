/*
 * Writes image references for an ODF package. Embedded image bytes become a new package entry
 * under Pictures with a counter-based name, are recorded with their mime type among the context's
 * picture refs, and are then referenced by xlink:href. An image without bytes but with isVertical
 * set is referenced by a path resolved against the document's base directory. writeImageOrSkip is
 * the entry point and writes nothing at format version 6.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.FileFormats;
import app.core.ImageFormats;
import app.core.StringUtils2;

final class PictureWriter {
	PictureWriter(DocumentContext5 context) {
		this.context = context;
	}

	private DocumentContext5 context;

	private void storeImage(String refName, byte[] data) {
		int format = ImageFormats.detectFormat(data);
		String ext = FileFormats.getExtension(format);
		// The counter is incremented before the name is built, so the first image is
		// Pictures/image1 with the extension of the detected format.
		context.setImageCounter(context.getImageCounter() + 1);
		String href = StringUtils2.format("Pictures/image{0}.{1}",
				context.getImageCounter(), ext);
		PackagePart part = new PackagePart(href);
		context.getPackage().getEntries().addEntry(part);
		part.getContentInfo().writeBytesRange(data, 0, data.length);
		String mimeType = FileFormats.getMimeType(format);
		PictureRef imageInfo = new PictureRef(mimeType, href);
		context.getPictureRefs().add(imageInfo);
		writeImageRef(refName, href);
	}

	private void writeImage(String path, ChartPart drawing) {
		byte[] data;
		// Picture bytes win over alt bytes. When the chosen array is null or empty and isVertical
		// is false, nothing is written.
		if (drawing.getImageData().hasImageBytes()) {
			data = drawing.getImageData().getPictureBytes();
		} else {
			data = drawing.getImageData().getAltBytes();
		}
		if (ArrayOps.isNotEmpty(data)) {
			storeImage(path, data);
		} else {
			if (drawing.getImageData().isVertical()) {
				String linkPath = drawing.getImageData().getAltText();
				linkPath = OdfStyleUtil.resolvePath(linkPath,
						context.getDocument().getBaseDirectory(), true);
				// A linked image is always written as draw:image, whatever name the caller passed.
				writeImageRef("draw:image", linkPath);
			}
		}
	}

	private void writeImageRef(String name, String path) {
		OdfXmlWriter xml = context.getXmlWriter();
		// For a list-level image the xlink attributes go onto the element already open; every
		// other name gets its own empty element closed with />, and a background image also gets
		// style:repeat stretch.
		if ("text:list-level-style-image".equals(name)) {
			xml.writeAttribute("xlink:href", path);
			xml.writeAttribute("xlink:type", "simple");
			xml.writeAttribute("xlink:show", "embed");
			xml.writeAttribute("xlink:actuate", "onLoad");
		} else {
			xml.writeStartTag(name);
			xml.writeAttributeRaw("xlink:href", path);
			xml.writeAttributeRaw("xlink:type", "simple");
			xml.writeAttributeRaw("xlink:show", "embed");
			xml.writeAttributeRaw("xlink:actuate", "onLoad");
			if ("style:background-image".equals(name)) {
				xml.writeAttributeRaw("style:repeat", "stretch");
			}
			xml.writeRaw("/>");
		}
	}

	final void writeImageOrSkip(String name, ChartPart drawing) {
		if (context.getFormatVersion() == 6) {
			return;
		}
		writeImage(name, drawing);
	}
}
