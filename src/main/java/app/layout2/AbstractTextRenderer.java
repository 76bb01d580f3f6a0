package app.layout2;

/**
 * Base of the visitors that render a node tree as text (plain text, Markdown-like HTML). It holds
 * the save options and the text built so far; nested fields, whose content the renderers skip,
 * are tracked by NodeVisitor9.enter and leave.
 */
abstract class AbstractTextRenderer extends NodeVisitor9
{
	/**
	 * The attribute RunSource.setCapsFlag writes.
	 */
	private static final int CAPS_ATTR = 700;

	private Object settings;
	private DocumentNode2 document;
	private StringBuilder current = new StringBuilder();

	/**
	 * Renders node with the given save options and returns the text built.
	 */
	final String render(Node2 node, Object settings)
	{
		this.settings = settings;
		this.document = node.getDocument();
		this.current = new StringBuilder();
		if (node instanceof FieldResult)
		{
			renderListLevels((FieldResult)node);
		}
		else
		{
			node.accept(this);
		}
		return current.toString();
	}

	/**
	 * Renders one section; subclasses add what goes between sections.
	 */
	protected void renderListLevels(FieldResult section)
	{
		section.accept(this);
	}

	/**
	 * The save options given to render: TextSaveOptions or DocumentPart2.
	 */
	final Object getSettings()
	{
		return settings;
	}

	final DocumentNode2 getDocument()
	{
		return document;
	}

	final StringBuilder getCurrent()
	{
		return current;
	}

	/**
	 * The run's text, upper-cased when the run is formatted as all capitals.
	 */
	static String getCaseAdjustedText(TextRun2 run)
	{
		String text = run.getText();
		if (text == null)
			return "";

		return Boolean.TRUE.equals(run.getRunProps().getOrDefault(CAPS_ATTR)) ? text.toUpperCase() : text;
	}
}
