/*
 * Replays a list of Group segments, each a command letter with numeric items, as drawing calls on
 * a ShapeBuilder4. drawSegments turns each group's items into points via toPoints, then dispatches
 * on the letter to lines, cubic curves or elliptical arcs. State carried between groups is the
 * subpath's start point, the last point drawn, whether a path is open, and the stroke and fill
 * switches; startIfNeeded opens a path lazily with the current switches, so F and S only affect
 * the next path opened.
 */
package app.layout;

import java.util.ArrayList;



class PathRenderer {
	
	private ShapeBuilder4 context;
	private ArrayList  segments;
	Point startPoint = Point.create();
	Point lastPoint = Point.create();
	/**
	 * True once startPath has been called; Z and N clear it so the next drawing group opens a new
	 * path.
	 */
	boolean started = false;
	boolean strokeOn = true;
	boolean fillOn = true;
	
	public PathRenderer (ShapeBuilder4 builder, ArrayList segments) {
		this.segments = segments;
		context = builder;
	}
	
	//difference a0 - a1 in radians, wrapped to the requested direction
	private float angleDelta (float a1, float a0, boolean clockwise) {
		// E.g. a1=1, a0=2 clockwise gives 1-2π ≈ -5.28, while a1=2, a0=1 counterclockwise gives
		// 2π-1 ≈ 5.28; equal angles give 0.
		float result = a0 - a1;	
		if (clockwise) {
			if (a0 > a1)
				result -= 6.2831855f;
		} else {
			if (a1 > a0 )
				result = 6.2831855f - (a1 - a0);
		}
		return  result;
	}  
	/**
	 * atan2 is wrapped into [0, 2π) and then subtracted from 2π, so angles run the other way and
	 * land in (0, 2π]; e.g. (0,1) gives 3π/2 and (1,0) gives 2π.
	 */
	private float angleOf (Point p) {
		double v = Math.atan2(p.getY(), p.getX());
		if (v < 0)
			v = Math.PI * 2 + v;
		v = Math.PI * 2 - v;
		return  (float) v;	
	}
	private Rect3 rectBetween (Point p, Point c) {
		Rect3 r = new Rect3 (p, new Size ( 
				c.getX() - p.getX(), 
				c.getY() - p.getY()));
		clampRect(r);
		return  r;
	}
  /**
   * Makes a negative width or height positive and moves the origin to the former right or bottom
   * edge, so two corners given in any order describe the same box.
   */
  private  Rect3 clampRect(Rect3 r) {
		float left = r.getLeft();
		float top = r.getTop();
		float right = r.getRight();
		float bottom = r.getBottom();
		if (right < left) {
			r.setWidth (Math.abs (r.getWidth()));
			r.setX (right);
		}
		if (bottom < top) {
			r.setHeight (Math.abs (r.getHeight()));
			r.setY (bottom);
		}      
    return r;
  }  
	private Point[] toPoints (Group g) {
		ArrayList result = new ArrayList();
		ArrayList values = g.items;				
		// Pairs are read while two values remain, so an odd last value is dropped.
		for (int i = 0; i < values.size() -1; i+= 2) {//convert pairs of values to points
			Point p = new Point();
			p.setX(((ShapeBase2)values.get(i)).getValue());
			p.setY(((ShapeBase2)values.get(i + 1)).getValue());
			result.add(p);
		}
		
		// Points per drawing unit: Q takes 2, C, T and U take 3, A, B, W and V take 4, any other
		// letter 1. A count that doesn't divide evenly yields an empty array; e.g. a C group of 8
		// values gives 4 points, not a multiple of 3.
		int c = 0;
		if (g.key == 'Q')
			c = 2;
		else 
			if (g.key == 'C' || g.key == 'T' || g.key == 'U')
				c = 3;
			else 
				if (g.key == 'A' || g.key == 'B' || g.key == 'W' || g.key == 'V')
						c = 4;
				else
					c = 1;
		
		if (result.size() % c != 0) 
			return new Point[0];
		
		return  ShapeBuilder4.toPathArray (result);	
	}
	/**
	 * Degree form of angleDelta with arguments in start, end order; e.g. 30 to 90 counterclockwise
	 * is 60, and 90 to 30 counterclockwise is 300.
	 */
	private float angleDeltaDeg (float a, float b, boolean clockwise) {
		float result = b - a;
		if (clockwise) {
			if (b > a)
				result -= 360;
		} else {
			if (a > b)
				result = 360 - (a - b);
		}
		return result;
	}
	
