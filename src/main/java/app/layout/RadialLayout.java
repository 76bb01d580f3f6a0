/*
 * Builds and draws a pie chart as elliptical slices whose sweeps are proportional to the weights,
 * optionally pushed outward per slice and given a depth so side walls show. update reads the
 * chart's series, sets the start angle and per-slice offsets, then calls layoutNodes to fill nodes
 * and, with autoFit, fitToBounds to move and scale them into the layout rectangle. draw renders in
 * three save/restore passes: sector fills, side walls when gapRatio is above zero, then tops.
 * drawLabels places each slice's label by its position code and may route a leader line from the
 * box to the slice edge. nodes, weights and levelRadii are shared by all of these, so layoutNodes
 * must run before drawing, labelling, getUnionBounds or release(true).
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;

import app.layout.graphics.core.ResourceTracker;
import app.layout.graphics.core.geom.RectBounds;
import app.layout.graphics.core.geom.Spacing;
import app.layout.graphics.core.geom.draw.CanvasState;
import app.font.cff.FillStyle;
import app.layout.render.shape.PathBounds;

/**
 * Construction only stores geometry and weights; nodes stays null until layoutNodes runs.
 */
class RadialLayout implements ImageAccess
{
	/**
	 * Kept in drawing order as built by layoutNodes, not in weight order; sortedIndices gives the
	 * weight index for each position.
	 */
	protected    PieSlice[]			nodes;
	/**
	 * Fraction of the node height spent on depth: getNodeSize multiplies height by one minus this
	 * value, getDepth by the value itself, and draw renders side walls only when it is above zero.
	 */
	protected    float					gapRatio			= 0;
	/**
	 * Degrees in [0, 360) once setStartAngle has run; the first slice starts here and each next
	 * slice starts where the last one ended.
	 */
	protected    float					startAngle			= 0;
	/**
	 * For each position in nodes, the index into weights and labels of the slice placed there.
	 */
	protected    ArrayList<Integer>		sortedIndices		= new ArrayList<>();
	/**
	 * Only relative sizes matter: each slice sweeps weight / sum * 360 degrees.
	 */
	protected    double[]				weights				= new double[0];
	/**
	 * Supplies the DataPoint for each slice in layoutNodes and the draw context in drawLabels,
	 * which needs it to be set.
	 */
	protected    DataSeries2            data				= null;
	/**
	 * Applied to slices in order, starting again at the first entry after the last one is used.
	 */
	protected    Color2[]				nodeStyles			= new Color2[]{ Color2.accent1(), Color2.accent2(),
				Color2.accent3(), Color2.accent4(), Color2.accent5(), Color2.accent6(), Color2.accent1Dark(), Color2.accent2Dark(),
				Color2.accent3Dark(), Color2.accent4Dark(), Color2.accent5Dark(), Color2.accent6Dark() };
	/**
	 * Per-slice outward offset as a fraction of node size; slice i reads entry min(i, length - 1),
	 * so a single entry applies to every slice.
	 */
	protected    float[]				levelRadii			= new float[]{ 0 };
	/**
	 * levelCount, levelIndex and nodeScale are passed unchanged to every node that layoutNodes
	 * creates.
	 */
	protected    int					levelCount			= 1;
	protected    float					nodeScale			= 1;
	protected    int					levelIndex			= 0;
	/**
	 * When true, update calls fitToBounds on the union of all node boxes after layout.
	 */
	protected    boolean				autoFit				= true;
	/**
	 * Weight index whose slice is built by createHighlightedNode; -1 matches no index, so no slice
	 * is highlighted.
	 */
	protected    int					centerIndex			= -1;
	/**
	 * Set once by release so nodes are disposed at most one time.
	 */
	private 	 boolean				disposed			= false;
	/**
	 * fitToBounds moves the top-left corner of the union bounds to this point.
	 */
	protected    float                 originX;
	protected    float                 originY;
	/**
	 * width and height are the target size; getNodeSize divides them among the slices and their
	 * offsets.
	 */
	protected    float                 width;
	protected    float                 height;
	/**
	 * Read as labels[i] for every weight in layoutNodes, so it must be at least as long as
	 * weights.
	 */
	protected    String[]              labels;

	protected RadialLayout()
	{
		Color2 defaultColor = Defaults.autoColor;
	}

	/**
	 * Stores the rectangle and weights only; nodes are built later by update or layoutNodes.
	 */
	public RadialLayout( float cX, float cY, float w, float h, double[] weights)
	{
		this();
		this.originX = cX;
		this.originY = cY;
		this.width   = w;
		this.height  = h;
		this.setWeights( weights);
	}

	public RadialLayout( float cX, float cY, float w, float h, double[] weights, float startAngle)
	{
		this( cX, cY, w, h, weights);
		this.gapRatio = startAngle;
	}

	/**
	 * The given palette replaces the defaults; layoutNodes reads its first entry, so it must not
	 * be empty.
	 */
	public RadialLayout(float cX, float cY, float w, float h, double[] weights,
			Color2[] styles, float startAngle)
	{
		this( cX, cY, w, h, weights, startAngle);
		this.nodeStyles = styles;
	}

	public RadialLayout(float cX, float cY, float w, float h, double[] weights,
			Color2[] styles, float startAngle, String[] labels)
	{
		this( cX, cY, w, h, weights, styles, startAngle);
		this.labels = labels;
	}

	public RadialLayout(float cX, float cY, float w, float h,
			double[] weights, Color2[] styles, float startAngle, String[] labels, DataSeries2 data)
	{
		this( cX, cY, w, h, weights, styles, startAngle, labels);
		this.data = data;
	}

	private boolean isValidPlacement(Canvas2 canvas, PieSlice Item, Rect3 rLabelBox)
	{
		return true;
	}


	/**
	 * Uses the point and angle at radius 0.485 from pointAtRadius. For angles up to 90 or from 270
	 * the box is moved left by its width, and for 0 to 180 it is moved up by its height. Example:
	 * at 45 degrees both shifts apply, so the point ends up as the box's bottom-right corner.
	 */
	private Rect3 createLabelBox(PieSlice node, Size labelSize)
	{
		// One-element array that pointAtRadius fills with the angle at that point.
		float angle[] = new float[1];
		Point labelPoint = node.pointAtRadius( .485f, angle);

		if ( angle[0] <= 90f || angle[0] >= 270f)
		{
			labelPoint.setX( labelPoint.getX() - labelSize.getWidth());
		}

		if ( angle[0] >= 0f && angle[0] <= 180f)
		{
			labelPoint.setY( labelPoint.getY() - labelSize.getHeight());
		}

		return new Rect3( labelPoint, labelSize);
	}


