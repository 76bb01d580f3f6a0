/*
 * Re-encodes one image's bytes for a PDF image stream. write decodes the source, may crop it, and
 * may shrink it to the target DPI of the largest placement added through addDrawable; it then
 * chooses a writer by compression code. The writers fill the color space, bits per component,
 * palette and alpha fields, and write sets the size that the getters and createCodec read. For
 * that reason, call addDrawable before write and read the results after it.
 */
package app.core;

import java.util.ArrayList;

final class ImageEncoder {
	private boolean converted = false;
	private int bitsPerComponent;
	private ColorSpace colorSpace;
	private PageBox imageData;
	private byte[] sourceBytes;
	private byte[] alphaData;
	private Insets options;
	private ArrayList<FloatMatrix> drawables = new ArrayList<FloatMatrix>();
	/**
	 * True when decodeSource returned the decoded source itself rather than a cropped copy, so its
	 * finally block does not release a bitmap that write still uses.
	 */
	private boolean unchanged;
	private Color2[] palette;
	/**
	 * The effective DPI of the largest placement, set only by scaleToFit when it resamples and 0
	 * otherwise; shouldRecompress compares it against the minimum DPI.
	 */
	private double scaleY;
	private double scaleX;
	private ImageEncodeOptions encodeParams;

	// Constructors: instance initialization, defaults
	private ImageEncoder(byte[] imageBytes, Insets cropOptions, ImageEncodeOptions imageOptions) {
		sourceBytes = imageBytes;
		options = cropOptions;
		encodeParams = imageOptions;
		// warnCodec runs before the compression is forced to 3, so it checks the value the caller
		// asked for.
		if (imageOptions.isCmyk()) {
			warnCodec();
			encodeParams.setCompression(3);
		} else if (encodeParams.getCompression() == 0) {
			// Compression 0 means pick one: 6, the DCT codec in createCodec, when the detected
			// source format is 5, and 3 otherwise.
			encodeParams.setCompression(ImageFormats.detectFormat(sourceBytes) == 5 ? 6 : 3);
		}
	}

	private boolean canPassThrough(BitmapImage source) {
		// Only an uncompressed source of format 5, not of depth 1 and at quality 100, may have its
		// original bytes copied unchanged.
		return source.getFormat() == 5 && source.getDepth() != 1 && !source.isCompressed()
				&& encodeParams.getQuality() == 100;
	}

	private boolean fitsTarget(long sourceSize, long targetSize, BitmapImage source) {
		// Only the pass-through DCT case is measured by a trial encode; every other case is
		// accepted.
		if (encodeParams.getCompression() != 6 || !canPassThrough(source)) {
			return true;
		}
		BitmapImage conv = source.cropSafe(new IntRect(0L, sourceSize), targetSize, source.getHorizontalDpi(),
				source.getVerticalDpi());
		try {
			return sizeWithinLimits(conv);
		} finally {
			if (conv != null) {
				conv.release();
			}
		}
	}

	/**
	 * Copies the document's save settings into fresh options: compression, JPEG quality,
	 * downsampling to the settings' resolution, CMYK color mode, interpolation, and whether the
	 * output standard lets transparency stay. Warnings go to the settings' listener with code 5.
	 */
	static ImageEncoder create(PdfDocument doc, byte[] content, Insets cropOptions) {
		ImageEncodeOptions imageOptions = new ImageEncodeOptions();
		imageOptions.setCompression(doc.getSettings().getCompressionMode());
		imageOptions.setQuality(doc.getSettings().getJpegQuality());
		imageOptions.setReporter(doc.getSettings().getCalendar());
		imageOptions.setScaleToFit(doc.getSettings().getDpi() > 0);
		imageOptions.setTargetDpi(doc.getSettings().getDpi());
		imageOptions.setColorMode(doc.getSettings().getColorMode());
		imageOptions.setSourceName(5);
		// The flag receives allowsTransparency, so later isPdfA checks mean that transparency may
		// stay, not that the output is PDF/A.
		imageOptions.setPdfA(doc.getPdfAInfo().allowsTransparency());
		imageOptions.setAuto(doc.getSettings().isInterpolationDisabled());
		return new ImageEncoder(content, cropOptions, imageOptions);
	}

