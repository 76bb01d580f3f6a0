/*
 * Writes document fields and form fields as HTML through the shared markup builder. Field start,
 * separator and end are each marked by an empty span whose style carries an -aw-field-* property,
 * and the start also gets a span holding the field code text. These markers are written only when
 * export is enabled and the field kind is one of the listed codes. Form fields become text inputs,
 * checkboxes or select lists, or plain text and symbols, depending on the save options.
 */
package app.layout2;

final class FormFieldWriter extends FieldCodeHandler4 {
	private HtmlSaveOptions document;
	private HtmlWriter writer;
	private SpanLayoutWriter fieldValues;
	private BookmarkWriter inputWriter;

	FormFieldWriter(Document doc, HtmlSaveOptions document, Writer2 fieldValueCollector, OnceWriter onceWriter,
			HtmlWriter fw, SpanLayoutWriter fieldValues, BookmarkWriter inputWriter) {
		super(doc, document.isExportEmbeddedImages(), document.isExportTextFrames(), document.isExportEnabled(),
				fieldValueCollector, onceWriter);
		this.document = document;
		this.writer = fw;
		this.fieldValues = fieldValues;
		this.inputWriter = inputWriter;
	}

	/**
	 * Decides whether the marker spans are written: nothing is written while export is disabled,
	 * and otherwise only the nine listed kinds qualify.
	 */
	private boolean isFieldCode(int fieldCode) {
		if (!this.document.isExportEnabled()) {
			return false;
		}
		return (fieldCode == 3) || (fieldCode == 9) || (fieldCode == 15) || (fieldCode == 17) || (fieldCode == 26)
				|| (fieldCode == 33) || (fieldCode == 72) || (fieldCode == 12) || (fieldCode == 13);
	}

	private MarkupTreeBuilder getWriter() {
		return this.writer.getHtmlBuilder();
	}

	@Override
	final void handleFieldEnd(FlaggedShape currentNode) {
		if (isFieldCode(currentNode.getKind())) {
			getWriter().openNode("span", 0);
			CssStyleSheet2 spanBuilder = new CssStyleSheet2();

			spanBuilder.addTextProperty("-aw-field-end", "true");
			this.writer.getElementRenderer().emitStyle(spanBuilder);
			getWriter().appendText("span");
		}
		super.handleFieldEnd(currentNode);
	}

	@Override
	final void beginPart(ElementNode2 separator) {
		if (isFieldCode(separator.getKind())) {
			getWriter().openNode("span", 0);
			CssStyleSheet2 spanBuilder = new CssStyleSheet2();

			spanBuilder.addTextProperty("-aw-field-separator", "true");
			this.writer.getElementRenderer().emitStyle(spanBuilder);
			getWriter().appendText("span");
		}
	}

	/**
	 * Returns 0 on every path, and an unknown field type throws. Any open bookmark is closed
	 * before a real input or select element is opened.
	 */
	@Override
	final int measureRun(FormTextField formField) {
		String itemText;
		switch (formField.getFieldType()) {
		case 70:
			// A text field whose result is not simple produces no output at all.
			if (!isSimpleResult(formField.getFieldBase())) {
				return 0;
			}
			this.inputWriter.closeOpenBookmark();

			getWriter().openNode("input", 1);

			getWriter().addStyleAttribute("type", "text");
			getWriter().addStyleAttribute("name", formField.getName());

			// A limit of zero means no limit, so maxlength is left out.
			if (formField.getMaxCharacters() != 0) {
				getWriter().addIntStyleAttribute("maxlength", formField.getMaxCharacters());
			}
			getWriter().addStyleAttribute("value", formField.getDisplayValue());
			break;
		case 71:
			// With header content present, the checkbox is drawn as a symbol-font character sized
			// to the field's font and chosen by the toggled state, not as an input element. This
			// path returns early because its span is already finished.
			if (this.document.hasHeaderContent()) {
				getWriter().openNode("span", 0);
				CssStyleSheet2 spanBuilder = new CssStyleSheet2();

				spanBuilder.setFontFamily("Wingdings");
				spanBuilder.setNumeric("font-size", formField.getHelper().getFontSize(), 4);
				this.writer.getElementRenderer().emitStyle(spanBuilder);
				itemText = formField.isToggled() ? "&#xfd;" : "&#x6f;";

				getWriter().addAttribute(itemText, false);

				getWriter().appendText("span");
				return 0;
			} else {
				this.inputWriter.closeOpenBookmark();

				getWriter().openNode("input", 1);

				getWriter().addStyleAttribute("type", "checkbox");
				getWriter().addStyleAttribute("name", formField.getName());
				if (formField.isToggled()) {
					getWriter().addStyleAttribute("checked", "checked");
				}
			}
			break;
		case 83:
			// On either of these paths only the selected item's text is written, and nothing is
			// written when that text is empty.
			if ((this.document.hasHeaderContent()) || (this.document.isExportShapeFallback())) {
				itemText = formField.getSelectedListItem();
				if (itemText.length() != 0) {
					this.fieldValues.writeTextPreserve(formField.getHelper(), itemText);
				}
			} else {
				this.inputWriter.closeOpenBookmark();

				getWriter().openNode("select", 0);

				getWriter().addStyleAttribute("name", formField.getName());

				// One option is written per list item; only the item whose position equals
				// getListIndex is marked selected.
				for (int i = 0; i < formField.getListItems().getCount(); i++) {
					getWriter().openNode("option", 0);

					if (i == formField.getListIndex()) {
						getWriter().addStyleAttribute("selected", "selected");
					}
					getWriter().addAttribute(formField.getListItems().get(i), true);

					getWriter().appendText("option");
				}
				getWriter().appendText("select");
			}
			// Returns early because the select path ends its own element, while the text and
			// checkbox paths share the input ending below.
			return 0;
		default:
			throw new IllegalStateException("Unknown form field type.");
		}

		getWriter().appendText("input");

		return 0;
	}

	@Override
	protected final void handleField(FieldBase field) {
		// Writes the start marker, then a second span whose -aw-field-code property holds the full
		// field text, before the base handling runs.
		if (isFieldCode(field.getStartToken())) {
			getWriter().openNode("span", 0);
			CssStyleSheet2 spanBuilder = new CssStyleSheet2();

			spanBuilder.addTextProperty("-aw-field-start", "true");
			this.writer.getElementRenderer().emitStyle(spanBuilder);
			getWriter().appendText("span");

			getWriter().openNode("span", 0);
			CssStyleSheet2 fieldBuilder = new CssStyleSheet2();

			fieldBuilder.addProperty("-aw-field-code", field.getText());
			this.writer.getElementRenderer().emitStyle(fieldBuilder);
			getWriter().appendText("span");
		}
		super.handleField(field);
	}
}
