/*
 * Builds inline content controls at the document builder's cursor for text, drop-down, date and
 * check-box form fields. newField creates the control for a type code, locks its contents when
 * required, uses a non-empty name as both title and tag, formats its run properties from the
 * cursor paragraph's style and inserts it. newNamedField also sets the renderer's placeholder for
 * that code unless a custom one is already set. The text field replaces the control's content with
 * a single run holding the id or the style name, and the drop-down fills its item list through
 * addOption.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringUtils3;

final class IndexFieldBuilder extends BaseFieldBuilder {
	IndexFieldBuilder(DocumentBuilder builder, TableStyler styler) {
		super(builder, styler);
	}

	private String fieldName(int code) {
		// Returns the name of the slot that getSlotOrDefault gives for the code, which serves as
		// the placeholder key.
		return getBuilder().getDocument().getRenderer().getSlotOrDefault(code)
				.getName();
	}

	/**
	 * A new inline content control (level 1) with the settings of its control type: 12 plain
	 * text, 4 drop-down list, 6 date picker, 13 check box. A new control shows its placeholder.
	 */
	private static Section2 newControl(Document document, int code) {
		Section2 control = new Section2(document, 1);
		switch (code) {
			case 4:
				control.setControl(new FourthKindNode());
				break;
			case 6:
				control.setControl(new ChangeTrackingState());
				break;
			case 13:
				control.setControl(new CellBorderState());
				break;
			default:
				control.setControl(new SectionBreak(false));
				break;
		}
		control.setShowingPlaceholder(true);
		return control;
	}

	/**
	 * True while the control shows a default placeholder (none set yet, or one of the default
	 * building blocks PlaceholderManager keeps per control type) rather than a custom one.
	 */
	private static boolean hasDefaultPlaceholder(Section2 field) {
		return field.getPlaceholder() == null || PlaceholderManager.isDefaultKey(field.getPlaceholder());
	}

	/**
	 * The run that shows the control's content: its first text run, made (empty) when the
	 * control has none yet.
	 */
	private TextRun2 resultRun(Section2 field) {
		for (Node2 child = field.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof TextRun2) {
				return (TextRun2) child;
			}
		}
		return field.appendChild(new TextRun2(getBuilder().getDocument(), ""));
	}

	private Section2 newField(String name, int code, boolean required) {
		Section2 field = newControl(getBuilder().getDocument(), code);
		field.setContentsLocked(required);
		if (StringUtils3.isNotEmpty(name)) {
			field.setTitle(name);
			field.setTag(name);
		}
		styler().applyTableLayout(new CharacterProperties(field.getRunProperties(), getBuilder().getDocument()),
				getBuilder().getCursorParagraph().getOrCreateStyle(0));
		getBuilder().insertNode(field);
		return field;
	}

	private Section2 newNamedField(String name, int code, boolean required) {
		Section2 field = newField(name, code, required);
		if (hasDefaultPlaceholder(field)) {
			field.setPlaceholder(fieldName(code));
		}
		return field;
	}

	private static void addOption(Section2 field, String key, String text,
			boolean isDefault) {
		// An option with both text and key empty is dropped; empty text falls back to the key, and
		// only a non-empty key gives the two-value form. The selection is set by the first option
		// and then by each default one, so for A, B (default), C it ends on B.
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
		field.getItems().add(option);
		if (isDefault || field.getItems().getCount() == 1) {
			field.getItems().setLastValue(option.getValue());
		}
	}

	@Override
	protected final void addTextField(String title, String id, boolean readOnly,
			int style, String styleName) {
		boolean hasId = StringUtils3.isNotEmpty(id);
		boolean hasStyleName = StringUtils3.isNotEmpty(styleName);
		Section2 field = newField(title, 12, readOnly);
		// A non-empty style name registers a custom placeholder under that name with the renderer;
		// otherwise the plain-text placeholder name for code 12 is used.
		field.setPlaceholder(hasStyleName ? getBuilder().getDocument()
				.getRenderer().addCustomPlaceholder(styleName)
				: fieldName(12));
		hasDefaultPlaceholder(field);
		resultRun(field);
		// The style index is read from the first text run, made empty if absent, before
		// removeAllChildren drops it, so it can be carried over.
		int format = resultRun(field).getRunProperties()
				.getStyleIndex();
		field.removeAllChildren();
		// The new single run shows the id when given, else the style name; only in the style-name
		// case does it take the saved style index.
		TextRunBase2 ref = new TextRun2(getBuilder().getDocument(),
				hasId ? id : styleName);
		styler().applyTableLayout(ref.getHelper(),
				getBuilder().getCursorParagraph().getOrCreateStyle(0));
		if (!hasId && hasStyleName) {
			ref.getRunProperties().setStyleIndex(format);
		}
		field.appendChild(ref);
		// With an id the control shows its content; without one it shows the placeholder.
		field.setShowingPlaceholder(!hasId);
	}

	@Override
	protected final void addDropDownField(String title, boolean required,
			Iterable<NamedOption> options) {
		Section2 field = newNamedField(title, 4, required);
		// Each option's isIgnoreCase value is what marks it as the default selection.
		for (NamedOption option : options) {
			addOption(field, option.getKey(), option.getValue(),
					option.isIgnoreCase());
		}
	}

	@Override
	protected final void addDateField(String title, boolean required, String text,
			int inputFormat) {
		// The date control gets the current date pattern and the value parseDateFlagless reads
		// from text.
		Section2 field = newNamedField(title, 6, required);
		((ChangeTrackingState) field.getControl()).setValue(NumberFormatHelper.currentDatePattern());
		((ChangeTrackingState) field.getControl()).setValueObject(app.core.IntFormat.parseDateFlagless(text));
	}

	@Override
	protected final void addCheckBoxField(String title, boolean required, boolean editable,
			boolean value) {
		// The value argument goes to the check-box state's setVisible.
		Section2 field = newNamedField(title, 13, required);
		((CellBorderState) field.getControl()).setVisible(value);

	}
}