	/**
	 * Builds options from the processor config alone: its quality and color mode, warning code 9,
	 * and the defaults of {@link ImageEncodeOptions} for the rest.
	 */
	static ImageEncoder createDefault(ProcessorCache config, byte[] imageData, Insets cropRegion) {
		ImageEncodeOptions i = new ImageEncodeOptions();
		i.setQuality(config.getConfig().getHeight());
		i.setColorMode(config.getConfig().getMode());
		i.setSourceName(9);
		i.setInverted(false);
		return new ImageEncoder(imageData, cropRegion, i);
	}

	private long scaleToFit(long dimensions) {
		// Sizes are packed longs, with the width in the low 32 bits and the height in the high 32.
		// Nothing changes when there are no placements or when scaling is off.
		if (drawables.size() != 0 && encodeParams.isScaleToFit()) {
			long domainSize = dimensions;
			double ratioX = 0;
			double ratioY = 0;
			for (FloatMatrix drawable : drawables) {
				// Mapping the unit square gives the drawn size in points: corner 0 to 1 is the
				// width and corner 0 to 3 the height. The largest value over all placements wins.
				long[] quad = drawable.mapRectCorners(new Rectangle(0f, 0f, 1f, 1f));
				double scaleX = FixedMath.distance(quad[0], quad[1]);
				double scaleY = FixedMath.distance(quad[0], quad[3]);
				if (scaleX > ratioX) {
					ratioX = scaleX;
				}
				if (scaleY > ratioY) {
					ratioY = scaleY;
				}
			}
			int width = (int) domainSize;
			// This is pixels per inch at the drawn size: 3000 pixels drawn 720 points wide is 3000
			// / 10 = 300 DPI.
			this.scaleX = width / (ratioX / 72d);
			int height = (int) (domainSize >>> 32);
			this.scaleY = height / (ratioY / 72d);
			double scaleX2 = encodeParams.getTargetDpi() / this.scaleX;
			double scaleY2 = encodeParams.getTargetDpi() / this.scaleY;
			// Images are only ever shrunk. With a 150 DPI target the factor is 0.5, so 3000
			// becomes 1500; a factor of 1 or more keeps the size.
			int newWidth = scaleX2 < 1 ? MathUtil.truncate(width * scaleX2) : width;
			int newHeight = scaleY2 < 1 ? MathUtil.truncate(height * scaleY2) : height;
			dimensions = LongOps.fromInts(newWidth, newHeight);
		}
		return dimensions;
	}

	private BitmapImage decodeSource() {
		BitmapImage source = null;
		try {
			source = new BitmapImage(sourceBytes);
			boolean isAutoCrop = options != null && options.hasAny();
			PageBox originalInfo = ImageFormats.readImageInfo(sourceBytes);
			IntRect effectiveOptions = isAutoCrop
					? options.insetRect(new IntRect(0L, originalInfo.getPixelArea()))
					: new IntRect(0L, originalInfo.getPixelArea());
			// scaleToFit must run before shouldRecompress, which reads the scaleX and scaleY it
			// stores.
			long adjustedSize = scaleToFit(effectiveOptions.getPackedSize());
			boolean needsRecompress = shouldRecompress(effectiveOptions.getPackedSize(), adjustedSize, source);
			long compressTarget = needsRecompress ? adjustedSize : effectiveOptions.getPackedSize();
			// When there is neither a crop nor a resample, the decoded source is returned as is
			// and stays alive for write to release.
			if (!isAutoCrop && !needsRecompress) {
				unchanged = true;
				return source;
			}
			BitmapImage result = source.cropSafe(effectiveOptions, compressTarget, source.getHorizontalDpi(),
					source.getVerticalDpi());
			unchanged = false;
			return result;
		} finally {
			// The source is released here only when a cropped copy replaces it; otherwise write
			// owns it.
			if (source != null && !unchanged) {
				source.release();
			}
		}
	}

	private static void whitenTransparent(PdfRaster bitmap) {
		for (int i = 0; i < bitmap.getAlpha().length; i++) {
			if (bitmap.getAlpha()[i] == 0) {
				bitmap.getPixels()[i * 3] = (byte) 0xFF;
				bitmap.getPixels()[i * 3 + 1] = (byte) 0xFF;
				bitmap.getPixels()[i * 3 + 2] = (byte) 0xFF;
			}
		}
	}

