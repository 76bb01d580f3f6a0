/*
 * Holds an integer pixel rectangle with horizontal and vertical resolutions and derives its size
 * in points at 72 per inch. The private constructor sets every field and replaces a zero
 * resolution with 96 on both axes, recording that in defaultResolution; each factory reaches it
 * with either given resolutions or ones computed from a physical extent.
 */
package app.core;

public final class PageBox
{
  private double yResolution;
  private int y;
  private int width;
  private int height;
  private double xResolution;
  private boolean defaultResolution;
  private int x;

  public final int getBottom() {
    return this.y + this.height;
  }

  public final int getHeight() {
    return this.height;
  }

  public final double getHeightPoints() {
    // Example: 192 pixels at 96 per inch gives 192 / 96 * 72 = 144 points; the constructor keeps
    // the divisor from being zero.
    return this.height / this.yResolution * 72.0;
  }

  public final double getXResolution() {
    return this.xResolution;
  }

  public final int getX() {
    return this.x;
  }

  public final int getRight() {
    return this.x + this.width;
  }

  public final long getPixelArea() {
    return LongOps.fromInts(this.width, this.height);
  }

  public final int getY() {
    return this.y;
  }

  public final double getYResolution() {
    return this.yResolution;
  }

  public final int getWidth() {
    return this.width;
  }

  public final double getWidthPoints() {
    return this.width / this.xResolution * 72.0;
  }

  /** Same as {@link #getWidthPoints()}: the width at the image's resolution, in points. */
  public final double getScaledWidth() {
    return getWidthPoints();
  }

  /** Same as {@link #getHeightPoints()}: the height at the image's resolution, in points. */
  public final double getScaledHeight() {
    return getHeightPoints();
  }

  public final int getHeightPixels() {
    return Units.scaleByResolution(this.height, this.yResolution);
  }

  public final int getWidthPixels() {
    return Units.scaleByResolution(this.width, this.xResolution);
  }

  public final int getHeightRounded() {
    return Units.round(this.getHeightPoints());
  }

  public final int getWidthRounded() {
    return Units.round(this.getWidthPoints());
  }

  public final boolean isDefaultResolution() {
    return this.defaultResolution;
  }

  private PageBox(final int x, final int y, final int width, final int height, final double xResolution, final double yResolution) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.xResolution = xResolution;
    this.yResolution = yResolution;
    // Either resolution being zero resets both to 96, even when the other was given, so the point
    // getters never divide by zero.
    if (xResolution == 0.0 || yResolution == 0.0) {
      this.defaultResolution = true;
      this.xResolution = 96.0;
      this.yResolution = 96.0;
    }
  }

  public static PageBox empty() {
    // All zero, so both resolutions become 96 and isDefaultResolution is true.
    return new PageBox(0, 0, 0, 0, 0.0, 0.0);
  }

  public static PageBox ofSizeAtResolution(final int width, final int height, final double resolution) {
    // The one resolution applies to both axes; 0 selects the 96 default.
    return new PageBox(0, 0, width, height, resolution, resolution);
  }

  public static PageBox fromEmus(final int left, final int top, final int right, final int bottom, final int widthEmus, final int heightEmus) {
    final int width = right - left;
    final int height = bottom - top;
    // Resolution is the pixel width over widthEmus / 914400, so 200 pixels over 1828800 gives 100;
    // a zero extent passes 0 and takes the 96 default, as does a zero pixel width.
    final double xResolution = (widthEmus != 0) ? (width / (widthEmus / 914400.0)) : 0.0;
    final double yResolution = (heightEmus != 0) ? (height / (heightEmus / 914400.0)) : 0.0;
    return new PageBox(left, top, width, height, xResolution, yResolution);
  }

  /**
   * A box from its edges in pixels and its extent in points; the resolution is the pixels over
   * the inches of that extent, so 96 px over 72 pt gives 96 dpi. A zero extent gives the 96
   * default.
   */
  public static PageBox fromFrame(final int left, final int top, final int right, final int bottom, final double widthPoints, final double heightPoints) {
    final double xResolution = widthPoints != 0.0 ? (right - left) / (widthPoints / 72.0) : 0.0;
    final double yResolution = heightPoints != 0.0 ? (bottom - top) / (heightPoints / 72.0) : 0.0;
    return new PageBox(left, top, right - left, bottom - top, xResolution, yResolution);
  }

  public static PageBox ofSize(final int width, final int height, final double xResolution, final double yResolution) {
    return new PageBox(0, 0, width, height, xResolution, yResolution);
  }

  public static PageBox ofBounds(final int left, final int top, final int right, final int bottom, final double xResolution, final double yResolution) {
    // Width and height are right minus left and bottom minus top with no check, so reversed edges
    // give negative sizes.
    return new PageBox(left, top, right - left, bottom - top, xResolution, yResolution);
  }
}
