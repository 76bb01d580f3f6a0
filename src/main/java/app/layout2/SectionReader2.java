/*
 * Imports an ODF text:section. Inside a table cell or footnote its children go straight into the
 * parent. Otherwise a copy of the entry's owner section with an empty body is pushed onto the
 * content blocks. Its attributes and the section style then set the columns and visibility, the
 * children are processed into the new body, and the block is popped.
 */
package app.layout2;

final class SectionReader2
{
	private static final app.core.StringIndexMap2 sectionKeys = new app.core.StringIndexMap2("protected", "condition", "display", "name", "protection-key", "protection-key-digest-algorithm", "id");

	private static void applySectionAttributes(OdtImportContext container, ColumnInfo columnInfo)
	{
		app.layout2.ValueReader element = container.getCurrentElement();
		while (element.moveToNextAttribute())
		{
			// Style name attributes are taken by parseStyleNameAttr first. protected="true" marks
			// footnotes and clears no-wrap; the other known attributes are reported as
			// unsupported, and unknown ones as unexpected.
			if (!container.parseStyleNameAttr(element))
			{
				switch (sectionKeys.indexOf(element.currentName()))
				{
					case 0:
						if ("true".equals(element.currentValue()))
						{
							container.markFootnotes();
							columnInfo.setNoWrap(false);
							break;
						}
						break;
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
						container.reportUnsupportedNode(256, false, "text:section");
						break;
					default:
						container.reportUnexpectedAttribute("text:section", element.currentName());
						break;
				}
			}
		}
		// Moves the reader back from the attributes to the element before the children are
		// processed.
		element.moveToElement();
	}

	/**
	 * A new section made from the entry's section (the master page's): a deep copy, so it takes
	 * the page setup and the headers and footers, with an empty body of its own.
	 */
	static FieldResult obtainSectionContainer(app.layout2.StyleEntry3 entry)
	{
		FieldResult section = (FieldResult) entry.getOwner().copy(true);
		HeaderFooterBuilder body = section.getBody();
		if (body == null)
		{
			section.appendChild(new HeaderFooterBuilder(entry.getOwner().getDocument()));
			return section;
		}
		body.removeAllChildren();
		return section;
	}

	static void writeSection(OdtImportContext styleContainer, app.layout2.StyleEntry3 entry, ContentNode4 parent, String parentName)
	{
		if (isInlineSection(parent, parentName))
		{
			app.layout2.ContentDispatcher.processElements(styleContainer, "section", parent);
			return;
		}
		FieldResult obtainSectionContainer = obtainSectionContainer(entry);
		ColumnInfo rangeMeta = obtainSectionContainer.getSettings();
		// Columns start at 0, before the attributes and the style's layout set them.
		rangeMeta.setPageColumns(0);
		applySectionAttributes(styleContainer, rangeMeta);
		app.layout2.LayoutItem findLayout = (app.layout2.LayoutItem) styleContainer.getStyleContainer().findRule(styleContainer.getStyleName(), "section", styleContainer.isFirstPageFlag());
		// No matching style, or an invisible one, leaves the section hidden in the view settings.
		boolean visible = false;
		if (findLayout != null && findLayout.isVisible())
		{
			visible = true;
		}
		styleContainer.getDocument().getViewSettings().setSectionVisible(visible);
		if (findLayout != null && findLayout.getLayout() != null)
		{
			findLayout.getLayout().setColumns(rangeMeta);
		}
		styleContainer.getContentBlocks().push(obtainSectionContainer);
		styleContainer.setFirstPage(true);
		app.layout2.ContentDispatcher.processElements(styleContainer, "section", obtainSectionContainer.getBody());
		styleContainer.setHasMargins(true);
		styleContainer.getContentBlocks().pop();
	}

	private static boolean isInlineSection(ContentNode4 parent, String parentName)
	{
		return "table-cell".equals(parentName) || (parent instanceof Footnote);
	}
}
