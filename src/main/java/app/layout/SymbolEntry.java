/*
 * Holds image fill settings plus encoded image bytes and renders them into a clip region.
 * renderTiles picks a raster, the cached converter or one loaded at the clip size, then either
 * builds a cropped LayerInfo or draws the raster into a new DocumentConverter by tile mode: mode 0
 * places it inside percentage insets, mode 1 repeats aspect-scaled tiles, and any other mode
 * repeats tiles sized by scale over opacity. Setters clamp most values to fixed ranges, sameAs
 * compares only the fields that matter for the current crop and mode, and release drops the bytes
 * once on dispose.
 */
package app.layout;

import app.core.Color2;

import app.font.cff.LayerInfo;
import app.layout.ByteUtil2;
import app.text.codec.Geometry;

class SymbolEntry implements ImageOptions {
	/**
	 * Cached raster; getRaster and ensureRaster fill it, and renderTiles reuses it when set.
	 */
	private ConverterFactory converter = null;
	private double scale = 1;
	private double contrast;
	private double brightness;
	private double sharpness;
	private double gamma;
	/**
	 * Starts at 1.0 and divides scale in the default tile mode, so it sets how many tiles fit
	 * across the clip.
	 */
	private double opacity;
	private boolean tiled = false;
	private double offsetXScale;
	private double offsetY;
	private double offsetX;
	private boolean released = false;
	private int compression;
	private boolean cropped = false;
	private byte[] data;
	private double cropWidth;
	private int quality = 7;
	private int rotation = 0;
	private int tileMode = 0;

	private double clamp(double value, double min, double max) {
		if (value < min) {
			return min;
		} else if (value > max) {
			return max;
		} else {
			return value;
		}
	}

	public SymbolEntry() {
		super();
		opacity = 1.0;
		gamma = 0;
		sharpness = 0;
		brightness = 0;
		contrast = 0;
		offsetX = 0;
		offsetY = 0;
		cropWidth = 0;
	}

	public double getScale() {
		return scale;
	}

	public double getOffsetY() {
		return offsetY;
	}

	public boolean isTiled() {
		return tiled;
	}

	public double getOffsetX() {
		return offsetX;
	}