	private boolean shouldRecompress(long originalSize, long newSize, BitmapImage source) {
		// A non-zero minimum DPI blocks resampling once either effective DPI is at or below it.
		// Because the fields stay 0 unless scaleToFit resampled, this also blocks the case where
		// no placement was measured.
		if (encodeParams.getMinDpi() != 0
				&& (scaleX <= encodeParams.getMinDpi() || this.scaleY <= encodeParams.getMinDpi())) {
			return false;
		}
		// Bytes per pixel before and after: depth 0 counts 3 both ways, depth 2 counts 1 both
		// ways, and depth 1 counts 1 before but 3 after, so its pixel count must fall below a
		// third.
		int targetDepth = 3;
		int colorDepth;
		switch (source.getDepth()) {
			case 0 :
				colorDepth = 3;
				break;
			case 1 :
				colorDepth = 1;
				break;
			case 2 :
				colorDepth = 1;
				targetDepth = 1;
				break;
			default :
				throw new IllegalStateException("Unexpected color model.");
		}
		// Resample only when the raw raster shrinks by more than a fixed margin
		boolean shouldCompress = (int) newSize * (int) (newSize >>> 32) * targetDepth
				+ 76800 < (int) originalSize * (int) (originalSize >>> 32) * colorDepth;
		// At depth 0, shrinking 1000x1000 to 500x500 gives 750,000 + 76,800 < 3,000,000, so it
		// resamples if fitsTarget also agrees.
		return shouldCompress && fitsTarget(originalSize, newSize, source);
	}

	private static void multiplyCmyk(PdfRaster bitmap) {
		for (int i = 0; i < bitmap.getAlpha().length; i++) {
			// Opaque pixels are skipped. The others have each channel multiplied by alpha, so a
			// channel of 200 at alpha 0.5 becomes 100.
			if ((bitmap.getAlpha()[i] & 0xFF) != 255) {
				double alpha = toUnit(bitmap.getAlpha()[i]);
				bitmap.getPixels()[i * 3] = scaleChannel(bitmap.getPixels()[i * 3], alpha);
				bitmap.getPixels()[i * 3 + 1] = scaleChannel(bitmap.getPixels()[i * 3 + 1], alpha);
				bitmap.getPixels()[i * 3 + 2] = scaleChannel(bitmap.getPixels()[i * 3 + 2], alpha);
			}
		}
	}

	private static void blendOntoWhite(PdfRaster bitmap) {
		for (int i = 0; i < bitmap.getAlpha().length; i++) {
			// Each non-opaque pixel is mixed with white as alpha * (c - 255) + 255, so black at
			// alpha 128 becomes 127.
			if ((bitmap.getAlpha()[i] & 0xFF) != 255) {
				double alpha = toUnit(bitmap.getAlpha()[i]);
				bitmap.getPixels()[i * 3] = blendWithWhite(bitmap.getPixels()[i * 3], alpha);
				bitmap.getPixels()[i * 3 + 1] = blendWithWhite(bitmap.getPixels()[i * 3 + 1], alpha);
				bitmap.getPixels()[i * 3 + 2] = blendWithWhite(bitmap.getPixels()[i * 3 + 2], alpha);
			}
		}
	}

	private void warnCodec() {
		if (encodeParams.getCompression() != 0 && encodeParams.getCompression() != 3) {
			encodeParams.getReporter().report(2, encodeParams.getSourceName(),
					"Unsupported codec for Cmyk color space is set. Using Flate instead.");
		}
	}

	private static void replaceEmptyFilters(PdfRaster bitmap) {
		for (int i = 0; i < bitmap.getPalette().length; i++) {
			if (bitmap.getPalette()[i].getAlpha() == 0) {
				bitmap.getPalette()[i] = Color2.TRANSPARENT;
			}
		}
	}

	private static byte scaleChannel(byte channel, double inversedAlpha) {
		return (byte) (int) DecimalMath.rint(inversedAlpha * (channel & 0xFF));
	}

	private static byte blendWithWhite(byte channel, double alpha) {
		return (byte) (int) DecimalMath.rint(alpha * ((channel & 0xFF) - 255) + 255d);
	}

	private void makeOpaque(PdfRaster bitmap) {
		if (!bitmap.hasAlphaChannel()) {
			return;
		}
		// Only color model 0 has its colors blended onto white; rasters of other models simply
		// lose their alpha.
		if (bitmap.getColorModel() == 0) {
			blendOntoWhite(bitmap);
		}
		bitmap.setAlpha(ArrayOps.EMPTY_BYTES);
		bitmap.release();
		warnTransparency();
	}

