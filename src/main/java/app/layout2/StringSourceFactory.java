package app.layout2;

final class StringSourceFactory implements KeywordResolver {
	@Override
	public final FontFaceParser resolve(String text) {
		return VmlShapeParser.parse(new VmlPartReader(text));
	}
}