	/**
	 * Shifts the label corner so the box sits on the inner side of the point. Each shift is
	 * blended across a 45-degree band so the box slides instead of jumping. Horizontally the shift
	 * is the full width at or below 67.5 and at or above 292.5, none from 112.5 to 247.5, and
	 * linear in between. Vertically it is half the height at 0 and 360, the full height from 22.5
	 * to 157.5, and none from 202.5 to 337.5.
	 */
	private void placeLabelOnCircle(PieSlice fillNode, Point[] pLabelOrigin, float fDrawAngle, Size size)
	{
		if ( fDrawAngle > 67.5 && fDrawAngle < 112.5)
		{
			// Example: at 90 degrees the shift is (112.5 - 90) / 45 = 0.5 of the width, so the box
			// is centred on the point; at 67.5 it reaches the full width, matching the next
			// branch.
			pLabelOrigin[0].setX( (float) (pLabelOrigin[0].getX() - ((112.5 - fDrawAngle) * size.getWidth() / 45.0)));
		}
		else if ( fDrawAngle > 247.5 && fDrawAngle < 292.5)
		{
			pLabelOrigin[0].setX((float) (pLabelOrigin[0].getX() - ((fDrawAngle - 247.5) * size.getWidth() / 45.0)));
		}
		else if ( fDrawAngle <= 67.5 || fDrawAngle >= 292.5)
		{
			pLabelOrigin[0].setX( pLabelOrigin[0].getX() - size.getWidth());
		}

		if ( fDrawAngle < 22.5)
		{
			// At 0 degrees the shift is half the height; at 22.5 it grows to the full height,
			// which is where the 22.5–157.5 branch takes over.
			pLabelOrigin[0].setY(pLabelOrigin[0].getY() - (size.getHeight() / 2) - fDrawAngle * size.getHeight() / 45);
		}

		else if ( fDrawAngle > 337.5)
		{
			// Shift shrinks from half the height at 360 to zero at 337.5, matching the range below
			// it that has no vertical shift.
			pLabelOrigin[0].setY(pLabelOrigin[0].getY() - (size.getHeight() / 2) + (360 - fDrawAngle) * size.getHeight() / 45);
		}

		else if ( fDrawAngle > 157.5 && fDrawAngle < 202.5)
		{
			pLabelOrigin[0].setY( (float) ( pLabelOrigin[0].getY() - (size.getHeight() * (202.5 - fDrawAngle) / 45)));
		}

		else if ( fDrawAngle >= 22.5 && fDrawAngle <= 157.5)
		{
			pLabelOrigin[0].setY(pLabelOrigin[0].getY() - size.getHeight());
		}
	}


	/**
	 * Places the corner so the box sits on the outer side of the anchor, the mirror image of
	 * placeLabelOnCircle horizontally: no shift near 0, the full width from 112.5 to 247.5, and
	 * linear bands between. Anchors in the 0 to 180 range drop by the node thickness to clear the
	 * side wall. When earlier boxes are given, each one may nudge the origin in turn, so later
	 * nudges start from the earlier result.
	 */
	private void placeLabelsAt(PieSlice node, Point[] pLabelOrigin, float fDrawAngle, Size labelSize, ArrayList labelBoxes, ArrayList pPositions)
	{
		if ( fDrawAngle > 67.5 && fDrawAngle < 112.5)
		{
			// Example: at 90 degrees the shift is (90 - 67.5) / 45 = 0.5 of the width.
			pLabelOrigin[0].setX( (float) (pLabelOrigin[0].getX() - ((fDrawAngle - 67.5) * labelSize.getWidth() / 45.0)));
		}
		else if ( fDrawAngle >= 112.5  && fDrawAngle <= 247.5)
		{
			pLabelOrigin[0].setX( (float) (pLabelOrigin[0].getX() - labelSize.getWidth()));
		}
		else if ( fDrawAngle > 247.5 && fDrawAngle < 292.5)
		{
			pLabelOrigin[0].setX( (float) (pLabelOrigin[0].getX() - labelSize.getWidth() + ((fDrawAngle - 247.5) * labelSize.getWidth() / 45.0)));
		}

		if ( fDrawAngle >= 0f && fDrawAngle <= 180f)
		{
			pLabelOrigin[0].setY( pLabelOrigin[0].getY() + node.getThickness());
		}
		else if ( fDrawAngle < 225.0f && fDrawAngle > 180.0f)
		{
			// Rises from half the height just past 180 to the full height at 225, where the next
			// branch starts.
			pLabelOrigin[0].setY( pLabelOrigin[0].getY() - (fDrawAngle - 135.0f) * labelSize.getHeight() / 90.0f);
		}
		else if ( fDrawAngle >= 225.0f && fDrawAngle <= 315.0f)
		{
			pLabelOrigin[0].setY( pLabelOrigin[0].getY() - labelSize.getHeight());
		}
		else if ( fDrawAngle > 315.0f && fDrawAngle <= 360.0f)
		{
			// Falls back from the full height at 315 to half the height at 360.
			pLabelOrigin[0].setY( pLabelOrigin[0].getY() - labelSize.getHeight() + (fDrawAngle - 315.0f) * labelSize.getHeight() / 90.0f);
		}


		// The caller appends the current anchor to pPositions before calling, so that list holds
		// one more entry than labelBoxes, and index i still pairs each box with its own slice's
		// anchor.
		if ( labelBoxes != null && labelBoxes.size() > 0)
		{
			for ( int i = 0; i < labelBoxes.size(); i++)
			{
				Rect3 labelBox = (Rect3)(labelBoxes.get( i));
				Point collisionPoint = (Point)(pPositions.get( i));
				Rect3 [] arrLabelBox = new Rect3[] {labelBox};
				nudgeLabel( arrLabelBox, pLabelOrigin, fDrawAngle, labelSize, i, collisionPoint);
				labelBox = arrLabelBox[0];
			}
		}
	}


