/*
 * Holds a four-point path and strokes it as a closed quadrilateral outline. The public constructor
 * builds the path from the four points and a type array derived from the static table. The
 * protected constructor leaves the path empty, and INSTANCE is built that way. drawOutline applies
 * the spacing's text-format fill to the path and then, if the paragraph format asks for it,
 * strokes the four edges. release frees the path at most once. p0 releases it and calls
 * ViewUtil.suppressFinalize, while finalize only sets the disposed flag.
 */
package app.layout;

import d.c.a.jm.a.ByteArrays;
import app.font.cff.FillStyle;

/**
 * 多边形边框类
 *
 * 功能说明：
 * 1. 多边形边框绘制
 */
class PolygonBorder implements ImageAccess {
    /** 边框路径各点的类型字节数组 */
    private static byte[] pointTypes = new byte[]{0, 1, 1, -127};

    /** 多边形边框单例对象 */
    public static final PolygonBorder INSTANCE = new PolygonBorder();

    /** 边框路径对象，存储多边形边框的路径信息 */
    private Path2 borderPath;

    /** 资源是否已被释放标志 */
    private boolean isDisposed;

    /**
     * 受保护的无参构造器
     * 用于创建基础多边形边框对象
     */
    protected PolygonBorder() {
        this.borderPath = new Path2();      // 初始化空的边框路径
        this.isDisposed = false;            // 初始化释放状态为false
    }

    /**
     * 构造器方法
     * 根据四个点和标志创建多边形边框
     *
     * @param first  第一个点
     * @param second 第二个点
     * @param third  第三个点
     * @param fourth 第四个点
     * @param flag   是否在最后一个点类型上置最高位
     */
    public PolygonBorder(Point first, Point second, Point third, Point fourth, boolean flag) {
        this.borderPath = new Path2();    // 初始化边框路径对象
        this.isDisposed = false;          // 初始化释放状态为false

        // 复制类型字节数组
        byte[] types = ByteArrays.h(pointTypes);
        if (flag) {
            types[3] |= -128;
        }

        // 创建点数组并初始化边框路径
        Point[] points = new Point[]{first, second, third, fourth};
        this.borderPath = new Path2(points, types);
    }

    /**
     * 当对象被垃圾回收时调用，标记资源已释放
     */
    @Override
    protected void finalize() {
        // Passes false, so the finalizer marks the object disposed without releasing the path.
        this.release(false);
    }

    /**
     * 绘制多边形边框轮廓
     *
     * @param canvas    绘图对象
     * @param fillStyle 填充样式对象
     * @param image     图像资源对象
     * @param spacing   格式来源对象
     * @param scale     缩放比例
     */
    public void drawOutline(Canvas2 canvas, FillStyle fillStyle, ImageResource image, SpacingKind spacing, float scale) {
        // Nothing is drawn without a spacing source, with an empty path, or when
        // SectionWriter.N(spacing) returns true.
        if (spacing != null && this.borderPath.getPointCount() != 0) {
            if (!SectionWriter.N(spacing)) {
                // 1. 应用文本格式（变换）
                if (spacing.getTextFormat().getFillMode() != 0) {
                    spacing.getTextFormat().fillPath(this.borderPath, scale);
                }

                // 2. 如果段落格式要求绘制轮廓，则进行绘制
                if (spacing.getParaFormat().k()) {
                    // 获取路径点
                    Point[] points = this.borderPath.getPoints();
                    // Stroking needs at least four points: points 0 to 3 are joined in order and
                    // then back to 0.
                    if (points.length >= 4) {
                        // 创建描边样式
                        FillStyle outlineStyle = spacing.getParaFormat().y(this.borderPath);

                        // The finally block disposes the outline style even when a drawLine call
                        // throws.
                        try {
                            // 绘制四条边构成的轮廓
                            canvas.drawLine(outlineStyle, points[0], points[1]);
                            canvas.drawLine(outlineStyle, points[1], points[2]);
                            canvas.drawLine(outlineStyle, points[2], points[3]);
                            canvas.drawLine(outlineStyle, points[3], points[0]);
                        } finally {
                            if (outlineStyle != null) {
                                outlineStyle.dispose();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 释放资源并标记为已处理
     *
     * @param freePath 是否释放边框路径
     */
    protected void release(boolean freePath) {
        // The disposed flag makes repeated calls do nothing, so the path is released at most once.
        if (!this.isDisposed) {
            if (freePath) {
                this.borderPath.release();
            }
            this.isDisposed = true;
        }
    }

    /**
     * 释放资源（实现ImageAccess接口）
     */
    @Override
    public void p0() {
        this.release(true);
        ViewUtil.suppressFinalize(this);
    }
}
