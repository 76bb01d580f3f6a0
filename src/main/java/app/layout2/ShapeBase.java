package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.FixedMath;
import app.core.FloatPacker;
import app.core.ImageUtil;
import app.core.IntRect;
import app.core.PointPacker;
import app.core.LongOps;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.PageBox;
import app.core.Preconditions;
import app.core.Rectangle;
import app.core.StringUtils2;
import app.core.StringUtils3;

import java.util.Iterator;

/// 形状节点的基类。
public abstract class ShapeBase extends ContentNode4<Node2>
        implements CellRangeHolder, IndexedStore, IndexedStore3, Measurable, TableNode, TextFlowSettings {

    /**
     * Mutable static shared by all shapes. getPackedSize uses it for both sides when the size
     * can't come from the image.
     */
    static double defaultSize = 216.0;

    private DmlShape groupInfo;
    private EmptyHolder textHolder;
    private CharacterProperties textLayout;
    private ShapeElement container;
    private AbstractCellSettings shapeAttributes;

    private int zOrder;
    private int depth;
    private int tempDepth;
    private int tempIndex;

    private long stateHash;
    private boolean layoutDirty;
    private NumericAttributes fillStyle;

    private FontFaceParser propertyTable = new FontFaceParser();
    private RunSource propertyStore = new RunSource();
    private int flipMode;
    private ContentHolder fallback;

    private long boundsX = 0L;
    private long boundsY = 0L;
    private long cachedSize = LongOps.fromInts(0, 0);
    private long cachedBounds = FloatPacker.pack(0.0F, 0.0F);

    private byte shapeType;
    /** The drawing shape id (spid) that ties the shape to its drawing records. */
    private int shapeId;

    protected ShapeBase(DocumentNode2 document, byte shapeType) {
        super(document);
        this.shapeType = shapeType;

        // With a null document no id is assigned to property 4124.
        if (document != null)
            this.setSizeCode4124(document.bumpNextId());
    }

    // region 哈希计算

    /// 对影响布局的属性逐项计算哈希值（乘数 16777619）。
    private long computeStateHash() {
        // Seeded from the text content and a fixed constant; each property below is then mixed in
        // by multiply-then-xor. Int arithmetic wraps on overflow, so the result can be any int.
        // Reordering, adding or removing a term changes every hash, and a property left out here
        // is never seen by isStateChanged.
        int hash = this.getText().hashCode() ^ 0x50c5d1f;

        hash = hash * 16777619 ^ this.getName().hashCode();
        hash = hash * 16777619 ^ this.getTitle().hashCode();
        hash = hash * 16777619 ^ this.getAlternateText().hashCode();
        hash = hash * 16777619 ^ this.getDescription().hashCode();
        hash = hash * 16777619 ^ this.getTagName().hashCode();
        hash = hash * 16777619 ^ this.getSizeCode4154();
        hash = hash * 16777619 ^ Double.hashCode(this.getWidth());
        hash = hash * 16777619 ^ Double.hashCode(this.getHeight());
        hash = hash * 16777619 ^ Boolean.hashCode(this.isGrouped());
        hash = hash * 16777619 ^ Boolean.hashCode(this.isLayoutEnabled());
        hash = hash * 16777619 ^ Boolean.hashCode(this.isFlag954());
        hash = hash * 16777619 ^ Double.hashCode(this.getLeft());
        hash = hash * 16777619 ^ Double.hashCode(this.getTop());
        hash = hash * 16777619 ^ Double.hashCode(this.getRight());
        hash = hash * 16777619 ^ Double.hashCode(this.getBottom());
        hash = hash * 16777619 ^ Double.hashCode(this.getMarginRight());
        hash = hash * 16777619 ^ Double.hashCode(this.getMarginBottom());
        hash = hash * 16777619 ^ Double.hashCode(this.getMarginTop());
        hash = hash * 16777619 ^ Double.hashCode(this.getMarginLeft());
        hash = hash * 16777619 ^ this.getWrapType();

        // The int result is sign-extended to long; refreshStateHash stores it the same way, so
        // isStateChanged compares like with like.
        return hash;
    }

    // endregion 哈希计算

    // region 核心布局算法

    /// 获取有效的宽度与高度；宽或高为零时改用图片尺寸或默认值。
    private long getPackedSize() {
        double width = this.getWidth();
        double height = this.getHeight();

        // If both sides are zero and an image size is known, the image size is used. In every
        // other zero case (one side zero, or no image) both sides become defaultSize and the
        // nonzero side is dropped. For example, 100 x 0 becomes 216 x 216.
        if (MathUtil.isZero(width) || MathUtil.isZero(height)) {
            PageBox imageSize = this.getImageSize();
            if (imageSize != null && MathUtil.isZero(width) && MathUtil.isZero(height)) {
                width = imageSize.getWidth();
                height = imageSize.getHeight();
            } else {
                width = defaultSize;
                height = width;
            }
        }

        // Width goes in the low 32 bits and height in the high 32 bits; the aspect-ratio code
        // reads the halves back in that order.
        return FloatPacker.pack((float) width, (float) height);
    }

    private int getRelativeWidthKind() {
        return (Integer) this.getPropertyValue(1988);
    }

    /// 在框架矩形外加上内边距（单位换算：12700 EMU 为 1 磅）。
    private Rectangle getInsetRect() {
        // Expands the frame outward by the insets, so the origin may be negative. Example: 12700
        // EMU insets on a 100 x 50 frame give (-1, -1, 102, 52).
        float insetLeft = this.getFloatProperty(4143);
        float insetRight = this.getFloatProperty(4145);
        float insetTop = this.getFloatProperty(4144);
        float insetBottom = this.getFloatProperty(4146);

        Rectangle rect = this.getFrameRect(this.getRotation());
        return new Rectangle(rect.getX() - insetLeft, rect.getY() - insetTop,
                rect.getWidth() + insetLeft + insetRight,
                rect.getHeight() + insetTop + insetBottom);
    }

    private void setHeightWithFlag(double value, boolean flag) {
        this.getAttributes().setHeight(value, flag);
    }

    /// 由路径点计算的边界。
    private Rectangle getBoundsRect() {
        long[] points = toLongArray((Point2[]) this.propertyTable.get(325));

        if (points == null)
            return Rectangle.EMPTY;

        return FixedMath.boundingBox(points);
    }

    private void setWidthWithFlag(double value, boolean flag) {
        this.getAttributes().setWidth(value, flag);
    }

    private boolean isTypeOneHundred() {
        return this.getShapeCode() == 100;
    }

    /// 按相对高度（千分比）重新计算高度。
    private void applyRelativeHeight(PageSettings layout) {
        Object value = this.getPropertyObject(1985);
        if (value == null) {
            return;
        }
        // The property is in thousandths, so 500 means 50%. With a content height of 600 that
        // gives 300. Zero or negative values leave the height alone. Kinds not listed in the
        // switch keep the current height.
        double percent = ((Integer) value).intValue() / 1000.0;
        if (percent <= 0.0) {
            return;
        }
        double height = this.getHeight();
        switch (this.getRelativeHeightKind()) {
            case 0:
                height = layout.getContentHeight() * percent;
                break;
            case 1:
                height = layout.getPageHeight() * percent;
                break;
            case 2:
                height = layout.getTopMargin() * percent;
                break;
            case 3:
                height = layout.getBottomMargin() * percent;
                break;
            case 4:
            case 5:
                height = layout.getTopMargin() * percent;
                break;
        }
        // Stores the unadjusted relative height in the high half of cachedBounds and keeps the low
        // (width) half. This happens before insets are subtracted.
        this.cachedBounds = FloatPacker.pack(Float.intBitsToFloat((int) this.cachedBounds), (float) height);
        if (this.getShapeType() == 0) {
            // Type 0 only: subtracts the top and bottom insets (EMU to points), with a floor of
            // 0.75 pt. Example: insets of 91440 EMU each are 7.2 pt; a height of 300 becomes
            // 285.6.
            double top = ((Integer) this.getPropertyValue(4144)).intValue() / 12700.0;
            double bottom = ((Integer) this.getPropertyValue(4146)).intValue() / 12700.0;
            if (!MathUtil.isZero(top) || !MathUtil.isZero(bottom)) {
                height = Math.max(0.75, height - top - bottom);
            }
        }
        // Goes through applyHeightToFrame, so a shape rotated by about a quarter turn gets this
        // value as its stored width.
        this.applyHeightToFrame(Math.abs(height));
    }

    /// 按相对宽度（千分比）重新计算宽度。
    private void applyRelativeWidth(PageSettings layout) {
        if (this.isRelativeWidthIgnored()) {
            return;
        }
        Object value = this.getPropertyObject(1984);
        if (value == null) {
            return;
        }
        double percent = ((Integer) value).intValue() / 1000.0;
        if (percent <= 0.0) {
            return;
        }
        double width = this.getWidth();
        switch (this.getRelativeWidthKind()) {
            case 0:
                width = layout.getContentWidth() * percent;
                break;
            case 1:
                width = layout.getPageWidth() * percent;
                break;
            case 2:
                width = layout.getLeftMargin() * percent;
                break;
            case 3:
            case 4:
                width = layout.getRightMargin() * percent;
                break;
            case 5:
                width = layout.getLeftMargin() * percent;
                break;
        }
        // Keeps the height half of cachedBounds and stores the unadjusted relative width in the
        // low half.
        this.cachedBounds = FloatPacker.pack((float) width, FloatPacker.highFloat(this.cachedBounds));
        if (this.getShapeType() == 0) {
            double left = ((Integer) this.getPropertyValue(4143)).intValue() / 12700.0;
            double right = ((Integer) this.getPropertyValue(4145)).intValue() / 12700.0;
            if (!MathUtil.isZero(left) || !MathUtil.isZero(right)) {
                width = Math.max(0.75, width - left - right);
            }
        }
        this.applyWidthToFrame(Math.abs(width));
    }

    /**
     * The new height is limit-checked first. With the aspect ratio locked, width is scaled by
     * newHeight / effectiveHeight, using getPackedSize, so a zero-sized shape scales from the
     * image size or defaultSize. Example: effective 100 x 50 and new height 100 give scale 2 and
     * width 200.
     */
    private void applyHeight(double value) {
        double newValue = PageSizing.checkShapeLimit(this, value, true, "height");
        if (this.isAspectRatioLocked()) {
            long packedSize = this.getPackedSize();
            double scale = newValue / FloatPacker.highFloat(packedSize);
            this.setWidthWithFlag(
                    PageSizing.checkShapeLimit(this, Float.intBitsToFloat((int) packedSize) * scale, true, "width"), true);
        }

        this.setHeightWithFlag(newValue, true);
    }

    private void applyWidth(double value) {
        double newValue = PageSizing.checkShapeLimit(this, value, true, "width");
        if (this.isAspectRatioLocked()) {
            long packedSize = this.getPackedSize();
            double scale = newValue / Float.intBitsToFloat((int) packedSize);
            this.setHeightWithFlag(
                    PageSizing.checkShapeLimit(this, FloatPacker.highFloat(packedSize) * scale, true, "height"), true);
        }

        this.setWidthWithFlag(newValue, true);
    }

    /// 旋转约 90° 时宽高互换。
    private void applyHeightToFrame(double value) {
        // Bands are [45, 135) and [225, 315) degrees after normalisation. In those bands the
        // frame's height is the stored width.
        if (this.isRotatedQuarter()) {
            this.setWidthWithFlag(value, false);
            return;
        }
        this.setHeightWithFlag(value, false);
    }

    void applyWidthToFrame(double value) {
        if (this.isRotatedQuarter()) {
            this.setHeightWithFlag(value, false);
            return;
        }
        this.setWidthWithFlag(value, false);
    }

    /// 按相对垂直位置（千分比，-10001 表示未设置）重新计算上边距离。
    private void applyRelativeTop(PageSettings layout) {
        // Relative top is skipped entirely when an ancestor of kind 5 exists; relative left has no
        // such check.
        if (this.getAncestorOfType(5) != null) {
            return;
        }
        Object offsetValue = this.propertyTable.getLocal(1987);
        if (offsetValue != null) {
            Integer scale = (Integer) offsetValue;
            // -10001 marks the value as unset and leaves the top unchanged; kinds not listed in
            // the switch also keep the current top.
            if (scale.intValue() != -10001) {
                double percent = scale.intValue() / 1000.0;
                switch (this.getVerticalRelativeKind()) {
                    case 0:
                        this.setTop(layout.getContentHeight() * percent);
                        break;
                    case 1:
                        this.setTop(layout.getPageHeight() * percent);
                        break;
                    case 4:
                        this.setTop(layout.getTopMargin() * percent);
                        break;
                    case 5:
                        this.setTop(layout.getBottomMargin() * percent);
                        break;
                    case 6:
                    case 7:
                        this.setTop(layout.getTopMargin() * percent);
                        break;
                }
                if (this.getShapeType() == 0) {
                    double top = ((Integer) this.getPropertyValue(4144)).intValue() / 12700.0;
                    if (!MathUtil.isZero(top)) {
                        this.setTop(this.getTop() + top);
                    }
                }
            }
        }
    }

    private ContentNode4<?> getReferencedNode() {
        NodeReference reference = this.propertyStore.getNodeReference();
        if (reference != null && reference.getTarget() != null) {
            return reference.getTarget();
        }
        return null;
    }

    private float getFloatProperty(int propertyId) {
        float value = (float) (((Integer) this.getPropertyValue(propertyId)).intValue() / 12700.0);

        if (this.isInline())
            return value;

        // Only the bottom inset (4146) has this rule. For a non-inline shape it becomes zero when
        // all three hold: the compatibility version is set (nonzero) and below 15, the wrap type
        // is not 1, and the parent group's parent has node type 7.
        if (propertyId == 4146) {
            boolean parentIsType7 = this.getParentGroup() != null && this.getParentGroup().getParentNode() != null
                    && this.getParentGroup().getParentNode().getNodeType() == 7;
            boolean wrapTypeOne = this.getWrapType() == 1;
            boolean oldVersion = this.getMainDocument().getCompatibilityOptions().getCompatMode() != 0
                    && this.getMainDocument().getCompatibilityOptions().getCompatMode() < 15;
            if (oldVersion && !wrapTypeOne && parentIsType7)
                value = 0.0F;
        }

        // Anything under 0.05 pt (635 EMU), including negatives, counts as zero for non-inline
        // shapes. Inline shapes returned the raw converted value above.
        if (value < 0.05)
            return 0.0F;

        return value;
    }

    /// 把本形状坐标空间中的点转换到父级坐标空间。
    private long transformToParent(long point) {
        // x is the low float of the point and y the high float. The origin's x is its low int and
        // its y its high int. Example: origin (0,0), coord size 1000 x 1000, width 100, height
        // 200, left 50, top 10. Then point (500, 200) maps to (100, 50).
        float x = Float.intBitsToFloat((int) point) - (int) this.getCoordOrigin();
        float y = PackedPoint.getY(point) - (int) (this.getCoordOrigin() >> 32);
        // A zero coord dimension skips scaling on that axis, so only the origin and left/top
        // offsets apply.
        float scaledX = !MathUtil.isZeroInt((int) this.getCoordSize())
                ? (float) (x * (this.getWidth() / (int) this.getCoordSize())) : x;
        float scaledY = !MathUtil.isZeroInt((int) (this.getCoordSize() >>> 32))
                ? (float) (y * (this.getHeight() / (int) (this.getCoordSize() >>> 32))) : y;
        return PackedPoint.pack(scaledX + (float) this.getLeft(), scaledY + (float) this.getTop());
    }

    /**
     * Writes 0 instead of removing the property, and only when it is stored locally, so defaults
     * are untouched. A stored 0 makes the relative width and height methods return early. This
     * keeps an explicit size from being recomputed.
     */
    private void resetIfSet(int propertyId) {
        if (this.propertyTable.getLocal(propertyId) != null) {
            this.setProperty(propertyId, 0);
        }
    }

    /// 按相对水平位置（千分比，-10001 表示未设置）重新计算左边距离。
    private void applyRelativeLeft(PageSettings layout) {
        Object offsetValue = this.propertyTable.getLocal(1986);
        if (offsetValue != null) {
            Integer scale = (Integer) offsetValue;
            if (scale.intValue() != -10001) {
                double percent = scale.intValue() / 1000.0;
                switch (this.getHorizontalRelativeKind()) {
                    case 0:
                        this.setLeft(layout.getContentWidth() * percent);
                        break;
                    case 1:
                        this.setLeft(layout.getPageWidth() * percent);
                        break;
                    case 4:
                        this.setLeft(layout.getLeftMargin() * percent);
                        break;
                    case 5:
                    case 6:
                        this.setLeft(layout.getRightMargin() * percent);
                        break;
                    case 7:
                        this.setLeft(layout.getLeftMargin() * percent);
                        break;
                }
                if (this.getShapeType() == 0) {
                    double left = ((Integer) this.getPropertyValue(4143)).intValue() / 12700.0;
                    if (!MathUtil.isZero(left)) {
                        this.setLeft(this.getLeft() + left);
                    }
                }
            }
        }
    }

    /**
     * False only for codes -2, 0, 100 and 201.
     */
    static boolean isCodeUnsupported(int code) {
        switch (code) {
            case -2:
            case 0:
            case 100:
            case 201:
                return false;
        }
        return true;
    }

    /**
     * A VML shape type (spt) is 0 to 202, or one of the codes -1 (group) and -2 (OLE object) that
     * the binary reader maps the group and OLE flags to.
     */
    private static void checkShapeCode(int code) {
        if (code < -2 || code > 202) {
            throw new IllegalArgumentException("Invalid shape type: " + code);
        }
    }

    private static long[] toLongArray(Point2[] points) {
        // Null and empty arrays both return null, so callers treat them alike.
        if (points != null && points.length > 0) {
            long[] result = new long[points.length];
            for (int i = 0; i < points.length; i++) {
                Point2 pt = points[i];
                result[i] = PackedPoint.pack(pt.getX().getValue(), pt.getY().getValue());
            }
            return result;
        }
        return null;
    }

    static String formatTitleAndDescription(String title, String description) {
        // Example: "A" and "B" give "Title: A - Description: B". "A" with an empty description
        // gives "Title: A". An empty title returns the description unchanged.
        if (StringUtils3.isNotEmpty(title)) {
            String titleText = StringUtils2.format("Title: {0}", title);
            if (StringUtils3.isNotEmpty(description)) {
                description = StringUtils2.format("{0} - Description: {1}", titleText, description);
            } else {
                description = titleText;
            }
        }
        return description;
    }

    /// 顶层且有容器时按 635 EMU 的步长向下取整。
    private float snapToGrid(float value) {
        // Floors the value in EMU to a multiple of 635 (0.05 pt), then converts back to points.
        // Example: 10.07 pt = 127889 EMU; floor(201.4) = 201; 201 * 635 = 127635 EMU = 10.05 pt.
        // Negative values move further from zero.
        return this.isTopLevel() && this.container != null
                ? (float) (Math.floor((float) CoordinateCodec.toEmu(value) / 635.0) * 635.0 / 12700.0)
                : value;
    }

    private boolean isRotatedQuarter() {
        double normalizedAngle = MathUtil.normalizeAngle(this.getRotation());
        return normalizedAngle >= 45.0 && normalizedAngle < 135.0
                || normalizedAngle >= 225.0 && normalizedAngle < 315.0;
    }

    // endregion 核心布局算法

    // region 属性访问

    public double getMarginBottom() {
        // Margins are stored in EMU and returned in points; the setters convert back through
        // toEmu.
        return ((Integer) this.getPropertyValue(903)).intValue() / 12700.0;
    }

    /**
     * An explicit height clears a stored relative height, so applyRelativeLayout won't overwrite
     * it.
     */
    public void setHeight(double value) {
        this.applyHeight(value);
        this.resetIfSet(1985);
    }

    final boolean isLineShape() {
        int shapeCode = this.getShapeCode();
        return shapeCode == 85 || shapeCode == 86 || shapeCode == 185;
    }

    public double getMarginTop() {
        return ((Integer) this.getPropertyValue(900)).intValue() / 12700.0;
    }

    public void setHorizontalAlignment(int value) {
        this.setProperty(911, value);
    }

    final boolean isConnectorShape() {
        switch (this.getShapeCode()) {
            case 120:
            case 177:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
                return true;
            default:
                return false;
        }
    }

    public double getMarginLeft() {
        return ((Integer) this.getPropertyValue(902)).intValue() / 12700.0;
    }

    final void setSizeCode4124(int value) {
        this.setProperty(4124, value);
    }

    final boolean isCalloutShape() {
        switch (this.getShapeCode()) {
            case 106:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 61:
            case 62:
            case 63:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 178:
            case 179:
            case 180:
            case 181:
                return true;
            default:
                return false;
        }
    }

    /// 宽高都为零时采用图片本身的尺寸。
    /**
     * The natural size of the shape's picture, or for a shape without one a square of the default
     * size (defaultSize points each way, at 72 dpi so that pixels and points agree).
     */
    final PageBox getImageSizeOrDefault() {
        PageBox imageSize = this.getImageSize();
        if (imageSize != null) {
            return imageSize;
        }
        int side = (int) Math.round(defaultSize);
        return PageBox.ofSizeAtResolution(side, side, 72.0);
    }

    final void applyFillPicture() {
        // Applies only when both sides are zero; a single zero side is left as is.
        if (MathUtil.isZero(this.getWidth()) && MathUtil.isZero(this.getHeight())) {
            PageBox imageSize = this.getImageSize();
            if (imageSize != null) {
                this.setWidthWithFlag(imageSize.getWidthPoints(), false);
                this.setHeightWithFlag(imageSize.getHeightPoints(), false);
            }
        }
    }

    public void setText(String value) {
        Preconditions.requireNonNull(value, "value");
        this.getAttributes().setText(value);
    }

    public double getMarginRight() {
        return ((Integer) this.getPropertyValue(901)).intValue() / 12700.0;
    }

    public void setLeft(double value) {
        this.setProperty(4129, value);
    }

    final long[] getPathPoints() {
        return toLongArray((Point2[]) this.getPropertyValue(899));
    }

    final byte[] getPictureFillBytes() {
        if (!this.hasPictureFill())
            return null;

        return findBinaryBlipPart((CachedSupportChecker) this.container).getBinaryData().getData();
    }

    /**
     * The extension part of the picture fill's blip that keeps the picture as binary data
     * ({96DAC541-7B7A-43D3-8B79-37D633B846F1}, see DocumentPart.fromBinary); null when the blip has
     * a payload of its own or no such part.
     */
    private static DocumentPart findBinaryBlipPart(CachedSupportChecker host) {
        if (host == null || host.getAttributes() == null) {
            return null;
        }
        Style blip = host.getAttributes().getSeriesData();
        return !blip.hasCompressedData() && blip.hasItems() ? blip.getItems().get("{96DAC541-7B7A-43D3-8B79-37D633B846F1}") : null;
    }

    @Override
    @Deprecated
    public int getLevel() {
        return this.getFillSource().getHandle().getArgb();
    }

    public void setHorizontalRelativeKind(int value) {
        this.setProperty(912, value);
    }

    final boolean isInlinePlainShape() {
        return this.isInline() && this.isPlainShape();
    }

    final boolean hasPictureFill() {
        DocumentPart part = findBinaryBlipPart(Casts.castTo(this.container, CachedSupportChecker.class));
        return part != null && part.getBinaryData() != null;
    }

    @Override
    @Deprecated
    public void clearRunAttrs() {
        this.propertyStore.clear();
    }

    public int getZOrder() {
        return this.getAttributes().getZOrder();
    }

    public void setVerticalRelativeKind(int value) {
        this.setProperty(914, value);
    }

    final boolean isFlag1855() {
        return (Boolean) this.getPropertyValue(1855);
    }

    /**
     * Only shapes with a picture (ChartPart image data) give a size; null when the picture bytes
     * are missing.
     */
    final PageBox getImageSize() {
        ChartPart shape = Casts.castTo(this, ChartPart.class);
        if (shape != null && shape.getImageData().hasPicture()) {
            byte[] bytes = shape.getImageData().getBytesData();
            if (bytes != null) {
                return ImageUtil.readSize(bytes);
            }
        }
        return null;
    }

    @Deprecated
    public void setFillVisible(boolean value) {
        this.getFillSource().setEnabled(value);
    }

    public CharacterProperties getTextLayout() {
        if (this.textLayout == null)
            this.textLayout = new CharacterProperties(this, this.getDocument());
        return this.textLayout;
    }

    public void setRotation(double value) {
        this.getAttributes().setRotation(value);
    }

    final int getRawWidthCode() {
        return (Integer) this.getPropertyValue(138);
    }

    final void syncReferencedDocument() {
        // A node referenced from another document is attached to this document's import context.
        if (this.getReferencedNode() != null && this.getReferencedNode().getDocument() != this.getDocument()) {
            this.getReferencedNode().initParent(this.getDocument());
        }
    }

    @Deprecated
    public void setRunProperties(RunSource value) {
        this.propertyStore = value;
    }

    public String getTitle() {
        return (String) this.getPropertyValue(898);
    }

    public void setDescription(String value) {
        Preconditions.requireNonNull(value, "value");
        this.setProperty(909, value);
    }

    final int getSizeCode128() {
        return (Integer) this.getPropertyValue(128);
    }

    final void refreshStateHash() {
        this.stateHash = this.computeStateHash();
    }

    @Deprecated
    public void removeStyle(int propertyId) {
        this.propertyStore.delete(propertyId);
    }

    public double getHeight() {
        return (Double) this.getPropertyValue(4132);
    }

    /** Same as {@link #getHeight()}. */
    final double getHeightValue() {
        return this.getHeight();
    }

    /** Same as {@link #getWidth()}. */
    final double getWidthValue() {
        return this.getWidth();
    }

    public void setAlternateText(String value) {
        Preconditions.requireNonNull(value, "value");
        this.setProperty(4120, value);
    }

    final boolean hasTitleCaption() {
        return this.isInline() && StringUtils3.isNotEmpty(this.getTitle()) && (this.isImage() || this.isTypeMinusTwo());
    }

    final boolean isStateChanged() {
        return this.stateHash != this.computeStateHash();
    }

    /**
     * Removes the move link styles (keys 13 and 15), as removeStyleAttrs does.
     */
    @Override
    public void clearAll() {
        this.removeStyleAttrs();
    }

    @Override
    @Deprecated
    public void removeStyleAttrs() {
        this.propertyStore.delete(13);
        this.propertyStore.delete(15);
    }

    public int getHorizontalAlignment() {
        return (Integer) this.getPropertyValue(911);
    }

    public void setTop(double value) {
        this.setProperty(4130, value);
    }

    final boolean hasTitle() {
        return StringUtils3.isNotEmpty(this.getTitle());
    }

    /// 对顶层形状应用相对于页面设置的位置与尺寸。
    final void applyRelativeLayout() {
        // Only top-level shapes take part, and type 0 also needs a relative size on its container.
        // Position is set before size, and each step returns early when its own property is
        // absent.
        if (!this.isTopLevel()) {
            return;
        }
        // A relative size is a percentage width (1984) or height (1985), as wp14:sizeRelH/V.
        if (this.getShapeType() == 0 && !this.propertyTable.containsKey(1984) && !this.propertyTable.containsKey(1985)) {
            return;
        }
        FieldResult section = (FieldResult) this.getAncestorOfType(2);
        if (section == null) {
            return;
        }
        PageSettings layout = section.getPageSetup();
        this.applyRelativeLeft(layout);
        this.applyRelativeTop(layout);
        this.applyRelativeWidth(layout);
        this.applyRelativeHeight(layout);
    }

    @Deprecated
    public void clearProperty(int propertyId) {
        this.propertyTable.delete(propertyId);
    }

    final int getSizeCode4124() {
        return (Integer) this.getPropertyValue(4124);
    }

    public void setVerticalAlignment(int value) {
        this.setProperty(913, value);
    }

    /// 累加本形状及其所在组（节点类型 17）的旋转角度。
    final double getTotalRotation() {
        // Adds this shape's rotation, then each parent's while the parent has node type 17. Those
        // parents are cast to ShapeBase, so type-17 nodes must be shapes.
        double total = 0.0;
        Node2 node = this;
        do {
            total += ((ShapeBase) node).getRotation();
            node = node.getParentNode();
        } while (node != null && node.getNodeType() == 17);
        return total;
    }

    /// 以属性 917（单位 1/20 磅）设定高度后移除该属性。
    final void applyPendingHeight() {
        // Only horizontal rules are affected. Property 917 is in twentieths of a point (300 gives
        // 15 pt), and it is removed after use so it applies once.
        if (this.isHorizontalRule() && this.propertyTable.containsKey(917)) {
            this.setHeightWithFlag(((Integer) this.getPropertyObject(917)).intValue() / 20.0, false);
            this.clearProperty(917);
        }
    }

    @Deprecated
    public StyleCollection getStyles() {
        return this.getDocument().getStyleCollection();
    }

    final int getWrapKind() {
        if (this.getShapeType() == 0) {
            // Type 0 derives the text anchor (property 136's codes) from the text's body
            // properties: anchor 0 top, 1 middle, 2 bottom, and 3 to 5 the same centred
            // (anchorCtr); 0 without group info or text.
            DocumentProperties2 body = this.getGroupInfo() != null ? this.getGroupInfo().getShapeProperties() : null;
            if (body != null) {
                return body.getAnchor() + (body.isHorizontallyCentered() ? 3 : 0);
            }
            return 0;
        }
        // Non-type-0 shapes read property 136, with its default.
        return (Integer) this.propertyTable.getOrDefault(136);
    }

    /**
     * An explicit width clears a stored relative width for the same reason.
     */
    public void setWidth(double value) {
        this.applyWidth(value);
        this.resetIfSet(1984);
    }

    /**
     * Sets width and height in points, in that order, as setWidth and setHeight do.
     */
    public void setSize(double width, double height) {
        this.setWidth(width);
        this.setHeight(height);
    }

    final int getRelativeHeightKind() {
        return (Integer) this.getPropertyValue(1989);
    }

    /// 把路径点平移到原点，并以其边界（1/20 磅）设置位置与尺寸。
    final void shiftAndScale() {
        // Path bounds are in twentieths of a point. Example: points (100,200) and (300,600) give
        // width 10, height 20, left 5 and top 10, and the points become (0,0) and (200,400).
        Rectangle bounds = this.getBoundsRect();

        if (FloatPacker.isZeroBits(bounds.getPackedSize()))
            return;

        double width = bounds.getWidth() / 20.0;
        double height = bounds.getHeight() / 20.0;
        this.setWidthWithFlag(width, false);
        this.setHeightWithFlag(height, false);
        this.setLeft(bounds.getX() / 20.0);
        this.setTop(bounds.getY() / 20.0);
        Point2[] points = (Point2[]) this.propertyTable.getLocal(325);

        // Rewrites the stored point array in place, truncating the bounds origin to int, then
        // stores it again.
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point2(points[i].getX().getValue() - (int) bounds.getX(),
                    points[i].getY().getValue() - (int) bounds.getY());
        }

        this.setProperty(325, points);
    }

    @Override
    @Deprecated
    public int measure() {
        return this.getSizeCode4154();
    }

    public double getLeft() {
        return (Double) this.getPropertyValue(4129);
    }

    public void setSizeCode4098(int value) {
        this.setProperty(4098, value);
    }

    final boolean needsPathBounds() {
        Point2[] points = (Point2[]) this.propertyTable.get(325);
        return this.getShapeCode() == 0 && MathUtil.isZero(this.getWidth()) && MathUtil.isZero(this.getHeight())
                && points != null && points.length > 0;
    }

    public byte getShapeType() {
        return this.shapeType;
    }

    public void setWrapType(int value) {
        this.setProperty(4097, value);
    }

    final boolean isPlainShape() {
        return !this.isImage()
                && !this.isSpecialCode()
                && !this.isHorizontalRule()
                && !this.isWordArt()
                && !this.isTypeOneHundred();
    }

    final ShapeBase getRootShape() {
        ShapeBase root;
        // Climbs while isTopLevel is false, which means the parent has node type 17 or 18. Each
        // such parent is cast to ShapeBase.
        for (root = this; !root.isTopLevel(); root = (ShapeBase) root.getParentNode()) {
        }
        return root;
    }

    @Deprecated
    public IndexedStyle getCurrent() {
        return (IndexedStyle) this.propertyStore.get(15);
    }

    @Deprecated
    public RunSource getRunProperties() {
        return this.propertyStore;
    }

    public GroupShape getParentGroup() {
        return Casts.castTo(this.getParentNode(), GroupShape.class);
    }

    public int getShapeId() {
        return this.shapeId;
    }

    public void setShapeId(int shapeId) {
        this.shapeId = shapeId;
    }

    /**
     * The paragraph that holds the shape, or null when the shape is not inside one.
     */
    public StyledBox getParentParagraph() {
        return (StyledBox) this.getAncestorOfType(8);
    }

    public void setSizeCode4154(int value) {
        this.setProperty(4154, value);
    }

    final boolean getFlag946() {
        return (Boolean) this.getPropertyValue(946);
    }

    final void applyDefaultSize() {
        this.applyFillPicture();
        this.setWidthWithFlag(this.getWidth(), false);
        this.setHeightWithFlag(this.getHeight(), false);
    }

    @Override
    @Deprecated
    public byte[] getData() {
        return this.getFillSource().getData();
    }

    public int getHorizontalRelativeKind() {
        return (Integer) this.getPropertyValue(912);
    }

    final RunSource getRunSource() {
        return this.propertyStore;
    }

    final boolean isType201() {
        return this.getShapeCode() == 201;
    }

    final boolean hasChildrenOfType9() {
        return this.getChildNodes(9, true).getCount() > 0;
    }

    @Override
    @Deprecated
    public DocumentNode2 getOwnerDocument() {
        return this.getDocument();
    }

    @Deprecated
    public GroupShape getParentGroupShape() {
        return this.getParentGroup();
    }

    public int getVerticalRelativeKind() {
        return (Integer) this.getPropertyValue(914);
    }

    final boolean isNotDeleted() {
        return this.getTextWrapMode() != 3;
    }

    final boolean isTypeMinusTwo() {
        return this.getShapeCode() == -2;
    }

    final boolean hasTitleInTree() {
        // A type 18 node checks its own title; anything else returns on the first type 18
        // descendant with a non-blank title.
        if (this.getNodeType() == 18) {
            return !StringUtils3.isBlank(this.getTitle());
        }
        for (Object child : this.getChildNodes(18, true)) {
            if (!StringUtils3.isBlank(((ChartPart) child).getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Override
    @Deprecated
    public CloneableNode getEnd() {
        return (CloneableNode) this.propertyStore.get(12);
    }

    public double getRight() {
        return this.getLeft() + this.getWidth();
    }

    final void setFlag4155(int value) {
        // Type 1 validates the value before storing it.
        if (this.getShapeType() == 1) {
            checkShapeCode(value);
        }
        this.setProperty(4155, value);
    }

    /**
     * Type 1 keeps its own lazily created ShapeFillAdapter (the VML fill over the shape's own
     * properties). Other types re-read the fill from the container on every call and overwrite
     * fillStyle. The owner is reset on each call.
     */
    final NumericAttributes getFillSource() {
        if (this.getShapeType() == 1) {
            if (this.fillStyle == null) {
                this.fillStyle = new ShapeFillAdapter();
            }
        } else {
            this.fillStyle = ((CanvasStateHolder) this.container).getSettings();
        }

        this.fillStyle.setListener(this);
        return this.fillStyle;
    }

    final boolean hasAnyBoundProperty() {
        return this.getChildNodes(22, true).getCount() > 0;
    }

    public double getRotation() {
        return this.getAttributes().getRotation();
    }

    final void setSizeCode128(int value) {
        this.setProperty(128, value);
    }

    /**
     * Width is the low int and height the high int.
     */
    final long getCoordSize() {
        return LongOps.fromInts(this.getAttributes().getCoordWidth(), this.getAttributes().getCoordHeight());
    }

    /**
     * Adjust value number index (1 to 10), kept under properties 327 to 336.
     */
    final int getAdjustValue(int index) {
        return (Integer) this.getPropertyValue(326 + index);
    }

    // The custom geometry of the shape (the OfficeArt geometry block 320 to 383); each is null
    // when the shape has none of its own.

    /**
     * The segment commands of the path (pSegmentInfo, 326).
     */
    final PathSegmentType[] getSegments() {
        return (PathSegmentType[]) this.getPropertyValue(326);
    }

    /**
     * The connection sites (pConnectionSites, 337).
     */
    final Point2[] getConnectionPoints() {
        return (Point2[]) this.getPropertyValue(337);
    }

    /**
     * The adjust handles (pAdjustHandles, 341).
     */
    final FlagSet[] getHandles() {
        return (FlagSet[]) this.getPropertyValue(341);
    }

    /**
     * The formulas the geometry is computed from (pGuides, 342).
     */
    final FormulaSpec[] getFormulas() {
        return (FormulaSpec[]) this.getPropertyValue(342);
    }

    /**
     * The text rectangles (pInscribe, 343).
     */
    final RectBounds[] getRectBounds() {
        return (RectBounds[]) this.getPropertyValue(343);
    }

    final boolean hasContentInTree() {
        // A type 18 node checks itself; anything else returns on the first type 18 descendant with
        // content.
        if (this.getNodeType() == 18) {
            return this.hasImageContent();
        }
        Iterator iterator = this.getChildNodes(18, true).iterator();
        while (iterator.hasNext()) {
            if (((ChartPart) iterator.next()).hasImageContent()) {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public void setCurrent(IndexedStyle value) {
        this.propertyStore.setValue2(15, value);
    }

    /**
     * The hyperlink of the shape (pihlShape, property 898; the VML href), empty when none.
     */
    public String getLinkAddress() {
        return (String) this.getPropertyValue(898);
    }

    /**
     * Sets the hyperlink of the shape (property 898, see getLinkAddress).
     */
    final void setLinkAddress(String value) {
        this.setProperty(898, value);
    }

    /**
     * Sets the screen tip of the shape's hyperlink (property 909, see getLinkTitle).
     */
    final void setLinkTitle(String value) {
        this.setProperty(909, value);
    }

    /**
     * The frame the shape's hyperlink opens in (property 4120; the VML target).
     */
    public String getLinkTarget() {
        return (String) this.getPropertyValue(4120);
    }

    /**
     * The screen tip of the shape's hyperlink (property 909; the VML title).
     */
    public String getLinkTitle() {
        return (String) this.getPropertyValue(909);
    }

    public String getDescription() {
        return (String) this.getPropertyValue(909);
    }

    final void setOriginY(int value) {
        this.getAttributes().setOriginY(value);
    }

    final long getCoordOrigin() {
        return PointPacker.pack(this.getAttributes().getOriginX(), this.getAttributes().getOriginY());
    }

    int getTextWrapMode() {
        return (Integer) this.getPropertyValue(771);
    }

    @Override
    @Deprecated
    public CloneableNode getStart() {
        return (CloneableNode) this.propertyStore.get(14);
    }

    public ShapeDrawing createWrapper() {
        return new ShapeDrawing(this);
    }

    final void setOriginX(int value) {
        this.getAttributes().setOriginX(value);
    }

    final boolean hasZeroPadding() {
        // Compares raw EMU integers, so a 1 EMU inset counts as padding here even though
        // getFloatProperty would treat it as zero.
        return ((Integer) this.getPropertyValue(4143)).intValue() == 0
                && ((Integer) this.getPropertyValue(4145)).intValue() == 0
                && ((Integer) this.getPropertyValue(4144)).intValue() == 0
                && ((Integer) this.getPropertyValue(4146)).intValue() == 0;
    }

    public int getShapeCode() {
        return this.getAttributes().getShapeCode();
    }

    final void setCoordWidth(int value) {
        this.getAttributes().setCoordWidth(value);
    }

    final Rectangle getBoundsFrame() {
        return this.getInsetRect();
    }

    final void applyFrame(double width, double height, DoublePair frame, double extent) {
        DoublePair size = PageSizing.fitToPage(this, width, height, frame, extent);
        this.setWidthWithFlag(size.getFirst(), false);
        this.setHeightWithFlag(size.getSecond(), false);
    }

    @Override
    @Deprecated
    public Object getRunAttr(int propertyId, int index) {
        return this.propertyStore.resolveAt(propertyId, index);
    }

    final long getBoundsKey() {
        return FloatPacker.pack((float) this.getWidth(), (float) this.getHeight());
    }

    final void setCoordHeight(int value) {
        this.getAttributes().setCoordHeight(value);
    }

    final Rectangle getRawRect() {
        return new Rectangle((float) this.getLeft(), (float) this.getTop(), (float) this.getWidth(),
                (float) this.getHeight());
    }

    final void setPropertyStore(RunSource value) {
        this.propertyStore = value;
    }

    @Override
    @Deprecated
    public void setEnd(CloneableNode value) {
        this.propertyStore.setValue2(12, value);
    }

    public String getAlternateText() {
        return (String) this.getPropertyValue(4120);
    }

    final void setPropertyTable(FontFaceParser value) {
        this.propertyTable = value;
    }

    final boolean isType202() {
        return this.getShapeCode() == 202;
    }

    /** Same as {@link #isType202()}: the shape is a text box (shape type 202). */
    final boolean isTextShape() {
        return this.isType202();
    }

    final boolean hasShapeChild() {
        return this.getAncestorOfType(4) != null;
    }

    public String getDisplayName() {
        String attributeValue = this.getAttributes().getText();
        if (StringUtils3.isNotEmpty(attributeValue)) {
            return attributeValue;
        }
        return "";
    }

    final void setMovableXFlag(boolean value) {
        this.setProperty(945, value);
    }

    abstract boolean isRelativeWidthIgnored();

    @Deprecated
    public void setFillValue(NumericAttributes value) {
        // A null value changes nothing (no fill wrapper is cached).
        if (value == null) {
            return;
        }

        // ShapeFillAdapter is accepted only for shape type 1 and LayoutBox3 only for type 0; any
        // other pairing throws.
        if (value instanceof ShapeFillAdapter && this.getShapeType() != 1
                || value instanceof LayoutBox3 && this.getShapeType() != 0) {
            throw new IllegalStateException("Invalid fill type for this node.");
        }

        if (this.getShapeType() == 1) {
            this.fillStyle = value;
        } else {
            ((CanvasStateHolder) this.container).setSettings((LayoutBox3) value);
        }

        value.setListener(this);
    }

    public double getTop() {
        return (Double) this.getPropertyValue(4130);
    }

    final int getOriginY() {
        return this.getAttributes().getOriginY();
    }

    public int getVerticalAlignment() {
        return (Integer) this.getPropertyValue(913);
    }

    final int getOriginX() {
        return this.getAttributes().getOriginX();
    }

    @Override
    @Deprecated
    public void setIndent(int argb) {
        this.getFillSource().setHandle(PaletteColors.fromArgb(argb));
        // Opacity is set only when alpha is below 255, so an opaque colour leaves any earlier
        // opacity in place. Example: alpha 128 gives opacity 0.502.
        if (this.getFillSource().getHandle().getAlpha() < 255) {
            this.getFillSource().setOpacity(this.getFillSource().getHandle().getAlpha() / 255.0);
        }
    }

    public double getWidth() {
        return (Double) this.getPropertyValue(4131);
    }

    /**
     * The container is also the attribute source. Setting null makes the next getAttributes call
     * build a StyleSettings2. The back-link to this node is set before the fields are
     * assigned.
     */
    final void setContainer(ShapeElement value) {
        if (value != null)
            value.setDocument(this);

        this.container = value;
        this.shapeAttributes = value;
    }

    final long getCachedBounds() {
        return this.cachedBounds;
    }

    final int getCoordHeight() {
        return this.getAttributes().getCoordHeight();
    }

    @Override
    @Deprecated
    public void setStart(CloneableNode value) {
        this.propertyStore.setValue2(14, value);
    }

    @Deprecated
    public IndexedStyle getPrevious() {
        return (IndexedStyle) this.propertyStore.get(13);
    }

    public int getSizeCode4098() {
        return (Integer) this.getPropertyValue(4098);
    }

    final boolean isWordPictureWatermark() {
        return this.getName().contains("WordPictureWatermark") && this.isImage();
    }

    final int getCoordWidth() {
        return this.getAttributes().getCoordWidth();
    }

    public int getWrapType() {
        return (Integer) this.getPropertyValue(4097);
    }

    final boolean isPowerPlusWatermark() {
        return this.getName().contains("PowerPlusWaterMarkObject") && this.isWordArt();
    }

    final boolean isRootContainerOfKind5() {
        ShapeElement rootContainer = this.getRootShape().container;
        return rootContainer != null && rootContainer.getObjectType() == 5;
    }

    /** A drawing canvas (wpc): the container is of object type 10. */
    final boolean isCanvasShape() {
        return this.container != null && this.container.getObjectType() == 10;
    }

    /** A shape within a drawing canvas: its root shape, not the shape itself, is a canvas. */
    final boolean isInsideCanvas() {
        ShapeBase root = this.getRootShape();
        return root != this && root.isCanvasShape();
    }

    public int getSizeCode4154() {
        return (Integer) this.getPropertyValue(4154);
    }

    /// 以零点为原点的框架矩形；旋转约 90° 时返回旋转后的边界。
    final Rectangle getFrameRect(double rotation) {
        // Both sides are snapped to the 635 EMU grid. When the compatibility version is above 12
        // and the rotation is sideways, the bounds are rotated by 90 degrees, which swaps width
        // and height.
        float height = this.snapToGrid((float) this.getHeight());
        float width = this.snapToGrid((float) this.getWidth());
        Rectangle rect = new Rectangle(0.0F, 0.0F, width, height);
        return this.getMainDocument().getCompatibilityOptions().getCompatMode() > 12
                && ShapeBounds.isSideways(rotation)
                ? FixedMath.rotateBounds(rect, 90.0F) : rect;
    }

    /**
     * The fallback content of the shape (the mc:Fallback of its alternate content): the paragraph
     * holding the drawing shown by readers that cannot show the shape itself. Created empty on
     * first access.
     */
    final ContentHolder getFallback() {
        if (this.fallback == null) {
            this.fallback = new ContentHolder();
        }
        return this.fallback;
    }

    final void setFallback(ContentHolder value) {
        this.fallback = value;
    }

    /**
     * The first shape of the fallback content, or null when the shape has no fallback drawing.
     */
    final ShapeBase getFallbackShape() {
        if (this.fallback == null || this.fallback.getContent() == null) {
            return null;
        }
        for (Node2 node = this.fallback.getContent().getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof ShapeBase) {
                return (ShapeBase) node;
            }
        }
        return null;
    }

    /**
     * Links the fallback content (the drawing kept for readers that cannot show the shape) to this
     * shape as its parent, so the nodes inside it reach the shape, its section and its document
     * when they walk up the tree.
     */
    final void ensureParentLink() {
        if (this.fallback != null && this.fallback.getContent() != null
                && this.fallback.getContent().getParentNode() != this) {
            this.fallback.getContent().setParentNode(this);
        }
    }

    /**
     * Makes this shape the drawing shown in place of the part (the part's fallback), in a paragraph
     * of its own, as for a diagram whose drawing was read along with it.
     */
    final void attachTo(ChartPart part) {
        StyledBox box = new StyledBox(part.getOwnerNode());
        box.appendChild(this);
        ContentHolder holder = new ContentHolder();
        holder.setContent(box);
        part.setFallback(holder);
    }

    /**
     * Whether the wrap polygon is the automatic one (fEditedWrap, property 953, not set): the wrap
     * outline then follows the shape's own geometry instead of stored polygon points.
     */
    final boolean isVisible() {
        return !(Boolean) this.getPropertyValue(953);
    }

    /**
     * Whether the shape is a group (node type 17) with at least one child shape, so it can be
     * rebuilt as a group of converted children.
     */
    final boolean isGroupable() {
        return this.isPlaceholder() && this.getChildren().getCount() > 0;
    }

    /**
     * Whether the shape has an extent: neither its width nor its height is zero.
     */
    final boolean hasSize() {
        return !MathUtil.isZero(this.getWidth()) && !MathUtil.isZero(this.getHeight());
    }

    /**
     * The shape's own frame in EMUs: origin 0,0 and the shape's width and height.
     */
    final IntRect getCoordinates() {
        return new IntRect(0, 0, CoordinateCodec.toEmu(this.getWidth()), CoordinateCodec.toEmu(this.getHeight()));
    }

    /**
     * Whether the shape holds text of its own: a paragraph (node type 8) among its children.
     */
    final boolean hasTextStorage() {
        return this.getChild(8, 0, false) != null;
    }

    /**
     * The shape's frame as it lies on the page: getFrameRect at the shape's own rotation, so a
     * sideways shape has width and height swapped.
     */
    final Rectangle getTransformedRect() {
        return this.getFrameRect(this.getRotation());
    }

    final boolean isHeaderWatermark() {
        if (this.getShapeType() != 1) {
            return false;
        }
        // Only type 1 shapes named as one of the two watermark kinds qualify, and then only when
        // the type 4 ancestor is a header.
        if (!this.isPowerPlusWatermark() && !this.isWordPictureWatermark()) {
            return false;
        }
        ContentBlock headerFooter = Casts.castTo(this.getAncestorOfType(4), ContentBlock.class);
        return headerFooter != null && headerFooter.isAutoOrBlock();
    }

    final Rectangle expandByPadding(Rectangle rect) {
        // Uses the raw EMU insets, without the 0.05 pt threshold that getInsetRect applies through
        // getFloatProperty.
        float left = rect.getLeft() - (float) (((Integer) this.getPropertyValue(4143)).intValue() / 12700.0);
        float right = rect.getRight() + (float) (((Integer) this.getPropertyValue(4145)).intValue() / 12700.0);
        return Rectangle.fromLTRB(left,
                rect.getTop() - (float) (((Integer) this.getPropertyValue(4144)).intValue() / 12700.0), right,
                rect.getBottom() + (float) (((Integer) this.getPropertyValue(4146)).intValue() / 12700.0));
    }

    public boolean isMarked() {
        return this.getAttributes().isMerged();
    }

    final boolean isDrawingShape() {
        // Excludes images (75), codes 100 and 0, and the -2 and 201 codes.
        return this.getShapeCode() != 75 && this.getShapeCode() != 100 && this.getShapeCode() != 0
                && !this.isSpecialCode();
    }

    final void setBounds(Rectangle rect) {
        this.setLeft(rect.getLeft());
        this.setTop(rect.getTop());
        this.setWidthWithFlag(rect.getWidth(), false);
        this.setHeightWithFlag(rect.getHeight(), false);
    }

    public boolean isNoneType() {
        return this.getShapeCode() == -1;
    }

    final DmlShape getGroupInfo() {
        DmlShape info = this.groupInfo;
        // Only a non-null result is cached, so a missing group info is looked up again on each
        // call.
        if (info != null) {
            return info;
        }
        return this.groupInfo = Casts.castTo(this.container, DmlShape.class);
    }

    final boolean isSpecialCode() {
        return this.isTypeMinusTwo() || this.isType201();
    }

    public String getName() {
        String attributeValue = this.getAttributes().getName();
        if (StringUtils3.isNotEmpty(attributeValue)) {
            return attributeValue;
        }
        return "";
    }

    public boolean isHorizontalRule() {
        return this.getAttributes().isHorizontalRule();
    }

    final int getCachedHeight() {
        // The high half of the size key is the height.
        return (int) (this.getCachedSizeKey() >>> 32);
    }

    final byte[] getImageBytes() {
        return (byte[]) this.getPropertyObject(1792);
    }

    @Deprecated
    public void setFillColor(int argb) {
        this.getFillSource().setHandle(PaletteColors.fromArgb(argb));
    }

    @Deprecated
    public int getFillColor() {
        return this.getFillSource().getHandle().getArgb();
    }

    public boolean isImage() {
        return this.getShapeCode() == 75;
    }

    final int getCachedWidth() {
        // The low half of the size key is the width.
        return (int) this.getCachedSizeKey();
    }

    /// 把矩形的两个角点转换到根坐标空间。
    final Rectangle toRootRect(Rectangle rect) {
        // Only two corners are mapped, so the result is axis-aligned and ignores rotation.
        long topLeft = this.toRootSpace(rect.getLocation());
        long bottomRight = this.toRootSpace(PackedPoint.pack(rect.getRight(), rect.getBottom()));
        float left = Float.intBitsToFloat((int) topLeft);
        return new Rectangle(left, PackedPoint.getY(topLeft),
                Float.intBitsToFloat((int) bottomRight) - left, PackedPoint.getY(bottomRight) - PackedPoint.getY(topLeft));
    }

    public boolean isInline() {
        return this.getWrapType() == 0;
    }

    /**
     * An inline shape other than a plain picture: RTF has no inline form for it, so it is written
     * as a floating shape marked fPseudoInline.
     */
    final boolean isPseudoInline() {
        return this.isInline() && !this.isImage();
    }

    /**
     * The one description text a format without a separate title field keeps: the title and the
     * description joined by a line break, or whichever of them is not empty.
     */
    static String buildTitleDescription(String title, String description) {
        if (StringUtils3.isEmpty(title)) {
            return description;
        }
        if (StringUtils3.isEmpty(description)) {
            return title;
        }
        return title + "\n" + description;
    }

    final void setHeightRaw(double value) {
        this.setHeightWithFlag(value, false);
    }

    /// 坐标尺寸有效时直接返回，否则由路径边界计算并缓存。
    final long getCachedSizeKey() {
        // If both coord dimensions are positive they are returned directly and nothing is cached.
        // Otherwise the value is computed from the path bounds once, while cachedSize is still
        // zero, and then reused. Empty bounds count as 1 x 1, and any positive coord dimension is
        // kept. Example: coord 0 x 500 and bounds 200 x 300 give (200, 500).
        if (this.getAttributes().getCoordWidth() > 0 && this.getAttributes().getCoordHeight() > 0)
            return this.getCoordSize();

        if (LongOps.isZero(this.cachedSize)) {
            Rectangle bounds = this.getBoundsRect();
            if (bounds.isEmpty())
                bounds = new Rectangle(0.0F, 0.0F, 1.0F, 1.0F);

            this.cachedSize = LongOps.fromInts(
                    this.getAttributes().getCoordWidth() <= 0 ? (int) bounds.getWidth() : this.getAttributes().getCoordWidth(),
                    this.getAttributes().getCoordHeight() <= 0 ? (int) bounds.getHeight() : this.getAttributes().getCoordHeight());
        }

        return this.cachedSize;
    }

    final boolean isMovableX() {
        return (Boolean) this.getPropertyValue(945);
    }

    public void setLocked(boolean value) {
        this.setProperty(944, value);
    }

    final void setWidthRaw(double value) {
        this.setWidthWithFlag(value, false);
    }

    final void markLayoutDirty() {
        this.layoutDirty = true;
    }

    final void applyBounds(double width, double height) {
        this.applyFrame(width, height, null, 0.0);
    }

    public boolean isLocked() {
        return (Boolean) this.getPropertyValue(944);
    }

    final boolean isLayoutDirty() {
        return this.layoutDirty;
    }

    public boolean isFlag1983() {
        return (Boolean) this.getPropertyValue(1983);
    }

    final void setRawBounds(long value) {
        this.getAttributes().setCoordSize(value);
    }

    final boolean hasPendingAdjustments() {
        return this.propertyTable.containsKey(1988) || this.propertyTable.containsKey(1989);
    }

    final void setZsValue(int value) {
        this.zOrder = value;
    }

    @Override
    @Deprecated
    public Object getInheritedRunAttr(int propertyId) {
        return MergeUtil.getInheritedAttr(this, propertyId);
    }

    /**
     * Whether this is a group shape (node type 17): it holds child shapes and has no geometry of
     * its own, only a child coordinate space.
     */
    public final boolean isPlaceholder() {
        return this.getNodeType() == 17;
    }

    public boolean isTopLevel() {
        // Top level means no parent, or a parent whose node type is neither 17 nor 18.
        return this.getParentNode() == null
                || this.getParentNode().getNodeType() != 17 && this.getParentNode().getNodeType() != 18;
    }

    /** Same as {@link #isTopLevel()}: the shape is not inside a group shape. */
    /** Whether the shape stands in the text, not inside a group or canvas; same as isTopLevel. */
    final boolean isTopLevelShape() {
        return this.isTopLevel();
    }

    final boolean isRootLevel() {
        return this.isTopLevel();
    }

    final void setBoundsY(long value) {
        this.boundsY = value;
    }

    final AbstractCellSettings getAttributes() {
        if (this.shapeAttributes == null)
            this.shapeAttributes = new StyleSettings2(this);
        return this.shapeAttributes;
    }

    final void setTempIndexValue(int value) {
        this.tempIndex = value;
    }

    public boolean isWordArt() {
        return this.getAttributes().isWordArt();
    }

    final void setBoundsX(long value) {
        this.boundsX = value;
    }

    final ShapeElement getCanvasSnapshot() {
        return this.container;
    }

    /** Same as {@link #getCanvasSnapshot()}: the DrawingML element of the shape, null for a VML shape. */
    final ShapeElement getShapeElement() {
        return this.container;
    }

    /** Same as {@link #getShapeElement()}. */
    final ShapeElement getShape() {
        return this.container;
    }

    /** Same as {@link #getShapeElement()}. */
    final ShapeElement getElement() {
        return this.container;
    }

    /** Same as {@link #getShapeElement()}. */
    final ShapeElement getDmlNode() {
        return this.container;
    }

    /** Same as {@link #getShapeElement()}. */
    final ShapeElement getDrawingMl() {
        return this.container;
    }

    /** Same as {@link #getShapeElement()}: the content part (w14:contentPart) of an ink shape. */
    final ShapeElement getContentPart() {
        return this.container;
    }

    /**
     * The DrawingML element of the shape when it carries an effect list (its format, the
     * a:effectLst entries); null for a VML shape or an element without effects.
     */
    final StyledNode getEffects() {
        StyledNode element = Casts.castOrNull(this.container, StyledNode.class);
        return element != null && element.getFormat() != null ? element : null;
    }

    final void setTempDepthValue(int value) {
        this.tempDepth = value;
    }

    @Override
    @Deprecated
    public void setRunAttr(int propertyId, Object value) {
        this.propertyStore.setValue(propertyId, value);
    }

    @Override
    Node2 copyNode(boolean includeDescendants, PairVisitor options) {
        ShapeBase copy = (ShapeBase) super.copyNode(includeDescendants, options);

        // The property table and run store are copied, and lazily built helpers are cleared so the
        // copy rebuilds them against itself.
        copy.propertyTable = (FontFaceParser) this.propertyTable.deepClone();
        copy.propertyStore = (RunSource) this.propertyStore.deepClone();
        copy.textHolder = null;
        copy.textLayout = null;
        copy.shapeAttributes = null;
        copy.groupInfo = null;

        ShapeElement canvas = this.container;
        if (canvas != null) {
            // setContainer also makes the copied canvas the copy's attribute source, replacing the
            // null set above.
            copy.setContainer(canvas.cloneDeep(includeDescendants, options));
            copy.container.setDocument(copy);
        }

        return copy;
    }

    public void setLayoutEnabled(boolean value) {
        this.setProperty(950, value);
    }

    final void setSizeChecked(long value) {
        // Both halves are checked as signed ints; zero is allowed.
        if ((int) value < 0 || (int) (value >>> 32) < 0) {
            throw new IllegalArgumentException(
                    "Local coordinate space size cannot be less than zero.\r\nParameter name: value");
        }

        this.setRawBounds(value);
    }

    final long getBoundsYValue() {
        return this.boundsY;
    }

    final void setDepthValue(int value) {
        this.depth = value;
    }

    @Deprecated
    public void setPrevious(IndexedStyle value) {
        this.propertyStore.setValue2(13, value);
    }

    public void setName(String value) {
        Preconditions.requireNonNull(value, "value");
        this.getAttributes().setName(value);
    }

    final void setRawSize(long value) {
        // The low half becomes originX and the high half, taken with a signed shift, becomes
        // originY.
        this.setOriginX((int) value);
        this.setOriginY((int) (value >> 32));
    }

    /**
     * Sets the coordinate origin (VML coordorigin) from a packed x (low half) and y (high half);
     * same as {@link #setRawSize(long)}, which despite its name sets the origin. The coordinate
     * size (coordsize) is set by setRawBounds / setSizeChecked.
     */
    final void setPackedOffset(long value) {
        this.setRawSize(value);
    }

    final long getBoundsXValue() {
        return this.boundsX;
    }

    final void setRawWidthCode(int value) {
        this.setProperty(138, value);
    }

    @Deprecated
    public Object getPropertyObject(int propertyId) {
        return this.propertyTable.get(propertyId);
    }

    /** The shape's own value of the property, null when it is not set (no default applied). */
    final Object findProperty(int propertyId) {
        return this.propertyTable.get(propertyId);
    }

    public void setGrouped(boolean value) {
        this.setProperty(4099, value);
    }

    /// 依次经过各级父形状把点转换到根坐标空间。
    final long toRootSpace(long point) {
        // Applies the transform of each enclosing shape, innermost first, and stops at the first
        // parent that is not a ShapeBase. This shape's own transform is not applied.
        for (Node2 node = this.getParentNode(); node instanceof ShapeBase; node = node.getParentNode()) {
            point = ((ShapeBase) node).transformToParent(point);
        }
        return point;
    }

    final int getZs() {
        return this.zOrder;
    }

    public boolean hasShapeCode() {
        return this.getShapeCode() != -1;
    }

    public void setStateFlag(boolean value) {
        this.getAttributes().setEnabledFlag(value);
    }

    final boolean hasImageContent() {
        // Only a type 0 shape node (type 18) whose image is empty returns false; everything else
        // counts as content.
        if (this.getShapeType() == 0 && this.getNodeType() == 18) {
            MathUtil2 imageData = ((ChartPart) this).getImageData();
            if (imageData.hasPicture()) {
                return !ImageUtil.isEmptyImage(imageData.getBytesData());
            }
        }
        return true;
    }

    @Deprecated
    public Object getDefaultValue(int propertyId) {
        // Defaults specific to the shape code come first, then the generic table.
        PropertySet4 defaults = ShapeDefaults.forShapeType(this.getShapeCode());
        if (defaults != null) {
            return defaults.getDefault(propertyId);
        }
        return FontFaceParser.getDefault2(propertyId);
    }

    public void setFlag954(boolean value) {
        this.setProperty(954, value);
    }

    final ShapeBase getReferencedShape() {
        if (this.getReferencedNode() != null) {
            return Casts.castTo(this.getReferencedNode().getParentNode(), ShapeBase.class);
        }
        return null;
    }

    public boolean isLayoutEnabled() {
        return (Boolean) this.getPropertyValue(950);
    }

    public void setMarginBottom(double value) {
        this.setProperty(903, CoordinateCodec.toEmu(value));
    }

    final boolean isNestedLayout() {
        // A positive depth or temp depth always means nested. Otherwise it depends on the next
        // node being a shape with wrap type 3 (no wrapping).
        if (this.depth <= 0 && this.tempDepth <= 0) {
            Node2 next = this.getNextSibling();
            return next instanceof ShapeBase && ((ShapeBase) next).getWrapType() == 3;
        }
        return true;
    }

    @Deprecated
    public Object getPropertyValue(int propertyId) {
        // A locally stored value wins. A missing value (null) falls back to the defaults, so
        // storing null is the same as unset.
        Object local = this.getPropertyObject(propertyId);
        if (local != null) {
            return local;
        }
        return this.getDefaultValue(propertyId);
    }

    public String getTagName() {
        String attributeValue = this.getAttributes().getTagName();
        if (StringUtils3.isNotEmpty(attributeValue)) {
            return attributeValue;
        }
        return "";
    }

    public void setMarginTop(double value) {
        this.setProperty(900, CoordinateCodec.toEmu(value));
    }

    final int getTempIndexValue() {
        return this.tempIndex;
    }

    /**
     * Whether the shape is DrawingML (markup language 0), whose properties live in its canvas
     * snapshot; VML shapes (1) are not.
     */
    final boolean isRenderable() {
        return this.getShapeType() == 0;
    }

    /**
     * Whether the shape's text box belongs to a chain of linked text boxes, so its text depends on
     * the layout of the whole story.
     */
    final boolean hasLinkedText() {
        ChartPart part = Casts.castTo(this, ChartPart.class);
        return part != null && (part.getTextbox().getPreviousLinked() != null || part.getTextbox().getNextLinked() != null);
    }

    /**
     * Whether the pictures of this shape's document may be compressed: true unless the document
     * sets w:doNotAutoCompressPictures (DocumentSettings4.landscape, as SettingsXmlWriter2 writes it).
     */
    final boolean isCompressed() {
        Document document = Casts.castTo(this.getDocument(), Document.class);
        return document == null || !document.getRangeSet().landscape;
    }

    public boolean isGrouped() {
        return (Boolean) this.getPropertyValue(4099);
    }

    public void setMarginLeft(double value) {
        this.setProperty(902, CoordinateCodec.toEmu(value));
    }

    final FontFaceParser getPropertyTable() {
        return this.propertyTable;
    }

    final int getTempDepthValue() {
        return this.tempDepth;
    }

    @Override
    @Deprecated
    public Object getDirectRunAttr(int propertyId) {
        return this.propertyStore.get(propertyId);
    }

    // The run attributes of the shape's text, as an IndexedStore3 (see CharacterProperties).

    @Override
    public Object getSlot(int key) {
        return this.getDirectRunAttr(key);
    }

    @Override
    public Object getCell(int key, int flags) {
        return this.getRunAttr(key, flags);
    }

    @Override
    public Object getEntry2(int key) {
        return this.getInheritedRunAttr(key);
    }

    @Override
    public void putEntry(int key, Object value) {
        this.setRunAttr(key, value);
    }

    @Override
    public void removeEntry(int key) {
        this.removeRunAttr(key);
    }

    @Override
    public void clearEntries() {
        this.clearRunAttrs();
    }

    public boolean isAspectRatioLocked() {
        return this.getAttributes().isAspectRatioLocked();
    }

    public void setMarginRight(double value) {
        this.setProperty(901, CoordinateCodec.toEmu(value));
    }

    final Rectangle getAbsoluteRectangle() {
        return this.toRootRect(this.getRawRect());
    }

    final int getDepthValue() {
        return this.depth;
    }

    /**
     * Whether the shape is a text box (wps:txbx): it has a text box id or holds text box content.
     */
    final boolean hasTextBox() {
        return this.depth > 0 || this.hasChildNodes();
    }

    /** The id of the shape's text box (wps:txbx id), the depth value the reader stores. */
    final int getTextBoxId() {
        return this.depth;
    }

    /** The id of the text box chain this shape continues (wps:linkedTxbx id); 0 for none. */
    final int getLinkedTextBoxId() {
        return this.tempDepth;
    }

    /** The place of this shape in its linked text box chain (wps:linkedTxbx seq). */
    final int getLinkedTextBoxSeq() {
        return this.tempIndex;
    }

    @Override
    @Deprecated
    public RunSource findRunPr(int propertyId) {
        return MergeUtil.findRunPr(this, propertyId);
    }

    /**
     * Whether the shape lies behind the text (property 954, fBehindDocument); such shapes take
     * the z-orders below the text.
     */
    public boolean isFlag954() {
        return (Boolean) this.getPropertyValue(954);
    }

    /**
     * Whether the shape is hidden (fHidden, property 958).
     */
    final boolean isHidden() {
        return (Boolean) this.getPropertyValue(958);
    }

    public void setZOrder(int value) {
        this.getAttributes().setZOrder(value);
    }

    final boolean hasGroupInfo() {
        return this.getGroupInfo() != null;
    }

    @Deprecated
    public void setProperty(int propertyId, Object value) {
        this.propertyTable.setValue2(propertyId, value);
    }

    public double getBottom() {
        return this.getTop() + this.getHeight();
    }

    public void setTagName(String value) {
        Preconditions.requireNonNull(value, "value");
        this.getAttributes().setTagName(value);
    }

    final boolean isBraceShape() {
        int shapeCode = this.getShapeCode();
        return shapeCode == 87 || shapeCode == 88 || shapeCode == 186;
    }

    // endregion 属性访问

    /**
     * The id that links the shape's text box to the next one of its chain (property 138); 0 when
     * it links to none.
     */
    final int getHeightLevel() {
        return (Integer) this.getPropertyValue(138);
    }

    /**
     * Drops the local value of the property, so the default applies again.
     */
    final void setFlag(int propertyId) {
        this.clearProperty(propertyId);
    }

    /**
     * The shape type code (as getShapeCode).
     */
    public int getShapeKind() {
        return this.getShapeCode();
    }

    /**
     * The document the shape belongs to.
     */
    final DocumentNode2 getOwnerNode() {
        return this.getOwnerDocument();
    }

    /**
     * The shape (a group or a shape) that holds this one, or null for a top-level shape.
     */
    final ShapeBase getParentVb() {
        Node2 parent = this.getParentNode();
        return parent instanceof ShapeBase ? (ShapeBase) parent : null;
    }

    /**
     * The node the shape stands in.
     */
    final ContentNode4 getParent() {
        return this.getParentNode();
    }

    /**
     * The node the shape stands in.
     */
    final ContentNode4 getContainer() {
        return this.getParentNode();
    }

    /**
     * The child shapes and groups of this shape.
     */
    final NodeCollection<ShapeBase> getChildren() {
        return new NodeCollection<ShapeBase>(this, new int[] { 17, 18 }, false);
    }

    public String getAltText() {
        return this.getAlternateText();
    }

    final void setSizeDouble4129(double left) {
        this.setProperty(4129, left);
    }

    final void setSizeDouble4130(double top) {
        this.setProperty(4130, top);
    }

    final void setSizeCode4097(int value) {
        this.setProperty(4097, value);
    }

    /**
     * Sets the height without scaling the width, even with the aspect ratio locked.
     */
    final void setHeightNoScale(double value) {
        this.setHeightRaw(value);
    }

    /**
     * The width of the coordinate space (property 4127).
     */
    final double getRawWidthSnap() {
        return ((Number) this.getPropertyValue(4127)).doubleValue();
    }

    /**
     * The height of the coordinate space (property 4128).
     */
    final double getRawHeightSnap() {
        return ((Number) this.getPropertyValue(4128)).doubleValue();
    }

    /**
     * The value of the property (as getPropertyValue): the local value, else the default.
     */
    final Object getProperty(int propertyId) {
        return this.getPropertyValue(propertyId);
    }

    /**
     * How the shape is flipped, 0 to 3: one bit for each direction (see ShapeRecord.setFlipMode).
     */
    final int getFlipMode() {
        return this.flipMode;
    }

    final void setFlipMode(int value) {
        this.flipMode = value;
    }

    /**
     * The rotation of the 3-D effect about the x axis (c3DXRotationAngle, 16.16 degrees).
     */
    final int getRotationX() {
        return (Integer) this.getPropertyValue(705);
    }

    /**
     * The rotation of the 3-D effect about the y axis (c3DYRotationAngle, 16.16 degrees).
     */
    final int getRotationY() {
        return (Integer) this.getPropertyValue(704);
    }

    /**
     * The x position of the key light of the 3-D effect (c3DKeyX).
     */
    final int getLightX() {
        return (Integer) this.getPropertyValue(723);
    }

    /**
     * The y position of the key light of the 3-D effect (c3DKeyY).
     */
    final int getLightY() {
        return (Integer) this.getPropertyValue(724);
    }

    /**
     * The z position of the key light of the 3-D effect (c3DKeyZ).
     */
    final int getLightZ() {
        return (Integer) this.getPropertyValue(725);
    }

    /**
     * The ambient light intensity of the 3-D effect (c3DAmbientIntensity, 16.16 fixed point).
     */
    final int getLightingAmount() {
        return (Integer) this.getPropertyValue(722);
    }

    /**
     * How the 3-D effect is rendered (c3DRenderMode): 0 full, 1 wireframe, 2 bounding cube.
     */
    final int getShadingMode() {
        return (Integer) this.getPropertyValue(713);
    }

    /**
     * The ARGB color of the extrusion of the 3-D effect (c3DExtrusionColor).
     */
    final int getColorArgb() {
        return ((app.core.Color2) this.getPropertyValue(647)).getArgb();
    }

    /**
     * The rotation of the shape as stored (property 4, degrees in 16.16 fixed point).
     */
    final int getRotationFixed() {
        return (Integer) this.getPropertyValue(4);
    }

    // region Interface members (TableNode, TextFlowSettings, IndexedStore)

    /**
     * Marks a shape a reader placed in the text as anchored or not (the RTF reader clears it once
     * the shape is placed); not anchored unless set.
     */
    private boolean anchored;

    void setAnchored(boolean value) {
        this.anchored = value;
    }

    boolean isAnchored() {
        return this.anchored;
    }

    /**
     * The formatting of the character the shape is anchored at: a copy of the run properties in
     * effect where the reader met the shape.
     */
    final void setMarkerFormatting(RunSource runProps) {
        this.setRunProperties((RunSource) runProps.copyResolved());
    }

    @Override
    public void setRunPr(RunSource runProps) {
        this.setRunProperties(runProps);
    }

    @Override
    public void removeRunAttr(int property) {
        this.removeStyle(property);
    }

    @Override
    public IndexedStyle getRunStyle() {
        return this.getCurrent();
    }

    @Override
    public RunSource getRunPr() {
        return this.getRunProperties();
    }

    @Override
    public StyledBox getRunCharStyle() {
        return this.getParentParagraph();
    }

    @Override
    public void setRunStyle(IndexedStyle style) {
        this.setCurrent(style);
    }

    @Override
    public IndexedStyle getLinkedStyle() {
        return this.getPrevious();
    }

    @Override
    public void setLinkedStyle(IndexedStyle style) {
        this.setPrevious(style);
    }

    /**
     * The fill color (as getFillColor).
     */
    @Override
    public int getCharCount() {
        return this.getFillColor();
    }

    @Override
    public void setVisible(boolean visible) {
        this.setFillVisible(visible);
    }

    /**
     * The theme the fill colors are resolved against.
     */
    @Override
    public ColumnSource getBorder() {
        return this.getDocument().getLayoutEngine();
    }

    @Override
    public void setListener(NumericAttributes listener) {
        this.setFillValue(listener);
    }

    @Override
    public void setAlignment(int alignment) {
        this.setFillColor(alignment);
    }

    @Override
    public Object getRaw(int index) {
        return this.getPropertyObject(index);
    }

    @Override
    public Object getAt(int index) {
        return this.getPropertyValue(index);
    }

    @Override
    public void setAt(int index, Object value) {
        this.setProperty(index, value);
    }

    @Override
    public void clearAt(int index) {
        this.clearProperty(index);
    }

    // endregion Interface members

    /**
     * The OLE settings of an OLE object or control (see isSpecialCode); null for other shapes.
     */
    public DocumentPropertyAccessor getOleFormat() {
        return this.getAttributes().getFont();
    }

    /** The embedded or linked OLE object of the shape (OLE settings key 4112); null when none. */
    final NamedEntity getOleObject() {
        DocumentPropertyAccessor ole = this.getOleFormat();
        return ole != null ? ole.getContent() : null;
    }


    // ---- relative size of a horizontal rule (VML o:hrpct 915, o:hralign 916), as CellWriter2 reads it ----

    /** Whether the shape is a horizontal rule whose width is a percentage of the available width. */
    final boolean isRelativeWidth() {
        return this.isHorizontalRule() && this.propertyTable.containsKey(915);
    }

    /** The width of a relative rule in percent (o:hrpct is kept in tenths of a percent: 1000 is 100). */
    final double getRelativeWidthPercent() {
        Object value = this.getPropertyObject(915);
        return value instanceof Integer ? ((Integer) value) / 10.0 : 0.0;
    }

    /** The alignment of a relative rule (o:hralign, 916): 0 left, 1 centre, 2 right. */
    final int getRelativeAlignment() {
        Object value = this.getPropertyObject(916);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /** Whether a shape of zero size draws nothing: it holds no child content. */
    final boolean isEmptyHidden() {
        return !this.hasChildNodes();
    }


    /** The shape's own width and height, packed (width in the low, height in the high float). */
    final long getSize() {
        return app.core.FloatPacker.pack((float) this.getWidth(), (float) this.getHeight());
    }
}