	private void writeImage(BitmapImage source, ByteSink2 stream) {
		// Depth 1 is moved from compression 6 to 3 here, which keeps it out of writeDirect, where
		// depth 1 throws. The change persists, so createCodec later builds the codec for 3.
		if (source.getDepth() == 1 && encodeParams.getCompression() == 6) {
			encodeParams.setCompression(3);
		}
		switch (encodeParams.getCompression()) {
			case 7 :
			case 8 :
				writeRaster(source, true, stream);
				break;
			case 6 :
				writeWithAlpha(source, stream);
				break;
			default :
				writeRaster(source, false, stream);
		}
	}

	private void warnTransparency() {
		encodeParams.getReporter().report(2, encodeParams.getSourceName(),
				"Transparency does not conform to PDF/A standard. Transparent image has been made opaque.");
	}

	private void writeWithAlpha(BitmapImage source, ByteSink2 stream) {
		if (!source.getBitmap().hasAlpha()) {
			writeDirect(source, stream);
			return;
		}
		Color2 alphaColor;
		// When transparency may stay, the alpha mask of a depth 0 source is kept in alphaData and
		// the image is written directly. The exception is when the inverted flag is set, in which
		// case the image is composited over black instead.
		if (encodeParams.isPdfA()) {
			alphaData = extractAlpha(source);
			if (alphaData == null || !encodeParams.isInverted()) {
				writeDirect(source, stream);
				return;
			}
			alphaColor = Color2.BLACK;
		} else {
			// In the other case the image is flattened over white and a warning is reported.
			warnTransparency();
			alphaColor = Color2.WHITE;
		}
		writeAlphaImage(source, stream, alphaColor);
	}

	private static byte[] extractAlpha(BitmapImage source) {
		switch (source.getDepth()) {
			case 0 :
				break;
			default :
				return null;
		}
		if (!source.getBitmap().hasAlpha()) {
			return null;
		}
		return source.getAlphaMask();
	}

	private void writeAlphaImage(BitmapImage source, ByteSink2 stream, Color2 background) {
		// A canvas of the same size and DPI is filled with the background, the source is copied
		// over it, and the result is encoded at the configured quality. The canvas is released
		// even on failure.
		BitmapImage white = new BitmapImage(source.getWidth(), source.getHeight(), source.getHorizontalDpi(),
				source.getVerticalDpi(), 2498570);
		try {
			BitmapCanvas render = new BitmapCanvas(white);
			try {
				render.fill(background, source.getWidth(), source.getHeight());
			} finally {
				render.release();
			}
			IntRect region = new IntRect(0, 0, source.getWidth(), source.getHeight());
			source.copyRegionTo(region, white, region);
			white.saveWithQuality(stream, encodeParams.getQuality());
		} finally {
			white.release();
		}
		colorSpace = ColorSpace.cmyk();
		bitsPerComponent = 8;
		converted = true;
	}

	private void writeDirect(BitmapImage source, ByteSink2 stream) {
		if (canPassThrough(source)) {
			stream.write(sourceBytes, 0, sourceBytes.length);
		} else {
			source.saveWithQuality(stream, encodeParams.getQuality());
		}
		switch (source.getDepth()) {
			case 0 :
				colorSpace = ColorSpace.cmyk();
				break;
			case 1 :
				throw new IllegalStateException("Unexpected color model.");
			case 2 :
				colorSpace = ColorSpace.indexed();
				break;
			default :
				throw new IllegalStateException("Unexpected color model.");
		}
		bitsPerComponent = 8;
	}

	private void writeRaster(BitmapImage source, boolean convertCmyk, ByteSink2 stream) {
		// The shared pixel buffer is used only when alpha is present, no conversion is asked for
		// and transparency may not stay. Every other case works on a copy.
		PdfRaster rawPixels = PdfRaster.of(source.getBitmap().hasAlpha() && !convertCmyk && !encodeParams.isPdfA()
				? source.getPixelData()
				: source.getPixelDataCopy(convertCmyk));
		// When transparency may not stay, alpha is flattened and dropped here.
		if (!encodeParams.isPdfA()) {
			makeOpaque(rawPixels);
		}
		if (rawPixels.hasAlphaChannel()) {
			prepareRaster(rawPixels);
		}
		// Conversion is tried only when CMYK output is configured. A raster that cannot convert is
		// kept as it is and a warning is reported.
		if (encodeParams.isCmyk()) {
			if (rawPixels.canConvert()) {
				rawPixels = rawPixels.convertToCmyk();
			} else {
				warnCmykMode();
			}
		}
		colorSpace = ColorSpace.forColorSpace(rawPixels.getColorModel());
		bitsPerComponent = rawPixels.getBitsPerComponent();
		if (rawPixels.getColorModel() == 1) {
			palette = rawPixels.getPalette();
		}
		if (rawPixels.hasAlphaChannel()) {
			alphaData = rawPixels.getAlpha();
		}
		stream.write(rawPixels.getPixels(), 0, rawPixels.getPixels().length);
	}

