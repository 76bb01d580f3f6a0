/*
 * Pairs a packed page offset with a Color2. No setters exist, and applyTransform returns a new
 * instance with the mapped offset that shares the same Color2 reference, leaving this one
 * unchanged.
 */
package app.core;

/**
 * 页面上的一个打包偏移值，连同与之关联的对象。
 */
public final class TransformedOffset {

    /**
     * 打包的偏移量
     */
    private long offset;

    /**
     * 与此偏移量关联的对象
     */
    private Color2 transform;

    /**
     * 构造偏移量对象
     */
    public TransformedOffset(long offset, Color2 transform) {
        this.offset = offset;
        this.transform = transform;
    }

    /**
     * 使用给定矩阵变换此偏移量，关联对象保持不变
     */
    public final TransformedOffset applyTransform(FloatMatrix inverse) {
        return new TransformedOffset(inverse.mapPackedPoint(offset), transform);
    }

    /**
     * 获取此偏移量
     */
    public final long getOffset() {
        return offset;
    }

    /**
     * 获取与此偏移量关联的对象
     */
    public final Color2 getTransform() {
        return transform;
    }
}
