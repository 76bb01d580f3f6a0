package app.layout2;

import app.core.Casts;

/**
Represents a drawing object: an auto shape, text box, picture, OLE object or chart (node type 18).
*/
public class ChartPart extends ShapeBase
{
	/** The picture of the shape; made on first use. */
	private MathUtil2 imageData;
	/** The text box chain link of this shape; made on first use. */
	private LinkedTextbox textbox;

	public ChartPart(DocumentNode2 doc)
	{
		this(doc, (byte) 1);
	}

	/**
	 * Makes a shape of the given shape type (75 picture, 1 rectangle, 3 oval, 20 line, ...) in the
	 * VML markup language (1).
	 */
	public ChartPart(DocumentNode2 doc, int shapeType)
	{
		this(doc, (byte) 1);
		setShapeType(shapeType);
	}

	ChartPart(DocumentNode2 doc, byte markupLanguage)
	{
		super(doc, markupLanguage);
	}

	/** Sets the shape type (spt) that getShapeCode reads. */
	public void setShapeType(int shapeType)
	{
		getAttributes().setShapeCode(shapeType);
	}

	/** The picture of this shape; the bytes themselves live in the shape's properties. */
	public MathUtil2 getImageData()
	{
		if (imageData == null)
			imageData = new MathUtil2(this, Casts.tryCast(getDocument(), Document.class));
		return imageData;
	}

	/** The link of this shape's text box to the next text box of the story; made on first use. */
	public LinkedTextbox getTextbox()
	{
		if (textbox == null)
			textbox = new LinkedTextbox(this);
		return textbox;
	}

	/**
	 * Only a top-level shape takes its width from the relative width; a shape inside a group is
	 * sized by the group's coordinate space.
	 */
	@Override
	final boolean isRelativeWidthIgnored() { return !isTopLevel(); }

	@Override
	public boolean accept(NodeVisitor9 visitor)
	{
		return acceptChildren(visitor);
	}

	/** A shape holds the block-level story of its text box: paragraphs (8) and tables (5). */
	@Override
	final boolean canInsertChild(Node2 newChild)
	{
		switch (newChild.getNodeType())
		{
			case 5:
			case 8:
				return true;
			default:
				return false;
		}
	}

	@Override
	final int visitStart(NodeVisitor9 visitor)
	{
		return visitor.visitChartPartBefore(this);
	}

	@Override
	final int visitEnd(NodeVisitor9 visitor)
	{
		return visitor.visitChartPartAfter(this);
	}

	@Override
	public int getNodeType()
	{
		return 18;
	}
}
