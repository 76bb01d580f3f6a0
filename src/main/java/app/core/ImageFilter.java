/*
 * Routes a PDF stream by its getDataLength code. Codes 2 and 3 are resolved into options, sent to
 * the visitor, and null is returned. Codes 0 and 5 through 9 pass the stream back, and any other
 * code gets an empty copy.
 */
package app.core;

public final class ImageFilter {
	// Utilities: helper methods, common functions
	static PdfStreamObject applyFilter(PdfStreamObject image, ContentVisitor target, OptionsSource filtered,
			FloatMatrix transform) {
		switch (image.getDataLength()) {
			case 0 :
				break;
			case 2 :
			case 3 :
				emitImage(image, filtered, target, transform);
				return null;
			case 5 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
				break;
			default :
				return PdfStreamObject.emptyCopy(image);
		}
		return image;
	}

	private static void emitImage(PdfStreamObject image, OptionsSource filtered, ContentVisitor target,
			FloatMatrix transform) {
		Options options = filtered.resolveOptions(image, transform);
		if (options == null) {
			return;
		}
		ActionGroup.addAll(options, image.peekAnnotations());
		options.accept(target);
	}
}
