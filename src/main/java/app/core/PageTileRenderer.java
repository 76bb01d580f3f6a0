/*
 * Turns a metafile source into cached bitmap tiles. addListener decodes the whole source stream as
 * one bitmap, draws it scaled into a working bitmap sized by computeTileSize, and, for each cursor
 * with index 0, copies the region of the cursor's parent rectangle into a saved bitmap wrapped in
 * a PdfStreamObject, stored under the cursor's count. loadGlyph later returns that object by the
 * same key. The other interface methods do nothing, and setFlag always returns true.
 */
package app.core;

final class PageTileRenderer implements FontSource2 {

	public PageTileRenderer(Metafile emf, long tileSize) {
		source = emf;
		sizeHint = tileSize;
	}

	private void renderTile(PackageCursor data) {
		// tile location
		IntRect tileLoc = toPixelRect(data.getParent());
		// A rectangle clamped entirely off one edge collapses to zero width or height, and no tile
		// is cached for that cursor.
		if ((tileLoc.getWidth() == 0) || (tileLoc.getHeight() == 0)) {
			// segment lies outside device surface
			return;
		}

		// draw tile in-memory
		BitmapHolder tile = new BitmapImage(tileLoc.getWidth(), tileLoc.getHeight(), 72.0F, 72.0F);
		GraphicsCanvas g = new GraphicsCanvas(tile);
		g.drawImage(tileImage, new IntRect(0, 0, tile.getWidth2(), tile.getHeight3()),
			new IntRect(tileLoc.getX(), tileLoc.getY(), tileLoc.getWidth(), tileLoc.getHeight()));

		Buffer2 mem = new Buffer2();
		try {
			// create bitmap stream
			BitmapImage.saveBitmap(tile.getBitmap(), mem);

			// cache page tile
			PdfStreamObject pdfTile = new PdfStreamObject(data.getParent().getLocation(),
				data.getParent().getSize(), mem.toByteArray());
			tileCache.add(data.getCount(), pdfTile);
		} finally {
			// Released in finally so the buffer is freed even when saving or caching throws.
			mem.release();
		}
	}

	private void renderPage(PackageCursor data) {
		// The page canvas draws onto tileImage, so renderTile reads the freshly scaled page from
		// it.
		pageCanvas = new GraphicsCanvas(tileImage);
		data.getCount();
		pageCanvas.renderImage(pageImage,
			new IntRect(0, 0, tileImage.getWidth2(), tileImage.getHeight3()));
		renderTile(data);
		pageCanvas = null;
	}


	private static long computeTileSize(long dpi) {
		// The hint packs width in the low 32 bits and height in the high 32 bits; for example 30
		// and 40 are raised to 50 and 50.
		int tileWidth = (int)dpi;
		int tileHeight = (int)(dpi >>> 32);
		tileWidth = Math.max((int)tileWidth, 50);
		tileHeight = Math.max((int)tileHeight, 50);

		// halve the tile until it fits the pixel limit
		while (ImageFormats.exceedsPixelLimit(tileWidth,
			tileHeight)) {
			// Both sides halve together with integer division, for example 101 becomes 50, keeping
			// roughly the same aspect ratio.
			tileWidth /= 2;
			tileHeight /= 2;
		}
		return LongOps.fromInts(tileWidth, tileHeight);
	}

	private IntRect toPixelRect(Rectangle rc) {
		rc = viewTransform.mapRect(rc);
		// Edges are floored after mapping and clamped to the bounds of the working bitmap.
		int left = Math.max((int)Math.floor(rc.getLeft()), 0);
		int right = Math.min((int)Math.floor(rc.getRight()), tileImage.getWidth2());
		int top = Math.max((int)Math.floor(rc.getTop()), 0);
		int bottom = Math.min((int)Math.floor(rc.getBottom()), tileImage.getHeight3());
		return IntRect.ofLtrb(left, top, right, bottom);
	}

	@Override
	public final void prepare() {
		
	}

	@Override
	public final void beforeRender(Document doc) {
		
	}

	@Override
	public final void afterRender(Document doc) {
		
	}

	@Override
	public final PdfStreamObject loadGlyph(AbstractBox value, Rectangle area, int zoom) {
		// Only zoom is used as the cache key; value and area are ignored, and a missing key gives
		// null.
		if (tileCache.containsKey(zoom)) {
			return tileCache.get(zoom);
		} else {
			return null;
		}
	}

	@Override
	public final void applyStyle(ErrorListener value, GeometryHandler pos) {
		
	}

	@Override
	public final void finish() {
		
	}

	@Override
	public final boolean setFlag(int id, boolean value) {
		return true;
	}

	@Override
	public final void addListener(SparseArray<PackageCursor> value) {
		// The position is saved because decoding reads from offset 0, and it is restored at the
		// end so the caller keeps its place.
		long emfPos = source.getStream().getPosition(); // store stream pos
		source.getStream().setPosition(0L);
		long dpi = computeTileSize(sizeHint);

		// Images.
		pageImage = new BitmapImage(BitmapImage.decodeBitmap(source.getStream()));
		tileImage = new BitmapImage((int)dpi,
			(int)(dpi >>> 32), 72.0F, 72.0F);

		// view-coords -> screen-coords 
		viewTransform = FloatMatrix.fromRectToRect(Rectangle.toRectangle(source.getFrame()),
			new Rectangle(0L, LongOps.hashCodeOf(dpi)));

		// render
		for (int index = 0; index < value.size(); ++index) {
			PackageCursor data = value.valueAt(index);
			// Only cursors with index 0 are rendered; the others are skipped.
			if (data.getIndex() == 0) {
				renderPage(data);
			}
		}

		// tileImage is dropped after the loop, so toPixelRect and renderTile work only during this
		// call.
		tileImage = null;

		source.getStream().setPosition(emfPos); // restore stream pos
	}

	private long sizeHint = 0;
	private Metafile source;
	private GraphicsCanvas pageCanvas; // memory canvas
	private BitmapImage pageImage;
	private BitmapImage tileImage;
	private FloatMatrix viewTransform; // map view to screen-coords
	private IntKeyDictionary<PdfStreamObject> tileCache = new IntKeyDictionary<PdfStreamObject>();
}
