package app.core;

final class DctFilter extends AbstractTransformFilter {
	@Override
	final String getName() {
		return "/DCTDecode";
	}

	@Override
	final String getDecodeParams() {
		return null;
	}
}
