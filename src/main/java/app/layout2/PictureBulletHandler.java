package app.layout2;

/**
 * Registers the names of entries read from the document in the object pool.
 */
final class PictureBulletHandler extends SequenceWalker {

	@Override
	protected final void emit(final DocumentReader reader, final int pos) {

		AltEntry entry = reader.getStyleTable().getAltTable().get(pos);
		String id = entry.getName();
		// Entries with a null name are not registered and never clear the override flag.
		if (id != null) {
			// Picture bullet entries clear the reader's override flag.
			if ("_PictureBullets".equals(id)) {
				reader.setOverrideFlag(false);
			}
			reader.getObjectPoolRef().writeName(id);
		}
	}
}
