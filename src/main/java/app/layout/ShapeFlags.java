/*
 * Declares read-only boolean queries describing a shape: drawing state such as closed, filled,
 * stroked or shadowed; transforms such as rotation and flips; editing state such as locked, hidden
 * or grouped; and category tests. These range from connectors, text boxes and pictures through
 * basic geometry, arrows, stars, callouts, brackets, flowcharts, banners and solids to symbols and
 * action buttons. No defaults are given, so every implementer answers all of them, and nothing
 * here stops several category tests from being true together.
 */
package app.layout;

interface ShapeFlags {

	public abstract boolean isClosed();

	public abstract boolean isFilled();

	public abstract boolean isStroked();

	public abstract boolean isShadowed();

	public abstract boolean isRotated();

	public abstract boolean isFlippedHorizontally();

	public abstract boolean isFlippedVertically();

	public abstract boolean isLocked();

	public abstract boolean isHidden();

	public abstract boolean isGrouped();

	/**
	 * From here on, the queries test which kind of shape it is.
	 */
	public abstract boolean isConnector();

	public abstract boolean isTextBox();

	public abstract boolean isPicture();

	public abstract boolean isLine();

	public abstract boolean isArc();

	public abstract boolean isCurve();

	public abstract boolean isPolygon();

	public abstract boolean isRectangle();

	public abstract boolean isRoundedRectangle();

	public abstract boolean isEllipse();

	public abstract boolean isTriangle();

	public abstract boolean isArrow();

	public abstract boolean isStar();

	public abstract boolean isCallout();

	public abstract boolean isBracket();

	public abstract boolean isBrace();

	public abstract boolean isFlowchart();

	public abstract boolean isBanner();

	public abstract boolean isRibbon();

	public abstract boolean isCube();

	public abstract boolean isCylinder();

	public abstract boolean isCan();

	public abstract boolean isDonut();

	public abstract boolean isPie();

	public abstract boolean isChord();

	public abstract boolean isBlockArc();

	public abstract boolean isHeart();

	public abstract boolean isSun();

	public abstract boolean isMoon();

	public abstract boolean isCloud();

	public abstract boolean isLightning();

	public abstract boolean isSmiley();

	public abstract boolean isPlaque();

	public abstract boolean isFrame();

	public abstract boolean isBevel();

	public abstract boolean isFoldedCorner();

	public abstract boolean isWave();

	public abstract boolean isScroll();

	public abstract boolean isCross();

	public abstract boolean isPlus();

	public abstract boolean isActionButton();

}
