/*
 * Holds a list of width and height pairs and applies them to a stroke as a custom dash pattern.
 * Equality and hashing follow the point list.
 */
package app.layout2;

import app.core.Lists;
import app.core.Preconditions;
import app.core.StrokeStyle;
import java.util.ArrayList;

final class PointPath extends NodeTemplate {

	@Override
	final void apply(StrokeStyle ss) {
		// Pairs are flattened in order, so points (2,1) and (3,1) give the dash array 2, 1, 3, 1.
		float[] da=new float[getPoints().size() * 2];
		for (int i=0;i < getPoints().size();i++) {
			Dimensions2D p=getPoints().get(i);
			da[i * 2]=(float)p.getWidth();
			da[i * 2 + 1]=(float)p.getHeight();
		}
		ss.setDashStyle(5);
		ss.setActiveDashes(da);
	}

	@Override
	final int depth() {
		return 0;
	}

	@Override
	final NodeTemplate parent() {
		// Returns a new path holding a copy of each point, so changing the result leaves this path
		// untouched.
		PointPath p=new PointPath();
		p.points=new ArrayList<Dimensions2D>(getPoints().size());
		for (Dimensions2D p2 : getPoints())
			Lists.addAndGetIndex(p.getPoints(),p2.copy());
		return p;
	}

	/**
	 * The list is created on first use, so getPoints never returns null.
	 */
	final ArrayList<Dimensions2D> getPoints() {
		if (points == null)
			points=new ArrayList<Dimensions2D>();
		return points;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!Preconditions.sameHashAndClass(this,obj))
			return false;
		else if (!java.util.Objects.equals(((PointPath)obj).getPoints(),
				getPoints()))
			return false;
		return true;
	}

	@Override
	public final int hashCode() {
		int m=0;
		for (Dimensions2D p : getPoints())
			m^=p.hashCode();
		return m;
	}

	private ArrayList<Dimensions2D> points;

}
