/*
 * Turns a shape into image link text of the form ![tag](link "title"). accept or resolve must
 * succeed first, because they set the node and url that buildMarkup reads. resolve renders through
 * a ShapeImageRenderer that is created on first use and kept for later shapes.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.Casts;
import app.core.StringUtils2;
import app.core.UriUtils;

final class ImageReference {
	private ShapeImageRenderer imageRef;

	private String url;

	private ShapeBase node;
		private String source;

	private DocumentPart2 options;

	ImageReference(String source, DocumentPart2 options) {
		this.source = source;
		this.options = options;
	}

	private ShapeImageRenderer getImageRef() {
		if (this.imageRef == null) {
			ImageWriter2 imageWriter = new ImageWriter2(this.source, null, this.options.getText(), "", "", false, this.options.getContent());
			this.imageRef = new ShapeImageRenderer(imageWriter, this.options.isHidden(), null);
		}
		return this.imageRef;
	}

	/**
	 * Returns true when image data exists and isVertical() is false. Otherwise it returns true
	 * only when the alt-text reference resolves through ResourceLoader to a non-empty stream in a
	 * Document, and any exception counts as no data.
	 */
	private static boolean hasImageData(ChartPart shape) {
		if(shape.getImageData() == null)
			return false;
		
	
		if (!shape.getImageData().isVertical())
			return true;
		Document document = Casts.<Document>castTo(shape.getDocument(), Document.class);
		if(document != null) {
			try {
				ByteSink2 stream = app.layout2.ResourceLoader.resolveStream(shape.getImageData().getAltText(), document);
				try {
					return (stream.getLength() != 0L);
				} finally {
					if (stream != null)
						stream.close();
				}
			} catch (Exception exception) {

			}
		}

		return false;
	}

	final String buildMarkup() {
		String title;
		ChartPart shape = Casts.<ChartPart>castTo(this.node, ChartPart.class);
		if (shape != null) {
			title = shape.getImageData().getName();
		} else {
			title = this.node.getTitle();
		}
		// With tag img, url a.png and title T the result is ![img](a.png "T"); an empty title
		// drops the quoted part, and unless options are hidden the url goes through
		// UriUtils.toUri.
		String alternateText = !StringUtils2.isEmpty(title) ? StringUtils2.format(" \"{0}\"", new Object[] { title }) : "";
		String link = this.options.isHidden() ? this.url : UriUtils.toUri(this.url);
		return StringUtils2.format("{0}{1}{2}{3}{4}{5}{6}", new Object[] { "![", this.node.getTagName(), "]", Character.valueOf('('), link, alternateText, Character.valueOf(')') });
	}

	final boolean resolve(ShapeBase shape) {
		if (!ShapeArranger.isPlainShape(shape))
			return false;
		// node is set before rendering, so it stays set even when render returns null and false
		// comes back.
		this.node = shape;
		RenderedImage renderedImage = getImageRef().render(shape, this.options.getCharFormat());
		if (renderedImage == null)
			return false;
		this.url = renderedImage.getUrl();
		return true;
	}

	final boolean accept(ChartPart shape) {
		if (!ShapeArranger.isPlainShape(shape))
			return false;
		// With no document options and no usable data, the alt text becomes the url and true is
		// still returned after a message is logged.
		if (shape.getDocument().getOptionsValue() == null && !hasImageData(shape)) {
			this.url = shape.getImageData().getAltText();
			this.node = shape;
			DiagnosticLog.logMessage((shape.getDocument()).getExporterValue(), 255, 8, StringUtils2.format("The image is not available: {0}.", new Object[] { this.url }));
			return true;
		}

		return resolve(shape);
	}
}