	private void warnCmykMode() {
		encodeParams.getReporter().report(2, encodeParams.getSourceName(),
				"Unsupported color mode of source image for Cmyk conversion.");
	}

	private static double toUnit(byte alpha) {
		return (alpha & 0xFF) / 255d;
	}

	final void write(ByteSink2 stream) {
		// decodeSource may return the decoded source itself or a cropped copy, and in either case
		// this method releases it.
		BitmapImage source = decodeSource();
		try {
			imageData = PageBox.ofSize(source.getWidth(), source.getHeight(), source.getHorizontalDpi(),
					source.getVerticalDpi());
			writeImage(source, stream);
		} finally {
			if (source != null) {
				source.release();
			}
		}
	}

	private void blendCmyk(PdfRaster bitmap) {
		// With the inverted flag set, partly transparent pixels are premultiplied and the result
		// is marked converted. Otherwise only fully transparent pixels are whitened.
		if (encodeParams.isInverted()) {
			multiplyCmyk(bitmap);
			converted = true;
		} else {
			whitenTransparent(bitmap);
		}
	}

	public final void addDrawable(FloatMatrix transform) {
		// Placements must be added before write, because scaleToFit reads them while decoding.
		Lists.addAndGetIndex(drawables, transform);
	}

	private void prepareRaster(PdfRaster bitmap) {
		switch (bitmap.getColorModel()) {
			case 2 :
				break;
			case 1 :
				replaceEmptyFilters(bitmap);
				break;
			case 0 :
				blendCmyk(bitmap);
				break;
			default :
				throw new IllegalStateException("Unexpected color model.");
		}
	}

	private boolean sizeWithinLimits(BitmapImage scaled) {
		Buffer2 stream = new Buffer2();
		try {
			scaled.saveWithQuality(stream, encodeParams.getQuality());
			// An encoded size equal to the original still counts as fitting; only a larger size
			// rejects the resample.
			if (stream.size() > sourceBytes.length) {
				return false;
			}
			return true;
		} finally {
			stream.release();
		}
	}

	// Properties: accessors, mutators
	public final boolean isAuto() {
		return encodeParams.isAuto();
	}

	public final boolean isConverted() {
		return converted;
	}

	public final int getBitsPerComponent() {
		return bitsPerComponent;
	}

	final ColorSpace getColorSpace() {
		return colorSpace;
	}

	final PageBox getImageData() {
		return imageData;
	}

	final byte[] getAlphaData() {
		return alphaData;
	}

	final Color2[] getPalette() {
		return palette;
	}

	final ImageFilter2 createCodec() {
		ImageFilter2 codec;
		// Reads the compression code, which writeImage may have changed. For LZW it also reads the
		// size, color space and depth that write sets.
		switch (encodeParams.getCompression()) {
			case 1 :
				codec = new EmptyFilter2();
				break;
			case 3 :
				codec = new FlateDecodeFilter();
				break;
			case 2 :
				codec = new FlateFilter2();
				break;
			case 4 :
			case 5 :
				LzwFilter lzw = new LzwFilter();
				lzw.setBitsPerComponent(bitsPerComponent);
				lzw.setColumns(imageData.getWidth());
				lzw.setColors(colorSpace.getComponents());
				lzw.setEarlyChange(encodeParams.getCompression() == 4);
				codec = lzw;
				break;
			case 6 :
				codec = new DctFilter();
				break;
			case 7 :
			case 8 :
				CcittFaxFilter ccitt = new CcittFaxFilter(encodeParams.getCompression(), imageData);
				codec = ccitt;
				break;
			default :
				throw new IllegalStateException("Unknown image compression filter type.");
		}
		return codec;
	}
}
