/*
 * Draws a trapezoid border: bounds given to the base are first narrowed to their middle three
 * fifths, and the outline's four corners are chosen by the base shape's zoom value.
 */
package app.layout;


class CornerShape extends BaseBorder {
	/** The base's shape under this renderer's name. */
	private final BorderStyle2 editorContext;

	
	CornerShape (Canvas2 parent, float left, float top, BorderStyle2 style) {
		super (parent, left, top, style);
		this.editorContext = this.shape;
	}
	
	/**
	 * Keeps the height and moves the left edge in by a fifth of the width; e.g. (0,0,100,50)
	 * becomes (20,0,60,50).
	 */
	private Rect3 insetRect(Rect3 r) {
		float x = r.getX() + r.getWidth() /5f;
	  float y = r.getY(); 
	  return new Rect3 (x,y, r.getWidth() * .6f,r.getHeight() );
  }
  
  @Override
	void setBounds(Rect3 r) {
  	super.setBounds (insetRect(r));
  }
  
  @Override
	Path2 createPath(Rect3 r) {
	  //corners of a trapezoid inside r, starting at the top
	  Point[] pts = new Point[4];
	  float left = r.getX();  
	  float top = r.getY();
	  float bottom = top + r.getHeight();  
	  // Zoom 1 or 4 gives a full-width top narrowing to 20%–80% of the width at the bottom; zoom 2
	  // or 3 gives the reverse.
	  if (editorContext.zoom == 1
	  		|| editorContext.zoom == 4) {
	  	pts[0] = new Point (r.getX(),r.getY());
		  pts[1] = new Point (left + r.getWidth(),r.getY());
		  pts[2] = new Point (left + r.getWidth() * .8f,bottom);
		  pts[3] = new Point (left + r.getWidth() *.2f, bottom);	  
	  } else if (editorContext.zoom == 2
	  		|| editorContext.zoom == 3) {
	  	pts[0] = new Point (left + r.getWidth() * .2f,top);
		  pts[1] = new Point (left + r.getWidth() * .8f,top);
		  pts[2] = new Point (left + r.getWidth(),bottom);
		  pts[3] = new Point (left, bottom);	  
	  }
	  Path2 path = new Path2();
	  path.addPolygon(pts);
	  return path;
	}
}