	 private void startIfNeeded() {
	 	if (!started) {
	 		context.startPath(startPoint,strokeOn, fillOn);
	 		started = true;
	 	}
	 }	 
	
	boolean drawSegments () {
		// Holds the previous group's letter; only the G case reads it.
		char prev = '0';		
		for (int j = 0; j < segments.size(); j++) {
			 Group group = (Group) segments.get (j);
			 Point[] points = toPoints (group);
			 char key = group.key;
			 // When the next group is a G whose start angle normalises to 270, points of this
			 // group lying right of lastPoint are pulled left by the gateway's x radius; that
			 // gateway group must yield at least two points.
			 if (j < segments.size() - 1) {//check for gateway
			 	Group nextGroup = (Group) segments.get(j + 1);
			 	boolean isGateway = (nextGroup.key == 'G');
			 	if (isGateway) {
			 		Point[] gatewayPoints =toPoints (nextGroup);
				 	for (int k = 0; k < points.length; k++) {
				 		float deg = gatewayPoints[1].getX();
				 		if (deg < 0) deg += 360;
				 		if (deg == 270) {
				 			if (points[k].getX() > lastPoint.getX())
				 				points[k].setX(points[k].getX() - gatewayPoints[0].getX());
				 		}
				 	}
			 	}
			 }
			 switch (key) {
				 // Each point draws a quarter-ellipse from lastPoint, alternating horizontal and
				 // vertical starts, with box size twice the offsets. E.g. lastPoint (10,10), p
				 // (4,14): dx -6, dy 4, start 0, sweep 90, radii (12,8), corner (-2,6).
				 case 'Y' : {
				 	startIfNeeded();
				 	boolean flip = false;	
			 		for (Point p : points) {
					float dx = p.getX() - lastPoint.getX();
					float dy = p.getY() - lastPoint.getY();					
					float Xdeg = 90;
					if (flip) {
						Xdeg = (dy > 0) ? (90) : (270);	
					} else {
						Xdeg = (dx < 0) ? (0) : (180);	
					}
					// Negating and then adding 360 maps 90 to 270 and 270 to 90, leaving 0 and 180
					// as they are.
					Xdeg *= -1;
					float Ldeg = (flip) ? 
							(dx*dy < 0) ? (-90) : (90)
									: (dx*dy > 0) ? (-90) : (90)	;
		 			Size radii = new Size (Math.abs (dx) *2, Math.abs (dy) * 2);						
		 			Point corner = new Point (lastPoint.getX(),lastPoint.getY());
		 			
		 			if (Xdeg < 0) Xdeg += 360;
	 			  if (Xdeg == 0) {					 				    	
	 			  	corner.setX(corner.getX() - radii.getWidth());
	 			  	corner.setY(corner.getY() - radii.getHeight()/2f);
	 			  } else if (Xdeg == 90) {					 			    	
	 			  	corner.setX(corner.getX() - radii.getWidth()/2f);
	 			  	corner.setY(corner.getY() - radii.getHeight());
	 			  } else if (Xdeg == 180) {		
	 			  	corner.setY(corner.getY() - radii.getHeight()/2f);
	 			  } else if (Xdeg == 270) {		
	 			  	corner.setX(corner.getX() - radii.getWidth()/2f);
	 			  }
		 			context.arcTo(corner, p,radii,Xdeg,Ldeg);	
					lastPoint = p;
					flip = !flip;

			 	}
			 	break;
		}
		// Same as Y, except the first arc starts vertically and the corner's y is seeded from
		// startPoint instead of lastPoint.
		case 'X' : {
			startIfNeeded();
			boolean flip = true;	
			for (Point p : points) {
					float dx = p.getX() - lastPoint.getX();
					float dy = p.getY() - lastPoint.getY();					
					float Xdeg = 90;
					if (flip) {
						Xdeg = (dy > 0) ? (90) : (270);	
					} else {
						Xdeg = (dx < 0) ? (0) : (180);	
					}
					Xdeg *= -1;
					float Ldeg = (flip) ? 
							(dx*dy < 0) ? (-90) : (90)
									: (dx*dy > 0) ? (-90) : (90)	;
		 			Size radii = new Size (Math.abs (dx) *2, Math.abs (dy) * 2);						
		 			Point corner = new Point (lastPoint.getX(),startPoint.getY());
		 			float ev = lastPoint.getX();
		 			float wh = startPoint.getY();
		 			
		 			if (Xdeg < 0) Xdeg += 360;
	 			  if (Xdeg == 0) {					 				    	
	 			  	corner.setX(corner.getX() - radii.getWidth());
	 			  	corner.setY(corner.getY() - radii.getHeight()/2f);
	 			  } else if (Xdeg == 90) {					 			    	
	 			  	corner.setX(corner.getX() - radii.getWidth()/2f);
	 			  	corner.setY(corner.getY() - radii.getHeight());
	 			  } else if (Xdeg == 180) {		
	 			  	corner.setY(corner.getY() - radii.getHeight()/2f);
	 			  } else if (Xdeg == 270) {		
	 			  	corner.setX(corner.getX() - radii.getWidth()/2f);
	 			  }
		 			context.arcTo(corner, p,radii,Xdeg,Ldeg);	
					lastPoint = p;
					flip = !flip;

	 		}
	 		break;
		}
		// Resets both switches, lets the next drawing group reopen a path, and returns lastPoint
		// to the subpath start.
		case 'Z' : {
			context.closePath();
			fillOn = strokeOn = true;
			started = false;
			lastPoint = startPoint;
			break;
		}
		// Like Z, but without closePath and without moving lastPoint.
		case 'N' : {
			fillOn = strokeOn = true;
			started = false;
			break;
		}
		case 'F' : {
			strokeOn = false;			
			break;
		}
		case 'S': {
			fillOn = false;
			break;
		}		
		// Points are (x radius, y radius) then (start degrees, sweep). Only start angles 0, 90,
		// 180 and 270 move corner, end and lastPoint. E.g. start 0 from (50,50) with radii (10,5)
		// gives corner (30,45) and end (30,55).
		case 'G': {//gateway is 2 points
			startIfNeeded();
			float Xdeg = points[1].getX();
			float Ldeg = points[1].getY();
			Math.toRadians (Xdeg);			
			Point end = new Point (lastPoint.getX(), lastPoint.getY());
			Point corner = new Point (lastPoint.getX(), lastPoint.getY());
			float rx = points[0].getX();
			float ry = points[0].getY();
			if (Xdeg < 0) Xdeg += 360;
			if (Xdeg == 0) {
			  corner.setX(corner.getX() - (rx *2));
			  corner.setY (corner.getY() -ry);				    
			  
			  end.setX (end.getX() - rx * 2);
			  end.setY (end.getY() + ry);
			  lastPoint = end;
			} else if (Xdeg == 90) {
				end.setY(end.getY() - ry);
				corner.setX(corner.getX() - rx);
				corner.setY (corner.getY() -( ry *2));
				lastPoint = corner;
			} else if (Xdeg == 180) {
				corner.setY(corner.getY() - ry);				    
				end.setX(end.getX() + rx);
				end.setY (end.getY() -  ry);
				lastPoint = end;				
			} else if (Xdeg == 270) {
				end.setX(end.getX() + rx *2);
				end.setY(end.getY() + ry);
				lastPoint = end;
			}
			Size r = new Size(rx * 2, ry *2);
			context.arcTo(corner,end, r, Xdeg, Ldeg);	
			// Directly after an M, the subpath start follows the arc's end, so a later Z closes
			// there.
			if (prev == 'M') {
				startPoint.setX(lastPoint.getX());
				startPoint.setY (lastPoint.getY());
			}
			break;
		}
		// Triples of centre, radii and (start, end) degrees; the arc starts at the centre plus the
		// radii scaled by cos and sin of the start angle and sweeps counterclockwise to the end. T
		// first draws a line to that start. lastPoint is left at the centre.
		case 'T' : 
		case 'U' : {
			int step = 2;
			boolean circleOnly = (key == 'T');
			startIfNeeded();
			for (int i = 0; i < points.length - step;) {
				Point p0 = points[i];
				Point p1 = points[i+1];
				Point p2 = points[i+2];
				Size r = new Size (p1.getX() * (float) Math.cos(Math.toRadians(p2.getX())), p1.getY() * (float) Math.sin(Math.toRadians(p2.getX())));
				Point arcStart = new Point (p0.getX() + r.getWidth(), p0.getY() + r.getHeight());
				float degs = p2.getX();
				float dege = p2.getY();							        		
				float ld = angleDeltaDeg(degs,dege, false);
				if (circleOnly) 
					context.lineTo(arcStart);
				context.arcTo(arcStart, p0, r, degs, ld);
				lastPoint = p0;
				i += 3;
			}
			break;
		}			
		// Each triple is two control points followed by the end point.
		case 'C' : {
			startIfNeeded();
			for (int i = 0; i < points.length - 2;) {
				context.curveTo(points[i], points[i+1], points[i+2]);	
        lastPoint = points[i+2];
        i+= 3;
			}
			break;
		}
		// Groups of four points: two opposite corners of the ellipse box, then points whose
		// directions from the centre give the start and end angles. A and W draw a line to the arc
		// start first; W and V sweep clockwise, A and B counterclockwise.
		case 'A' : 		
		case 'B' : 
		case 'W' : 	
		case 'V': {
		 boolean lineFirst = (key == 'A' || key == 'W');
		 		boolean isChord = key == 'W' || key == 'V';
		 		boolean clockwise = isChord;
		 		startIfNeeded();
			  for (int k = 0; k + 3 < points.length; k+= 4) {
			  	Point p[] = new Point[4];
			  	for (int i = 0; i < 4; p[i] = points[k + i], i++);
			  	Rect3 r = rectBetween (p[0], p[1]);
			  	float halfWidth = r.getWidth() * .5f;  	
		    	float halfHeight = r.getHeight() * .5f;  
		    	Point centre = new Point (
		    			halfWidth + r.getLeft(),
		    			halfHeight + r.getTop()
		    			);
		    	
		    	Point offset = new Point (
		    			p[2].getX() - centre.getX(),
		    			p[2].getY() - centre.getY());
		    	float degs = angleOf (offset);
		    	offset = new Point (
		    			p[3].getX() - centre.getX(),
		    			p[3].getY() - centre.getY());
		    	float ld = angleDelta(degs, angleOf (offset), clockwise);
	
        	// E.g. box (0,0)-(20,10) with start point (10,10): centre (10,5), angleOf gives 3π/2,
        	// so arcStart is (10,10) and Xdeg is -270.
        	Point arcStart = new Point (
	    			centre.getX() + (halfWidth * (float) Math.cos (degs)),
	    			centre.getY() + (halfHeight * (float) Math.sin((Math.PI * 2) - degs))
	    			);
		    	float Xdeg = (float) -Math.toDegrees(degs);
					float Ldeg = (float) -Math.toDegrees(ld);
					
					if (lineFirst)
						context.lineTo(arcStart);
					context.arcTo (p[0], p[3], r.getSize(), Xdeg, Ldeg);				
		    	lastPoint = p[3];
			  }
    }
		break;
		case 'L': {
			startIfNeeded();
		 for (Point p : points) {
				context.lineTo(p);	
				lastPoint = p;
		 }
    break;			  
		}
		// An M with no points stops the walk and returns false, leaving later groups undrawn. Its
		// first point becomes the subpath start before startIfNeeded, so a new path opens there; a
		// path already open is not restarted. Further points become lines.
		case 'M' : {
		  if (points.length == 0) return false;
		  startPoint = points[0];
			startIfNeeded();
		  for (int i = 1; i < points.length; i++) {
		  	context.lineTo(points[i]);
		  }		  
		  lastPoint = points[points.length-1];
			break;
		}
	 }
		prev = key;
	}
	return true;
  }
}
