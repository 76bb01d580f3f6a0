/*
 * Renders a Document to a ByteSink2 in the image format chosen by the save options. The static
 * write and encode build a one-use instance holding the document, the packed page size, the
 * options, the event handler and the font source; write dispatches on getSaveFormat, while encode
 * returns the bitmap directly. Most formats go through createEncoder, which turns the packed size
 * into pixel dimensions, draws the document onto a BitmapCanvas, applies the rotation code and
 * left/top margins, and hands back an open BitmapImage. Format 103 instead streams through a
 * TextRenderState visitor, and format 44 goes through a text layout controller.
 */
package app.layout2;

import app.core.BaseRenderingController;
import app.core.BitmapImage;
import app.core.ByteSink2;
import app.core.CoordinateCodec;
import app.core.Document;
import app.core.DocumentRenderer;
import app.core.DrawCommand2;
import app.core.FloatPacker;
import app.core.FontSource;
import app.core.GradientStop2;
import app.core.BitmapCanvas;
import app.core.PageInfo2;
import app.core.PageOptions;
import app.core.TextEncoding;
import app.core.TextLayoutFactory;
import app.core.TextRenderState;

final class ImageWriter {

	/**
	 * Page size packed into one long; computeSize turns it into pixels, and writeBlank splits it
	 * into two floats.
	 */
	private long packedValue = 0L;

	private Document document;

	private ImageSaveOptions options;

	private EventHandler handler;

	private FontSource fontSource;

	private ImageWriter(Document document, long packedValue,
			ImageSaveOptions options, EventHandler handler, FontSource fontSource) {
		this.document = document;
		this.packedValue = packedValue;
		this.options = options;
		this.handler = handler;
		this.fontSource = fontSource;
	}

	private void writeTiff(ByteSink2 sink) {
		TextRenderState renderState = new TextRenderState(sink, packedValue,
				options.getHorizontalDpi(), options.getVerticalDpi());
		renderState.drawRecord();

		if (options.isHighQualityRendering()) {
			renderState.setLineJoin();
		}
		if (options.isAntiAliasing()) {
			renderState.setFontSize();
		}

		if (options.isIncludeMetadata()) {
			renderState.setPen(options.getBackgroundColor());
		}

		renderState.setScale(options.getScale());

		document.accept(renderState);

		renderState.endPage();
	}

	/**
	 * The low 32 bits are reinterpreted as a float's bit pattern, not converted: low bits
	 * 0x42C80000 give 100.0f. The controller must be resumed before paintOn and suspended after
	 * it.
	 */
	private void writeBlank(ByteSink2 sink) {
		DrawCommand2 drawCommand = new PageInfo2(
				Float.intBitsToFloat((int) packedValue),
				FloatPacker.highFloat(packedValue)
		);

		drawCommand.add(document);

		PageOptions docSaveOptions = options.createRenderer(
				fontSource, handler
		);

		BaseRenderingController blankFileControl = new TextLayoutFactory(
				sink, docSaveOptions, null, TextEncoding.utf8()
		);

		blankFileControl.resume();
		blankFileControl.paintOn(drawCommand);
		blankFileControl.suspend();
	}

	/**
	 * Each bitmap case closes its image in finally, so the encoder is released whether saving
	 * succeeds or throws; any code not listed, 0 included, raises IllegalStateException.
	 */
	private void writeFormat(ByteSink2 sink) {
		switch (options.getSaveFormat()) {
			case 100: {
				BitmapImage image = createEncoder();

				try {
					int compression = options.getCompressionCode();
					int sheet = options.getSheetCode();
					byte transparency = options.getTransparency();
					options.getPaletteCode();
					image.saveWithOptions(
							sink,
							compression,
							sheet,
							transparency
					);
				} finally {
					image.close();
				}
				break;
			}
			case 101: {
				BitmapImage image = createEncoder();

				try {
					image.saveEncoded(sink);
				} finally {
					image.close();
				}
				break;
			}
			case 102: {
				BitmapImage image = createEncoder();

				try {
					image.saveAsTiff(sink);
				} finally {
					image.close();
				}
				break;
			}
			case 103: {
				writeTiff(sink);
				break;
			}
			case 104: {
				BitmapImage image = createEncoder();

				try {
					image.saveWithQuality(sink, options.getQuality());
				} finally {
					image.close();
				}
				break;
			}
			case 105: {
				BitmapImage image = createEncoder();

				try {
					image.saveRaw(sink);
				} finally {
					image.close();
				}
				break;
			}
			case 44: {
				writeBlank(sink);
				break;
			}
			default:
				throw new IllegalStateException(
						"Unexpected image save format requested."
				);
		}
	}

