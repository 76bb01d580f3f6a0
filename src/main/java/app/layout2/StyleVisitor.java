/*
 * Adjusts a drawing tree while it is visited from a root node. attach installs a visitor as the
 * root's handler, and shouldVisit acts on group nodes by their type code. For one code, the
 * visitor shifts the node's transform by a computed position offset and rebuilds its style matrix
 * from the nearest styled ancestor below the root, mapping rectangles through each transforming
 * ancestor. For the other code, it wraps all children in an Options node that carries the nearest
 * ancestor style's bridge. The version number decides which styles get their matrix rebuilt.
 */
package app.layout2;

import app.core.Casts;
import app.core.Document;
import app.core.ContentVisitor;
import app.core.DrawCommand2;
import app.core.DrawCommand2;
import app.core.Holder;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathSegments;
import app.core.Rectangle;
import app.core.Transformable2;

final class StyleVisitor extends ContentVisitor
{
	private DrawCommand2 root;
	private BlockBox context;
	private int version;

	private StyleVisitor(DrawCommand2 root, BlockBox context, int version)
	{
		this.root = root;
		this.context = context;
		this.version = version;
	}

	/**
	 * Looks only at the enclosing draw command: it must be a DrawCommand2 with the style type
	 * code, and its data must be a StyledBox2.
	 */
	private static StyledBox2 findStyleOf(Document node)
	{
		DrawCommand2 element=
			Casts.<DrawCommand2>cast(node.getDrawCommand(),DrawCommand2.class);
		if (element == null)
			return null;
		if (element.getType() != 33554432)
			return null;
		return Casts.<StyledBox2>cast(element.getData(),StyledBox2.class);
	}
	
	/**
	 * Searches enclosing commands outward and yields null once the root is reached.
	 */
	private StyledBox2 findStyleUp(Document node)
	{
		if (node == root)
		{
			return null;
		}
		StyledBox2 st=findStyleOf(node);
		if (st == null)
		{
			st = findStyleUp(node.getDrawCommand());
		}
		return st;
	}

	private void applyMargin(DrawCommand2 node)
	{
		StyledObject styled=Casts.<StyledObject>cast(node.getData(),StyledObject.class);
		fixUp(styled);
		if (styled.isDirty())
		{
			Casts.<Transformable2>cast(styled.getSource(),Transformable2.class).setTransform(PathSegments.fromRect(styled.getMatrix()));
		}
	}

	private void inheritStyle(DrawCommand2 node)
	{
		StyledBox2 styleNode=findStyleUp(node);
		
		// Without a style or a bridge nothing changes. Otherwise the children are copied into the
		// Options node before node.clear(), and that node becomes the only child.
		if (styleNode != null && styleNode.getBridge() != null)
		{
			Options options=new Options();
			options.setCurrent(styleNode.getBridge());

			for (int i=0; i < node.getChildCount(); i++)
			{
				options.addChild(node.getChild(i));
			}
			node.clear();
			node.add(options);
		}
	}
	
	private void applyWidth(DrawCommand2 node)
	{
		// Skipped for non-drawing data, for hidden or absolute styles and for a zero offset;
		// otherwise the source's current transform is translated by the offset.
		DrawingContext drawing=Casts.<DrawingContext>cast(node.getData(),DrawingContext.class);
		if (drawing == null)
		{
			return;
		}
		if (drawing.getInfo().isHidden())
		{
			return;
		}
		if (drawing.getInfo().isAbsolute())
		{
			return;
		}
		long offset=drawing.getStyle().computePosition( context );
		if (PackedPoint.isZero(offset))
		{
			return;
		}
		// the low 32 bits of the packed offset hold the x value as float bits
		Casts.<Holder>cast(drawing.getSource(),Holder.class).getCurrent().translate(Float.intBitsToFloat((int)offset),PackedPoint.getY(offset),1);
	}

	/**
	 * Like findStyleUp, but it also stops when a node has no enclosing command. For absolute
	 * styles found farther up, each Holder passed on the way back re-expresses the matrix through
	 * its inverse transform, which yields the matrix in the starting node's local space.
	 */
	private StyledBox2 findStyleFor(Document node, boolean absolute)
	{
		if (node == root)
		{
			return null;
		}
		if (node.getDrawCommand() == null)
		{
			return null;
		}
		StyledBox2 ret=findStyleOf(node);
		if (ret == null)
		{
			ret = findStyleFor(node.getDrawCommand(), absolute);

			if (absolute && ret != null && node instanceof Holder)
			{
				ret = Casts.<StyledBox2>cast(cloneWith(ret, Casts.<Holder>cast(node,Holder.class)),StyledBox2.class);
			}
		}
		return ret;
	}

