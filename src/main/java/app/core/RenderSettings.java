package app.core;

/**
 * Holds line and display flags plus the palette backend. enabled and visible start true, and the
 * other flags start false.
 */
public final class RenderSettings implements Cloneable {
	
    private int lineCap = 0;	
	private int lineJoin = 0;
	
	private boolean enabled = true;
	private boolean visible = true;
	
	private boolean antialiasing;
	private boolean clipEnabled;
	private boolean dashed;

	private FontSource backend;

	public RenderSettings(FontSource backend) {
		this.backend = backend;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final boolean isAntialiased() {
		return antialiasing;
	}
	
	public final boolean isDashed() {
		return dashed;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setLineCap(int lineCap) {
		this.lineCap = lineCap;
	}
	
	/**
	 * The argument is stored as given, so true enables.
	 */
	public final void setEnabled(boolean disabled) {
		this.enabled = disabled;
	}

	public final void setAntialiased(boolean a) {
		this.antialiasing = a;
	}

	public final void setLineJoin(int lineJoin) {
		this.lineJoin = lineJoin;
	}

	public final void setDashed(boolean lineDashed) {
		this.dashed = lineDashed;
	}
	
	public final void setVisible(boolean lineVisible) {
		this.visible = lineVisible;
	}

	/**
	 * A cap or join of 0 counts as default, and 0 or 1 counts as simple.
	 */
	final boolean hasDefaultCap() {
		return lineCap==0;
	}
	
	final boolean hasSimpleCap() {
		return lineCap==0||lineCap==1;
	}
	
	final boolean hasDefaultJoin() {
		return lineJoin==0;
	}
	
	final boolean hasSimpleJoin() {
		return lineJoin==0||lineJoin==1;
	}

	public final boolean isClipped() {
		return clipEnabled;
	}
	
	public final FontSource getBackend() {
		return backend;
	}
	
	public final void setClipped(boolean clipEnabled) {
		this.clipEnabled = clipEnabled;
	}

	private boolean vectorFallback;

	/**
	 * Whether a Windows metafile that carries the enhanced metafile it was made from (MFCOMMENT
	 * records) is rendered from that EMF instead of its own records. Starts false.
	 */
	public final boolean isVectorFallback() {
		return vectorFallback;
	}

	public final void setVectorFallback(boolean value) {
		this.vectorFallback = value;
	}

	private boolean largeText;

	/**
	 * Whether a block an HTML page draws in one piece is written as a nested page box of markup
	 * (true) instead of a bitmap (false, the default).
	 */
	public final boolean isLargeText() {
		return largeText;
	}

	public final void setLargeText(boolean value) {
		this.largeText = value;
	}

	private boolean emfPlus = true;
	private boolean dualFallback = true;
	private boolean emfPlusStrict;

	/** Whether the EMF+ records of an EMF+ dual picture are drawn (else its EMF records). On by default. */
	public final boolean useEmfPlus() {
		return emfPlus;
	}

	public final void setUseEmfPlus(boolean value) {
		this.emfPlus = value;
	}

	/**
	 * Whether an EMF+ dual picture whose EMF+ records cannot all be drawn is drawn from its EMF
	 * records instead. On by default.
	 */
	public final boolean isDualFallbackEnabled() {
		return dualFallback;
	}

	public final void setDualFallbackEnabled(boolean value) {
		this.dualFallback = value;
	}

	/** Whether EMF+ playback stops at the first record it cannot draw. Off by default. */
	public final boolean isEmfPlusStrict() {
		return emfPlusStrict;
	}

	public final void setEmfPlusStrict(boolean value) {
		this.emfPlusStrict = value;
	}

	/** Same as {@link #getBackend()}: the font source the raster caches draw text with. */
	public final FontSource getRenderHints() {
		return getBackend();
	}
	
}
