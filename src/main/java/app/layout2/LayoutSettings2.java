/*
 * Holds a mutable, cloneable set of page, text and 3-D render settings behind getters and setters
 * that do no checks. copy() uses Object.clone, so primitive values are duplicated, but the Point3,
 * Color2 and text-body objects are shared between the copy and the original. Many 3-D getters are
 * aliases that return the same field under a second name, so one setter can change several
 * getters' results. resetFill and setSize each change more than one field.
 */
package app.layout2;

import app.core.Color2;
import app.core.PackedPoint;
import app.core.Point3;

final class LayoutSettings2 implements Cloneable {

   private boolean fixedHeight;

   private int alignMode;

   private boolean mirrored;

   private boolean visibleFlag;

   /**
    * Margins, gutter, header and footer heights start at 0. Their setters store any float,
    * including negative values and NaN.
    */
   private float leftMargin;

   private float rightMargin;

   private float topMargin;

   private float bottomMargin;

   private float gutter;

   private float headerHeight;

   private float footerHeight;

   private float columnWidth;

   private float columnSpacing;

   private boolean landscape;

   private boolean printGridlines;

   /**
    * scaleFactor starts at 0, unlike scaleX and scaleY, which start at 1.
    */
   private float scaleFactor;

   private boolean autoFit;

   private float lineHeight;

   private float baseLine;

   private boolean centered;

   private int fontFamily;

   private float indentStart;

   private float indentEnd;

   private float paddingTop;

   private float paddingBottom;

   private float paddingLeft;

   private float paddingRight;

   private int tabStops;

   private boolean wrapText;

   /**
    * pageStart and pageEnd are set independently; nothing here keeps the start at or below the
    * end.
    */
   private int pageStart;

   private int pageEnd;

   private double zoom;

   /**
    * Both timestamps start at 0 until their setters are called, and no unit is imposed here.
    */
   private long createdTime = 0;

   private long modifiedTime = 0;

   /**
    * Each instance gets fresh Point3 objects at construction. A copy shares them, and the setters
    * replace the reference rather than copying values into it.
    */
   private Point3 offsetPoint = new Point3();

   /**
    * Both colors start as separate Color2(0) objects and, like the points, are shared with any
    * copy.
    */
   private Color2 foreground = new Color2(0);

   private Color2 background = new Color2(0);

   private Point3 startPoint = new Point3();

   private Point3 endPoint = new Point3();

