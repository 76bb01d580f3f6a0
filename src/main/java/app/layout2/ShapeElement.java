/*
 * Adapts a shape node to the layout engine's accessor interface. Each getter and setter goes to
 * one of three places: the bounds geometry, the property table of the backing ShapeBase, or,
 * chosen by getObjectType, either the manual layout and series data of a type-2 element (cast to
 * CachedSupportChecker) or the shape properties of a type-0 or type-8 element (cast to DmlShape).
 * Private read/write helper pairs share integer codes, so each getter reads the slot its matching
 * setter writes. setDocument must run before most accessors, because they dereference the
 * document. Bounds are created lazily by getBounds. Whether the document is top-level decides if
 * name, title and label live in its property table or in the shapeInfo owner.
 */
package app.layout2;

import app.core.Casts;
import app.core.ChildList;
import app.core.CoordinateCodec;
import app.core.DecimalMath;
import app.core.FixedMath;
import app.core.MathUtil;
import app.core.StringUtils2;

/**
 * Base class for shapes exposed to the layout engine.
 */
abstract class ShapeElement extends AbstractCellSettings implements ShapeAccessor, Cloneable {

    /** {@link PictureBase} that is the source for this shape. */
    private PictureBase style;

    /** Object representing additional shape information. */
    private ItemBase shapeInfo;

    /** {@code true} if this shape is a group member. */
    private boolean groupMember;

    /** The geometry information of this shape. */
    protected ShapeGeometry2 bounds;

    /** The properties assigned to this shape. */
    private ChildList<DocumentPart> properties;

    /** The flags assigned to this shape, keyed by GUID strings. */
    private ChildList<DocumentPart> flags;

    /** The shape node this element stands for. */
    private ShapeBase document;

    /** Reads a chart layout value. */
    private double readBevelValue(int extType) {
        // Only object type 2 has a manual layout, and the cast below depends on that; every other
        // type reads 0.
        if (getObjectType() != 2) {
            return 0;
        }

        var frame = ((CachedSupportChecker)this).getAttributes().getManualLayout();
        // Codes 256, 257, 258 and 259 select X, width, Y and height, as read by getGamma,
        // getContrast, getDepth and getFraction. Values are rounded on read, while writeBevelValue
        // stores them unrounded. An unknown code reads 0.
        return switch (extType) {
            case 256 -> roundToPoints(frame.getX());
            case 257 -> roundToPoints(frame.getWidth());
            case 258 -> roundToPoints(frame.getY());
            case 259 -> roundToPoints(frame.getHeight());
            default  -> 0;
        };
    }