	/**
	 * Draws a two-segment connector from an attachment point on the label box, out along a short
	 * stub, to the slice anchor. classifyQuadrant picks which box edge to leave from; diagonal
	 * cases try a second edge when the first fails. A route is kept only when
	 * LayoutUtils.buildBezierLine returns true for the three points and the stub does not pass
	 * beyond the anchor. When no route is kept, nothing is drawn.
	 */
	private void drawLeaderLine(Canvas2 canvas, Rect3 rect, PieSlice Item, ConnectorShape cs,
			Rect3 rLabelBox, Point pAnchor)
	{
		if (!cs.isVisible())
		{
			return;
		}

		// Stub length is 2.5% of the node width, e.g. width 200 gives 5; both the vertical and
		// horizontal stubs use it.
		float Line1 = Item.getBounds().getWidth() / 2.0f * 0.05f;
		float Line2 = Line1;

		Point pMiddle = new Point( rect.getX() + rect.getWidth()/2, rect.getY() + rect.getHeight()/2);
		Point pAnchorIn = pAnchor.copy();
		// Moves a copy of the anchor one unit away from the centre of rect on each axis; it is
		// used only as the third point of the routing test.
		pAnchorIn.setX( pAnchor.getX() < pMiddle.getX() ? pAnchorIn.getX() - 1: pAnchorIn.getX() + 1);
		pAnchorIn.setY( pAnchor.getY() < pMiddle.getY() ? pAnchorIn.getY() - 1: pAnchorIn.getY() + 1);

		// Attachment points: the left and right edges at one third of the height, and the top and
		// bottom edges at one third of the width.
		Point pLeftTop = new Point( rLabelBox.getLeft(), rLabelBox.getTop() + rLabelBox.getHeight()/3 );
		Point pTopMeddile = new Point( rLabelBox.getLeft() + rLabelBox.getWidth()/3, rLabelBox.getTop() );
		Point pRightTop = new Point( rLabelBox.getRight(), rLabelBox.getTop() + rLabelBox.getHeight()/3 );
		Point pLeftBottom = new Point( rLabelBox.getLeft() + rLabelBox.getWidth()/3, rLabelBox.getBottom() );

		int ItemAngle = classifyQuadrant(pAnchor, rLabelBox);

		ArrayList fillStyles = new ArrayList();
		Point.empty();
		ArrayList points = new ArrayList();

		// stays null when no route around the nodes was found
		Path2 Line = null;
		Point pOUTLine = null;

		switch (ItemAngle)
		{
			// Box lies left of the anchor, so the line leaves the right edge and heads right; the
			// stub must not end past the anchor.
			case 1:		// Right
				pOUTLine = new Point( pRightTop.getX() + Line2, pRightTop.getY());

				points.clear();
				ListUtil.add( points, pRightTop);
				ListUtil.add( points, pOUTLine);
				ListUtil.add( points, pAnchorIn);

				if ( LayoutUtils.buildBezierLine( canvas, points, cs, nodes, fillStyles))
				{
					if (pOUTLine.getX() <= pAnchor.getX())
					{
						Line = new Path2();
						Line.addLine( pRightTop, pOUTLine);
						break;
					}
				}
				break;

			// Box lies left of and above the anchor: the right edge is tried first, then the
			// bottom edge.
			case 2:  	// Right Bottom
				pOUTLine = new Point( pRightTop.getX() + Line2, pRightTop.getY());

				points.clear();
				ListUtil.add( points, pRightTop);
				ListUtil.add( points, pOUTLine);
				ListUtil.add( points, pAnchorIn);

				if ( LayoutUtils.buildBezierLine( canvas, points, cs, nodes, fillStyles))
				{
					if ( pOUTLine.getX() <= pAnchor.getX())
					{
						Line = new Path2();
						Line.addLine( pRightTop, pOUTLine);
						break;
					}
				}

				pOUTLine = new Point( pLeftBottom.getX(), pLeftBottom.getY() + Line1);

				points.clear();
				ListUtil.add( points, pLeftBottom);
				ListUtil.add( points, pOUTLine);
				ListUtil.add( points, pAnchorIn);

				if ( LayoutUtils.buildBezierLine( canvas, points, cs, nodes, fillStyles))
				{
					if ( pOUTLine.getY() <= pAnchor.getY())
					{
						Line = new Path2();
						Line.addLine( pLeftBottom, pOUTLine);
						break;
					}
				}
				break;

			case 3:  	// Bottom
				pOUTLine = new Point( pLeftBottom.getX(), pLeftBottom.getY() + Line1);

				points.clear();
				ListUtil.add( points, pLeftBottom);
				ListUtil.add( points, pOUTLine);
				ListUtil.add( points, pAnchorIn);

				if ( LayoutUtils.buildBezierLine( canvas, points, cs, nodes, fillStyles))
				{
					if (pOUTLine.getY() <= pAnchor.getY())
					{
						Line = new Path2();
						Line.addLine( pLeftBottom, pOUTLine);
						break;
					}
				}
				break;

			// Box lies right of and above the anchor: the left edge is tried first, then the
			// bottom edge.
			case 4: // Left Bottom
				pOUTLine = new Point( pLeftTop.getX() - Line2, pLeftTop.getY());

				ListUtil.add( points, pLeftTop);
				ListUtil.add( points, pOUTLine);
				ListUtil.add( points, pAnchorIn);

				if ( LayoutUtils.buildBezierLine( canvas, points, cs, nodes, fillStyles))
				{
					if ( pOUTLine.getX() >= pAnchor.getX())
					{
						Line = new Path2();
						Line.addLine( pLeftTop, pOUTLine);
						break;
					}
				}

				pOUTLine = new Point( pLeftBottom.getX(), pLeftBottom.getY() + Line1);

				points.clear();
				ListUtil.add( points, pLeftBottom);
				ListUtil.add( points, pOUTLine);
				ListUtil.add( points, pAnchorIn);

				if (LayoutUtils.buildBezierLine( canvas, points, cs, nodes, fillStyles))
				{
					if (pOUTLine.getY() <= pAnchor.getY())
					{
						Line = new Path2();
						Line.addLine( pLeftBottom, pOUTLine);
						break;
					}
				}
				break;

			case 5:  // Left
				pOUTLine = new Point( pLeftTop.getX() - Line2, pLeftTop.getY());

				points.clear();
				ListUtil.add( points, pLeftTop);
				ListUtil.add( points, pOUTLine);
				ListUtil.add( points, pAnchorIn);

				if ( LayoutUtils.buildBezierLine( canvas, points, cs, nodes, fillStyles))
				{
					if (pOUTLine.getX() >= pAnchor.getX())
					{
						Line = new Path2();
						Line.addLine( pLeftTop, pOUTLine);
						break;
					}
				}
				break;

			// Box lies right of and below the anchor: the left edge is tried first, then the top
			// edge.
			case 6:	// Left Top
				pOUTLine = new Point( pLeftTop.getX() - Line2, pLeftTop.getY());

				points.clear();
				ListUtil.add( points, pLeftTop);
				ListUtil.add( points, pOUTLine);
				ListUtil.add( points, pAnchorIn);

				if (  LayoutUtils.buildBezierLine( canvas, points, cs, nodes, fillStyles))
				{
					if ( pOUTLine.getX() >= pAnchor.getX())
					{
						Line = new Path2();
						Line.addLine( pLeftTop, pOUTLine);
						break;
					}
				}

				pOUTLine = new Point( pTopMeddile.getX(), pTopMeddile.getY() - Line1);

				points.clear();
				ListUtil.add( points, pTopMeddile);
				ListUtil.add( points, pOUTLine);
				ListUtil.add( points, pAnchorIn);

				if (  LayoutUtils.buildBezierLine( canvas, points, cs, nodes, fillStyles))
				{
					if (pOUTLine.getY() >= pAnchor.getY())
					{
						Line = new Path2();
						Line.addLine( pTopMeddile, pOUTLine);
						break;
					}
				}
				break;

			case 7:  // Top
				pOUTLine = new Point( pTopMeddile.getX(), pTopMeddile.getY() - Line1);

				points.clear();
				ListUtil.add( points, pTopMeddile);
				ListUtil.add( points, pOUTLine);
				ListUtil.add( points, pAnchorIn);

				if ( LayoutUtils.buildBezierLine( canvas, points, cs, nodes, fillStyles))
				{
					if (pOUTLine.getY() >= pAnchor.getY())
					{
						Line = new Path2();
						Line.addLine( pTopMeddile, pOUTLine);
						break;
					}
				}
				break;

			// Box lies left of and below the anchor: the right edge is tried first, then the top
			// edge.
			case 8:  // Top Right
				pOUTLine = new Point(pRightTop.getX() + Line2, pRightTop.getY());

				points.clear();
				ListUtil.add( points, pRightTop);
				ListUtil.add( points, pOUTLine);
				ListUtil.add( points, pAnchorIn);

				if ( LayoutUtils.buildBezierLine( canvas, points, cs, nodes, fillStyles))
				{
					if (pOUTLine.getX() <= pAnchor.getX())
					{
						Line = new Path2();
						Line.addLine( pRightTop, pOUTLine);
						break;
					}
				}

				pOUTLine = new Point( pTopMeddile.getX(), pTopMeddile.getY() - Line1);

				points.clear();
				ListUtil.add( points, pTopMeddile);
				ListUtil.add( points, pOUTLine);
				ListUtil.add( points, pAnchorIn);

				if ( LayoutUtils.buildBezierLine( canvas, points, cs, nodes, fillStyles))
				{
					if (pOUTLine.getY() >= pAnchor.getY())
					{
						Line = new Path2();
						Line.addLine( pTopMeddile, pOUTLine);
						break;
					}
				}
				break;

			default:
				break;
		}

		if (Line != null)
		{
			// Completes the path with the stub-to-anchor segment; the stroke style is the first
			// entry that buildBezierLine put into fillStyles.
			Line.addLine( pOUTLine, pAnchor);
			canvas.drawPath( (FillStyle)fillStyles.get( 0), Line);
			Line.release();
		}
		// Any style put into the list is disposed here, whether or not a line was drawn.
		if (fillStyles.size() > 0 && fillStyles.get( 0) != null)
		{
			((FillStyle)fillStyles.get( 0)).dispose();
		}
	}


