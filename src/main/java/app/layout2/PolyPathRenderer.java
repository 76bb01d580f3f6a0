package app.layout2;

import app.core.Color2;
import app.core.ColorOperator;
import app.core.DrawCommand;
import app.core.PathData;
import app.core.Point3;
import app.core.StrokeStyle;
import app.core.ToggleList;
import java.util.ArrayList;

/**
 * Builds a PathData from the collected paths. It can thin large polygons, split curves, and pass
 * the paths through the path, texture and stroke modifiers.
 */
final class PolyPathRenderer extends ShapeBuilder
{
	private int shapeCode;
	private Color2 fillPaint;
	private PathTransformer pathModifier;
	private BevelShapeBuilder strokeModifier;
	private PathTransformer2 textureSource;

	// container for all shapes and data to compute
	private PathData currentPath2 = new PathData();

	// Initializes an instance.
	PolyPathRenderer(float theX, float theY, int shapeCode, Color2 theFill)
	{
		super(theX, theY);
		this.shapeCode = shapeCode;
		fillPaint = theFill;
	}

	/** 
	 Keeps only every second point of the first subpath.
	*/
	private static void splitFirstPath(DrawCommand path)
	{
		ToggleList subpath = path.get(0);

		// Keeps the points at even indices: a 601-point subpath keeps 301 (0, 2, ..., 600).
		ToggleList tmp = new ToggleList(subpath.size() / 2, subpath.getFlags());
		for (int i = 0; i < subpath.size(); i += 2)
		{
			tmp.add(subpath.get(i));
		}

		((ArrayList) path.getItems()).set(0, tmp);
	}

	/** 
	 Returns true if the path has a single subpath with at least 300 points
	 and the shape code is not one of the excluded ones.
	*/
	private boolean isLargeSingleSubpath(DrawCommand path)
	{
		// Thinning applies only to a single subpath of at least 300 points. Shape codes 101, 99,
		// 53 and 131 are never thinned.
		if (path.size() > 1)
		{
			return false;
		}
		if (path.get(0).size() < 300)
		{
			return false;
		}

		switch (shapeCode)
		{
			case 101:
			case 99:
			case 53:
			case 131:
				return false;
		}
		return true;
	}

	/** 
	 Divides the curves into two separate paths.
	*/
	private static void splitCurves(DrawCommand[] paths)
	{
		for (DrawCommand path : paths)
		{
			for (int j = 0; j < path.size(); ++j)
			{
				ToggleList pt = path.get(j);
				// A six-point subpath whose third and sixth points coincide becomes two
				// three-point subpaths appended at the end. The loop reaches them later, but they
				// fail the size test.
				if (pt.size() == 6 && ((Point3) pt.get(2)).getX() == ((Point3) pt.get(5)).getX() && ((Point3) pt.get(2)).getY() == ((Point3) pt.get(5)).getY())
				{
					//removes the matched one from the list
					path.removeAt(j--);

					// creates new lists

					//fills a new list with old points
					ToggleList npt1 = new ToggleList();
					npt1.add(pt.get(0));
					npt1.add(pt.get(1));
					npt1.add(pt.get(2));
					npt1.enable();

					//add to path
					path.add(npt1);

					//same with the new one
					ToggleList npt2 = new ToggleList();
					npt2.add(pt.get(3));
					npt2.add(pt.get(4));
					npt2.add(pt.get(5));
					npt2.enable();
					//add to path
					path.add(npt2);
				}
			}
		}
	}

	/** 
	 Checks for lines only.
	*/
	private static StrokeStyle findCommonLine(DrawCommand[] path)
	{
		// Every second path (1, 3, ...) must be stroked but not filled.
		if (path.length > 1 && path.length % 2 == 0)
		{
			boolean linesOnly = true;
			for (int i = 1; i < path.length && linesOnly; i += 2)
			{
				linesOnly = path[i].getBrush() == null && path[i].getPen() != null;
			}

			if (linesOnly)
			{
				return path[1].getPen();
			}
		}

		return null;
	}

	/** 
	 Sets <b>currentPath2</b> object with the desired values.
	*/
	private void updatePathState(DrawCommand[] path)
	{
		// Counts are taken after thinning but before splitCurves, so PathData is sized for the
		// paths at this point.
		int entry = 0;
		if (strokeModifier != null)
		{
			entry = strokeModifier.countOutputs(path);
		}

		int arrays = 0;
		if (pathModifier != null)
		{
			arrays = pathModifier.countPoints(path);
		}

		//allocate currentPath2
		currentPath2 = new PathData(path.length, path.length, arrays, entry);
	}

	final void setPathModifier(PathTransformer value)
	{
		pathModifier = value;
	}

	final void setTextureSource(PathTransformer2 value)
	{
		textureSource = value;
	}

	final void setStrokeModifier(BevelShapeBuilder value)
	{
		strokeModifier = value;
	}

	final PathData buildPaths()
	{
		DrawCommand[] paths = takePaths();
		int pathCount = paths.length;
		if (pathCount == 0)
		{
			// With no paths, the current PathData is returned unchanged.
			return currentPath2;
		}

		// checks for big polygons (only one first explicitly defined path)
		DrawCommand first = paths[0];
		// Only the first path is checked and thinned.
		if (isLargeSingleSubpath(first))
		{
			splitFirstPath(first);
		}

		// now data object is initialized and useful
		updatePathState(paths);

		// Preprocessing for some path
		if (shapeCode == 125)
		{
			splitCurves(paths);
		}

		// Prepares a single fill color value
		ColorOperator fillModifier = !Color2.areEqual(fillPaint, Color2.TRANSPARENT) ? new ColorOperator(fillPaint) : null;

		StrokeStyle commonLine = findCommonLine(paths);

		if (pathModifier != null)
		{
			// All paths are transformed when there is only one or the shape code is 106.
			if (pathCount == 1 || shapeCode == 106)
			{
				currentPath2.add(pathModifier.transformPath(paths, y, commonLine, fillModifier, currentPath2.getPaths().length));
			}
			else
			{
				// Only the first path is transformed here.
				currentPath2.add(pathModifier.transformPath(new DrawCommand[] {paths[0]}, y, commonLine, fillModifier, currentPath2.getPathCount()));
			}
		}

		if (textureSource != null)
		{
			currentPath2.add(PathTransformer2.transform(paths, x + y));
		}

		// Either the stroke modifier output or the raw paths are added, never both.
		if (strokeModifier != null)
		{
			currentPath2.add(strokeModifier.buildShapes(paths, currentPath2.getPoints()));
		}
		else
		{
			//pass unchanged from input
			currentPath2.add(paths);
		}

		return currentPath2;
	}
}
