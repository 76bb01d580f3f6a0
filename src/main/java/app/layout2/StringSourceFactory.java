package app.layout2;

final class StringSourceFactory implements KeywordResolver {
	@Override
	public final FontFaceParser resolve(String text) {
		// The text is one v:shapetype element: its attributes and children give the shape type's
		// properties, read as a detached shape.
		VmlPartReader reader = new VmlPartReader(text);
		reader.getFonts().moveToContent();
		return VmlShapeParser.readDetachedShape(reader);
	}
}