	/**
	 * Returns a code from 0 to 8 for where the label box lies relative to the point, using screen
	 * coordinates with y growing downward. The column is 1, 2 or 8 when the box is wholly left, 4,
	 * 5 or 6 when it is wholly right, and 0, 3 or 7 otherwise; within a column the codes mean
	 * above, below or level. Code 0 means the box overlaps the point on both axes, and
	 * drawLeaderLine then draws nothing.
	 */
	private int classifyQuadrant(Point PIE_MiddlePoint, Rect3 rLabelBox )
	{
		int Angle = 0;

		if ( rLabelBox.getRight() < PIE_MiddlePoint.getX())
		{
			if ( rLabelBox.getBottom() < PIE_MiddlePoint.getY())
			{
				Angle = 2;
			}
			else if( rLabelBox.getTop() > PIE_MiddlePoint.getY())
			{
				Angle = 8;
			}
			else
			{
				Angle = 1;
			}
		}
		else if( rLabelBox.getLeft() > PIE_MiddlePoint.getX())
		{
			if ( rLabelBox.getBottom() < PIE_MiddlePoint.getY())
			{
				Angle = 4;
			}
			else if( rLabelBox.getTop() > PIE_MiddlePoint.getY())
			{
				Angle = 6;
			}
			else
			{
				Angle = 5;
			}
		}
		else
		{
			if ( rLabelBox.getBottom() < PIE_MiddlePoint.getY())
			{
				Angle = 3;
			}
			else if( rLabelBox.getTop() > PIE_MiddlePoint.getY())
			{
				Angle = 7;
			}
			else
			{
				Angle = 0;
			}
		}
		return Angle;
	}


	/**
	 * Rotating by 0 is used elsewhere to start a walk from the node's own position.
	 */
	private PieSlice shiftNode( PieSlice orgNode, float fShift_Angle)
	{
		return orgNode.rotated( fShift_Angle);
	}


	/**
	 * rect3 holds one earlier label box. The candidate box at the current origin collides when it
	 * intersects that box, or when overlaps finds it between the earlier slice's anchor and that
	 * box's corner. Only angles from 180 to 360 move the origin. Example at 225: the local angle
	 * becomes 45, x changes by (45 - 62) / 8 * 10 = -21.25 and y by -|8 / (45 - 65)| * 10 = -4.
	 */
	private void nudgeLabel(Rect3[] rect3, Point[] pLabelOrigin, float fDrawAngle, Size size, int nAtIndex, Point pSegMidPoint)
	{
		Rect3 rNewLabel = new Rect3( pLabelOrigin[0], size);

		if ( rect3[0].intersects( rNewLabel) || overlaps( pSegMidPoint, rect3[0].getLocation(), rNewLabel))
		{
			Point oldOrigin = rect3[0].getLocation();

			if  (  fDrawAngle >= 0f && fDrawAngle < 90f   )
			{
				// labels in the upper half keep their position
			}
			else if( fDrawAngle >= 90f && fDrawAngle < 180f )
			{
			}
			else if( fDrawAngle >= 180f && fDrawAngle < 270f)
			{
				fDrawAngle = fDrawAngle - 180.0f;

				pLabelOrigin[0].setX( pLabelOrigin[0].getX() + (((fDrawAngle - 62.0f)/8.0f) * 10.0f));
				pLabelOrigin[0].setY( (float)(pLabelOrigin[0].getY() - (Math.abs((8.0f / (fDrawAngle - 65.0f))) * 10.0f)));
			}
			else if( fDrawAngle >= 270f && fDrawAngle < 360f)
			{
				// Example at 300: the local angle is 30, x moves by |(30 - 28) / 8| * 10 = 2.5 and
				// y by |8 / 50| * 10 = 1.6.
				fDrawAngle = fDrawAngle - 270.0f;

				pLabelOrigin[0].setX( pLabelOrigin[0].getX() + (Math.abs((fDrawAngle - 28.0f)/8.0f) * 10.0f));
				pLabelOrigin[0].setY( (float)(pLabelOrigin[0].getY() + (Math.abs((8.0f / (fDrawAngle + 20.0f))) * 10.0f)));
			}
		}
	}


