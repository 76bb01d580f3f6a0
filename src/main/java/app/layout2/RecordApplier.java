/*
 * For an index, takes the matching override from the reader's bookmark table and writes it to the
 * object pool.
 */
package app.layout2;

final class RecordApplier extends SequenceWalker {

	@Override
	protected final void emit(DocumentReader exc, int index) {
		DocumentStyle result = (DocumentStyle) exc.getBookmarkTable().getOverrides().get(index);
		exc.getObjectPoolRef().writeValue(result);
	}
}
