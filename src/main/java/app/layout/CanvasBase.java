/*
 * Holds a chart canvas's layout settings as plain fields behind getters and setters. Several
 * setters also reset another field: setState(1) latches pending, setBaseValue clears refresh,
 * setSecondaryLength clears labelsShown, setColorIndex clears smooth, setScaleFactor forces state
 * to 3 and setPrimaryLength clears dirty. The getAdjusted* methods pass a stored value through
 * applyZoom only when the canvas is polar, so the zoom field changes those results only in polar
 * mode. computeTickCount derives a tick count from the primary length measured in default font
 * sizes of the chart model's workbook.
 */
package app.layout;

import java.util.ArrayList;

class CanvasBase implements ImageAccess {

   ArrayList childList;

   protected double baseValue;

   protected double scaleFactor;

   protected boolean enabled;

   protected int state;

   protected boolean polar;

   protected int axisType;

   protected int depth;

   /**
    * Set to true by setState when the new state is 1; nothing in this class sets it back to false.
    */
   boolean pending = false;

   boolean ready = true;

   int counter = 0;

   float xScale = 0.0F;

   float yScale = 0.0F;

   float zScale = 0.0F;

   float xOffset = 0.0F;

   float yOffset = 0.0F;

   float zOffset = 0.0F;

   ArrayList itemList;

   boolean selected = false;

   boolean expanded = false;

   boolean locked = false;

   boolean hovered = false;

   protected int layoutMode;

   double minValue;

   double maxValue;

   double rangeValue;

   double offsetValue;

   /**
    * Starts at 3 until setFontSize replaces it.
    */
   protected int fontSize = 3;

   protected int levelIndex;

   protected int dataIndex;

   protected int gridCount;

   protected boolean refresh;

   protected boolean dirty;

   protected boolean labelsShown;

   protected boolean hasTitle;

   protected boolean reversed;

   protected boolean stacked;

   protected int anchorX;

   protected double anchorY;

   protected boolean autoScaled;

   protected int maxLimit;

   protected int minLimit;

   protected int colorIndex;

   protected int repeatCount = 0;

   /**
    * Used as the exponent in applyZoom and as the base in powerOfZoom; at the default 10, a polar
    * base value of 2 adjusts to 2^10 = 1024.
    */
   protected double zoom = 10.0;

   protected boolean smooth = true;

   protected int labelIndex;

   protected String label = "";

   protected int sortMode;

   protected boolean flagged = false;

   protected int primaryCount;

   protected double primaryLength;

   protected double secondaryLength;

   CanvasBase() {
      new ArrayList<>();
      Point.reset();
      Point.reset();
   }

   /**
    * Storing any state other than 1 leaves pending as it was, so an earlier 1 is not undone.
    */
   public void setState(int state) {
      this.state = state;
      if (state == 1) {
         this.pending = true;
      }
   }

   public void setAnchorX(int anchorX) {
      this.anchorX = anchorX;
   }

   /**
    * Returns the raw base value when not polar; when polar, applyZoom raises it to the zoom power,
    * e.g. 3 with zoom 2 gives 9.
    */
   double getAdjustedBaseValue() {
      return this.isPolar() ? this.applyZoom(this.getBaseValue()) : this.getBaseValue();
   }

   /**
    * Zoom is the base here, unlike applyZoom where zoom is the exponent: with zoom 10 and exponent
    * 2 this gives 100.
    */
   double powerOfZoom(double exponent) {
      return Math.pow(this.getZoom(), exponent);
   }

   double applyZoom(double value) {
      // A negative input is treated as zero before the power is taken, so -5 and 0 give the same
      // result.
      if (value < 0.0D) {
         value = 0.0D;
      }

      return PowerMath.pow(value, this.getZoom());
   }