	/**
	 * True only when the probe point, offset (10, 2) from the box corner, lies strictly inside the
	 * rectangle spanned by the two points. Example: points (0,0) and (50,40) with corner (20,10)
	 * give (30,12), which is inside; a point on an edge gives false.
	 */
	private boolean overlaps( Point pSegMidPoint, Point pLineCenter, Rect3 probe)
	{
		float max_x = Math.max( pSegMidPoint.getX(), pLineCenter.getX());
		float min_x = Math.min( pSegMidPoint.getX(), pLineCenter.getX());
		float max_y = Math.max( pSegMidPoint.getY(), pLineCenter.getY());
		float min_y = Math.min( pSegMidPoint.getY(), pLineCenter.getY());

		float l = probe.getLocation().getX() + 10f;
		float t = probe.getLocation().getY() + 2f;

		if (l > min_x && l < max_x)
		{
			if ( t > min_y && t < max_y)
			{
				return true;
			}
		}

		return false;
	}


	/**
	 * For each node, adds its top wedge and the same wedge moved down by its thickness, so the
	 * path spans both the top and bottom faces; drawLabels takes the bounds of this path and
	 * drawLeaderLine uses their centre.
	 */
	private Path2 buildBoundingBoxes()
	{
		Path2 pathBrush = new Path2();

		for ( PieSlice node : nodes)
		{
			pathBrush.addPie( node.getBounds().getX(),
					node.getBounds().getY(),
					node.getBounds().getWidth(),
					node.getBounds().getHeight(),
					node.getStartAngle(), node.getSweepAngle());

			float x = node.getBounds().getX();
			float y = node.getBounds().getY();
			pathBrush.addPie( x,
					node.getThickness() + y,
					node.getBounds().getWidth(),
					node.getBounds().getHeight(),
					node.getStartAngle(), node.getSweepAngle());
		}

		return pathBrush;
	}


	// Rotates the label around the node in half-degree steps and centres it in the span where it fits.
	private Point findLabelPosition(Canvas2 canvas, PieSlice node, Size labelSize, float fDrawAngle)
	{
		// Walks toward one edge of the slice first in half-degree steps, then toward the other.
		// Angles in [90,180) or at least 270 go backward first; all others go forward first.
		// fShift adds up every step and fFitSpan only the accepted ones. A run of accepted steps
		// that ends in a rejected step stops the search.
		boolean foundForward = false;
		float fShift;
		float fFitSpan;

		if ( !(fDrawAngle < 90f) && !(fDrawAngle >= 180f && fDrawAngle < 270f))
		{
			PieSlice backward = shiftNode( node, 0f);
			fShift = 0f;
			boolean foundBackward = false;
			fFitSpan = 0f;

			search:
			while (true)
			{
				if ( !(backward.getCenterAngle() > node.getCenterAngle() - node.getSweepAngle() / 2f))
				{
					PieSlice forward = shiftNode( node, 0f);
					while ( forward.getCenterAngle() < node.getCenterAngle() + node.getSweepAngle() / 2f)
					{
						forward = shiftNode( forward, 0.5f);
						Rect3 box = createLabelBox( forward, labelSize);
						fShift += 0.5f;
						if ( isValidPlacement( canvas, node, box))
						{
							fFitSpan += 0.5f;
							foundForward = true;
							continue;
						}
						if ( foundForward)
						{
							break search;
						}
					}
					// Reached when the second walk hits the slice edge without an accepted run
					// ending in a rejection; drawLabels then falls back to position 4.
					return Point.empty();
				}

				backward = shiftNode( backward, -0.5f);
				Rect3 box = createLabelBox( backward, labelSize);
				fShift -= 0.5f;
				if ( isValidPlacement( canvas, node, box))
				{
					fFitSpan -= 0.5f;
					foundBackward = true;
					continue;
				}
				if ( foundBackward)
				{
					break;
				}
			}
		}
		else
		{
			PieSlice forward = shiftNode( node, 0f);
			fShift = 0f;
			boolean foundBackward = false;
			fFitSpan = 0f;

			search:
			while (true)
			{
				if ( !(forward.getCenterAngle() < node.getCenterAngle() + node.getSweepAngle() / 2f))
				{
					PieSlice backward = shiftNode( node, 0f);
					while ( backward.getCenterAngle() > node.getCenterAngle() - node.getSweepAngle() / 2f)
					{
						backward = shiftNode( backward, -0.5f);
						Rect3 box = createLabelBox( backward, labelSize);
						fShift -= 0.5f;
						if ( isValidPlacement( canvas, node, box))
						{
							fFitSpan -= 0.5f;
							foundForward = true;
							continue;
						}
						if ( foundForward)
						{
							break search;
						}
					}
					return Point.empty();
				}

				forward = shiftNode( forward, 0.5f);
				Rect3 box = createLabelBox( forward, labelSize);
				fShift += 0.5f;
				if ( isValidPlacement( canvas, node, box))
				{
					fFitSpan += 0.5f;
					foundBackward = true;
					continue;
				}
				if ( foundBackward)
				{
					break;
				}
			}
		}

		// Rotates by fShift - fFitSpan / 2. Example: forward steps rejected at 0.5 and 1.0,
		// accepted at 1.5, 2.0 and 2.5, rejected at 3.0, give 3.0 - 0.75 = 2.25 degrees.
		return createLabelBox( shiftNode( shiftNode( node, 0f), fShift - fFitSpan / 2f), labelSize).getLocation();
	}


	public void applyLabelColor(Color2 color)
	{
	}


	/**
	 * Reads nodes[0], so at least one node must exist.
	 */
	protected Rect3 getUnionBounds()
	{
		Rect3 bounds = nodes[0].computeBoundingBox();
		for ( int i = 1; i < nodes.length; i++)
		{
			bounds = Rect3.union( bounds, nodes[i].computeBoundingBox());
		}
		return bounds;
	}


