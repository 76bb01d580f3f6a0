/*
 * Supplies the /DCTDecode filter name and no decode parameters.
 */
package app.core;

final class DctFilter extends AbstractTransformFilter {
	@Override
	final String getFilterName() {
		return "/DCTDecode";
	}

	@Override
	final String getDecodeParms() {
		return null;
	}
}
