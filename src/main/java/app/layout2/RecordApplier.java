package app.layout2;

final class RecordApplier extends Decomposition {

	@Override
	protected final void emit(DocumentReader exc, int index) {
		// The index must be valid for the source's styles, and the style there must be a
		// DocumentStyle.
		DocumentStyle result = (DocumentStyle) exc.getSource().getStyles().get(index);
		exc.getObjectPoolRef().add(result);
	}
}