	/**
	 * Same as createNode but with a colour darkened by 0.3 through ColorUtil.darken and without a
	 * data point.
	 */
	protected PieSlice createHighlightedNode(float x, float y, float w, float h, float depth, float start, float sweep,
			Color2 style, int level, int levels, float scale)
	{
		Color2 darker = ColorUtil.darken( style, 0.3f);
		return new PieSlice( x, y, w, h, depth, start % 360f, sweep, darker, level, levels, scale);
	}


	// Draws the side walls back to front so nearer walls cover farther ones.
	protected void drawSides(Canvas2 canvas)
	{
		// Works on a list copy so the first node can be replaced by its halves without changing
		// nodes.
		ArrayList<PieSlice> parts = new ArrayList<>();
		for ( int i = 0; i < nodes.length; i++)
		{
			ListUtil.add( parts, nodes[i]);
		}

		float firstStart = nodes[0].getStartAngle();
		int front = 1;

		// When the first node starts in (90, 270] and runs past 450, it is split at 0. The first
		// half stays in front and a non-empty second half goes to index 1.
		if ( firstStart > 90f && nodes[0].getStartAngle() <= 270f && nodes[0].getStartAngle() + nodes[0].getSweepAngle() > 450f)
		{
			PieSlice[] halves = parts.get( 0).split( 0f);
			parts.set( 0, halves[0]);
			if ( halves[1].getSweepAngle() > 0f)
			{
				parts.add( 1, halves[1]);
			}
		}
		else if ( nodes[0].getStartAngle() > 270f && nodes[0].getStartAngle() + nodes[0].getSweepAngle() > 450f
				|| nodes[0].getStartAngle() < 90f && nodes[0].getStartAngle() + nodes[0].getSweepAngle() > 270f)
		{
			PieSlice[] halves = parts.get( 0).split( 180f);
			parts.set( 0, halves[1]);
			if ( halves[0].getSweepAngle() > 0f)
			{
				ListUtil.add( parts, halves[0]);
			}
		}

		parts.get( 0).draw( canvas);

		int back = parts.size() - 1;
		// Two-pointer merge: each side's distance from 90 degrees is clamped to 0 when it falls
		// outside [0, 180]. The side farther from 90 is drawn first. Example: a back node starting
		// at 200 gives 110 and a front node ending at 60 gives (450 - 60) % 360 = 30, so the back
		// node is drawn.
		while ( front < back)
		{
			PieSlice backNode = parts.get( back);
			float backAngle = backNode.getStartAngle() - 90f;
			if ( backAngle > 180f || backAngle < 0f)
			{
				backAngle = 0f;
			}

			PieSlice frontNode = parts.get( front);
			float frontAngle = (450f - frontNode.getEndAngle()) % 360f;
			if ( frontAngle > 180f || frontAngle < 0f)
			{
				frontAngle = 0f;
			}

			if ( frontAngle >= backAngle)
			{
				frontNode.draw( canvas);
				front++;
				continue;
			}
			if ( frontAngle < backAngle)
			{
				backNode.draw( canvas);
				back--;
			}
		}

		// front and back now meet, so this draws the one remaining middle part.
		parts.get( back).draw( canvas);
	}


	protected void fitToBounds(Rect3 bounds)
	{
		// Positions are only shifted, not scaled; scaling applies to widths, heights and
		// thickness. Example: bounds x 30 with originX 10 moves every node left by 20, and width
		// 200 against bounds width 250 scales widths by 0.8.
		float scaleX = width / bounds.getWidth();
		float scaleY = height / bounds.getHeight();
		float shiftX = bounds.getX() - originX;
		float shiftY = bounds.getY() - originY;

		for ( PieSlice node : nodes)
		{
			node.setGeometry( node.getBounds().getX() - shiftX, node.getBounds().getY() - shiftY,
					node.getBounds().getWidth() * scaleX, node.getBounds().getHeight() * scaleY, node.getThickness() * scaleY);
		}
	}


	public void setStartAngle(float angle)
	{
		// Java's % keeps the sign, so negatives are wrapped: -30 becomes 330, and 725 becomes 5.
		float normalized = angle % 360f;
		startAngle = normalized;
		if ( normalized < 0f)
		{
			startAngle = normalized + 360f;
		}
	}


	/**
	 * Largest offset among the first min(levelRadii.length, weights.length) entries; 0 when there
	 * are none, and negative entries never count.
	 */
	protected float getMaxRadius()
	{
		float max = 0f;
		for ( int i = 0; i < levelRadii.length && i < weights.length; i++)
		{
			if ( levelRadii[i] > max)
			{
				max = levelRadii[i];
			}
		}
		return max;
	}


	protected void drawBases(Canvas2 canvas)
	{
		for ( PieSlice node : nodes)
		{
			node.drawSectorFill( canvas);
		}
	}


	/**
	 * Each pass saves and restores canvas state so its render mode does not leak. Tops come last
	 * so they cover the inner edges of the walls.
	 */
	public void draw(Canvas2 canvas)
	{
		CanvasState baseState = canvas.saveState();
		canvas.setRenderMode( 4, true);
		drawBases( canvas);
		canvas.restore( baseState);

		CanvasState sideState = canvas.saveState();
		canvas.setRenderMode( 0, true);
		if ( gapRatio > 0f)
		{
			drawSides( canvas);
		}
		canvas.restore( sideState);

		CanvasState topState = canvas.saveState();
		canvas.setRenderMode( 4, true);
		if ( gapRatio > 0f)
		{
			drawSides( canvas);
		}
		drawTops( canvas);
		canvas.restore( topState);
	}


	protected Size getNodeSize()
	{
		// The +1 leaves room for exploded offsets. Example: width 300, height 200, max radius 0.5
		// and gapRatio 0.2 give 200 by about 106.7; getDepth gives about 26.7 for the same values.
		float divisor = getMaxRadius() + 1f;
		float w = width / divisor;
		float h = height / divisor * (1f - gapRatio);
		return new Size( w, h);
	}


	public void destroy()
	{
		dispose();
	}


