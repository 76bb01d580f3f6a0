/*
 * Builds five helpers from one shared object at construction and hands them out through getters.
 * The fields are assigned only in the constructor.
 */
package app.layout2;

public class HelperHolder {
	HelperHolder(Object obj) {

		fieldHelper = new TypefaceDefaultRule(obj);
		listHelper = new FieldResolver(obj);
		textHelper = new TextHelper(obj);
		tableHelper = new SyncPaintContext(obj);
		// Only the table helper is switched off here; the other four keep the state their
		// constructors give them.
		tableHelper.setEnabled(false);
		imageHelper = new ReferenceFieldParser(obj);
	}

	public TextHelper getTextHelper() {
		return textHelper;
	}

	public SyncPaintContext getTableHelper() {
		return tableHelper;
	}

	public FieldResolver getListHelper() {
		return listHelper;
	}

	public ReferenceFieldParser getImageHelper() {
		return imageHelper;
	}

	private ReferenceFieldParser imageHelper;

	private TextHelper textHelper;

	private FieldResolver listHelper;

	private SyncPaintContext tableHelper;

	public TypefaceDefaultRule getFieldHelper() {
		return fieldHelper;
	}

	private TypefaceDefaultRule fieldHelper;
}