	/**
	 * Example: version 13 needs an absolute block, floating or inline style; version 15 needs only
	 * a visible, open style whose kind is not 3; below version 12 nothing qualifies.
	 */
	private boolean needsFixup(StyledObject styled)
	{
		DrawingContext ctx = Casts.<DrawingContext>cast(styled,DrawingContext.class);
		if (ctx == null)
		{
			return false;
		}
		StyleFlags si = ctx.getInfo();
		if (si.isHidden())
		{
			return false;
		}
		if (si.getKind() == 3)
		{
			return false;
		}
		if (!si.isOpen())
		{
			return false;
		}
		if (this.version >= 15)
		{
			return true;
		}
		if (this.version < 12)
		{
			return false;
		}
		if (!si.isAbsolute())
		{
			return false;
		}
		if (si.isBlock())
		{
			return true;
		}
		if (si.isFloating())
		{
			return true;
		}
		if (si.isInline())
		{
			return true;
		}
		return false;
	}

	/**
	 * Recurses up to pad first. On the way back, each Holder normalizes the rectangle to min/max
	 * corners and maps it through its current transform, so outer transforms apply before inner
	 * ones.
	 */
	private static Rectangle computeTransform(Rectangle box, Document node, DrawCommand2 pad)
	{
		if (node == pad)
		{
			return box;
		}
		Rectangle ret=computeTransform( box, node.getDrawCommand(), pad);
		Holder tn=Casts.<Holder>cast(node,Holder.class);
		if (tn == null)
		{
			return ret;
		}
		ret = Rectangle.fromLTRB(Math.min(ret.getLeft(), ret.getRight()), Math.min(ret.getTop(), ret.getBottom()), Math.max(ret.getLeft(), ret.getRight()), Math.max(ret.getTop(), ret.getBottom()));
		ret = tn.getCurrent().transformRect(ret);
		return ret;
	}

	private static Rectangle combineWith(Rectangle box, StyledObject boxInfo)
	{
		// The style's matrix is applied only when the style is dirty; otherwise box passes through
		// unchanged.
		if (boxInfo.isDirty())
		{
			return transformBy(box , boxInfo.getMatrix());
		}
		return box;
	}

	private static StyledObject cloneWith(StyledObject boxInfo, Holder tn)
	{
		// Maps the copy's matrix through the inverse of tn's current transform.
		StyledObject ret = boxInfo.copy();

		Rectangle box=ret.getMatrix();
		ret.setMatrix( tn.getCurrent().getInverse().transformRect(box) );

		return ret;
	}

	static void attach(DrawCommand2 node, BlockBox contextualParent, int version)
	{
		node.setHandler( new StyleVisitor( node, contextualParent, version));
	}
	
	private void fixUp(StyledObject styled)
	{
		if (!needsFixup(styled))
		{
			return;
		}
		
		boolean absolute = Casts.<DrawingContext>cast(styled,DrawingContext.class).getInfo().isAbsolute();
		StyledBox2 ref=findStyleFor(styled.getSource(), absolute);
		if (ref == null)
		{
			return;
		}

		// Absolute styles take the ancestor matrix as findStyleFor localized it. Other styles map
		// it from the ancestor's source up to the root and then back through the inverse of this
		// source's transform.
		Rectangle nmatrix=absolute 
			? ref.getMatrix() 
			: Casts.<Holder>cast(styled.getSource(),Holder.class).getCurrent().getInverse().transformRect(
				computeTransform(ref.getMatrix(),ref.getSource(),root));
		// combineWith reads the style's old matrix before setMatrix replaces it.
		styled.setMatrix(combineWith(nmatrix, styled));
	}

	@Override
	public final boolean shouldVisit(Document child)
	{
		// Every node of the tree passes here; only the groups carry the type codes handled below.
		DrawCommand2 node = Casts.<DrawCommand2>cast(child, DrawCommand2.class);
		if (node == null)
			return true;
		switch (node.getType())
		{
			case 33554432 :
				applyWidth(node);
				applyMargin(node);
				break;
			case 67108864 :
				inheritStyle(node);
				break;
		}
		// Always true, so traversal goes on into every child.
		return true;
	}

	/**
	 * The box mapped by a matrix kept in a Rectangle, read as Rectangle.IDENTITY documents it (the
	 * 2x2 matrix x, y / width, height): each corner (px, py) goes to (px*x + py*width, px*y +
	 * py*height), and the result is the bounds of the four mapped corners.
	 */
	private static Rectangle transformBy(Rectangle box, Rectangle matrix)
	{
		float[] xs = new float[4];
		float[] ys = new float[4];
		float[][] corners = { { box.getLeft(), box.getTop() }, { box.getRight(), box.getTop() },
			{ box.getRight(), box.getBottom() }, { box.getLeft(), box.getBottom() } };
		for (int i = 0; i < 4; i++)
		{
			xs[i] = corners[i][0] * matrix.getX() + corners[i][1] * matrix.getWidth();
			ys[i] = corners[i][0] * matrix.getY() + corners[i][1] * matrix.getHeight();
		}
		// Example: box 0,0..2,1 with x=0, y=1, width=-1, height=0 maps its corners to (0,0),
		// (0,2), (-1,2) and (-1,0), giving the bounds -1,0..0,2.
		float left = Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3]));
		float right = Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3]));
		float top = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
		float bottom = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
		return Rectangle.fromLTRB(left, top, right, bottom);
	}
}
