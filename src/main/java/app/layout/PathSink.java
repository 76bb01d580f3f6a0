package app.layout;

import app.core.Color2;


interface PathSink extends ImageAccess {
	
	/**
	 * The stroke colour is given when a path begins; the fill colour when it ends.
	 */
	void beginPath(ColorSpec stroke);	

	void endPath(ColorSpec fill);
	
	void curveTo (Color2 to, Color2 control1, int control2);
	
	LayoutHost getState();
	
	/** The paint of the sink (its type, PaintSpec, has no class; nothing calls this and nothing implements it yet). */
	Object getPaint();
	
	void finish();
}
