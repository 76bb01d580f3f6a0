package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringUtils3;

final class IndexFieldBuilder extends BaseFieldBuilder {
	IndexFieldBuilder(DocumentBuilder builder, TableStyler styler) {
		super(builder, styler);
	}

	private String fieldName(int code) {
		return getBuilder().getDocument().getRenderer().getStyleAt(code)
				.getName();
	}

	private Chart newField(String name, int code, boolean required) {
		Chart field = new Chart(getBuilder().getDocument(), code, 1);
		// Fields marked required, or read-only for text fields, are not editable.
		field.setEditable(!required);
		if (StringUtils3.isNotEmpty(name)) {
			field.setTitle(name);
			field.setLabel(name);
		}
		styler().applyField(field.getFieldNode(),
				getBuilder().getFormatter().getSettings(0));
		getBuilder().addFieldToDocument(field);
		return field;
	}

	private Chart newNamedField(String name, int code, boolean required) {
		Chart field = newField(name, code, required);
		// The default label is replaced with the style name for the code only while the field
		// still has one.
		if (field.hasDefaultLabel()) {
			field.setDefaultLabel(fieldName(code));
		}
		return field;
	}

	/**
	 * Both key and text empty adds nothing, and empty text falls back to the key. The first option
	 * added becomes the default. A later flagged option replaces it, so {a, b flagged} ends with b
	 * as the default.
	 */
	private static void addOption(Chart field, String key, String text,
			boolean isDefault) {
		if (!StringUtils3.isNotEmpty(text)
				&& !StringUtils3.isNotEmpty(key)) {
			return;
		}
		if (!StringUtils3.isNotEmpty(text)) {
			text = key;
		}
		NamedValue2 option;
		if (StringUtils3.isNotEmpty(key)) {
			option = new NamedValue2(key, text);
		} else {
			option = new NamedValue2(text);
		}
		field.getOptions().add(option);
		if (isDefault || field.getOptions().getCount() == 1) {
			field.getOptions().setDefault(option);
		}
	}

	@Override
	protected final void addTextField(String title, String id, boolean readOnly,
			int style, String styleName) {
		boolean hasId = StringUtils3.isNotEmpty(id);
		boolean hasStyleName = StringUtils3.isNotEmpty(styleName);
		Chart field = newField(title, 12, readOnly);
		field.setDefaultLabel(hasStyleName ? getBuilder().getDocument()
				.getRenderer().getStyleName(styleName)
				: fieldName(12));
		field.hasDefaultLabel();
		field.getResult().ensureFormat();
		// Read before the items are cleared, so the run start can be restored on the new
		// reference.
		int format = ((TextRun2) field.getResult()).getRunProperties()
				.getStart();
		field.getItems().clear();
		// The reference targets the id when present, otherwise the style name. Its run start is
		// restored only in the style-name case.
		TextRunBase2 ref = new TextRun2(getBuilder().getDocument(),
				hasId ? id : styleName);
		styler().applyField(ref.getHelper(),
				getBuilder().getFormatter().getSettings(0));
		if (!hasId && hasStyleName) {
			ref.getRunProperties().setStart(format);
		}
		field.setContent(ref);
		// Only fields without an id are writable.
		field.setWritable(!hasId);
	}

	@Override
	protected final void addDropDownField(String title, boolean required,
			Iterable<NamedOption> options) {
		Chart field = newNamedField(title, 4, required);
		for (NamedOption option : options) {
			// Each option's isIgnoreCase value decides whether it becomes the default.
			addOption(field, option.getKey(), option.getValue(),
					option.isIgnoreCase());
		}
	}

	@Override
	protected final void addDateField(String title, boolean required, String text,
			int inputFormat) {
		Chart field = newNamedField(title, 6, required);
		field.setDateFormat(NumberFormatHelper.currentDatePattern());
		field.setFormat(NumberFormatHelper.parseDateNoFlags(text));
	}

	@Override
	protected final void addCheckBoxField(String title, boolean required, boolean editable,
			boolean value) {
		Chart field = newNamedField(title, 13, editable);
		field.setChecked(value);
	}
}
