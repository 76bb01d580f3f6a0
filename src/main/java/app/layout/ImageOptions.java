package app.layout;

/**
 * The picture settings of an image fill or picture shape (SymbolEntry): the image bytes and their
 * compression/quality, the colour adjustments (brightness, contrast, gamma, sharpness, opacity),
 * cropping, offsets, rotation and tiling. Only SymbolEntry implements it; callers hold SymbolEntry.
 */
interface ImageOptions {
	byte[] getData();

	void setData(byte[] data);

	void setCompression(int compression);

	void setQuality(int quality);

	void setBrightness(double brightness);

	void setContrast(double contrast);

	void setGamma(double gamma);

	void setSharpness(double sharpness);

	void setOpacity(double opacity);

	void setCropped(boolean cropped);

	void setCropWidth(double width);

	void setOffsetX(double offsetX);

	void setOffsetY(double offsetY);

	void setOffsetXScale(double scale);

	void setRotation(int rotation);

	void setTileMode(int tileMode);

	/** Releases the image data. */
	void dispose();
}
