package app.layout2;

final class StringSourceFactory implements KeywordResolver {
	@Override
	public final StyleDefaults2 resolve(String text) {
		return VmlShapeParser.parse(new VmlPartReader(text));
	}
}
