/*
 * Writes the document's task panes as a web extension task panes XML part, and only when there is
 * at least one pane. For each pane it first writes the pane's web extension part, then a
 * wetp:taskpane element that references that part by the relationship id returned. The part's
 * writer is pushed onto the exporter for the whole pass and popped after the document ends.
 */
package app.layout2;

import app.core.ArrayAccessor;

final class TaskPaneExporter
{
	static void addTaskPanes(final DocxWriter headerExporter)
	{
		SheetValueHolder taskPanes = ((Document) headerExporter.getDocument()).getCustomProperties();
		// With no panes, neither the part nor its relationship is created.
		if (taskPanes.getCount() == 0)
			return;

		writeTaskPanes(headerExporter, taskPanes);
	}

	private static void writeTaskPanes(final DocxWriter headerExporter, final SheetValueHolder taskPanes)
	{
		ArrayAccessor tracker =
			new ArrayAccessor<>(null);

		final AttributeWriter writer = headerExporter.createPartWithContext(null,
			"/word/webextensions/taskpanes.xml",
			"application/vnd.ms-office.webextensiontaskpanes+xml",
			headerExporter.getFileContext().getTaskPanesRel(),
			tracker);
		tracker.get();
		headerExporter.pushWriter(writer);

		writer.writeRootElement("wetp:taskpanes");
		writer.writeAttribute("xmlns:wetp", "http://schemas.microsoft.com/office/webextensions/taskpanes/2010/11");

		for (TaskPane taskPane : taskPanes)
		{
			// The web extension part must be written first, because its relationship id goes into
			// the pane's reference element.
			final String webExtRel = WebExtensionPartWriter.write(headerExporter, writer.getPart(), taskPane.getWebExtension());
			writeTaskPane(writer, taskPane, webExtRel);
		}

		writer.endDocument();

		headerExporter.popWriter();
	}

	private static void writeTaskPane(final AttributeWriter writer, final TaskPane taskPane, final String webExtRel)
	{
		writer.writeStartElement("wetp:taskpane");

		writer.writeStringAttribute("dockstate", AttributeValues.formatDockState(taskPane.getDockState()));
		writer.writeFlagAttribute("locked", taskPane.isLocked());
		writer.writeBoolAttribute("visibility", taskPane.isVisible());
		writer.writeDoubleAttribute("width", taskPane.getWidth());
		writer.writeIntAttribute("row", taskPane.getRow());

		writer.writeElementWithAttributes("wetp:webextensionref",
			"xmlns:r",
			ChartUtil.namespaceUri(0, writer.getCompliance() == 2),
			"r:id",
			webExtRel);
		writer.writeEndElement();
	}
}
