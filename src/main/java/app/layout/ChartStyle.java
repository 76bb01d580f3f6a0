package app.layout;

/**
 * Defaults are zoom 1, precision 6, dimensions 3, rank 1, and zero for the other fields.
 */
class ChartStyle implements XmlElementWriter {

  private double zoom;
  private int mode;
  private int rank;
  private int precision;
  private int dimensions;
  private int flagA;
  private int marginA;
  private int marginB;
  private int flagB;
  private int flagC;
  private int flagD;

  /**
   * scaleFactor is not compared by sameAs or matchesExactly and is not carried over by copy.
   */
  double scaleFactor = 0;

  ChartStyle() {
    this.zoom = 1;
    this.mode = 0;
    this.precision = 6;
    this.dimensions = 3;
    this.rank = 1;
    this.flagA = 0;
    this.marginA = 0;
    this.marginB = 0;
    this.flagB = 0;
    this.flagC = 0;
    this.flagD = 0;
  }

  @Override
  public void setZoom(double zoomValue) {
    this.zoom = zoomValue;
  }

  @Override
  public void setFlagA(int angel) {
    flagA = angel;
  }

  @Override
  public void setMarginB(int ident)
  {
    marginB = ident;
  }

  @Override
  public void setFlagB(int width)
  {
    flagB = width;
  }

  @Override
  public void setFlagD(int depth)
  {
    flagD = depth;
  }

  @Override
  public void setFlagC(int gap)
  {
    flagC = gap;
  }

  @Override
  public double getZoom() {
    return zoom;
  }

  @Override
  public void setMode(int modeValue) {
    this.mode = modeValue;
  }

  @Override
  public void setPrecision(int precisionValue) {
    this.precision = precisionValue;
  }

  @Override
  public void setDimensions(int type) {
    dimensions = type;
  }

  @Override
  public void setRank(int subType) {
    rank = subType;
  }

  @Override
  public void setMarginA(int direction)
  {
    marginA = direction;
  }

  /**
   * Check if two styles are the same.
   *
   * @param ls   style to check for equivalence with "this"
   * @return     true if the two objects are the same, false otherwise
   */
  boolean sameAs(ChartStyle ls) {
    // Zoom is compared with !=, so a NaN zoom never matches, not even the same object's.
    if (getZoom() != ls.getZoom()) {
      return false;

    } else if (getMode() != ls.getMode()) {
      return false;

    } else if (getPrecision() != ls.getPrecision()) {
      return false;

    } else if (getDimensions() != ls.getDimensions()) {
      return false;

    } else if (getRank() != ls.getRank()) {
      return false;

    } else if (getFlagA() != ls.getFlagA()) {
      return false;

    } else if (getMarginA() != ls.getMarginA()) {
        return false;

    } else if (getMarginB() != ls.getMarginB()) {
      return false;

    } else if (getFlagB() != ls.getFlagB()) {
      return false;

    } else if (getFlagC() != ls.getFlagC()) {
      return false;

    } else if (getFlagD() != ls.getFlagD()) {
      return false;

    }

    // Even with all fields equal, two styles count as the same only when flagA and flagB are both
    // 0.
    return getFlagA() == 0 && getFlagB() == 0;
  }

  void setScaleRaw(double scale)
  {
    // Sets the field directly, bypassing the overridable setZoom.
    zoom = scale;
  }

  boolean matchesExactly(ChartStyle ls) {
    // Unlike sameAs, true whenever all eleven fields match, whatever the flag values.
    if (getZoom() != ls.getZoom()) {
      return false;

    } else if (getMode() != ls.getMode()) {
      return false;

    } else if (getPrecision() != ls.getPrecision()) {
      return false;

    } else if (getDimensions() != ls.getDimensions()) {
      return false;

    } else if (getRank() != ls.getRank()) {
      return false;

    } else if (getFlagA() != ls.getFlagA()) {
      return false;

    } else if (getMarginA() != ls.getMarginA()) {
      return false;

    } else if (getMarginB() != ls.getMarginB()) {
      return false;

    } else if (getFlagB() != ls.getFlagB()) {
      return false;

    } else if (getFlagC() != ls.getFlagC()) {
      return false;

    } else if (getFlagD() != ls.getFlagD()) {
      return false;

    } else if (getFlagA() != ls.getFlagA()) {
      return false;

    } else if (getFlagB() != ls.getFlagB()) {
      return false;

    }

    return true;

  }

  /**
   * Accessor for the mode
   *
   * @return the mode
   */
  public int getMode() {
    return mode;
  }

  /**
   * Accessor for the rank
   *
   * @return the rank
   */
  public int getRank() {
    return rank;
  }

  /**
   * Accessor for the precision
   *
   * @return the precision
   */
  @Override
  public int getPrecision() {
    return precision;
  }

  /**
   * Accessor for the first flag
   *
   * @return the first flag
   */
  public int getFlagA() {
    return flagA;
  }

  @Override
  public int getDimensions() {
    return dimensions;
  }

  /**
   * Accessor for the first margin
   *
   * @return the first margin
   */
  public int getMarginA() {
    return marginA;
  }

  /**
   * Accessor for the second margin
   *
   * @return the second margin
   */
  public int getMarginB() {
    return marginB;
  }

  /**
   * Accessor for the second flag
   *
   * @return the second flag
   */
  public int getFlagB() {
    return flagB;
  }

  /**
   * Accessor for the third flag
   *
   * @return the third flag
   */
  public int getFlagC() {
    return flagC;
  }

  /**
   * Accessor for the fourth flag
   *
   * @return the fourth flag
   */
  public int getFlagD() {
    return flagD;
  }

  /**
   * Creates a copy of this style
   *
   * @return the copy
   */
  public Object copy() {
    // Copies the eleven style fields through the setters; the copy's scaleFactor starts at 0.
    ChartStyle copy = new ChartStyle();
    copy.setZoom(this.getZoom());
    copy.setMode(this.getMode());
    copy.setPrecision(this.getPrecision());
    copy.setDimensions(this.getDimensions());
    copy.setRank(this.getRank());
    copy.setFlagA(this.getFlagA());
    copy.setMarginA(this.getMarginA());
    copy.setMarginB(this.getMarginB());
    copy.setFlagB(this.getFlagB());
    copy.setFlagC(this.getFlagC());
    copy.setFlagD(this.getFlagD());
    return copy;
  }

  /*
   * The style read as a chart line's style (ConnectorShape.getProps): zoom is the line width in
   * pixels (1 by default), mode the compound type, precision the dash type (6 solid), dimensions the
   * cap type (1 square, 2 round, 3 flat), rank the join type (1 round, 2 bevel, 3 miter), flagA and
   * flagB the arrow types at the head and at the tail (0 none), marginA/marginB the head arrow's
   * length and width class, flagC/flagD the tail arrow's.
   */

  double getWidth() {
    return getZoom();
  }

  public void setWidth(double width) {
    setZoom(width);
  }

  int getDashType() {
    return getPrecision();
  }

  int getCapType() {
    return getDimensions();
  }

  int getJoinType() {
    return getRank();
  }

  int getHeadArrowType() {
    return getFlagA();
  }

  int getTailArrowType() {
    return getFlagB();
  }

  int getTailArrowLength() {
    return getFlagC();
  }

  int getTailArrowWidth() {
    return getFlagD();
  }
}