	/**
	 * For each slice with a non-empty, visible label, measures the text, places it by its position
	 * code, draws it through the data's draw context, and may add a leader line. Position 1
	 * centres on radius 0.25. Position 9 uses the outside placement and writes the box into the
	 * text box. Position 3 sits on the circle at 0.485, and position 4 goes outside with collision
	 * nudging. Any other code tries the circle at 0.47 and, when rejected, a searched spot.
	 */
	public void drawLabels(Canvas2 canvas, Chart chart)
	{
		LabelRenderer.prepare( chart.getSeries());
		Spacing spacing = new Spacing();
		spacing.setHorizontal( 1);
		spacing.setVertical( 1);
		DrawContext context = data.getDrawContext();

		double total = 0.0;
		for ( double weight : weights)
		{
			total += weight;
		}

		Rect3 chartBounds = PathBounds.compute( buildBoundingBoxes());
		ArrayList<Rect3> placedBoxes = new ArrayList<>();
		ArrayList<Point> placedOrigins = new ArrayList<>();

		for ( PieSlice node : nodes)
		{
			if ( node == null || node.getLabel().length() < 1)
			{
				continue;
			}

			DataPoint point = node.getDataPoint();
			Chart owner = point.getOwner().getChart();
			LabelSettings settings = point.getLabelSettings();
			if ( !settings.isVisible() || LabelRenderer.isHidden( point))
			{
				continue;
			}

			// Share is |value| / sum of weights, and 0 when the weights sum to 0, which avoids
			// dividing by zero.
			double share;
			if ( total == 0.0)
			{
				share = 0.0;
			}
			else
			{
				share = Math.abs( point.getValue()) / total;
			}

			float base;
			float factor;
			// Bold labels may use 17.5% of the context width, regular labels 20%.
			if ( settings.getTextBox().getFont().isBold())
			{
				base = context.getWidth();
				factor = 0.175f;
			}
			else
			{
				base = context.getWidth();
				factor = 0.2f;
			}
			float maxWidth = base * factor;
			float maxHeight = context.getHeight();
			Size labelSize = LabelRenderer.measure( canvas, context.getGraphics(), owner.getTextStyle(), point.getLabelText(),
					share, maxWidth, maxHeight, 0.0);

			Rect3.empty();
			Point labelOrigin = Point.empty();
			int position = settings.getPosition();
			boolean placed = false;
			float fDrawAngle = 0f;

			// Runs once, or twice when the default placement falls back to position 4.
			while ( !placed)
			{
				if ( position != 1)
				{
					if ( position == 9)
					{
						// The array passes the current angle in and carries the angle at the
						// anchor back out.
						float[] angle = { fDrawAngle };
						Point anchor = node.pointAtRadius( 0.5f, angle);
						fDrawAngle = angle[0];
						Point[] origin = { anchor };
						placeLabelsAt( node, origin, fDrawAngle, labelSize, null, null);
						Point corner = origin[0];
						// Corner and size are rounded before the context transform; the text box
						// is then updated, and its resulting location becomes the label origin.
						Rect3[] boxes = { new Rect3( MathUtil2.round( corner.getX()), MathUtil2.round( corner.getY()),
								MathUtil2.round( labelSize.getWidth()), MathUtil2.round( labelSize.getHeight())) };
						context.transform( boxes);
						Rect3 box = boxes[0];
						settings.getTextBox().bounds = MathUtil2.toRect( RectBounds.of( box));
						settings.getTextBox().update();
						labelOrigin = new Point( settings.getTextBox().location.getX(), settings.getTextBox().location.getY());
						placed = true;
						continue;
					}
					if ( position == 3)
					{
						placed = true;
						float[] angle = { fDrawAngle };
						Point anchor = node.pointAtRadius( 0.485f, angle);
						fDrawAngle = angle[0];
						Point[] origin = { anchor };
						placeLabelOnCircle( node, origin, fDrawAngle, labelSize);
						labelOrigin = origin[0];
						continue;
					}
					if ( position == 4)
					{
						float[] angle = { fDrawAngle };
						Point anchor = node.pointAtRadius( 0.5f, angle);
						fDrawAngle = angle[0];
						// The anchor is recorded before placement so later labels can test against
						// this slice's anchor-to-box span.
						ListUtil.add( placedOrigins, new Point( anchor.getX(), anchor.getY()));
						Point[] origin = { anchor };
						placed = true;
						placeLabelsAt( node, origin, fDrawAngle, labelSize, placedBoxes, placedOrigins);
						labelOrigin = origin[0];
						ListUtil.add( placedBoxes, new Rect3( labelOrigin, labelSize));
						continue;
					}

					float[] angle = { fDrawAngle };
					Point anchor = node.pointAtRadius( 0.47f, angle);
					fDrawAngle = angle[0];
					Point[] origin = { anchor };
					placeLabelOnCircle( node, origin, fDrawAngle, labelSize);
					labelOrigin = origin[0];
					if ( isValidPlacement( canvas, node, new Rect3( labelOrigin, labelSize)))
					{
						placed = true;
						continue;
					}

					Point freeSpot = findLabelPosition( canvas, node, labelSize, fDrawAngle);
					if ( freeSpot.isEmpty())
					{
						// no free spot on the circle: fall back to the outside layout
						position = 4;
						placed = false;
						continue;
					}
					labelOrigin = freeSpot;
				}
				else
				{
					float[] angle = { fDrawAngle };
					labelOrigin = node.pointAtRadius( 0.25f, angle);
					fDrawAngle = angle[0];
					labelOrigin.setX( labelOrigin.getX() - labelSize.getWidth() / 2f);
					labelOrigin.setY( labelOrigin.getY() - labelSize.getHeight() / 2f);
				}
				placed = true;
			}

			Rect3[] boxes = { new Rect3( labelOrigin, labelSize) };
			context.transform( boxes);
			Rect3 labelBox = boxes[0];
			LabelRenderer.draw( canvas, context, owner.getTextStyle(), point.getLabelText(), share, labelBox, 0.0);

			// Tests the configured position rather than the working one, so a default-coded label
			// that fell back to position 4 still gets a line when its code is 0.
			if ( point.getOwner().getChart().showsLeaderLines() && (settings.getPosition() == 9 || settings.getPosition() == 0))
			{
				float[] angle = { fDrawAngle };
				Point anchor = node.pointAtRadius( 0.5f, angle);
				float anchorAngle = angle[0];
				if ( anchorAngle >= 0f && anchorAngle <= 180f)
				{
					// Anchors from 0 to 180 drop by the node thickness so the line ends below the
					// side wall.
					anchor.setY( anchor.getY() + node.getThickness());
				}
				drawLeaderLine( canvas, chartBounds, node, point.getOwner().getChart().getLeaderLine(), labelBox, anchor);
			}
		}
	}


	protected void drawTops(Canvas2 canvas)
	{
		for ( PieSlice node : nodes)
		{
			node.drawSector( canvas);
		}
	}


	/**
	 * Runs on garbage collection and marks the layout released without disposing the nodes.
	 */
	@Override
	protected void finalize()
	{
		release( false);
	}


