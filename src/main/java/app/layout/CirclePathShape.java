/*
 * Renders a shape whose outline comes from a fixed path description in GlyfTable, with its text in
 * a centred box shrunk by 1/√2 on each side. newAppearance rebuilds and stores the outline for the
 * given bounds, and renderContent derives the text box from the shape's bounds and passes it to
 * drawWidgetText.
 */
package app.layout;


class CirclePathShape extends WidgetRenderer {

	CirclePathShape(Canvas2 target, float w, float h, ShapeLayout parent) {
		super(target, w, h, parent);
	}

	/**
	 * Holds the outline from the latest newAppearance call; each call replaces it rather than
	 * reusing it.
	 */
	private Path2 cachedShape=null;

	static Path2[] buildShapes(ShapeLayout word, Rect3 clipping) {
		GlyfTable admin = new GlyfTable(
				new PrimaryEnum[] { },
				new ShapeParameter[] {
					new ShapeParameter("cd2", (byte) 0, -27273042329601L, 1L, 2L, true),
					new ShapeParameter("cd4", (byte) 0, -27273042329601L, 1L, 4L, true)
				},
				null,
				new LayoutMetrics[] { },
				new CommandPath[] {
					new CommandPath(
						new byte[] { 1, 2, 2, 3, 0 },
						new long[] {
							-27273042329610L, -27273042329609L, -27273042329610L, -27273042329611L,
							-27273042329608L, -27273042329611L, -27273042329602L, -27273042329603L,
							-27273042329612L, -27273042329613L  },
						0L,
						0L,
						(byte) 0,
						true,
						true
					)
				},
				new DimensionPair(-27273042329608L, -27273042329609L),
				new DimensionPair(-27273042329610L, -27273042329611L)
		);
		admin.setMode(0);

		// The fixed description is scaled to the clipping rectangle's position and size;
		// newAppearance keeps only element 0 of the returned array.
		return admin.buildPaths(clipping.getX(), clipping.getY(), clipping.getWidth(), clipping.getHeight());
	}

	@Override
	void renderContent() {
		float tw = (float) (this.shape.getBounds().getWidth()/Math.sqrt(2));
		float th = (float) (this.shape.getBounds().getHeight()/Math.sqrt(2));
		Rect3 texty = new Rect3();
		// Each side is offset by half the leftover length so the box is centred: a bound 100 wide
		// gives tw ≈ 70.71 and an x offset of ≈ 14.64.
		texty.setX(this.shape.getBounds().getMinX() + (float) ((this.shape.getBounds().getWidth() - tw) / 2));
		texty.setY(this.shape.getBounds().getMinY() + (float) ((this.shape.getBounds().getHeight() - th) / 2));
		texty.setWidth(tw);
		texty.setHeight(th);

        super.drawWidgetText(texty);
}

	/**
	 * Build the shape's path within the given bounds.
	 * 
	 * @return The first built path, or an empty path if none was built.
	 */
	@Override
	Path2 newAppearance(Rect3 clipping) {
		// Starting from an empty path means an empty result array still returns a non-null path.
		cachedShape = new Path2();

		Path2[] path = buildShapes(this.shape,clipping);
		if (path.length>0)
			cachedShape = path[0];

		return cachedShape;
	}

}