   /**
    * Object.clone copies every field value as it is: primitives are duplicated, while object
    * fields keep pointing at the same instances. Because the class implements Cloneable, the catch
    * only rethrows the checked exception as an unchecked one.
    */
   private Object cloneObject() {
      try {
         return clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   final void setPaddingRight(float paddingRight2) {
      this.paddingRight = paddingRight2;
   }

   final float getTopMargin() {
      return topMargin;
   }

   final void setPaddingLeft(float paddingLeft2) {
      this.paddingLeft = paddingLeft2;
   }

   final void ignoreValue(float val) { }

   final void setIndentEnd(float indentEnd2) {
      this.indentEnd = indentEnd2;
   }

   final float getRightMargin() {
      return rightMargin;
   }

   final void setIndentStart(float indentStart1) {
      this.indentStart = indentStart1;
   }

   final void setBaseLine(float baseLine1) {
      this.baseLine = baseLine1;
   }

   final float getLeftMargin() {
      return leftMargin;
   }

   final void setLineHeight(float lineHeight1) {
      this.lineHeight = lineHeight1;
   }

   final LayoutSettings2 copy() {
      // To change a point or color on the copy without affecting the original, pass a new object
      // to the setter instead of mutating the one a getter returns.
      return (LayoutSettings2) this.cloneObject();
   }

   final void setScaleFactor(float scaleFactor1) {
      this.scaleFactor = scaleFactor1;
   }

   final Color2 getForeground() {
      // Returns the stored object itself, so changes made through it are seen here and in every
      // copy that shares it.
      return foreground;
   }

   final void setColumnSpacing(float columnSpacing1) {
      this.columnSpacing = columnSpacing1;
   }

   final double getZoom() {
      return zoom;
   }

   final void setColumnWidth(float columnWidth1) {
      this.columnWidth = columnWidth1;
   }

   final void setBackground(Color2 background1) {
      // Stores the caller's object without copying, so later changes to it show through
      // getBackground.
      this.background = background1;
   }

   final void setFooterHeight(float footerHeight1) {
      this.footerHeight = footerHeight1;
   }

   final void setForeground(Color2 foreground1) {
      this.foreground = foreground1;
   }

   final void setHeaderHeight(float headerHeight1) {
      this.headerHeight = headerHeight1;
   }

   final float getIndentEnd() {
      return indentEnd;
   }

   final void setGutter(float gutter1) {
      this.gutter = gutter1;
   }

   final void setBottomMargin(float bottomMargin1) {
      this.bottomMargin = bottomMargin1;
   }

   final void setTopMargin(float topMargin1) {
      this.topMargin = topMargin1;
   }

   final void setRightMargin(float rightMargin1) {
      this.rightMargin = rightMargin1;
   }

   final void setLeftMargin(float leftMargin1) {
      this.leftMargin = leftMargin1;
   }

   final boolean isMirrored() {
      return mirrored;
   }

   final long getModifiedTime() {
      return modifiedTime;
   }

   final boolean isFixedHeight() {
      return fixedHeight;
   }

   final int getPageEnd() {
      return pageEnd;
   }

   final boolean isVisibleFlag() {
      return visibleFlag;
   }

   final int getPageStart() {
      return pageStart;
   }

   final void enableWrap() {
      // Only turns wrapping on; wrapText starts false, and no method in this class sets it back.
      this.wrapText = true;
   }

   final boolean isWrapText() {
      return wrapText;
   }

   final float getPaddingTop() {
      return paddingTop;
   }

   final int getTabStops() {
      return tabStops;
   }

   final float getPaddingBottom() {
      return paddingBottom;
   }

   final float getPaddingRight() {
      return paddingRight;
   }

   final int getAlignMode() {
      return alignMode;
   }

   final float getPaddingLeft() {
      return paddingLeft;
   }

   final float getIndentStart() {
      return indentStart;
   }

   final void setPaddingTop(float paddingTop1) {
      this.paddingTop = paddingTop1;
   }

   final void setPaddingBottom(float paddingBottom1) {
      this.paddingBottom = paddingBottom1;
   }

   final int getFontFamily() {
      return fontFamily;
   }

   final void setPageEnd(int pageEnd1) {
      this.pageEnd = pageEnd1;
   }

   final boolean isCentered() {
      return centered;
   }

   final void setPageStart(int pageStart1) {
      this.pageStart = pageStart1;
   }

   final float getBaseLine() {
      return baseLine;
   }

   final void setTabStops(int tabStops1) {
      this.tabStops = tabStops1;
   }

   final float getLineHeight() {
      return lineHeight;
   }

   final void setFontFamily(int fontFamily1) {
      this.fontFamily = fontFamily1;
   }

   final Color2 getBackground() {
      return background;
   }

   final void setAlignMode(int alignMode1) {
      this.alignMode = alignMode1;
   }

   final void ignoreInt(int val) { }

   final boolean isAutoFit() {
      return autoFit;
   }

   final void setMirrored(boolean mirrored1) {
      this.mirrored = mirrored1;
   }

   final float getScaleFactor() {
      return scaleFactor;
   }

   final void setEndPoint(Point3 endPoint1) {
      // Stores the given Point3 by reference, so the caller's later changes show through
      // getEndPoint.
      this.endPoint = endPoint1;
   }

   final boolean isPrintGridlines() {
      return printGridlines;
   }

   final void setStartPoint(Point3 startPoint1) {
      // Like setEndPoint, stores the given object by reference.
      this.startPoint = startPoint1;
   }

   final boolean isLandscape() {
      return landscape;
   }

   final void setOffsetPoint(Point3 offsetPoint1) {
      // The offset point is kept by reference as well. It is a different field from offset3D,
      // which getOffset returns.
      this.offsetPoint = offsetPoint1;
   }

   final float getColumnSpacing() {
      return columnSpacing;
   }

   final void setFixedHeight(boolean fixedHeight1) {
      this.fixedHeight = fixedHeight1;
   }

   final float getColumnWidth() {
      return columnWidth;
   }

   final void setVisibleFlag(boolean show) {
      this.visibleFlag = show;
   }

   final Point3 getEndPoint() {
      return endPoint;
   }

   final void setCentered(boolean centered1) {
      this.centered = centered1;
   }

   final Point3 getStartPoint() {
      return startPoint;
   }

   final void setAutoFit(boolean autoFit1) {
      this.autoFit = autoFit1;
   }

   final float getFooterHeight() {
      return footerHeight;
   }

   final void setPrintGridlines(boolean printValGridlines) {
      this.printGridlines = printValGridlines;
   }

   final float getHeaderHeight() {
      return headerHeight;
   }

   final void setLandscape(boolean landscape1) {
      this.landscape = landscape1;
   }

   final float getGutter() {
      return gutter;
   }

   final void setZoom(double zoom1) {
      this.zoom = zoom1;
   }

   final Point3 getOffsetPoint() {
      return offsetPoint;
   }

   final void setCreatedTime(long createdTime2) {
      this.createdTime = createdTime2;
   }

   final long getCreatedTime() {
      return createdTime;
   }

   final void setModifiedTime(long modifiedTime1) {
      this.modifiedTime = modifiedTime1;
   }

   final float getBottomMargin() {
      return bottomMargin;
   }

   /*
    * 3-D render settings filled by ShapeMapper from a shape's c3D* properties or a text box's
    * scene: camera and lights, rotation, scale, extrusion frame and line.
    */
   private float width;

   /**
    * lineWidth, frameWidth and frameHeight are 0 until set, and resetFill turns them into NaN.
    */
   private float lineWidth;

   private int lineType;

   private int lineCap;

   private float rotation;

   private float rotationX;

   private float rotationY;

   private float rotationZ;

   /**
    * scaleX and scaleY start at 1.0, so an untouched instance scales by one. getSampleCount and
    * getFlatness also read them.
    */
   private float scaleX = 1.0f;

   private float scaleY = 1.0f;

   /**
    * center and origin hold packed points. getEndPacked returns center and getStartPacked returns
    * origin.
    */
   private long center;

   private long origin;

   private Point3 offset3D = new Point3();

   private Point3 cameraPosition = new Point3();

   private Point3 lightPosition = new Point3();

   private float keyIntensity;

   private float fillIntensity;

   private boolean lightingEnabled;

   private float lightingAmount;

   private Color2 lightColor = new Color2(0);

   private Color2 glyphColor = new Color2(0);

   private float brightness;

   private float contrast;

   private int shapeKind;

   private float baseOffset;

   private float baselineOffset;

   /**
    * opacity starts at 1.0 and is not clamped to any range.
    */
   private double opacity = 1.0d;

   private int geometryMode;

   private boolean presetFlag;

   private float frameWidth;

   private float frameHeight;

   private float insetLeft;

   private float insetTop;

   private boolean textBox;

   /**
    * getShadingMode and getMode both return this field.
    */
   private int shadingMode;

   final void setWidth(float width1) {
      this.width = width1;
   }

   final float getWidth() {
      return width;
   }

   final void setLineWidth(float lineWidth1) {
      this.lineWidth = lineWidth1;
   }

   final float getLineWidth() {
      return lineWidth;
   }

   final int getLineType() {
      return lineType;
   }

   final void setLineType(int lineType1) {
      this.lineType = lineType1;
   }

   /** The bevel preset of the 3-D shape (ChartPart.getBevelType), read by BevelShapeBuilder. */
   private int bevelType;

   /** The position of the 3-D fill light (c3DFillX/Y/Z), in 65536ths like the light position. */
   private Point3 fillSettings = new Point3();

   final int getBevelType() {
      // bevelType is separate from lineType; getShapeType reads lineType, not this field.
      return bevelType;
   }

   final void setBevelType(int bevelType1) {
      this.bevelType = bevelType1;
   }

   final Point3 getFillSettings() {
      return fillSettings;
   }

   /** The light rig preset of the 3-D lighting (a:lightRig rig, as TextWarp.lightRigName codes it). */
   private int lightRig;

   final void setFontOptions(int lightRig1) {
      // The argument is stored in lightRig, which getRenderOptions reads back.
      this.lightRig = lightRig1;
   }

   final void setFillSettings(Point3 fillSettings1) {
      // After this call, getEndX and getFillSettings both return the new object.
      this.fillSettings = fillSettings1;
   }

   // ---- 3-D render inputs, as the 3-D pipeline (RenderPlanFactory, ShadingStage, BevelEffectNode,
   // BevelShapeBuilder, ShapeRenderer4) names them, over the fields ShapeMapper fills. ----

   /** Whether the key light is harsh (fc3DKeyHarsh, default true per [MS-ODRAW]). */
   private boolean keyLightHarsh = true;

   /** Whether the fill light is harsh (fc3DFillHarsh, default true per [MS-ODRAW]). */
   private boolean fillLightHarsh = true;

   /** Bottom bevel size, packed (width, height); none by default (a:bevelB absent). */
   private long bottomBevelSize;

   /** Extrusion offset, packed; none by default. */
   private long extrusionOffset;

   /** Contour offset, packed; none by default. */
   private long contourOffset;

   /** Extrusion depth (sp3d extrusionH, default 0). */
   private float extrusionDepth;

   /** Contour width (sp3d contourW, default 0). */
   private float contourWidth;

   /** Width of the extruded profile the bevel path renderer starts from. */
   private float geometryWidth;

   /** Bevel angle step of the bevel shadow pass. */
   private int bevelAngle;

   /** Segments per bevel curve. */
   private int bevelResolution = 8;

   /** Backward extrusion height (paired with width, the forward one). */
   private float height;

   private boolean opaqueLight;

   private boolean inverted;

   /** Number of shading passes; one by default. */
   private int passCount = 1;

   private float lightDistance;

   /** Key light: position. */
   final Point3 getStartX() {
      // Same object as getLightPosition, so setLightPosition also changes what this reports.
      return lightPosition;
   }

   /** Key light: intensity. */
   final float getStartY() {
      // Same field as getKeyIntensity and setKeyIntensity.
      return keyIntensity;
   }

   /** Key light: harsh. */
   final boolean getStartZ() {
      return keyLightHarsh;
   }

   /** Fill light: position. */
   final Point3 getEndX() {
      // Same Point3 as getFillSettings; setFillSettings replaces it for both.
      return fillSettings;
   }

   /** Fill light: intensity. */
   final float getEndY() {
      // Same field as getFillIntensity and setFillIntensity.
      return fillIntensity;
   }

   /** Fill light: harsh. */
   final boolean getEndZ() {
      return fillLightHarsh;
   }

   /** Ambient light intensity (c3DAmbientIntensity, stored as the lighting amount). */
   final float getAmbient() {
      // setLightingAmount is the setter that changes this value.
      return lightingAmount;
   }

   final float getCosineScale() {
      // Returns contrast, the same field that getContrast and setContrast use.
      return contrast;
   }

   final float getRadius() {
      // Returns brightness, the field behind getBrightness and setBrightness.
      return brightness;
   }

   final boolean hasOpaqueLight() {
      return opaqueLight;
   }

   final boolean isInverted() {
      return inverted;
   }

   final int getPassCount() {
      return passCount;
   }

   final float getLightDistance() {
      return lightDistance;
   }

   /** The back face lies this far behind the front one: the extrusion depth. */
   final float getLightOffset() {
      // Reads extrusionDepth, the same field getDepth returns.
      return extrusionDepth;
   }

   /** The base color of the 3-D body when no background fill is given (the extrusion color). */
   final Color2 fontSettings() {
      // glyphColor is returned by fontSettings, getPreset and getGlyphFont alike, so setGlyphFont
      // changes all three.
      return glyphColor;
   }

   /** Extrusion color, as the bevel path renderer takes it. */
   final Color2 getPreset() {
      return glyphColor;
   }

   final Color2 getColor() {
      // Returns lightColor, the same object getLightColor gives.
      return lightColor;
   }

   final boolean hasBevel() {
      // Width 0 and height 0 give false. After resetFill both are NaN, and NaN != 0 is true in
      // Java, so this reports a bevel until real widths are set.
      return frameWidth != 0.0f || frameHeight != 0.0f;
   }

   final float getBevelWidth() {
      return frameWidth;
   }

   final float getBevelHeight() {
      return frameHeight;
   }

   /** Top bevel size, packed (width, height). */
   final long getTopBevelSize() {
      // The pair is packed on every call rather than stored. Frame width 6 and height 4 give
      // PackedPoint.pack(6, 4); after resetFill two NaNs are packed.
      return PackedPoint.pack(frameWidth, frameHeight);
   }

   final long getBottomBevelSize() {
      return bottomBevelSize;
   }

   final long getExtrusionOffset() {
      return extrusionOffset;
   }

   final long getContourOffset() {
      return contourOffset;
   }

   final float getDepth() {
      return extrusionDepth;
   }

   final float getContourWidth() {
      return contourWidth;
   }

   final float getGeometry() {
      return geometryWidth;
   }

   /** Bevel preset (the lineType applyFill stores). */
   final int getShapeType() {
      // Reads lineType, so resetFill sets this back to 0 together with getLineType.
      return lineType;
   }

   final int getAngle() {
      return bevelAngle;
   }

   final int getResolution() {
      return bevelResolution;
   }

   final int getKind() {
      return shapeKind;
   }

   final long getStartPacked() {
      // origin is the field that setOrigin writes.
      return origin;
   }

   final long getEndPacked() {
      // center is the field that setCenter writes.
      return center;
   }

   final Point3 getOffset() {
      return offset3D;
   }

   final float getRotationAngle() {
      // Reads rotationZ, the same field as getRotationZ.
      return rotationZ;
   }

   final float getPivotX() {
      // Reads rotationX, the same field as getRotationX.
      return rotationX;
   }

   final float getPivotY() {
      // Reads rotationY, the same field as getRotationY.
      return rotationY;
   }

   final float getMirrorAngle() {
      // Reads rotation, the same field as getRotation.
      return rotation;
   }

   final float getHeight() {
      return height;
   }

   final float getSampleCount() {
      // Reads scaleX, which is 1.0 until setScaleX is called.
      return scaleX;
   }

   final float getFlatness() {
      // Reads scaleY, which is 1.0 until setScaleY is called.
      return scaleY;
   }

   final int getMode() {
      // Same field as getShadingMode and setShadingMode.
      return shadingMode;
   }

   /** The light rig preset (setFontOptions). */
   final int getRenderOptions() {
      return lightRig;
   }

   final void setLineCap(int lineCap1) {
      this.lineCap = lineCap1;
   }

   final int getLineCap() {
      return lineCap;
   }

   final void setRotation(float rotation1) {
      this.rotation = rotation1;
   }

   final float getRotation() {
      return rotation;
   }

   final void setRotationX(float rotationX1) {
      this.rotationX = rotationX1;
   }

   final float getRotationX() {
      return rotationX;
   }

   final void setRotationY(float rotationY1) {
      this.rotationY = rotationY1;
   }

   final float getRotationY() {
      return rotationY;
   }

   final void setRotationZ(float rotationZ1) {
      this.rotationZ = rotationZ1;
   }

   final float getRotationZ() {
      return rotationZ;
   }

   final void setScaleX(float scaleX1) {
      this.scaleX = scaleX1;
   }

   final float getScaleX() {
      return scaleX;
   }

   final void setScaleY(float scaleY1) {
      this.scaleY = scaleY1;
   }

   final float getScaleY() {
      return scaleY;
   }

   /**
    * The center of rotation as a packed point (PackedPoint.pack).
    */
   final void setCenter(long center1) {
      this.center = center1;
   }

   final long getCenter() {
      return center;
   }

   /**
    * The origin as a packed point (PackedPoint.pack).
    */
   final void setOrigin(long origin1) {
      this.origin = origin1;
   }

   final long getOrigin() {
      return origin;
   }

   final void setOffset3D(Point3 offset3D1) {
      this.offset3D = offset3D1;
   }

   final Point3 getOffset3D() {
      return offset3D;
   }

   final void setCameraPosition(Point3 cameraPosition1) {
      this.cameraPosition = cameraPosition1;
   }

   final Point3 getCameraPosition() {
      return cameraPosition;
   }

   final void setLightPosition(Point3 lightPosition1) {
      this.lightPosition = lightPosition1;
   }

   final Point3 getLightPosition() {
      return lightPosition;
   }

   final void setKeyIntensity(float keyIntensity1) {
      this.keyIntensity = keyIntensity1;
   }

   final float getKeyIntensity() {
      return keyIntensity;
   }

   final void setFillIntensity(float fillIntensity1) {
      this.fillIntensity = fillIntensity1;
   }

   final float getFillIntensity() {
      return fillIntensity;
   }

   final void setLightingEnabled(boolean lightingEnabled1) {
      this.lightingEnabled = lightingEnabled1;
   }

   final boolean isLightingEnabled() {
      return lightingEnabled;
   }

   final void setLightingAmount(float lightingAmount1) {
      this.lightingAmount = lightingAmount1;
   }

   final float getLightingAmount() {
      return lightingAmount;
   }

   final void setLightColor(Color2 lightColor1) {
      this.lightColor = lightColor1;
   }

   final Color2 getLightColor() {
      return lightColor;
   }

   final void setGlyphFont(Color2 glyphColor1) {
      this.glyphColor = glyphColor1;
   }

   final Color2 getGlyphFont() {
      return glyphColor;
   }

   /**
    * The 3-D render mode (c3DRenderMode: full, wireframe or bounding cube).
    */
   final void setShadingMode(int shadingMode1) {
      this.shadingMode = shadingMode1;
   }

   final int getShadingMode() {
      return shadingMode;
   }

   final void setBrightness(float brightness1) {
      this.brightness = brightness1;
   }

   final float getBrightness() {
      return brightness;
   }

   final void setContrast(float contrast1) {
      this.contrast = contrast1;
   }

   final float getContrast() {
      return contrast;
   }

   final void setShapeKind(int shapeKind1) {
      this.shapeKind = shapeKind1;
   }

   final int getShapeKind() {
      return shapeKind;
   }

   final void setBaseOffset(float baseOffset1) {
      this.baseOffset = baseOffset1;
   }

   final float getBaseOffset() {
      return baseOffset;
   }

   final void setBaselineOffset(float baselineOffset1) {
      this.baselineOffset = baselineOffset1;
   }

   final float getBaselineOffset() {
      return baselineOffset;
   }

   final void setOpacity(double opacity1) {
      this.opacity = opacity1;
   }

   final double getOpacity() {
      return opacity;
   }

   final void setGeometryMode(int geometryMode1) {
      this.geometryMode = geometryMode1;
   }

   final int getGeometryMode() {
      return geometryMode;
   }

   final void setPresetFlag(boolean presetFlag1) {
      this.presetFlag = presetFlag1;
   }

   final boolean isPresetFlag() {
      return presetFlag;
   }

   final void setFrameWidth(float frameWidth1) {
      this.frameWidth = frameWidth1;
   }

   final float getFrameWidth() {
      return frameWidth;
   }

   final void setFrameHeight(float frameHeight1) {
      this.frameHeight = frameHeight1;
   }

   final float getFrameHeight() {
      return frameHeight;
   }

   final void setInsetLeft(float insetLeft1) {
      this.insetLeft = insetLeft1;
   }

   final float getInsetLeft() {
      return insetLeft;
   }

   final void setInsetTop(float insetTop1) {
      this.insetTop = insetTop1;
   }

   final float getInsetTop() {
      return insetTop;
   }

   /**
    * Drops the extrusion frame and line before a new fill is applied: the type goes back to 0 and
    * the widths to unset (NaN, see MathUtil.isUnset).
    */
   final void resetFill() {
      this.lineType = 0;
      // lineCap, bevelType and all other fields keep their values; only these four assignments
      // change anything.
      this.lineWidth = Float.NaN;
      this.frameWidth = Float.NaN;
      this.frameHeight = Float.NaN;
   }

   /**
    * Marks the settings as those of a text box.
    */
   final void setFlag(boolean textBox1) {
      // Stored as given and read only by isTextBox.
      this.textBox = textBox1;
   }

   final boolean isTextBox() {
      return textBox;
   }

   /**
    * The body properties (bodyPr, a DocumentProperties2) of the shape's text, with its 3-D scene
    * and shape; null for a shape without a text body. Like the point setters, the instance is
    * stored without copying.
    */
   private Object textBody;

   final void setTextBody(Object textBody1) {
      this.textBody = textBody1;
   }

   /**
    * The size asked for the rendered image, in points, packed as PackedPoint.pack(width, height);
    * meaningful only when hasSize is true.
    */
   private long size;

   private boolean sizeSet;

   final void setSize(float width1, float height1) {
      // The size is packed first, then marked as set. No method clears sizeSet, so a later copy
      // carries both. For example, setSize(200, 100) stores PackedPoint.pack(200, 100).
      this.size = PackedPoint.pack(width1, height1);
      this.sizeSet = true;
   }

   /**
    * Before setSize is called, this holds the field's default; check hasSize first.
    */
   final long getSize() {
      return size;
   }

   /** True once setSize was called: the image takes that size instead of its content bounds. */
   final boolean hasSize() {
      return sizeSet;
   }

}