	ImageResource renderTiles(Path2 clip, float param) {
		// Bounds are taken with an identity transform; an empty or inverted clip yields a
		// transparent fill, and sizes below one pixel are raised to one so the target is at least
		// 1x1.
		Rect3 clipRect = clip.getTransformedBounds(new Transform());
		if (clipRect.getWidth() <= 0 || clipRect.getHeight() <= 0) {
			return new ColorFill(Color2.TRANSPARENT);
		}
		if (clipRect.getWidth() < 1) {
			clipRect.setWidth(1);
		}
		if (clipRect.getHeight() < 1) {
			clipRect.setHeight(1);
		}
		ImageResource maskImage;
		ConverterFactory localRaster;
		// A raster loaded here is sized to the clip and is not stored in converter, so it is
		// loaded again on each call.
		if (converter == null) {
			localRaster = MathUtil2.loadImage(getData(), clipRect.getSize());
		} else {
			localRaster = converter;
		}

		if (this.cropped) {
			maskImage = new LayerInfo(localRaster, 0, clipRect.getX(), clipRect.getY(), clipRect.getWidth(),
					clipRect.getHeight(), (float) offsetX, (float) cropWidth);
		} else {
			switch (tileMode) {
			case 0: {
				// the image is drawn into the rectangle left by the four percentage insets
				ConverterFactory destPropsRaster = new DocumentConverter((int) clipRect.getWidth(),
						(int) clipRect.getHeight());
				ByteUtil2 pg = ByteUtil2.create(destPropsRaster);
				Geometry.prepare(pg);
				// Brightness, sharpness, contrast and gamma act as left, top, right and bottom
				// insets in percent of the target. Example: width 200 with brightness 10 and
				// contrast 20 gives a left edge of 20 and a right edge of 160, so the image spans
				// 140 pixels; negative values push edges outside the target.
				float int4 = (float) (destPropsRaster.getWidth() * getBrightness() / 100);
				float int5 = (float) (destPropsRaster.getHeight() * getSharpness() / 100);
				float int6 = (float) destPropsRaster.getWidth()
						- (float) (destPropsRaster.getWidth() * getContrast() / 100);
				float int7 = (float) destPropsRaster.getHeight()
						- (float) (destPropsRaster.getHeight() * getGamma() / 100);

				Rect3 calcRect = new Rect3(int4, int5, int6 - int4, int7 - int5);
				Rect3 imgRect = new Rect3(0, 0, localRaster.getWidth(), localRaster.getHeight());
				pg.drawImage(localRaster, calcRect, imgRect, 2);
				// When the inset rectangle matches the raster's own bounds, the source raster is
				// used directly and the drawn target is not.
				if (calcRect.getX() == imgRect.getX() && calcRect.getY() == imgRect.getY()
						&& calcRect.getWidth() == imgRect.getWidth() && calcRect.getHeight() == imgRect.getHeight()) {
					maskImage = new LayerInfo(localRaster, clipRect);
					break;
				}
				maskImage = new LayerInfo(destPropsRaster, clipRect);
				break;
			}
			default: {
				// tiles sized by scale / opacity, repeated along one axis
				double scaleFactor = getScale() / this.opacity;
				ConverterFactory nullDoof = new DocumentConverter(MathUtil2.toInt(clipRect.getWidth()),
						MathUtil2.toInt(clipRect.getHeight()));
				if (isTiled()) {
					int tileWidth = MathUtil2.toInt(nullDoof.getWidth() / scaleFactor);
					ByteUtil2 nullDoof2 = ByteUtil2.create(nullDoof);
					Geometry.prepare(nullDoof2);
					// One more tile than fits whole so the remainder is covered: 300/150+1 is 3
					// tiles. A tile width of 0 (opacity 0) gives no tiles.
					int tileCount = tileWidth != 0 ? (int) clipRect.getWidth() / tileWidth + 1 : 0;
					for (int i = 0; i < tileCount; i++) {
						float int4 = tileWidth * i;
						float int5 = 0;
						float int6 = int4 + tileWidth;
						float int7 = clipRect.getHeight();
						Rect3 dstTileRect = new Rect3(int4, int5, int6 - int4, int7 - int5);
						// The source rectangle is one pixel narrower than the raster along the
						// tiling axis.
						Rect3 srcRect = new Rect3(0, 0, localRaster.getWidth() - 1, localRaster.getHeight());
						nullDoof2.drawImage(localRaster, dstTileRect, srcRect, 2);
					}
				} else {
					int tileHeight = MathUtil2.toInt(nullDoof.getHeight() / scaleFactor);
					ByteUtil2 nullDoof2 = ByteUtil2.create(nullDoof);
					Geometry.prepare(nullDoof2);
					int tileCount = tileHeight != 0 ? (int) clipRect.getHeight() / tileHeight + 1 : 0;
					int i = 0;
					// Vertical tiles stack upward from the bottom: height 100 with 40-pixel tiles
					// gives three tiles at y 60, 20 and -20, the last one partly outside the
					// target.
					while (i < tileCount) {
						float int7 = clipRect.getHeight();
						i++;
						float int5 = int7 - tileHeight * i;
						float int6 = nullDoof.getWidth();
						Rect3 dstTileRect = new Rect3(0, int5, int6 - 0, tileHeight + int5 - int5);
						Rect3 srcRect = new Rect3(0, 0, localRaster.getWidth(), localRaster.getHeight() - 1.0F);
						nullDoof2.drawImage(localRaster, dstTileRect, srcRect, 2);
					}
				}
				maskImage = new LayerInfo(nullDoof, clipRect);
				break;
			}
			case 1: {
				// tiles scaled to fill the other axis, repeated along one axis
				ConverterFactory destPropsRaster = new DocumentConverter(MathUtil2.toInt(clipRect.getWidth()),
						MathUtil2.toInt(clipRect.getHeight()));
				if (isTiled()) {
					// Each tile keeps the raster's aspect ratio at the clip height: a 100x50
					// raster in a 300x100 clip gives 200-pixel tiles, and 300 / 200 + 1 draws two.
					int newWidth = (int) (localRaster.getWidth() * clipRect.getHeight() / localRaster.getHeight());
					ByteUtil2 jC = ByteUtil2.create(destPropsRaster);
					Geometry.prepare(jC);
					int tileCount = (int) clipRect.getWidth() / newWidth + 1;
					float int5 = 0;
					float int7 = 0;
					for (int i = 0; i < tileCount; i++) {
						float int6 = int5 + newWidth;
						float int8 = destPropsRaster.getHeight();
						Rect3 calcRect = new Rect3(int5, int7, int6 - int5, int8 - int7);
						Rect3 imgRect = new Rect3(0, 0, localRaster.getWidth() - 1, localRaster.getHeight());
						jC.drawImage(localRaster, calcRect, imgRect, 2);
						int5 = int5 + newWidth;
					}
				} else {
					int newHeight = (int) (localRaster.getHeight() * clipRect.getWidth() / localRaster.getWidth());
					ByteUtil2 jC = ByteUtil2.create(destPropsRaster);
					Geometry.prepare(jC);
					// As in the default mode, tiles are placed from the bottom edge upward, each
					// newHeight tall at full width.
					int tileCount = (int) clipRect.getHeight() / newHeight + 1;
					float int6 = clipRect.getHeight();
					float int7 = 0;
					for (int i = 0; i < tileCount; i++) {
						float int5 = int6 - newHeight;
						float int8 = destPropsRaster.getWidth();
						Rect3 calcRect = new Rect3(int7, int5, int8 - int7, int6 - int5);
						Rect3 imgRect = new Rect3(0, 0, localRaster.getWidth(), localRaster.getHeight() - 1);
						jC.drawImage(localRaster, calcRect, imgRect, 2);
						int6 = int6 - newHeight;
					}
				}
				maskImage = new LayerInfo(destPropsRaster, clipRect);
				break;
			}
			}
		}
		return maskImage;
	}

