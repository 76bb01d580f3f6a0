/*
 * Lays out a sheet's pages once at construction through a RenderEngine, then renders pages on
 * request. Before measuring a page, renderPageTo and renderPageWith render every earlier page
 * since the last one recorded in renderedPages. renderPage writes output without that bookkeeping.
 * Each render method rejects page numbers below the options' start page.
 */
package app.layout;

import java.util.ArrayList;

public class PageRenderer2 {
	private Context2 renderContext;

	private int pageCount = 0;
	private RenderEngine layout;
	private RenderSettings options;
	private Sheet workbook;

	public PageRenderer2(Sheet ws, RenderSettings options) {

		this.renderContext = ws.getRenderContext();
		this.workbook = ws;
		this.options = options;

		// Image type 7 also forces a fixed unique id on the options before layout.
		if (options.getImageType() == 7) {
			this.options.setUniqueId(0x22009);
		}

		layout = new RenderEngine(renderContext);
		layout.renderer = RendererFactory.create(options, ws.stylePool);
		layout.buildPagesFor(ws, options);
		// pageCount stays 0 when layout produced no page list, so markPage then ignores every
		// index.
		if (layout.pages != null) {
			pageCount = layout.pages.size();
		}

		renderedPages = new ArrayList<Integer>();
	}

	// indexes of the pages already laid out
	private ArrayList<Integer> renderedPages;

	private void checkPageIndex(int pageIndex) {
		// Rejects page numbers below the value of options.getStartPage().
		if (pageIndex < options.getStartPage()) {
			throw new IllegalArgumentException(
					"Index of to be rendered page must be not less than page index set in ImageOrPrintOptions: "
							+ options.getStartPage());
		}
	}

	/**
	 * Out-of-range or already recorded pages are ignored. Otherwise it walks back to the nearest
	 * recorded page below index and renders each page after it in order. With {0} recorded and
	 * index 3, pages 1 and 2 are rendered, then 3 is recorded but left to the caller.
	 */
	private void markPage(int index) {
		if (index < 0 || index >= pageCount)
			return;
		if (renderedPages.contains(index))
			return;
		if (index == 0) {
			// no dependent pages
		} else {
			int dependent = index - 1;
			if (!renderedPages.contains(dependent)) {
				// render the skipped pages before this one first
				while (dependent >= 0) {
					if (renderedPages.contains(dependent))
						break;
					dependent--;
				}
				// The walk stops on the nearest recorded page, or at -1 when none is, so the
				// increment makes rendering start just after it, from page 0 in the latter case.
				dependent++;
				while (dependent < index) {
					renderedPages.add(dependent);
					layout.renderImage(dependent, options).complete();
					dependent++;
				}
			}
		}

		renderedPages.add(index);

	}

	int getPageLimit() {
		// A zoom already stored for this sheet's index wins; otherwise fit-to-page settings (not
		// zoom mode, fit width or height non-zero) give 100, and plain zoom mode gives the page
		// setup's zoom.
		if (layout.boundsMap.containsKey(workbook.getIndex())) {
			return ((ZoomInfo) layout.boundsMap.get(workbook.getIndex())).zoom;
		} else {
			HeaderFooterInfo hf = workbook.getPageSetup();
			if (!hf.isZoomMode() && (hf.getFitWidth() != 0 || hf.getFitHeight() != 0))
				return 100;
			else
				return hf.getZoom();
		}
	}

	void renderPage(int pageNo, ByteStream rwStream) {
		this.checkPageIndex(pageNo);
		layout.outputPage(pageNo, this.options, rwStream);

	}

	void renderPageTo(int pageNo, ByteStream output, ByteReader reader) {
		this.checkPageIndex(pageNo);
		layout.renderer.beginPage(pageNo);
		this.markPage(pageNo);
		layout.measurePage(pageNo, output, reader, this.options);
	}

	void renderPageWith(int pageNo, ByteStream stream, RenderAdapter adapter) {
		this.checkPageIndex(pageNo);
		layout.renderer.beginPage(pageNo);
		this.markPage(pageNo);
		layout.measurePageInto(pageNo, stream, adapter, this.options);

	}

	public Bounds getPageBounds(int pageIndex) {
		// pageIndex goes straight to the layout's page list without checkPageIndex.
		PageFrame page = (PageFrame) layout.pages.get(pageIndex);
		CellRange2 baseBounds = page.area;
		return Bounds.fromEdges(baseBounds.minX, baseBounds.minY, baseBounds.maxX, baseBounds.maxY);
	}

	public int getPageCount() {
		return pageCount;
	}

	public float[] getPageDimensions(int pageIndex) {
		PageFrame page = (PageFrame) layout.pages.get(pageIndex);
		// Width and height of the page frame, narrowed to float.
		return new float[] { (float) page.width, (float) page.height };
	}
}