	/**
	 * Runs its body only once; later calls do nothing whatever the argument.
	 */
	protected void release(boolean releaseNodes)
	{
		if ( !disposed)
		{
			if ( releaseNodes)
			{
				for ( PieSlice node : nodes)
				{
					node.dispose();
				}
			}
			disposed = true;
		}
	}


	void update(Chart chart)
	{
		DataSeries2 series = chart.getSeries();
		// Subtracts 90 so the chart's first-slice angle is measured from the top; 0 becomes -90,
		// which setStartAngle turns into 270.
		setStartAngle( chart.getPlot().getFirstSliceAngle() - 90);

		float[] radii = new float[series.getCount()];
		for ( int i = 0; i < series.getCount(); i++)
		{
			// Explosion is a percentage: 25 becomes an offset of 0.25.
			radii[i] = series.getItem( i).getExplosion() / 100f;
		}
		setLevelRadii( radii);

		LabelSettings settings = chart.getLabelSettings();
		settings.getTextBox().measure();
		applyLabelColor( settings.getTextBox().getColor());
		layoutNodes();
		if ( autoFit)
		{
			fitToBounds( getUnionBounds());
		}
	}


	protected Size getExplodedSize()
	{
		// layoutNodes adds half of this to the origin so an unexploded slice leaves room for the
		// largest offset on every side.
		float maxRadius = getMaxRadius();
		float w = getNodeSize().getWidth() * maxRadius;
		float h = getNodeSize().getHeight() * maxRadius;
		return new Size( w, h);
	}


	// Builds the nodes; the one crossing 270 degrees and those after it go first so drawing runs back to front.
	protected void layoutNodes()
	{
		double total = 0.0;
		for ( double weight : weights)
		{
			total += weight;
		}

		Size nodeSize = getNodeSize();
		Size explodedSize = getExplodedSize();
		int lastLevel = this.levelRadii.length - 1;
		getMaxRadius();
		ArrayList<PieSlice> ordered = new ArrayList<>();
		sortedIndices.clear();

		double angle = startAngle;
		int insertAt = -1;
		int level = 0;
		int styleIndex = 0;

		for ( int i = 0; i < weights.length; i++)
		{
			// Example: weights 1, 1 and 2 give sweeps of 90, 90 and 180 degrees.
			double sweep = weights[i] / total * 360.0;
			float offsetX = levelRadii[level];
			float offsetY = levelRadii[level];
			if ( offsetX > 0f)
			{
				// Offset is taken along the slice's mid-angle, so the slice moves straight outward
				// from the centre.
				Size offset = getOffset( (float) (angle + sweep / 2.0), levelRadii[level]);
				offsetX = offset.getWidth();
				offsetY = offset.getHeight();
			}

			PieSlice node;
			if ( i == centerIndex)
			{
				node = createHighlightedNode( offsetX + (originX + explodedSize.getWidth() / 2f), offsetY + (originY + explodedSize.getHeight() / 2f),
						nodeSize.getWidth(), nodeSize.getHeight(), getDepth(), (float) (angle % 360.0), (float) sweep,
						this.nodeStyles[styleIndex], this.levelIndex, this.levelCount, nodeScale);
			}
			else
			{
				// null when there is no data or it has fewer points than there are weights.
				DataPoint point = data != null && i < data.getCount() ? data.getPoint( i) : null;
				node = createNode( offsetX + (originX + explodedSize.getWidth() / 2f), offsetY + (originY + explodedSize.getHeight() / 2f),
						nodeSize.getWidth(), nodeSize.getHeight(), getDepth(), (float) (angle % 360.0), (float) sweep,
						this.nodeStyles[styleIndex], this.levelIndex, this.levelCount, nodeScale, point);
			}
			node.setLabel( labels[i]);

			// Slices are appended until one crosses 270 degrees. From then on each is inserted
			// after the previous inserted one, at the front of the list. Example: with sweeps
			// 0–100, 100–200, 200–300 and 300–360, the order becomes 2, 3, 0, 1.
			if ( insertAt <= -1 && !(angle <= 270.0 && angle + sweep > 270.0) && !(angle >= 270.0 && angle + sweep > 630.0))
			{
				ListUtil.add( ordered, node);
				ListUtil.add( sortedIndices, i);
			}
			else
			{
				insertAt++;
				ordered.add( insertAt, node);
				sortedIndices.add( insertAt, Integer.valueOf( i));
			}

			// Once the last offset entry is reached, level stays there for the remaining slices.
			if ( level < lastLevel)
			{
				level++;
			}
			styleIndex++;
			if ( styleIndex >= this.nodeStyles.length)
			{
				styleIndex = 0;
			}
			angle += sweep;
			// The start is kept within one turn; the value passed to each node is also reduced %
			// 360.
			if ( angle > 360.0)
			{
				angle -= 360.0;
			}
		}

		nodes = new PieSlice[ordered.size()];
		for ( int i = 0; i < ordered.size(); i++)
		{
			ArrayUtil.set( nodes, ordered.get( i), i);
		}
	}


	protected PieSlice createNode(float x, float y, float w, float h, float depth, float start, float sweep,
			Color2 style, int level, int levels, float scale, DataPoint point)
	{
		return new PieSlice( x, y, w, h, depth, start % 360f, sweep, style, level, levels, scale, point);
	}


	protected float getDepth()
	{
		// Depth plus the node height from getNodeSize equals height / (maxRadius + 1).
		return height / (getMaxRadius() + 1f) * gapRatio;
	}


	@Override
	public void dispose()
	{
		// Disposes the nodes, then removes this layout from ResourceTracker.
		release( true);
		ResourceTracker.unregister( this);
	}


	public void setWeights(double[] weights)
	{
		// Stores the array itself; changes take effect on the next layoutNodes.
		this.weights = weights;
	}


	public void setLevelRadii(float[] levelRadii)
	{
		this.levelRadii = levelRadii;
	}


	protected Size getOffset(float angle, float radius)
	{
		// A zero offset returns Size.empty() without reading the node size.
		if ( radius == 0f)
		{
			return Size.empty();
		}
		// Half-axes are half the node size times the radius. Example: a 200 by 100 node, radius
		// 0.2, at 90 degrees gives x about 0 and y = 100 * 0.2 / 2 = 10.
		double radiusX = getNodeSize().getWidth() * radius / 2f;
		double radians = angle * Math.PI / 180.0;
		float x = (float) (radiusX * Math.cos( radians));
		float y = (float) (getNodeSize().getHeight() * radius / 2f * Math.sin( radians));
		return new Size( x, y);
	}
}
