/*
 * A shape node that holds other shapes, with node type 17. accept delegates to acceptChildren, and
 * the visit hooks call the group-specific visitor methods. canInsertChild accepts only ShapeBase
 * nodes of the same shape type, generally only group nodes (type 0x11 or 0x12), and applies fixed
 * parent/child tables when object type 12 is involved. Property 1280 holds the layout flags.
 */
package app.layout2;

import app.core.Casts;

/**
Represents a group of shapes.
*/
public class GroupShape extends ShapeBase
{
	public GroupShape(DocumentNode2 doc)
	{
		this(doc, (byte) 1);
	}

	GroupShape(DocumentNode2 doc, byte shapeType)
	{
		super(doc, shapeType);

		setFlag4155((- 1));
	}

	private static boolean isGroupNode(Node2 node2)
	{
		switch (node2.getNodeType())
		{
			case 0x11/*NodeType.GROUP_SHAPE*/:
			case 0x12:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Relative width is ignored only for a top-level group whose shape type is not 1.
	 */
	@Override
	final boolean isRelativeWidthIgnored() { return isTopLevel() && getShapeType() != 1; }

	/**
	 * Whether the group holds any shape; an empty group is dropped when a document is converted.
	 */
	final boolean isContainer()
	{
		return hasChildNodes();
	}

	@Override
	public boolean accept(NodeVisitor9 visitor)
	{
		return acceptChildren(visitor);
	}

	@Override
	final boolean canInsertChild(Node2 newChild)
	{
		ShapeBase newShape = Casts.tryCast(newChild, ShapeBase.class);
		// Nodes that are not shapes are refused quietly, while a shape of another shape type
		// throws.
		if (newShape == null)
			return false;

		// Check that the parent and the node we are trying to insert uses the same markup language.
		if (getShapeType() != newShape.getShapeType())
			throw new IllegalArgumentException("Cannot insert a Shape into a GroupShape with a different markup language");
		// With shape type 1, only group nodes are accepted, whatever their object type.
		if (getShapeType() == 1)
			return isGroupNode(newChild);

		int parentShapeType = getCanvasSnapshot().getObjectType();
		int newShapeType = newShape.getCanvasSnapshot().getObjectType();

		// A type-12 child fits only parents of type 3, 5, 6, 9 or 13, and a type-12 parent accepts
		// only children of type 6, 7 or 13; these pairs need not be group nodes.
		if (parentShapeType == 12 || newShapeType == 12)
		{
			if (newShapeType == 12)
			{
				switch (parentShapeType)
				{
					case 9: case 3: case 5: case 6: case 13:
						return true;
					default:
						return false;
				}
			}
			else
			{
				switch (newShapeType)
				{
					case 6: case 13: case 7:
						return true;
					default:
						return false;
				}
			}
		}
		return isGroupNode(newChild);
	}

	@Override
	final int visitStart(NodeVisitor9 visitor)
	{
		return visitor.visitGroupShapeBefore(this);
	}

	@Override
	final int visitEnd(NodeVisitor9 visitor)
	{
		return visitor.visitGroupShapeAfter(this);
	}

	@Override
	public int getNodeType()
	{
		return 17/*NodeType.GROUP_SHAPE*/;
	}

	final void setLayoutFlags()
	{
		setProperty(1280, 0);
	}

	final int getLayoutFlags()
	{
		return (Integer)getProperty(1280);
	}
}
