package app.layout2;

/**
 * A link to a subdocument (w:subDoc) in a master document. Only the link to the other file is
 * kept; its content is never loaded into this document.
 */
public final class SubDocumentNode extends Node2
{
	private String link;

	public SubDocumentNode(DocumentNode2 doc, String link)
	{
		super(doc);
		this.link = link;
	}

	/**
	 * Returns the path or URL of the subdocument, as resolved against the master document.
	 */
	public final String getLink()
	{
		return link;
	}

	@Override
	public final boolean accept(NodeVisitor9 visitor)
	{
		return isContinueAction(visitor.visitSubDocument(this));
	}

	@Override
	public final int getNodeType()
	{
		return 36;
	}
}