    /**
     * Returns true when any child of the type-2 series data has the given typeId: isWrapped asks
     * for 13 and isEnabled for 7. Other object types and an empty child list give false.
     */
    private boolean hasEffect(int type) {
        if (getObjectType() == 2) {
            var seriesData = ((CachedSupportChecker)this).getAttributes().getSeriesData();
            if (!seriesData.getChildren().isEmpty()) {
                for (var child : seriesData.getChildren()) {
                    if (child.typeId() == type) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the first series-data child with typeId 15, a ScalePair, which writeEffectValue also
     * uses. The result is 0.5 when the type is not 2, when no such pair exists, or when the code
     * is neither 264 nor 265.
     */
    private double readShadowValue(int part) {
        if (getObjectType() == 2) {
            var data = ((CachedSupportChecker)this).getAttributes().getSeriesData();
            if (!data.getChildren().isEmpty()) {
                for (var o : data.getChildren()) {
                    if (o.typeId() == 15) {
                        var scaleValue = (ScalePair)o;
                        return switch(part) {
                            // Code 265 backs getValue and setWidth; code 264 backs getAlpha and
                            // setHeight.
                            case 265 -> scaleValue.getSecondValue();
                            case 264 -> scaleValue.getFirstValue();
                            default  -> 0.5;
                        };
                    }
                }
            }
        }

        return 0.5;
    }

    /** Reads a margin of a picture or shape in points. */
    private double readMarginValue(int extType) {
        // Insets are kept in EMU and divided by 12700 to give points, so 25400 EMU reads as 2.0.
        // Codes 129, 130, 131 and 132 are the left, top, right and bottom insets. Other object
        // types read 0.
        if (getObjectType() == 8 || getObjectType() == 0) {
            DocumentProperties2 tp = ((DmlShape)this).getShapeProperties();
            return switch (extType) {
                case 129 -> tp.getLeftInsetEmu()    / 12700d;
                case 130 -> tp.getTopInsetEmu()   / 12700d;
                case 131 -> tp.getRightInsetEmu() / 12700d;
                case 132 -> tp.getBottomInsetEmu()  / 12700d;
                default  -> 0;
            };
        }
        return 0;
    }

    /** Writes a chart scale value, creating the {@link ScalePair} if needed. */
    private void writeEffectValue(int extType, double value) {
        if (getObjectType() == 2) {
            var attr = ((CachedSupportChecker)this).getAttributes();
            if (attr != null) {
                var data = attr.getSeriesData();

                // Only the first typeId-15 child is updated, which matches the child
                // readShadowValue reads.
                ScalePair v = null;
                for (int i = 0; i < data.getChildren().size(); i++) {
                    if (data.getChildren().get(i).typeId() == 15) {
                        v = (ScalePair)data.getChildren().get(i);
                        break;
                    }
                }

                // A missing pair is appended so that a later readShadowValue finds the written
                // value. A code other than 264 or 265 still appends the pair but writes nothing
                // into it.
                if (v == null) {
                    data.getChildren().add(v = new ScalePair());
                }

                switch (extType) {
                    case 265 -> v.setSecondValue(value);
                    case 264 -> v.setFirstValue(value);
                }
            }
        }
    }

    /** Writes a margin of a picture or shape. */
    private void writeMarginValue(int extType, double value) {
        if (getObjectType() == 8 || getObjectType() == 0) {
            // The value is rounded to a coordinate before storing, so a later readMarginValue
            // returns the rounded inset converted to points, not the exact input.
            var tempValue = CoordinateCodec.roundToCoord(value);
            // Gives the DmlShape an owner before its shape properties are written. setWrapped,
            // setPrecision, setOrientation and setRowIndex do the same.
            if (((DmlShape)this).getOwner() == null) {
                ((DmlShape)this).setOwner(new GraphicsState4());
            }

            switch (extType) {
                case 131 ->  ((DmlShape)this).getShapeProperties().setRightInset(tempValue);
                case 132 ->  ((DmlShape)this).getShapeProperties().setBottomInset(tempValue);
                case 129 ->  ((DmlShape)this).getShapeProperties().setLeftInset(tempValue);
                case 130 ->  ((DmlShape)this).getShapeProperties().setTopInset(tempValue);
            }
        }
    }

    /** Writes the given bounds to the corresponding PropertySet. */
    private void applyBorderProps(ShapeGeometry2 rect) {
        // Only nested (non-top-level) shapes mirror their bounds into properties 4129 to 4132. A
        // null document or a top-level shape leaves the property table unchanged.
        if (document != null && !document.isTopLevel()) {
            var propertySet = document.getPropertyTable();
            propertySet.setValue2(4129, rect.getLeft());
            propertySet.setValue2(4130, rect.getTop());
            propertySet.setValue2(4131, rect.getWidth());
            propertySet.setValue2(4132, rect.getHeight());
        }
    }

    /**
     * The angle is normalized first. Each side's padding is the positive gap between the frame at
     * the new angle and the frame at the current rotation, shifted by the angle difference.
     * Negative gaps become 0, so an inner left of 10.7 against an outer left of 4 gives (int) 6.7
     * = 6, and 3 against 4 gives 0.
     */
    private void applyPadding(double fraction) {
        fraction = MathUtil.normalizeAngle(fraction);

        var innerFrame = document.getFrameRect(fraction);
        // The difference is taken in float, so both angles lose double precision before the offset
        // is applied.
        var delta = (float) fraction - (float) document.getRotation();
        var outerRect = FixedMath.offsetRect(document.getFrameRect(document.getRotation()), delta);

        // The cast truncates toward zero before clamping, so gaps below 1 become 0.
        var padLeft = CoordinateCodec.toCoord(Math.max((int) (innerFrame.getLeft() - outerRect.getLeft()), 0));
        var padTop = CoordinateCodec.toCoord(Math.max((int) (innerFrame.getTop() - outerRect.getTop()), 0));
        var padRight = CoordinateCodec.toCoord(Math.max((int) (outerRect.getRight() - innerFrame.getRight()), 0));
        var padBottom = CoordinateCodec.toCoord(Math.max((int) (outerRect.getBottom() - innerFrame.getBottom()), 0));

        // The four pads are stored in properties 4143 to 4146, one per side.
        document.setProperty(4143, padLeft);
        document.setProperty(4144, padTop);
        document.setProperty(4145, padRight);
        document.setProperty(4146, padBottom);
    }

    private static double roundToPoints(final double value) {
        // Every readBevelValue result goes through this rounding, with 5 and the Ids.last mode as
        // arguments.
        return DecimalMath.roundWithMode(value, 5, app.core.Ids.last);
    }

    @Override
    public final double getAlpha() {
        return readShadowValue(264);
    }

    @Override
    final void setAlpha(final double nWidth, final boolean bLimitSize) {
        // The width is first limited by PageSizing.checkShapeLimit. The limited value is stored
        // under 4131 and its rounded coordinate under 260.
        double width = nWidth;
        width = PageSizing.checkShapeLimit(document, width, bLimitSize, "width");

        document.setProperty(4131, width);
        document.setProperty(260, (double) CoordinateCodec.roundToCoord(width));

        // Only top-level shapes store the rounded width in their bounds; nested shapes keep the
        // limited but unrounded value.
        if (document.isTopLevel()) {
            width = CoordinateCodec.roundToCoord(width);
        }
        getBounds().setWidth((float) width);
    }

    @Override
    public void setItems(ChildList<DocumentPart> properties) {
        this.properties = properties;
    }

    @Override
    public final double getContrast() {
        return readBevelValue(257);
    }

    @Override
    public final double getDepth() {
        return readBevelValue(258);
    }

    @Override
    public ChildList<DocumentPart> getItems() {
        return properties;
    }

    @Override
    public final double getFraction() {
        return readBevelValue(259);
    }

    @Override
    public final void setEnabledFlag(final boolean enabledFlag) {
        // The flags list is created on first use. The entry under this key is fetched or created
        // and marked, and isMerged reads it back.
        if (flags == null) {
            flags = new ChildList<>();
        }
        DocumentPart.getOrCreate(flags, "{C183D7F6-B498-43B3-948B-1728B52AA6E4}").setModified(enabledFlag);
    }

    @Override
    public final double getGamma() {
        return readBevelValue(256);
    }

    @Override
    final BorderSpec getBorder() {
        return null;
    }

    @Override
    public final boolean isHidden() {
        // Hidden means the RenderState2 still holds a theme or a layout. Elements that are not a
        // RenderState2 are never hidden.
        var item = Casts.cast(this, RenderState2.class);
        if (item != null) {
            var gs = item.getTheme();
            var ss = item.getLayout();
            return gs != null || ss != null;
        }
        return false;
    }

    @Override
    final int getRowIndex() {
        // Rectangle bounds report their origin Y and other bounds their top, truncated to int.
        // setStartIndex writes the same slot.
        return (int) (getBounds() instanceof RectangleShape bounds
                ? bounds.getOriginY() : getBounds().getTop());
    }

    @Override
    public final boolean isLocked() {
        // Locked when the shape properties' tabs are a Spacing2, which is exactly what
        // setWrapped(true) installs.
        if (getObjectType() == 8 || getObjectType() == 0) {
            return Casts.cast(((DmlShape)this).getShapeProperties().getTabs(), Spacing2.class) != null;
        }
        return false;
    }

    @Override
    final int getColumnIndex() {
        return (int) (getBounds() instanceof RectangleShape bounds
                ? bounds.getOriginX() : getBounds().getLeft());
    }

    @Override
    public final int getOrientation() {
        return getBounds().getFlags();
    }

    @Override
    final int getStartIndex() {
        // For rectangle bounds, object type 10 uses the document width rounded to a coordinate,
        // and other types use the scale height that setUpper writes. Other bounds fall back to
        // getLeftPosition, which is the truncated bounds height.
        var bounds = Casts.cast(getBounds(), RectangleShape.class);
        if (bounds != null) {
            if (getObjectType() == 10) {
                return CoordinateCodec.roundToCoord(document.getWidth());
            }
            return (int) bounds.getScaleHeight();
        }
        return getLeftPosition();
    }

    @Override
    public final boolean isWrapped() {
        return hasEffect(13);
    }

    @Override
    final int getEndIndex() {
        // Mirrors getStartIndex: document height for type 10, otherwise the scale width from
        // setLower, and getTopPosition (the truncated bounds width) for non-rectangle bounds.
        var bounds = Casts.cast(getBounds(), RectangleShape.class);
        if (bounds != null) {
            if (getObjectType() == 10) {
                return CoordinateCodec.roundToCoord(document.getHeight());
            }
            return (int) bounds.getScaleWidth();
        }
        return getTopPosition();
    }

    @Override
    boolean isBold() {
        // Top-level shapes, and nested shapes without a shapeInfo owner, read property 958 as a
        // Boolean; otherwise the owner's visibility decides.
        return document.isTopLevel() || shapeInfo == null || shapeInfo.getOwner() == null
                ? (Boolean) document.getPropertyValue(958) : shapeInfo.getOwner().isVisible();
    }

    @Override
    final int getFontSize() {
        // For types 0 and 8 the text anchor is converted to a vertical alignment; other types give
        // 0.
        return (getObjectType() == 8 || getObjectType() == 0)
                ? ShapeAnchors.toVerticalAlignment(((DmlShape) this).getShapeProperties().getAnchor())
                : 0;
    }

    @Override
    public final double getWidth() {
        return readMarginValue(132);
    }

    @Override
    public final boolean isMerged() {
        // When property 897, the name that setLabel writes, is not equal to the empty string under
        // equalsNullSafe, the result is false. Otherwise it is true only when setEnabledFlag has
        // created the GUID entry and marked it modified.
        if (!StringUtils2.equalsNullSafe((String)document.getPropertyValue(897), "")) {
            return false;
        }
        return
               flags != null
            && flags.findByName("{C183D7F6-B498-43B3-948B-1728B52AA6E4}") != null
            && flags.findByName("{C183D7F6-B498-43B3-948B-1728B52AA6E4}").isModified();
    }

    @Override
    public final double getHeightRatio() {
        return readMarginValue(129);
    }

    final int getLeftPosition() {
        return (int) getBounds().getHeight();
    }

    @Override
    public final double getScaleX() {
        return readMarginValue(131);
    }

    final int getTopPosition() {
        return (int) getBounds().getWidth();
    }

    /** Clones this {@code ShapeElement}. */
    protected Object cloneShape() {
        try {
            // Object.clone makes a shallow copy because the class is Cloneable. cloneDeep then
            // replaces the fields that need their own copies.
            return clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final double getScaleY() {
        return readMarginValue(130);
    }

    @Override
    public final int getPatternType() {
        if (getObjectType() == 8 || getObjectType() == 0) {
            var textProps = ((DmlShape) this).getShapeProperties();
            // The vertical type written by setPrecision is combined with the group-member flag set
            // by setGroupMember.
            return ShapeAnchors.toPatternType(textProps.getVerticalType(), ((ShapeElement)this).groupMember);
        }
        return 0;
    }

    @Override
    public String getFormula() {
        // Nested shapes read the owner's title, or "" when there is no owner, so they need
        // shapeInfo to be set. Top-level shapes read property 896. setFormulaText writes both
        // places.
        if (!document.isTopLevel()) {
            return shapeInfo.getOwner() != null ? shapeInfo.getOwner().getTitle() : "";
        }
        return (String)document.getPropertyValue(896);
    }

    @Override
    public final DocumentPropertyAccessor getFont() {
        return null;
    }

    @Override
    public final double getMinimum() {
        // Reads the minutes that setFraction stores through ClockTime.ofMinutes.
        return getBounds().getTransform().getMinutes();
    }

    public final void setFlags(ChildList<DocumentPart> flags) {
        this.flags = flags;
    }

    @Override
    public final boolean isCentered() {
        var formattedContent = Casts.cast(this, StyledNode.class);
        if (formattedContent != null && formattedContent.getFormat() != null) {
            for (LayoutKey format : formattedContent.getFormat()) {
                // Any format entry of rank 1, 2 or 6 is enough; the rest of the list is not
                // checked.
                switch (format.getRank()) {
                    case 1, 6, 2 -> {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    final void setDocument(ShapeBase document) {
        // Both fields point to the same node, so the inherited accessors and this class act on one
        // shape.
        this.document = document;
        // The shared attribute accessors (AbstractCellSettings) read the same shape's properties.
        this.owner = document;
    }

    @Override
    public final int getLevel() {
        return switch (getObjectType()) {
            // Types 3, 4, 5, 9, 10 and 12 give -1, and type 2 gives 75. Types 0, 1 and 8 convert
            // the preset name, and any other type gives 0.
            case 3, 9, 10, 4, 5, 12 -> -1;
            case 2 -> 75;
            case 0, 8, 1 -> {
                var shapeType = EnumConverter.toShapeType(((DmlShape) this).getShapeData().getPresetName());
                // For a renderable document, shape type 1 becomes 202 when the shapeInfo style is
                // a FlaggedElement whose flag is set.
                if (document.isRenderable() && shapeType == 1) {
                    var field =
                            shapeInfo != null && shapeInfo.getStyle() != null
                                    ? Casts.cast(shapeInfo.getStyle(), FlaggedElement.class) : null;
                    if (field != null && field.isFlag()) {
                        shapeType = 202;
                    }
                }
                yield shapeType;
            }
            default -> 0;
        };
    }

    @Override
    public final int getCount() {
        // Types 0 and 8 report the wrap mode that setOrientation writes.
        return getObjectType() == 8 || getObjectType() == 0
                ? ((DmlShape)this).getShapeProperties().getWrapMode()
                // Fallback for all other objects.
                : 2;
    }

    @Override
    public final PropertyAccessor2 getColor() {
        // Each call returns a new accessor over the same document.
        return new PropertyAccessor2(document);
    }

    @Override
    public String getLabel() {
        // Nested shapes read the owner's name, or "" without an owner. Top-level shapes read
        // property 4157, which setLabel does not write.
        if (!document.isTopLevel()) {
            return shapeInfo.getOwner() != null ? shapeInfo.getOwner().getName() : "";
        }
        return (String)document.getPropertyValue(4157);
    }

    final void setGroupMember(boolean groupMember) {
        this.groupMember = groupMember;
    }

    @Override
    public final boolean isVisible() {
        return false;
    }

    @Override
    public final boolean isEditable() {
        return false;
    }

    /** Clones this {@code ShapeElement}. */
    ShapeElement cloneDeep(boolean complete, PairVisitor options) {
        // After the shallow clone, shapeInfo and bounds are copied and properties goes through
        // ListHolder.copyItems. flags, style and document stay shared with the source element.
        var element = (ShapeElement) cloneShape();

        if (shapeInfo != null) {
            element.shapeInfo = shapeInfo.copy();
        }

        if (bounds != null) {
            element.bounds = bounds.copy();
        }

        element.properties = ListHolder.copyItems(properties);

        return element;
    }

    @Override
    public void setLabel(String label) {
        // Nested shapes get a TextStyle3 owner on demand and store the label as its value.
        // Property 897 is written in every case, and getName and isMerged read it.
        if (!document.isTopLevel()) {
            if (shapeInfo.getOwner() == null) {
                shapeInfo.setOwner(new TextStyle3());
            }
            shapeInfo.getOwner().setValue(label);
        }
        document.setProperty(897, label);
    }

    @Override
    void setVisible(boolean visible) {
        // Top-level shapes also record the value under property 120. Flag 3 of the canvas
        // snapshot's style is written in every case, and isSelected reads the same two places.
        if (document.isTopLevel()) {
            document.getPropertyTable().setValue2(120, visible);
        }
        document.getCanvasSnapshot().shapeInfo.getStyle().getProperties().setFlag(3, visible);
    }

    final void setShapeInfo(ItemBase shapeInfo) {
        this.shapeInfo = shapeInfo;
    }

    public final ShapeGeometry2 getBounds() {
        // initBounds is overridable, so subclasses decide which geometry is created on first
        // access.
        if (bounds == null) {
            initBounds();
        }
        return bounds;
    }

    final void setStyle(PictureBase src) {
        this.style = src;
    }

    @Override
    public final void setWidth(double height) {
        // Writes the ScalePair second value, which getValue reads; setHeight writes the first
        // value, which getAlpha reads.
        writeEffectValue(265, height);
    }

    @Override
    public final void setHeight(double minutes) {
        writeEffectValue(264, minutes);
    }

    final boolean isGroupMember() {
        return groupMember;
    }

    final Node2 getLayout() {
        return document.getParentNode();
    }

    @Override
    public final void setWrapped(final boolean attributeVal) {
        if (getObjectType() == 8 || getObjectType() == 0) {
            if (((DmlShape)this).getOwner() == null) {
                ((DmlShape) this).setOwner(new GraphicsState4());
            }
            DocumentProperties2 textProps = ((DmlShape)this).getShapeProperties();

            // A Spacing2 makes isLocked true; a DefaultContainer makes it false.
            if (attributeVal) {
                textProps.setTabs(new Spacing2());
            } else {
                textProps.setTabs(new DefaultContainer());
            }
        }
    }

    public final ChildList<DocumentPart> getFlags() {
        return flags;
    }

    @Override
    public final void setLevel(int level) {
        // Stores the level in the bounds flags, which getOrientation returns, not in anything
        // getLevel reads.
        getBounds().setFlags(level);
    }

    boolean canHaveChildren() {
        return true;
    }

    final ShapeBase getDocument() {
        return document;
    }

    public final void setBounds(ShapeGeometry2 bounds) {
        // Stores the bounds before mirroring them, so a nested shape's properties 4129 to 4132
        // match the new geometry.
        this.bounds = bounds;
        applyBorderProps(bounds);
    }

    final ItemBase getShapeInfo() {
        return shapeInfo;
    }

    /**
     * Returns the type code of this object.
     *
     * @return the type of this object.
     */
    abstract int getObjectType();

    /** Same as {@link #getObjectType()}: the DrawingML type the writers dispatch on. */
    final int getType() {
        return getObjectType();
    }

    @Override
    public final void setMinimum(double value) {
        // Writes the bottom inset (132), read by getWidth. setMaximum writes the left inset (129),
        // read by getMaximum and getHeightRatio.
        writeMarginValue(132, value);
    }

    final PictureBase getStyle2() {
        return style;
    }

    @Override
    public final void setMaximum(double value) {
        writeMarginValue(129, value);
    }

    protected void initBounds() {
        bounds = new ShapeGeometry2();
    }

    /**
     * setScaleX and getScaleX share the right inset (131); setScaleY and getScaleY share the top
     * inset (130).
     */
    @Override
    public final void setScaleX(double scaleX) {
        writeMarginValue(131, scaleX);
    }

    @Override
    public final void setScaleY(double scaleY) {
        writeMarginValue(130, scaleY);
    }

    @Override
    public final void setPrecision(final int precision) {
        if (getObjectType() == 8 || getObjectType() == 0) {
            if (((DmlShape)this).getOwner() == null) {
                ((DmlShape) this).setOwner(new GraphicsState4());
            }
            var textProps = ((DmlShape)this).getShapeProperties();
            // ShapeAnchors.toBorderStyle maps the precision to the vertical type that
            // getPatternType reads.
            textProps.setVerticalType(ShapeAnchors.toBorderStyle(precision));
        }
    }

    @Override
    public void setFormulaText(String value) {
        if (!document.isTopLevel()) {
            if (shapeInfo.getOwner() == null) {
                shapeInfo.setOwner(new TextStyle3());
            }
            shapeInfo.getOwner().setTitle(value);
        }
        document.setProperty(896, value);
    }

    @Override
    public final void setFraction(double value) {
        // Padding is computed from the document's current rotation before the new minutes are
        // stored in the bounds transform.
        applyPadding(value);
        getBounds().setTransform(ClockTime.ofMinutes(value));
    }

    @Override
    public final void setOrientation(final int value) {
        if (getObjectType() == 8 || getObjectType() == 0) {
            if (((DmlShape)this).getOwner() == null) {
                ((DmlShape) this).setOwner(new GraphicsState4());
            }
            ((DmlShape)this).getShapeProperties().setWrap(value);
        }
    }

    @Override
    final void setStartIndex(int top) {
        // Writes origin Y or top, the slot getRowIndex reads, not the one getStartIndex reads.
        var bounds = getBounds();
        if (bounds instanceof RectangleShape rectangle) {
            rectangle.setOriginY(top);
        } else {
            bounds.setTop(top);
        }
    }

    @Override
    final void setEndIndex(int left) {
        // Writes origin X or left, the same slot as setColumnIndex and getColumnIndex.
        var bounds = getBounds();
        if (bounds instanceof RectangleShape rectangle) {
            rectangle.setOriginX(left);
        } else {
            bounds.setLeft(left);
        }
    }

    @Override
    public String getName() {
        // Unlike getLabel and getFormula, a missing shapeInfo here gives "" instead of failing.
        if (!document.isTopLevel()) {
            return shapeInfo != null && shapeInfo.getOwner() != null ? shapeInfo.getOwner().getValue() : "";
        }
        return (String)document.getPropertyValue(897);
    }

    @Override
    public final void setRowIndex(final int index) {
        // The anchor is set from ShapeAnchors.toAlignment(index), and getStyleIndex converts it
        // back through the same helper.
        if (getObjectType() == 8 || getObjectType() == 0) {
            if (((DmlShape)this).getOwner() == null) {
                ((DmlShape) this).setOwner(new GraphicsState4());
            }

            ((DmlShape) this).getShapeProperties().setAnchor(ShapeAnchors.toAlignment(index));
        }
    }

    @Override
    boolean isSelected() {
        Object o;
        // Top-level shapes without property 120 and nested shapes with no flag 3 are not selected.
        // Otherwise the stored value is unboxed as a boolean.
        if (document.isTopLevel()) {
            if (!document.getPropertyTable().containsKey(120)) {
                return false;
            }
            o = document.getPropertyTable().getLocal(120);
        } else {
            o = document.getCanvasSnapshot().shapeInfo.getStyle().getProperties().valueAt(3);
            if (o == null) {
                return false;
            }
        }
        return (boolean)o;
    }

    @Override
    final void setUpper(int scaleHeight) {
        // Only rectangle bounds keep a scale height; other geometry ignores the call.
        RectangleShape rectangle = Casts.cast(getBounds(), RectangleShape.class);
        if (rectangle != null) {
            rectangle.setScaleHeight(scaleHeight);
        }
    }

    @Override
    public final boolean isEnabled() {
        return hasEffect(7);
    }

    @Override
    final void setLower(int scaleWidth) {
        // Only rectangle bounds keep a scale width; other geometry ignores the call.
        RectangleShape rectangle = Casts.cast(getBounds(), RectangleShape.class);
        if (rectangle != null) {
            rectangle.setScaleWidth(scaleWidth);
        }
    }

    @Override
    public final double getValue() {
        return readShadowValue(265);
    }

    @Override
    final void setValueWithFlag(final double height, final boolean bLimitSize) {
        // The height counterpart of setAlpha: it limits the value, stores it under 4132 with its
        // rounded coordinate under 261, and rounds it in the bounds only for top-level shapes.
        double tempHeight = height;
        tempHeight = PageSizing.checkShapeLimit(document, tempHeight, bLimitSize, "height");
        document.setProperty(4132, tempHeight);
        document.setProperty(261, (double) CoordinateCodec.roundToCoord(tempHeight));
        if (document.isTopLevel()) {
            tempHeight = CoordinateCodec.roundToCoord(tempHeight);
        }
        getBounds().setHeight((float) tempHeight);
    }

    /** Writes a chart layout value (the setter side of readBevelValue). */
    private void writeBevelValue(int extType, double value) {
        // Only object type 2 carries these values; other types ignore the write.
        if (getObjectType() != 2) {
            return;
        }

        // Values are written as given, while readBevelValue returns them rounded.
        var frame = ((CachedSupportChecker)this).getAttributes().getManualLayout();
        switch (extType) {
            case 256 -> frame.setX(value);
            case 257 -> frame.setWidth(value);
            case 258 -> frame.setY(value);
            case 259 -> frame.setHeight(value);
        }
    }

    @Override
    public final void setGamma(double gamma) {
        writeBevelValue(256, gamma);
    }

    @Override
    public final void setContrast(double contrast) {
        writeBevelValue(257, contrast);
    }

    @Override
    public final void setDepth(double depth) {
        writeBevelValue(258, depth);
    }

    @Override
    public final double getMaximum() {
        return readMarginValue(129);
    }

    /**
     * Hidden is derived from the graphics state and style snapshot of a RenderState2 (see
     * isHidden): showing the element drops both; hiding leaves what is there.
     */
    @Override
    public final void setHidden(boolean hidden) {
        var item = Casts.cast(this, RenderState2.class);
        // Showing drops both the theme and the layout, so isHidden becomes false. Hiding leaves
        // both as they are, so isHidden stays as it was.
        if (item != null && !hidden) {
            item.setTheme(null);
            item.setLayout(null);
        }
    }

    @Override
    public final void setColumnIndex(int index) {
        // Rectangle bounds take the index as origin X, and other bounds as their left edge.
        if (getBounds() instanceof RectangleShape bounds) {
            bounds.setOriginX(index);
        } else {
            getBounds().setLeft(index);
        }
    }

    /** The text anchoring of a picture or shape (the getter side of setRowIndex); 0 otherwise. */
    @Override
    public final int getStyleIndex() {
        // Without an owner the anchor is not read, and the result is 0.
        if ((getObjectType() == 8 || getObjectType() == 0) && ((DmlShape)this).getOwner() != null) {
            return ShapeAnchors.toAlignment(((DmlShape)this).getShapeProperties().getAnchor());
        }
        return 0;
    }

    /** Elements are never editable (see isEditable), so the flag is not kept. */
    @Override
    public final void setEditable(boolean editable) {
    }
}
