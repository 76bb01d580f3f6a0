package app.layout;

/**
 * The base of the named records of a book (RecordGroup): the book context the record belongs to.
 */
abstract class BaseNamedRecord {

    /** The book context the record belongs to. */
    final SheetContext book;

    BaseNamedRecord(SheetContext book) {
        this.book = book;
    }
}