	@Override
	public void setContrast(double contrast) {
		this.contrast = clamp(contrast, -100.0, 100.0);
	}

	/**
	 * Loads the raster from data when none is cached, then replaces converter with the result of
	 * MathUtil2.resize at the raster's own width and height; with no data and no raster nothing
	 * changes.
	 */
	void ensureRaster() {
		ConverterFactory localRaster;
		if (this.converter == null && getData() != null) {
			localRaster = ConverterFactory.load(new ByteBuffer2(getData()));

		} else {
			localRaster = converter;
		}
		if (localRaster != null) {
			converter = MathUtil2.resize(localRaster, localRaster.getWidth(), localRaster.getHeight());
		}
	}

	public double getCropWidth() {
		return cropWidth;
	}

	public int getQuality() {
		return quality;
	}

	@Override
	public void setSharpness(double sharpness) {
		this.sharpness = clamp(sharpness, -100.0, 100.0);
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	@Override
	public void setOffsetY(double offsetY) {
		// Offsets along Y and the X scale are clamped to plus or minus 2112, while offsetX and
		// cropWidth are percentages clamped to 0 to 100 that feed the cropped LayerInfo.
		this.offsetY = clamp(offsetY, -2112.0, 2112.0);
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public void setData(byte[] d) {
		this.data = d;
	}

	public int getTileMode() {
		return tileMode;
	}

	@Override
	public void setCompression(int compression) {
		this.compression = compression;
	}

	@Override
	public void setQuality(int quality) {
		this.quality = quality;
	}

	@Override
	public void setCropWidth(double cropWidth) {
		this.cropWidth = clamp(cropWidth, 0.0, 100.0);
	}

	public int getCompression() {
		return compression;
	}

	@Override
	protected void finalize() {
		release(false);
	}

	@Override
	public void setCropped(boolean crop) {
		this.cropped = crop;
	}

	public double getBrightness() {
		return brightness;
	}

	public void setTiled(boolean tiled) {
		this.tiled = tiled;
	}

	@Override
	public void setGamma(double gamma) {
		this.gamma = clamp(gamma, -100.0, 100.0);
	}

	@Override
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	@Override
	public void setOffsetXScale(double offsetXScale) {
		this.offsetXScale = clamp(offsetXScale, -2112.0, 2112.0);
	}

	public boolean sameAs(SymbolEntry pb) {
		if (pb == null) {
			return false;
		}
		// Image bytes are compared only when both sides hold data; if either is null the images
		// count as matching.
		if (this.data != null && pb.data != null && !MathUtil2.bytesEqual(this.data, pb.data)) {
			return false;
		}
		if (this.compression != pb.getCompression()) {
			return false;
		}
		if (this.cropped != pb.isCropped()) {
			return false;
		}
		// Cropped entries compare offsets, crop width, quality and rotation; uncropped ones
		// compare the tile mode, the four insets for mode 0 and opacity for mode 2, while mode 1
		// needs only the mode to match.
		if (this.cropped) {
			if (!(this.offsetXScale == pb.getOffsetXScale())) {
				return false;
			}
			if (!(this.offsetX == pb.getOffsetX())) {
				return false;
			}
			if (!(this.offsetY == pb.getOffsetY())) {
				return false;
			}
			if (!(this.cropWidth == pb.getCropWidth())) {
				return false;
			}
			if (!(getQuality() == pb.getQuality())) {
				return false;
			}
			if (!(getRotation() == pb.getRotation())) {
				return false;
			}
		} else {
			if (this.getTileMode() != pb.getTileMode()) {
				return false;
			}
			if (this.getTileMode() == 0) {
				if (!(this.getBrightness() == pb.getBrightness())) {
					return false;
				}
				if (!(this.contrast == pb.contrast)) {
					return false;
				}
				if (!(this.getSharpness() == pb.getSharpness())) {
					return false;
				}
				if (!(this.getGamma() == pb.getGamma())) {
					return false;
				}
			} else if (this.getTileMode() == 2) {
				if (!(this.getOpacity() == pb.getOpacity())) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void setTileMode(int tileMode) {
		this.tileMode = tileMode;
	}

	@Override
	public void dispose() {
		// Drops the image bytes through release(true); the released flag then makes any later
		// release, including the one from finalize, do nothing.
		release(true);
		ViewUtil.suppressFinalize(this);
	}

	public double getContrast() {
		return contrast;
	}

	public int getRotation() {
		return rotation;
	}

	@Override
	public void setBrightness(double brightness) {
		this.brightness = clamp(brightness, -100, 100);
	}

	public double getSharpness() {
		return sharpness;
	}

	public IntSize getRaster() {
		if (converter == null) {
			// Loads with a zero size hint on first call and keeps the raster for later calls and
			// for renderTiles.
			converter = MathUtil2.loadImage(getData(), new Size(0, 0));
		}
		return converter.getSize();
	}

	public double getGamma() {
		return gamma;
	}

	protected void release(boolean disposing) {
		if (!released) {
			if (disposing) {
				if (this.data != null) {
					this.data = null;
				}
			}
			released = true;
		}
	}

	@Override
	public void setOffsetX(double offsetX) {
		this.offsetX = clamp(offsetX, 0, 100);
	}

	public double getOpacity() {
		return opacity;
	}

	public boolean isCropped() {
		return cropped;
	}

	public double getOffsetXScale() {
		return offsetXScale;
	}

	@Override
	public void setOpacity(double opacity) {
		// Opacity is clamped to 0 through 1e9; 0 is allowed, and in the default tile mode it leads
		// to zero tiles.
		if (opacity < 0.0) {
			this.opacity = 0.0;
		} else if (opacity > 1000000000.0) {
			this.opacity = 1E09;
		} else {
			this.opacity = opacity;
		}
	}
}
