/*
 * Holds a section's page setup in one indexed store, keyed by numeric setting ids, and exposes it
 * as typed getters and setters. Length setters convert the given value with
 * CoordinateCodec.toTwips before storing, and length getters divide the stored integer by 20. The
 * content-area getters build a fresh PageLayout2 from the store on each call, so they always see
 * the current margins and orientation. Setting keys in the options store (orientation) and values
 * on the document settings object (counts, flags) are read but never written here.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.FloatPacker;
import app.core.MapUtil;
import app.core.SortedArrayMap;
import java.util.HashMap;

public class PageSettings implements ObjectSlotStore {
	// Section keys as w:sectPr reads and writes them (SectPrParser/SectPrWriter): margins 2280 left,
	// 2290 right, 2300 top, 2310 bottom, 2312 gutter; 2320 header and 2330 footer distance.
	
	private ValueProxy printHelper;
	private IndexedStore2 store;
	private DrawingIdAccessor layoutHelper;
	private IndexedStore2 options;
	private DocumentSettings4 document;
	
	/**
	 * Fixed pairs returned as they stand by getCounts; the store below never reads them.
	 */
	private static SortedArrayMap<Integer, Integer> sizeCodeMap = new SortedArrayMap<Integer, Integer>();
	static {
		sizeCodeMap.add3(3, 2130);
		sizeCodeMap.add3(1, 2140);
		sizeCodeMap.add3(0, 2150);
		sizeCodeMap.add3(2, 2160);
	}
	
	/**
	 * Four entries keyed 1 to 4, each holding four margin values.
	 */
	private static HashMap<Integer, MarginTable.Margins> paperSizeTable = new HashMap<Integer, MarginTable.Margins>();
	static {
		MapUtil.add(paperSizeTable, 1, new MarginTable.Margins(720, 720, 720, 720));
		MapUtil.add(paperSizeTable, 2, new MarginTable.Margins(1080, 1080, 1440, 1440));
		MapUtil.add(paperSizeTable, 3, new MarginTable.Margins(2880, 2880, 1440, 1440));
		MapUtil.add(paperSizeTable, 4, new MarginTable.Margins(1800, 1440, 1440, 1440));
	}

    /**
     * Only store, document and options are kept; the styles argument is not stored.
     */
    PageSettings(IndexedStore2 store, DocumentSettings4 document,
			StyleCollection styles, IndexedStore2 options) {
		super();
		this.store = store;
		this.document = document;
		this.options = options;
	}

	private void putSetting(int id, Object value) {
		store.put(id, value);
	}

    /** The setting's own value, else its default (a section store's get gives only its own). */
    private Object getSetting(int id) {
		// A value that is missing or of another type fails the cast or unboxing in every typed
		// getter.
		return store.resolve(id);
	}
    
    private PageLayout2 createLayoutHelper() {
		// Orientation comes from the options store (key 2210), not from this section's store,
		// which setOrientation writes.
		return new PageLayout2(store, document,
				((Integer) options.resolve(2210)).intValue());
	}

	public DrawingIdAccessor getLayoutHelper() {
		// Created once on first use and then shared, unlike the PageLayout2 helpers built per
		// call.
		if (layoutHelper == null) {
			this.layoutHelper = new DrawingIdAccessor(this);
		}
		return layoutHelper;
	}

	public double getLeftMargin() {
		// Stored as an integer; dividing by 20.0 keeps fractions, so 1450 reads back as 72.5.
		return ((Integer) getSetting(2280)).intValue() / 20.0;
	}

	public void setTopMargin(double topMargin) {
		store.put(2300, CoordinateCodec.toTwips(topMargin));
	}

	public void setColumnCount(int columnCount) {
		store.put(2020, columnCount);
	}

	public void setAutoFit(boolean autoFit) {
		store.put(2040, autoFit);
	}

	public void setRightMargin(double rightMargin) {
		store.put(2290, CoordinateCodec.toTwips(rightMargin));
	}
	
	public void setBottomMargin(double bottomMargin) {
		store.put(2310, CoordinateCodec.toTwips(bottomMargin));
	}

	public void setHeaderDistance(int headerDistance) {
		store.put(2190, headerDistance);
	}

	public void setHeaderHeight(double headerHeight) {
		putSetting(2320, CoordinateCodec.toTwips(headerHeight));
	}

	public void setOrientation(int newOrientation) {
		// Only a real change swaps the sides, so setting the current orientation again leaves the
		// size alone.
		if (getOrientation() != newOrientation) {
			store.put(2210, newOrientation);
			// The old width is saved first because setPageWidth overwrites key 2260. With width
			// 612 and height 792 the page becomes 792 wide and 612 high.
			double pageHeight = getWidth();
			setPageWidth(getPageHeight());
			setPageHeight(pageHeight);
		}
	}

	public void setPageHeight(double pageHeightTwips) {
		store.put(2270, CoordinateCodec.toTwips(pageHeightTwips));
	}

	public void setPageCount(int pageCount) {
		store.put(2010, pageCount);
	}

	public void setPaperSize(int paperSize) {
		store.put(2200, paperSize);
	}

	public void setPageWidth(double pageWidthTwips) {
		putSetting(2260, CoordinateCodec.toTwips(pageWidthTwips));
	}
	
	public void setFacingPages(boolean facingPages) {
		store.put(2050, facingPages);
	}

	public void setGutter(double gutterWidthTwips) {
		putSetting(2312, CoordinateCodec.toTwips(gutterWidthTwips));
	}

	/**
	 * The way the section starts (w:type, key 2030): 0 continuous, 1 new column, 2 new page, 3 even
	 * page, 4 odd page.
	 */
	public void setSectionStart(int sectionStart) {
		store.put(2030, sectionStart);
	}

	public int getSectionStart() {
		return ((Integer) getSetting(2030)).intValue();
	}

	public void setStartPage(int startPageNumber) {
		store.put(2030, startPageNumber);
	}

	public void setLeftMargin(double leftMarginTwips) {
		store.put(2280, CoordinateCodec.toTwips(leftMarginTwips));
	}

	final int getSectionNumber() {
		return ((Integer) getSetting(2440)).intValue();
	}

	final int getFirstPageNumber() {
		return ((Integer) getSetting(2090)).intValue();
	}

	/**
	 * The page height less the top and bottom margins (sides 1 and 3).
	 */
	final float getContentHeight() {
		PageLayout2 lh = createLayoutHelper();
		// computeSideStart returns an integer in stored units, so the sum is divided by 20 before
		// subtracting. With a page height of 792 and 1440 on each side, 792 - 2880 / 20 = 648.
		int offsetHeader = lh.computeSideStart(1, true);
		int offsetFooter = lh.computeSideStart(3, true);
		return (float) (getPageHeight() - (offsetHeader + offsetFooter) / 20.0);
	}

	/**
	 * The page width (key 2260) less the left and right margins (sides 0 and 2).
	 */
	final float getContentWidth() {
		PageLayout2 lh = createLayoutHelper();
		int offsetHeader = lh.computeSideStart(0, true);
		int offsetFooter = lh.computeSideStart(2, true);
		// Uses the value under 2260, the key that setPageWidth writes, with the same division rule
		// as getContentHeight.
		return (float) (getWidth() - (offsetHeader + offsetFooter) / 20.0);
	}

	final float getContentOffsetY() {
		// Left inset plus content width, both in the divided units.
		return getLeftInset() + getContentWidth();
	}

	@Override
	@Deprecated
	public Object get(int settingId) {
		// fetch, not resolve, so unlike the typed getters this may miss a value that only a
		// default supplies.
		return store.fetch(settingId);
	}

	final float getLeftInset() {
		PageLayout2 lh = createLayoutHelper();
		int settings = lh.computeSideStart(0, true);
		return (float) (settings / 20.0);
	}

	public double getTopMargin() {
		return ((Integer) getSetting(2300)).intValue() / 20.0;
	}

	final IndexedStore2 getStore() {
		return store;
	}

	public int getColumnCount() {
		return ((Integer) getSetting(2020)).intValue();
	}

	final float getContentOffsetX() {
		// Top offset (side 1) plus content height.
		return getLeftOffset() + getContentHeight();
	}

	@Override
	@Deprecated
	public void put(int id, Object value) {
		this.store.put(id, value);
	}

	final float getLeftOffset() {
		PageLayout2 lh = createLayoutHelper();
		int settings = lh.computeSideStart(1, true);
		return (float) (settings / 20.0);
	}

	@Override
	@Deprecated
	public Object remove(int id) {
		Object existing = this.store.peek(id);
		return existing;
	}

	final void setSectionNumber(int sectionNumber) {
		store.put(2440, sectionNumber);
	}

	@Override
	@Deprecated
	public SortedArrayMap<Integer, Integer> getCounts() {
		return sizeCodeMap;
	}

	public boolean isAutoFit() {
		return ((Boolean) getSetting(2040)).booleanValue();
	}

	public ValueProxy getPrintHelper() {
		if (printHelper == null) {
			// Built once over the same store, so it sees later writes to it.
			this.printHelper = new ValueProxy(store);
		}
		return printHelper;
	}

	public double getRightMargin() {
		return ((Integer) getSetting(2290)).intValue() / 20.0;
	}

	public double getBottomMargin() {
		return ((Integer) getSetting(2310)).intValue() / 20.0;
	}

	public int getHeaderDistance() {
		return ((Integer) getSetting(2190)).intValue();
	}

	public double getHeaderHeight() {
		return ((Integer) getSetting(2320)).intValue() / 20.0;
	}

	public int getDocumentPageCount() {
		return this.document.layoutMode;
	}

	public boolean isUsingDefaultMargins() {
		return this.document.hasHeader;
	}

	public int getOrientation() {
		return ((Integer) getSetting(2210)).intValue();
	}

	public int getPaperType() {
		return ((Integer) getSetting(2080)).intValue();
	}

	public double getPageHeight() {
		return ((Integer) getSetting(2270)).intValue() / 20.0;
	}

	/** The page height (points) recorded before a page layout style of an ODF document is applied. */
	private double originalPageHeight;

	/** The bottom margin (points) recorded before a page layout style of an ODF document is applied. */
	private double originalBottomMargin;

	/** Records the page height the section had before its ODF page layout was applied. */
	final void setOriginalPageHeight(double value) {
		this.originalPageHeight = value;
	}

	final double getOriginalPageHeight() {
		return this.originalPageHeight;
	}

	/** Records the bottom margin the section had before its ODF page layout was applied. */
	final void setOriginalBottomMargin(double value) {
		this.originalBottomMargin = value;
	}

	final double getOriginalBottomMargin() {
		return this.originalBottomMargin;
	}

	public int getPageWidth() {
		return ((Integer) getSetting(2010)).intValue();
	}
	
	final long getPaperScale() {
		// Packs the width and the page height, as floats, into one long.
		float myHeight = (float) getWidth();
		float parentHeight = (float) getPageHeight();
		return FloatPacker.pack(myHeight, parentHeight);
	}

	public int getPaperSize() {
		return ((Integer) getSetting(2200)).intValue();
	}

	public double getWidth() {
		return ((Integer) getSetting(2260)).intValue() / 20.0;
	}

	public boolean isFacingPages() {
		return ((Boolean) getSetting(2050)).booleanValue();
	}

	public double getGutter() {
		return ((Integer) getSetting(2312)).intValue() / 20.0;
	}

	public int getStartPage() {
		return ((Integer) getSetting(2030)).intValue();
	}

	public int getHeaderCount() {
		return document.headerHeight;
	}

	public boolean isDraftMode() {
		return ((Boolean) getSetting(2100)).booleanValue();
	}

}
