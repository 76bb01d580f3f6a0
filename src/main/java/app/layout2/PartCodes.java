package app.layout2;

/**
 * The relationship types of the parts the DrawingML writers add to a package, by id, in their
 * transitional and strict (ISO 29500 strict) forms. Microsoft extension types have one form.
 */
final class PartCodes {
    private PartCodes() {
    }

    /** Same as {@link FileContext#keyFor(int, boolean)}. */
    static String code(int id, boolean strict) {
        return FileContext.keyFor(id, strict);
    }
}