   public void setDepth(int depth) {
      this.depth = depth;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   double getAdjustedScaleFactor() {
      return this.isPolar() ? this.applyZoom(this.getScaleFactor()) : this.getScaleFactor();
   }

   void setSortMode(int sortMode) {
      this.sortMode = sortMode;
   }

   void detachHandler(Point point) {
   }

   public ScheduleState getPalette() {
      throw null;
   }

   public int getState() {
      return this.state;
   }

   public void setPrimaryCount(int primaryCount) {
      this.primaryCount = primaryCount;
   }

   public int getMinLimit() {
      return this.minLimit;
   }

   public FormatInfo getFormatInfo() {
      throw null;
   }

   public boolean isPolar() {
      return this.polar;
   }

   public int getDataIndex() {
      return this.dataIndex;
   }

   /**
    * Setting the base value also clears refresh, so a caller that wants refresh on must call
    * setRefresh(true) afterwards.
    */
   public void setBaseValue(double baseValue) {
      this.baseValue = baseValue;
      this.setRefresh(false);
   }

   public String getLabel() {
      return this.label;
   }

   int getAxisType() {
      return this.axisType;
   }

   void attachHandler(Point point) {
   }

   public int getLabelIndex() {
      return this.labelIndex;
   }

   public double getZoom() {
      return this.zoom;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public double getScaleFactor() {
      return this.scaleFactor;
   }

   public int getRepeatCount() {
      return this.repeatCount;
   }

   int getSortMode() {
      return this.sortMode;
   }

   public boolean isStacked() {
      return this.stacked;
   }

   public boolean isReversed() {
      return this.reversed;
   }

   public boolean isDirty() {
      return this.dirty;
   }

   public boolean isSmooth() {
      return this.smooth;
   }

   public boolean isRefresh() {
      return this.refresh;
   }

   public double getPrimaryLength() {
      return this.primaryLength;
   }

   public int getPrimaryCount() {
      return this.primaryCount;
   }

   int getLevelIndex() {
      return this.levelIndex;
   }

   public int getDepth() {
      return this.depth;
   }

   public boolean isAutoScaled() {
      return this.autoScaled;
   }

   void setLevelIndex(int levelIndex) {
      this.levelIndex = levelIndex;
   }

   /**
    * Expresses the primary length as a number of default font sizes, e.g. length 200 with font
    * size 10 gives 20.
    */
   float computeFontScale() {
      return (float) (this.getPrimaryLength() / this.getChartModel().getWorkbook().getDefaultFont().getSize());
   }

   public void setDataIndex(int dataIndex) {
      this.dataIndex = dataIndex;
   }

   public void setPolar(boolean polar) {
      this.polar = polar;
   }

   int getFontSize() {
      return this.fontSize;
   }

   /**
    * Setting the secondary length also hides labels, so setLabelsShown(true) must come after it.
    */
   public void setSecondaryLength(double secondaryLength) {
      this.secondaryLength = secondaryLength;
      this.setLabelsShown(false);
   }

   public boolean isLabelsShown() {
      return this.labelsShown;
   }

   double getAdjustedAnchorY() {
      return this.isPolar() ? this.applyZoom(this.getAnchorY()) : this.getAnchorY();
   }

   public BaseWidget getSourceRange() {
      throw null;
   }

   public boolean hasTitle() {
      return this.hasTitle;
   }

   public MotionBody getLayoutInfo() {
      throw null;
   }

   public void setGridCount(int gridCount) {
      this.gridCount = gridCount;
   }

   public int getGridCount() {
      return this.gridCount;
   }

   public void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   public void setRefresh(boolean refresh) {
      this.refresh = refresh;
   }

   public MotionBody getBounds() {
      throw null;
   }

   public int getAnchorX() {
      return this.anchorX;
   }

   public double getAnchorY() {
      return this.anchorY;
   }

   double getAdjustedSecondaryLength() {
      return this.isPolar() ? this.applyZoom(this.getSecondaryLength()) : this.getSecondaryLength();
   }

   public int getMaxLimit() {
      return this.maxLimit;
   }

   int computeTickCount() {
      if (this.getChartModel().getData() != null) {
         // Takes a fifth of the font scale, e.g. scale 20 gives 4 ticks; a scale of 5 gives 1,
         // which is raised to the floor of 2. With no chart data the count is 0.
         int count = MathUtil2.round(this.computeFontScale() * 0.2F);
         return count < 2 ? 2 : count;
      } else {
         return 0;
      }
   }

   void setFontSize(int fontSize) {
      this.fontSize = fontSize;
   }

   double getAdjustedPrimaryLength() {
      return this.isPolar() ? this.applyZoom(this.getPrimaryLength()) : this.getPrimaryLength();
   }

   /**
    * Changing the color index also turns smoothing off.
    */
   public void setColorIndex(int colorIndex) {
      this.colorIndex = colorIndex;
      this.setSmooth(false);
   }

   public boolean isFlagged() {
      return this.flagged;
   }

   public void setFlagged(boolean flagged) {
      this.flagged = flagged;
   }

   boolean isVertical() {
      // Axis types 1 and 3 are vertical, 0 and 2 horizontal; any other value is neither.
      return this.getAxisType() == 1 || this.getAxisType() == 3;
   }

   public LayoutSink getFormatter() {
      throw null;
   }

   public void setZoom(double zoom) {
      this.zoom = zoom;
   }

   public void setSmooth(boolean smooth) {
      this.smooth = smooth;
   }

   public ChartModel getChartModel() {
      throw null;
   }

   public int getColorIndex() {
      return this.colorIndex;
   }

   public void setAutoScaled(boolean autoScaled) {
      this.autoScaled = autoScaled;
   }

   public void setMinLimit(int minLimit) {
      // Zero and negative values are ignored, keeping the previous limit.
      if (minLimit > 0) {
         this.minLimit = minLimit;
      }

   }

   public void setLabel(String label) {
      this.label = label;
   }

   public void setLabelIndex(int labelIndex) {
      this.labelIndex = labelIndex;
   }

   public void setHasTitle(boolean hasTitle) {
      this.hasTitle = hasTitle;
   }

   public void setReversed(boolean reversed) {
      this.reversed = reversed;
   }

   public void setMaxLimit(int maxLimit) {
      // As with the minimum, values of zero or less leave the current limit unchanged.
      if (maxLimit > 0) {
         this.maxLimit = maxLimit;
      }

   }

   public MotionBody getPlotArea() {
      throw null;
   }

   int getLayoutMode() {
      return this.layoutMode;
   }

   public double getSecondaryLength() {
      return this.secondaryLength;
   }

   public void setRepeatCount(int repeatCount) {
      this.repeatCount = repeatCount;
   }

   public void setAnchorY(double anchorY) {
      // Only a positive anchor is stored, and storing it turns auto scaling off; zero or negative
      // input changes nothing.
      if (anchorY > 0.0D) {
         this.anchorY = anchorY;
         this.autoScaled = false;
      }

   }

   void setLayoutMode(int layoutMode) {
      this.layoutMode = layoutMode;
   }

   public void setStacked(boolean stacked) {
      this.stacked = stacked;
   }

   public void setScaleFactor(double scaleFactor) {
      this.scaleFactor = scaleFactor;
      // Writes state directly rather than through setState, so pending is not touched.
      this.state = 3;
   }

   public void setLabelsShown(boolean labelsShown) {
      this.labelsShown = labelsShown;
   }

   boolean isHorizontal() {
      return this.getAxisType() == 0 || this.getAxisType() == 2;
   }

   public void setPrimaryLength(double primaryLength) {
      this.primaryLength = primaryLength;
      // Setting the primary length marks the canvas as not dirty.
      this.dirty = false;
   }

   public double getBaseValue() {
      return this.baseValue;
   }

}