	/**
	 * True only when the palette index is 10, the format is not 100 and the compression code is
	 * neither 3 nor 4; palette 10, format 104 and compression 1 give true, while compression 3
	 * gives false.
	 */
	private boolean needsConversion() {
		return ((10 == options.getPaletteIndex())
				&& (100 != options.getSaveFormat())
				&& (3 != options
				.getCompressionCode())
				&& (4 != options
				.getCompressionCode()));
	}

	private BitmapImage createEncoder() {
		// Pixel size packed as a long: the low 32 bits become the first BitmapImage dimension and
		// the high 32 bits, taken with an unsigned shift, the second, so (600L << 32) | 800 gives
		// 800 then 600.
		long lSize = (computeSize(
				packedValue, options.getScale(),
				options.getHorizontalDpi(), options.getVerticalDpi(),
				options.getSaveFormat()));

		BitmapImage ret = new BitmapImage(
				(int) (lSize),
				(int) (lSize >>> 32),
				options.getHorizontalDpi(),
				options.getVerticalDpi(),
				options.getPaletteCode()
		);

		BitmapCanvas writer = new BitmapCanvas(ret);

		// The canvas is always closed, but the image only when writeHeader throws; on success it
		// stays open to be transformed and returned, and the caller owns it.
		boolean rendered = false;
		try {
			writeHeader(writer, lSize);
			rendered = true;
		} finally {
			writer.close();
			if (!rendered) {
				ret.close();
			}
		}

		ret.applyTransform(
				new GradientStop2(
						options.getRotationCode(),
						options.getLeftMargin(),
						options.getTopMargin()
				)
		);

		if (needsConversion()) {
			ret = new BitmapImage(ret.getBitmap());
			ret.refresh();
		}

		return ret;
	}

	/**
	 * Format 104 alone uses the unrotated pixel size; every other format uses toPixelSize.
	 */
	static long computeSize(long lSizeSrc, float fScale, float fDpiHorz,
			float fDpiVert, int fmt) {
		long retval;

		if (fmt == 104) {
			retval = CoordinateCodec.toUnrotatedPixelSize(lSizeSrc, fScale, fDpiHorz, fDpiVert);
		} else {
			retval = CoordinateCodec.toPixelSize(lSizeSrc, fScale, fDpiHorz, fDpiVert);
		}
		return retval;
	}

	private void writeHeader(BitmapCanvas writer, long lSize) {
		BitmapCanvas.prepare();

		if (options.isHighQualityRendering())
			writer.enableHighQualityRendering();
		if (options.isAntiAliasing())
			writer.enableAntiAliasing();
		if (options.isIncludeMetadata()) {
			writer.fillBackground(
					options.getBackgroundColor(),
					(int) (lSize),
					(int) (lSize >>> 32)
			);
		}

		writer.setScale(options.getScale());

		new DocumentRenderer(
				new ErrorListener(handler),
				options.getMetrics().buildFrom(fontSource, options.isAntiAliasing()),
				(byte) 0
		).renderNodeTo(document, writer);
	}

	/**
	 * Returns the still-open image from createEncoder; closing it is the caller's job, as
	 * writeFormat does in its finally blocks.
	 */
	static BitmapImage encode(
			Document document, long lSize, ImageSaveOptions imageSaveOptions,
			EventHandler handler, FontSource fontSource
	) {
		return new ImageWriter(
				document, lSize, imageSaveOptions, handler, fontSource
		).createEncoder();
	}

	static void write(Document document, long packedSize, ByteSink2 sink,
			ImageSaveOptions imageSaveOptions, EventHandler handler,
			FontSource fontSource) {

		new ImageWriter(
				document, packedSize, imageSaveOptions, handler, fontSource
		).writeFormat(sink);

	}

}
