/*
 * Wraps an Android Bitmap together with the page size and resolution info kept by BitmapHolder,
 * and edits, crops, draws and encodes it. The image can be built from dimensions, raw pixels, an
 * existing bitmap, encoded bytes or a texture-brush PathShape. Every constructor except the
 * private no-argument one ends in applyBitmap, which pads the bitmap onto a larger centered canvas
 * when the size info is bigger, before initialize stores it. Encoded input goes through
 * decodeImage, which rewinds the stream, picks a decoder route by format code, falls back to a
 * blank bitmap on failure and restores the stream position. The save methods each fill
 * EncoderOptions and take an encoder from a newly registered ImageFormatFactory.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/** Represents an editable bitmap. */
public final class BitmapImage extends BitmapHolder
{
	/**
	 * Copied from the decode options of the temporary image in the stream and texture-brush
	 * constructors, and passed to the quality encoder as its compressed flag; constructors that do
	 * not decode leave it false.
	 */
	private boolean compressed;
	
	/**
	 * Used only by decodeImage, which sets the image info and bitmap directly through setters, so
	 * no padding or initialize step happens for the temporary it returns.
	 */
	private BitmapImage()
	{
	}
	
	public BitmapImage(int width, int height)
	{
		// Defaults both resolutions to 96 dpi, and through the next overload the pixel config to
		// ARGB_8888.
		this(width, height, 96F, 96F);
	}
	
	public BitmapImage(int width, int height, float horizontalDpi, float verticalDpi)
	{
		this(width, height, horizontalDpi, verticalDpi, Bitmap.Config.ARGB_8888);
	}
	
	public BitmapImage(int width, int height, float horizontalDpi, float verticalDpi, int colorType)
	{
		// The color type code is mapped to a Bitmap.Config by ColorTypes, and the new bitmap
		// starts blank.
		this(width, height, horizontalDpi, verticalDpi, ColorTypes.toBitmapConfig(colorType));
	}
	
