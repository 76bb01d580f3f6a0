/*
 * Bundles seven format objects and a locked flag, and is built only through create. create returns
 * the shared EMPTY when all seven format arguments are null. Otherwise it fills a new instance
 * through setters that each call checkNotFrozen first, then interns it in the owner's cache so
 * that equal bundles resolve to one instance. equals and computeHash use the same eight values,
 * which the cache lookup depends on.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.MapUtils;
import app.core.ObjectUtils;

final class ParagraphProperties2 extends HashableModel {
	private BorderSpec shadingFormat;
	private PageLayoutSettings frameFormat;
	private ChartProperties paragraphFormat;
	private LayoutBox3 fontFormat;
	private ShadowEffect borderFormat;
	private StyleSnapshot listFormat;
	private GraphicsState3 tableFormat;
	private boolean locked;

	/**
	 * Private, so every instance comes from create or from the EMPTY initializer.
	 */
	private ParagraphProperties2(DocumentContext context) {
		super(context);
	}
	private void setListFormat(StyleSnapshot list) {
		this.checkNotFrozen();
		this.listFormat = list;
	}
	/**
	 * An instance with no owner, or one already frozen, is returned as is. Otherwise the owner's
	 * cache is searched with the new instance as key. A hit returns the earlier equal instance and
	 * drops the new one; a miss stores the new instance as both key and value, so later equal
	 * bundles get this one.
	 */
	private static ParagraphProperties2 intern(ParagraphProperties2 format) {
		if (format.getOwner() == null || format.isFrozen())
			return format;
		ParagraphProperties2 existing = MapUtils.mapGetOrNull(format.getOwner().cache, format);
		if (existing == null)
			MapUtil.add(format.getOwner().cache, format, format);
		else
			format = existing;
		return format;
	}
	static ParagraphProperties2 create(DocumentContext context, ChartProperties paragraph, LayoutBox3 font, ShadowEffect border, BorderSpec shading, PageLayoutSettings frame, StyleSnapshot list, GraphicsState3 table, boolean locked) {
		if (paragraph == null && font == null && border == null && shading == null && frame == null && list == null && table == null)
			return EMPTY;
		ParagraphProperties2 result = new ParagraphProperties2(context);
		result.setParagraphFormat(paragraph);
		result.setFontFormat(font);
		result.setBorderFormat(border);
		result.setShadingFormat(shading);
		result.setFrameFormat(frame);
		result.setListFormat(list);
		result.setTableFormat(table);
		result.setLocked(locked);
		return intern(result);
	}
	private void setFrameFormat(PageLayoutSettings frame) {
		this.checkNotFrozen();
		this.frameFormat = frame;
	}
	private void setBorderFormat(ShadowEffect border) {
		this.checkNotFrozen();
		this.borderFormat = border;
	}
	private void setShadingFormat(BorderSpec shading) {
		this.checkNotFrozen();
		this.shadingFormat = shading;
	}
	private void setFontFormat(LayoutBox3 font) {
		this.checkNotFrozen();
		this.fontFormat = font;
	}
	private void setParagraphFormat(ChartProperties paragraph) {
		this.checkNotFrozen();
		this.paragraphFormat = paragraph;
	}
	private void setLocked(boolean locked) {
		this.checkNotFrozen();
		this.locked = locked;
	}
	private void setTableFormat(GraphicsState3 table) {
		this.checkNotFrozen();
		this.tableFormat = table;
	}
	/**
	 * Only the paragraph, font, border, shading and frame formats count here; a bundle with only a
	 * list or table format, or only the locked flag, reports false.
	 */
	final boolean hasAnyFormat() {
		return this.paragraphFormat != null || this.fontFormat != null || this.borderFormat != null || this.shadingFormat != null || this.frameFormat != null;
	}
	final boolean isLocked() {
		return this.locked;
	}
	final GraphicsState3 getTableFormat() {
		return this.tableFormat;
	}
	final PageLayoutSettings getFrameFormat() {
		return this.frameFormat;
	}
	final ShadowEffect getBorderFormat() {
		return this.borderFormat;
	}
	final StyleSnapshot getListFormat() {
		return this.listFormat;
	}
	final BorderSpec getShadingFormat() {
		return this.shadingFormat;
	}
	@Override
	public final boolean equals(Object o) {
		if (o == this) 
			return true;
		// isSameKind comes from the base class and decides whether the cast below is reached; the
		// eight values are then compared with null-safe equality.
		if (!isSameKind(o)) 
			return false;
		ParagraphProperties2 other = (ParagraphProperties2)o;
		return ObjectUtils.equalsNullSafe(this.paragraphFormat, other.paragraphFormat) && ObjectUtils.equalsNullSafe(this.fontFormat, other.fontFormat) && ObjectUtils.equalsNullSafe(this.borderFormat, other.borderFormat) && ObjectUtils.equalsNullSafe(this.shadingFormat, other.shadingFormat) && ObjectUtils.equalsNullSafe(this.frameFormat, other.frameFormat) && ObjectUtils.equalsNullSafe(this.listFormat, other.listFormat) && ObjectUtils.equalsNullSafe(this.tableFormat, other.tableFormat) && this.locked == other.locked;
	}
	/**
	 * Hashes the same eight values that equals compares, in a fixed order, so that equal bundles
	 * can be found through the owner cache.
	 */
	@Override
	protected final void computeHash() {
		this.hashObject(this.paragraphFormat);
		this.hashObject(this.fontFormat);
		this.hashObject(this.borderFormat);
		this.hashObject(this.shadingFormat);
		this.hashObject(this.frameFormat);
		this.hashObject(this.listFormat);
		this.hashObject(this.tableFormat);
		this.hashFlag(this.locked);
	}
	final LayoutBox3 getFontFormat() {
		return this.fontFormat;
	}
	final ChartProperties getParagraphFormat() {
		return this.paragraphFormat;
	}
	/**
	 * A single owner-less instance frozen at class load; create hands it out for every bundle with
	 * no formats, so callers cannot rely on getting distinct instances.
	 */
	static ParagraphProperties2 EMPTY;
	static  {
		EMPTY = new ParagraphProperties2(null);
		EMPTY.freeze();
	}
}