	private BitmapImage(int width, int height, float horizontalDpi, float verticalDpi, Bitmap.Config config)
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		// The size info is built from the same width and height as the bitmap, with the given
		// resolutions.
		PageBox size = PageBox.ofSize(width, height, horizontalDpi, verticalDpi);
		applyBitmap(bitmap, 7, size);
	}
	
	public BitmapImage(int width, int height, int colorType, byte[] pixels)
	{
		// Any failure while creating the bitmap or writing the pixels, including an Error, is
		// rethrown as BitmapCreationException carrying the original's toString text.
		try
		{
			Bitmap bitmap = Bitmap.createBitmap(width, height, ColorTypes.toBitmapConfig(colorType));
			BitmapPixelOps.writePixels(bitmap, pixels, colorType);
			PageBox size = PageBox.ofSize(width, height, 96.0, 96.0);
			applyBitmap(bitmap, 7, size);
		}
		catch (Throwable t)
		{
			throw new BitmapCreationException(t.toString());
		}
	}
	
	public BitmapImage(Bitmap bitmap)
	{
		// The resolution defaults to 96 dpi, whatever the source bitmap was made for.
		PageBox size = PageBox.ofSize(bitmap.getWidth(), bitmap.getHeight(), 96.0, 96.0);
		applyBitmap(bitmap, 7, size);
	}
	
	private BitmapImage(Bitmap bitmap, float horizontalDpi, float verticalDpi)
	{
		PageBox size = PageBox.ofSize(bitmap.getWidth(), bitmap.getHeight(), horizontalDpi, verticalDpi);
		applyBitmap(bitmap, 7, size);
	}
	
	public BitmapImage(ByteSink2 source)
	{
		this(source, null);
	}
	
	private BitmapImage(ByteSink2 content, PageBox imageSize, boolean compressed, FontSource imageTransformation)
	{
		// The stream constructors all end here. After the payload header is skipped, a zero format
		// code combined with a DIB header is rebuilt as an in-memory BMP and detected again, so
		// bare DIB data can still be decoded. A format that is still unsupported throws before any
		// decoding. The decoded temporary's bitmap and info are then adopted through applyBitmap.
		content = PayloadHeaderCodec.skipHeader(content);
		int fileFormat = ImageFormats.detectFormatStream(content);
		if (fileFormat == 0 && ImageFormats.isDibHeaderStream(content))
		{
			byte[] bmp = ImageFormats.convertToBmpSimple(new DataReader(content), (int) content.getLength());
			fileFormat = ImageFormats.detectFormat(bmp);
			content = new Buffer2(bmp);
		}
		if (!ImageFormats.isSupportedFormat(fileFormat))
		{
			throw new IllegalArgumentException("Parameter is not valid. FileFormat=" + fileFormat);
		}
		BitmapImage value = decodeImage(content, fileFormat, imageSize, imageTransformation, true);
		applyBitmap(value.getBitmap(), fileFormat, value.getImageInfo());
		initDefaultDpiFlag(value.getImageInfo(), fileFormat);
		this.compressed = value.compressed;
	}
	
	public BitmapImage(ByteSink2 source, FontSource imageTransformation)
	{
		this(source, null, true, imageTransformation);
	}
	
	public BitmapImage(PathShape pen)
	{
		// Only a pen whose value is 2 is accepted. Its payload is decoded as an image, cropped
		// when the transform rectangle is not empty, and then given color replacement and alpha
		// adjustment.
		if (pen.getValue() != 2)
		{
			throw new java.lang.IllegalArgumentException("Texture brush is expected.");
		}
		byte[] b = pen.getPayload();
		int fileFormat = ImageFormats.detectFormat(b);
		if (!ImageFormats.isSupportedFormat(fileFormat))
		{
			throw new java.lang.IllegalArgumentException("Parameter is not valid. FileFormat=" + fileFormat);
		}
		BitmapImage value = decodeImage(new Buffer2(b), fileFormat, null, null, true);
		Bitmap bitmap = value.getBitmap();
		PageBox info = value.getImageInfo();
		
		Rectangle textureRect = pen.getTransform();
		// A non-empty transform rectangle is rounded to integers and that area is copied to the
		// origin of a new ARGB_8888 bitmap. For example, a rectangle at (10, 20) of size 30x40
		// gives a 30x40 bitmap whose info keeps the decoded resolutions.
		if (!Rectangle.areEqual(textureRect, Rectangle.EMPTY))
		{
			IntRect clip = IntRect.roundOf(textureRect);
			IntRect areaToCopy = new IntRect(0, 0, clip.getWidth(), clip.getHeight());
			Bitmap bmp = Bitmap.createBitmap(areaToCopy.getWidth(), areaToCopy.getHeight(), Bitmap.Config.ARGB_8888);
			BitmapPixelOps.copyPixels(bitmap, clip, bmp, areaToCopy);
			bitmap = bmp;
			info = PageBox.ofBounds(0, 0, areaToCopy.getWidth(), areaToCopy.getHeight(), value.getImageInfo().getXResolution(), value.getImageInfo().getYResolution());
		}
		
		// Color replacement runs before the alpha adjustment, and both act on the cropped bitmap
		// when a crop took place.
		bitmap = BitmapFilters.replaceColors(pen.getChildren(), bitmap);
		bitmap = BitmapFilters.applyAlpha(pen.getLimit(), bitmap);
		applyBitmap(bitmap, fileFormat, info);
		initDefaultDpiFlag(info, fileFormat);
		this.compressed = value.compressed;
	}
	
	public BitmapImage(byte[] content)
	{
		this(content, null);
	}
	
	public BitmapImage(byte[] content, PageBox imageSize)
	{
		this(content, imageSize, (byte) 0);
	}
	
	// The extra byte only distinguishes this overload.
	private BitmapImage(byte[] content, PageBox imageSize, byte marker)
	{
		this(new Buffer2(content), imageSize, true, null);
	}
	
	/**
	 * Gets a value indicating whether the image has transparent or alpha pixels.
	 *
	 * @param content
	 * The content of the image.
	 *
	 * @return {@code true} if the image has alpha; otherwise, {@code false}.
	 */
	public static boolean hasAlpha2(byte[] content)
	{
		// Two format codes answer true without any decoding. Any other content is decoded in full
		// only to ask Bitmap.hasAlpha. Because decodeImage falls back to a blank bitmap on
		// failure, content that cannot be decoded is answered with the blank bitmap's flag.
		int fileFormat = ImageFormats.detectFormat(content);
		if (fileFormat == 2 || fileFormat == 3)
		{
			return true;
		}
		else
		{
			Bitmap bitmap = BitmapImage.decodeBitmap(new Buffer2(content));
			return bitmap.hasAlpha();
		}
	}

	/** Ensures the image uses the default bitmap format. Converts the bitmap format to ARGB-8888 if it does not. */
	private BitmapImage toArgb8888()
	{
		Bitmap bitmap = getBitmap();
		// When a copy is needed, the new image gets the default 96-dpi info rather than this
		// image's resolution. Callers must release only a result that is not this, as getPixelData
		// does.
		if (bitmap.getConfig() == Bitmap.Config.ARGB_8888)
		{
			return this;
		}
		else
		{
			Bitmap copy = copyRegion(getBitmap(), bounds(), Bitmap.Config.ARGB_8888);
			return new BitmapImage(copy);
		}
	}

	private IntRect bounds()
	{
		return new IntRect(0, 0, getBitmap().getWidth(), getBitmap().getHeight());
	}

	public static Bitmap newBlankBitmap()
	{
		return BitmapPixelOps.createBlank();
	}

	/**
	 * Returns 0 for the three accepted configs and throws for any other config, such as ALPHA_8,
	 * so callers use it as a guard. As a result getDepth returns 0 or throws.
	 */
	private static int checkConfig(Bitmap.Config config)
	{
		if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444 || config == Bitmap.Config.ARGB_8888)
		{
			return 0;
		}
		throw new java.lang.IllegalStateException("Unknown bitmap type.");
	}

	/**
	 * Draws the bitmap onto a transparent ARGB_8888 canvas of the target size, centered, with no
	 * filtering. A positive horizontal offset is moved one pixel left: a 90-wide bitmap on a
	 * 100-wide target gives (100-90)/2 = 5, drawn at x = 4. applyBitmap calls this when either
	 * dimension is smaller, so the other dimension may be larger than the target. Its offset then
	 * goes negative and that side is clipped.
	 */
	private static Bitmap expandCanvas(Bitmap bitmap, PageBox size)
	{
		int targetWidth = size.getWidth();
		int targetHeight = size.getHeight();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int x = (targetWidth - width) / 2;
		int y = (targetHeight - height) / 2;
		x = x > 0 ? x - 1 : x;

		Bitmap newBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		paint.setFilterBitmap(false);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		canvas.drawBitmap(bitmap, x, y, paint);

		return newBitmap;
	}

	private static Bitmap copyRegion(Bitmap bitmap, IntRect srcRect, Bitmap.Config config)
	{
		// The destination has the full source dimensions, and only srcRect is copied, at the same
		// place; the rest stays blank.
		Bitmap dest = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
		BitmapPixelOps.copyPixels(bitmap, srcRect, dest, srcRect);
		return dest;
	}

	private static Bitmap decodeWith(ByteSink2 inputStream, ChainedBitmapReader decoder, ImageRequestBuilder.ImageDecodeOptionsBuilder imageDecodeOptions)
	{
		// When called from decodeImage, the wrapped exception is caught there by the catch-all and
		// becomes the blank fallback image.
		try
		{
			Bitmap bitmap = decoder.read(inputStream, imageDecodeOptions);
			return bitmap;
		}
		catch (Exception t)
		{
			throw new BitmapCreationException(t);
		}
	}

	private static BitmapImage decodeImage(ByteSink2 content, int fileFormat, PageBox imageSize, FontSource imageTransformation, boolean compressed)
	{
		// A zero format code is rejected before the try block, so it throws instead of producing
		// the blank fallback.
		if (fileFormat == 0)
		{
			throw new java.lang.IllegalArgumentException("The image format is not supported. FileFormat=" + FileFormatNames.formatName(fileFormat));
		}
		PageBox imageInfo;
		Bitmap bitmap;
		ImageRequestBuilder imageDecoder = new ImageRequestBuilder();
		ImageRequestBuilder.ImageDecodeOptionsBuilder imageDecodeOptions = new ImageRequestBuilder.ImageDecodeOptionsBuilder();
		imageDecodeOptions.setMaxBitmapSize(fileFormat);
		// The caller's stream position is saved here and restored in finally, whether decoding
		// succeeds or fails; decoding itself always starts from byte 0.
		long position = content.getPosition();
		try
		{
			content.setPosition(0);
			// On this route the decode options carry the requested size, packed into a long from
			// imageSize, or 0 when no size is given. The resolutions are read back from the
			// options after decoding. The other routes read the image info from the stream first.
			if (ImageFormats.isMultiPageFormat(fileFormat))
			{
				long scale = 0;
				if (imageSize != null)
				{
					scale = LongOps.fromInts(imageSize.getWidth(), imageSize.getHeight());
				}
				imageDecodeOptions.setMaxBitmapSize(fileFormat);
				imageDecodeOptions.setProgressive(compressed);
				imageDecodeOptions.setScaledSize(scale);
				imageDecodeOptions.limitToMaxWidth();
				imageDecodeOptions.setTransformation(imageTransformation);
				imageDecoder.addRotation();
				// The metafile renderer reads WMF and EMF only; the bitmap formats of this group
				// (PNG, JPEG, BMP, GIF, TIFF, ...) fall through to the platform decoder.
				imageDecoder.addScale();

				bitmap = imageDecoder.build().read(content, imageDecodeOptions);
				imageInfo = PageBox.ofSize(bitmap.getWidth(), bitmap.getHeight(), imageDecodeOptions.getDpiX(), imageDecodeOptions.getDpiY());
			}
			else if (fileFormat == 8)
			{
				imageInfo = ImageFormats.readInfoByType(content, fileFormat);
				imageDecoder.addScale();
				bitmap = decodeWith(content, imageDecoder.build(), imageDecodeOptions);
			}
			else
			{
				imageInfo = ImageFormats.readInfoByType(content, fileFormat);
				imageDecoder.addScale();
				bitmap = decodeWith(content, imageDecoder.build(), imageDecodeOptions);
			}
		}
		catch(Throwable ex)
		{
			bitmap = newBlankBitmap();
			imageInfo = PageBox.ofSizeAtResolution(bitmap.getWidth(), bitmap.getHeight(), 96.0);
		}
		finally
		{
			content.setPosition(position);
		}
		BitmapImage bim = new BitmapImage();
		bim.setImageInfo(imageInfo);
		bim.setBitmap(bitmap);
		// The flag comes from the decode options after decoding, not from the compressed
		// parameter.
		bim.compressed = imageDecodeOptions.isEnabled();
		return bim;
	}

	private BitmapImage cropRegion(IntRect bounds, long size, float horizontalDpi, float verticalDpi, boolean becomeSoft)
	{
		// Crops to the intersection of the requested bounds with the image, then scales the result
		// to the width and height unpacked from size. For example, size = (200L << 32) | 100
		// scales to 100 wide and 200 high. becomeSoft is passed through to the scaler.
		IntRect rect = IntRect.intersect(bounds(), bounds);
		Bitmap bitmap = getBitmap();
		bitmap = Bitmap.createBitmap(bitmap, rect.getLeft(), rect.getTop(), rect.getWidth(), rect.getHeight());
		// The low half of size holds the width, the high half the height.
		int width = (int) size;
		int height = (int) (size >>> 32);
		bitmap = BitmapScaler.scale(bitmap, width, height, becomeSoft);

		BitmapImage image = new BitmapImage(bitmap, horizontalDpi, verticalDpi);
		return image;
	}

	private void applyBitmap(Bitmap bitmap, int fileFormat, PageBox imageInfo)
	{
		// Padding happens when either dimension of the bitmap is smaller than the size info; a
		// bitmap that is larger is stored unchanged.
		if (bitmap.getWidth() < imageInfo.getWidth() || bitmap.getHeight() < imageInfo.getHeight())
		{
			bitmap = expandCanvas(bitmap, imageInfo);
		}
		initialize(bitmap, fileFormat, imageInfo);
	}

	public static void saveBitmap(Bitmap bitmap, ByteSink2 outputStream)
	{
		// The temporary image gets the default 96-dpi info. Its bitmap reference, which
		// saveEncoded replaced with the encoder's result, is cleared afterwards.
		final BitmapImage temp = new BitmapImage(bitmap);
		temp.saveEncoded(outputStream);
		temp.setBitmap(null);
	}

	// Pixel format code for the bitmap configuration.
	private int bytesPerPixel()
	{
		Bitmap bitmap = getBitmap();
		// ARGB_8888, and any config not listed, falls to the default value.
		switch (bitmap.getConfig())
		{
			case ALPHA_8:
				return 262144;
			case RGB_565:
				return 135174;
			case ARGB_4444:
				return 397319;
			default:
				return 2498570;
		}
	}

	/**
	 * Reads the image from the specified {@code ByteSink2}.
	 *
	 * @param source
	 * The specified {@code ByteSink2}.
	 *
	 * @return The decoded {@code Bitmap} object.
	 */
	public static Bitmap decodeBitmap(ByteSink2 source)
	{
		// The format is detected from the stream itself. A zero format code throws
		// IllegalArgumentException, and other decode failures return the blank fallback bitmap.
		return decodeImage(source, ImageFormats.detectFormatStream(source), null, null, true).getBitmap();
	}

	public static byte[] identity(byte[] fileContents)
	{
		return fileContents;
	}

	public final void saveEncoded(ByteSink2 outputStream)
	{
		// Only the resolutions and the full-image bounds are passed to the encoder.
		ImageFormatFactory.EncoderOptions parameters = new ImageFormatFactory.EncoderOptions();
		parameters.setHorizontalDpi(getHorizontalDpi());
		parameters.setVerticalDpi(getVerticalDpi());
		parameters.setBounds(bounds());
		ImageFormatFactory codecFactory = new ImageFormatFactory();
		codecFactory.registerEncoders();
		ImageFormatEncoder encoder = codecFactory.getEncoder();
		encoder.encode(getBitmap(), outputStream, parameters);
		// After encoding, the held bitmap is replaced by whatever result the encoder left in the
		// options.
		setBitmap(parameters.getResult());
	}

	public final ImagePixels toPixmap()
	{
		return new ImagePixels(getBitmap());
	}

	/** Indicates whether the bitmap uses the default format. */
	public final boolean isArgb8888()
	{
		Bitmap.Config config = getBitmap().getConfig();
		return config == Bitmap.Config.ARGB_8888;
	}

	public final boolean isCompressed()
	{
		return compressed;
	}

	final void recycleCopy()
	{
		Bitmap bitmap = getBitmap();
		// The alpha helper's result replaces the held bitmap; refresh simply delegates here.
		setBitmap(BitmapAlphaHelper.apply(bitmap));
	}

	public final ParsedDocument getPixelData()
	{
		// The pixels are read with retainAlpha false, and only after conversion to ARGB_8888, so
		// the config guard in getPixelDataCopy always passes.
		BitmapImage argb8888Holder = null;
		try
		{
			// Ensures the image uses the default bitmap format.
			// Converts the bitmap format to ARGB-8888 if it does not.
			argb8888Holder = toArgb8888();

			// Copies the image data and creates a ParsedDocument.
			ParsedDocument copy = argb8888Holder.getPixelDataCopy(false);

			return copy;
		}
		finally
		{
			// Only a temporary conversion is released, never this image itself. The finally block
			// also runs when reading the pixels throws.
			if (argb8888Holder != this && argb8888Holder != null)
			{
				// Releases the converted copy.
				argb8888Holder.release();
			}
		}
	}

	public final byte[] getAlphaMask()
	{
		Bitmap bitmap = getBitmap();
		// An unaccepted config throws before alpha is checked. Null is returned both for a bitmap
		// without alpha and for an empty read result.
		checkConfig(bitmap.getConfig());
		if (!bitmap.hasAlpha())
		{
			return null;
		}

		ParsedDocument pd = BitmapPixelOps.readPixels(getBitmap(), true);
		if (pd.hasContent())
		{
			return pd.toByteArray();
		}
		return null;
	}

	public final int getDepth()
	{
		return checkConfig(getBitmap().getConfig());
	}

	public final void refresh()
	{
		recycleCopy();
	}

	public final void saveRaw(ByteSink2 destination)
	{
		ImageFormatFactory codecFactory = new ImageFormatFactory();
		codecFactory.registerEncoders();
		ImageFormatEncoder encoder = codecFactory.getEncoder();
		encoder.encodeRaw(getBitmap(), destination);
	}

	public final void saveWithQuality(ByteSink2 destination, int quality)
	{
		// Works like saveEncoded, but also passes a quality value and this image's compressed
		// flag; saveAs uses quality 80.
		ImageFormatFactory.EncoderOptions parameters = new ImageFormatFactory.EncoderOptions();
		parameters.setQuality(quality);
		parameters.setHorizontalDpi(getHorizontalDpi());
		parameters.setVerticalDpi(getVerticalDpi());
		parameters.setCompressed(this.compressed);
		parameters.setBounds(bounds());
		ImageFormatFactory codecFactory = new ImageFormatFactory();
		codecFactory.registerEncoders();
		ImageFormatEncoder encoder = codecFactory.getEncoder();
		encoder.encodeWithQuality(getBitmap(), destination, parameters);
		setBitmap(parameters.getResult());
	}

	public final BitmapImage cropCopy(IntRect bounds)
	{
		BitmapImage shrinkedImage;
		// The size comparison ignores position. On a 100x50 image, bounds at (10, 10) sized 100x50
		// still copy the whole image. That full copy is mutable ARGB_8888 with the default 96-dpi
		// info. The crop branch keeps this image's resolutions and color depth.
		if (bounds.isEmpty()
			|| (MathUtil.areEqual(getBitmap().getWidth(), bounds.getWidth())
			&& MathUtil.areEqual(getBitmap().getHeight(), bounds.getHeight())))
		{
			shrinkedImage = new BitmapImage(getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		}
		else
		{
			IntRect rect = IntRect.intersect(bounds, bounds());
			Bitmap bitmap = getBitmap();
			bitmap = Bitmap.createBitmap(bitmap, rect.getLeft(), rect.getTop(), rect.getWidth(), rect.getHeight());
			shrinkedImage = new BitmapImage(bitmap, getHorizontalDpi(), getVerticalDpi());
			shrinkedImage.setColorDepth(getColorDepth());
		}
		return shrinkedImage;
	}

	/** Returns a new portion of the original image containing adjacent pixels. */
	public final BitmapImage cropSafe(IntRect bounds, long size, float horizontalDpi, float verticalDpi)
	{
		// The first attempt scales with becomeSoft false. Any Exception triggers one retry with
		// true, and a failure on the retry propagates to the caller.
		try
		{
			return cropRegion(bounds, size, horizontalDpi, verticalDpi, false);
		}
		catch (Exception ignore)
		{
			return cropRegion(bounds, size, horizontalDpi, verticalDpi, true);
		}
	}

	public final void setPixelColor(int x, int y, Color2 value)
	{
		getBitmap().setPixel(x, y, value.getArgb());
	}

	public final void applyTransform(GradientStop2 imageTransform)
	{
		// Images over the pixel limit are left unchanged, silently.
		if (ImageFormats.exceedsPixelLimit(getBitmap().getWidth(), getBitmap().getHeight()))
		{
			return;
		}
		Bitmap bitmap;
		// Index 2 applies the color adjustment before the color mode; every other index applies
		// the color mode first. The order matters because each step works on the output of the
		// other.
		boolean applyColorModeFirst = imageTransform.getIndex() != 2;
		if (applyColorModeFirst)
		{
			bitmap = BitmapFilters.applyColorMode(getBitmap(), imageTransform.getIndex());
			bitmap = BitmapFilters.applyColorAdjust(bitmap, imageTransform.getSecond(), imageTransform.getFirst());
		}
		else
		{
			bitmap = BitmapFilters.applyColorAdjust(getBitmap(), imageTransform.getSecond(), imageTransform.getFirst());
			bitmap = BitmapFilters.applyColorMode(bitmap, imageTransform.getIndex());
		}
		setBitmap(bitmap);
	}

	public final void applyFilter(ImageEffects filterOptions)
	{
		setBitmap(BitmapFilters.applyFilter(getBitmap(), filterOptions));
	}

	public final void applyMask(ColorRange colorRange)
	{
		// Builds a new ARGB_8888 image with the same size and resolution. Pixels inside the range
		// become fully transparent, and all other pixels become Color2.DEFAULT.
		Color2 colorToReplaceWith = Color2.argb(0, 0, 0, 0);
		Color2 colorToReplace = Color2.DEFAULT;
		BitmapImage image = new BitmapImage(this.getWidth2(), this.getHeight3(), this.getHorizontalDpi(), this.getVerticalDpi(), Bitmap.Config.ARGB_8888);

		for (int x = 0; x < getBitmap().getWidth(); x++)
		{
			for (int y = 0; y < getBitmap().getHeight(); y++)
			{
				Color2 pixel = new Color2(getBitmap().getPixel(x, y));
				int color = colorRange.contains(pixel) ? colorToReplaceWith.getArgb() : colorToReplace.getArgb();
				image.getBitmap().setPixel(x, y, color);
			}
		}
		// The new bitmap is moved into this image and its reference is cleared from the temporary,
		// so only this image holds it.
		setBitmap(image.getBitmap());
		image.setBitmap(null);
	}

	public final int getPixel2(int x, int y)
	{
		return getBitmap().getPixel(x, y);
	}

	public final void saveAs(ByteSink2 destination, int fileFormat)
	{
		// The default resolution is applied before any encoder reads it. Each listed format code
		// maps to one save method, and any other code throws IllegalStateException.
		applyDefaultDpi();
		switch (fileFormat)
		{
			case 6:
				saveEncoded(destination);
				break;
			case 5:
				saveWithQuality(destination, 80);
				break;
			case 8:
				bytesPerPixel();
				saveWithOptions(destination, 6, 0, (byte) 0x80);
				break;
			case 7:
				saveAsTiff(destination);
				break;
			case 9:
				saveRaw(destination);
				break;
			default:
				throw new java.lang.IllegalStateException("Cannot save in this image format.");
		}
	}

	public final void saveWithOptions(ByteSink2 content, int compression, int method, byte bytesPerSample)
	{
		// Unlike saveEncoded, saveWithQuality and saveAsTiff, this sets no bounds and keeps the
		// held bitmap after encoding.
		ImageFormatFactory.EncoderOptions imageEncoderOptions = new ImageFormatFactory.EncoderOptions();
		imageEncoderOptions.setCompression(compression);
		imageEncoderOptions.setMethod(method);
		imageEncoderOptions.setHorizontalDpi(getHorizontalDpi());
		imageEncoderOptions.setVerticalDpi(getVerticalDpi());
		imageEncoderOptions.setBytesPerSample(bytesPerSample);
		ImageFormatFactory codecFactory = new ImageFormatFactory();
		codecFactory.registerEncoders();
		ImageFormatEncoder encoder = codecFactory.getEncoder();
		encoder.encodeWithOptions(getBitmap(), content, imageEncoderOptions);
	}

	public final void drawFlipped(Rectangle source, BitmapImage target, Rectangle destination, boolean horizontalFlip, boolean verticalFlip)
	{
		// The canvas matrix scales a flipped axis by -1, so the destination is mirrored beforehand
		// with x' = -x - width. For example, x = 10 with width 30 becomes -40, and the span [-40,
		// -10] maps back to [10, 40], drawn mirrored. Both rectangles are rounded to whole pixels.
		Canvas canvas = new Canvas(target.getBitmap());
		int horizontalScale = horizontalFlip ? -1 : 1;
		int verticalScale = verticalFlip ? -1 : 1;

		Matrix matrix = new Matrix();
		float[] matrixValues =
		{horizontalScale, 0, 0, 0, verticalScale, 0, 0, 0, 1};
		matrix.setValues(matrixValues);
		float x = destination.getX();
		if (horizontalFlip)
		{
			x = -x - destination.getWidth();
		}
		float y = destination.getY();
		if (verticalFlip)
		{
			y = -y - destination.getHeight();
		}

		float left = x;
		float top = y;
		float right = x + destination.getWidth();
		float bottom = y + destination.getHeight();

		left = Math.round(left);
		top = Math.round(top);
		right = Math.round(right);
		bottom = Math.round(bottom);

		int sourceX = Math.round(source.getX());
		int sourceY = Math.round(source.getY());
		int sourceRight = Math.round(source.getRight());
		int sourceBottom = Math.round(source.getBottom());

		Rect src = new Rect(sourceX, sourceY, sourceRight, sourceBottom);
		RectF dst = new RectF(left, top, right, bottom);

		canvas.setMatrix(matrix);
		// The paint uses bitmap filtering, so scaled draws are smoothed.
		canvas.drawBitmap(getBitmap(), src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
	}

	public final void copyRegionTo(IntRect sourceRect, BitmapImage target, IntRect destinationRect)
	{
		BitmapPixelOps.copyPixels(getBitmap(), sourceRect, target.getBitmap(), destinationRect);
	}

	/**
	 * Makes the pixels writable before they are read and set one by one: an immutable bitmap (as
	 * decoders may return) is replaced by a mutable ARGB_8888 copy.
	 */
	public final void prepare()
	{
		Bitmap bitmap = getBitmap();
		if (bitmap != null && !bitmap.isMutable())
		{
			// the immutable one is not recycled: another holder may still draw it
			setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
		}
	}

	/**
	 * Ends the pixel access begun by prepare. Pixels set with setPixel2 go straight into the
	 * bitmap, so nothing is left to write back.
	 */
	public final void finish()
	{
	}

	public final void setPixel2(int x, int y, int argb)
	{
		getBitmap().setPixel(x, y, argb);
	}

	public final ParsedDocument getPixelDataCopy(boolean retainAlpha)
	{
		if (retainAlpha)
		{
			// With retainAlpha set, all data is read without the config guard. Otherwise
			// checkConfig throws for configs such as ALPHA_8 before the pixels are read without
			// alpha.
			return BitmapPixelOps.readAll(getBitmap());
		}
		checkConfig(getBitmap().getConfig());
		return BitmapPixelOps.readPixels(getBitmap(), false);
	}

	public final void saveAsTiff(ByteSink2 destination)
	{
		// Only the full-image bounds are given, with no resolutions; the held bitmap is then
		// replaced by the encoder's result.
		ImageFormatFactory.EncoderOptions parameter = new ImageFormatFactory.EncoderOptions();
		parameter.setBounds(bounds());
		ImageFormatFactory codecFactory = new ImageFormatFactory();
		codecFactory.registerEncoders();
		ImageFormatEncoder imageFormatEncoder = codecFactory.getEncoder();
		imageFormatEncoder.encodeTiff(getBitmap(), destination, parameter);
		setBitmap(parameter.getResult());
	}
}
