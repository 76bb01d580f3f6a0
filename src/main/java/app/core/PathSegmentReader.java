/*
 * Loader for an encoded path. init reads a discarded leading box, an entry count, that many packed
 * points (byte order chosen by the constructor flag) and one kind byte per entry. getSegments then
 * turns these into Path2 objects once and caches them. Later calls return the cached list whatever
 * start point they pass.
 */
package app.core;

import java.util.ArrayList;

/**
 * 读取编码路径
 */
final class PathSegmentReader extends AbstractLoader {

    /**
     * 存储值数组（打包的点坐标）
     */
    private long[] values;

    /**
     * 存储每个条目的类型
     */
    private int[] kinds;

    /**
     * 存储值中的条目数
     */
    private int count;

    /**
     * 缓存的路径列表
     */
    private ArrayList<Path2> segments;

    /**
     * 决定坐标值的读取方式。
     */
    private boolean forward;

    /**
     * 构造路径读取器
     */
    public PathSegmentReader(boolean withOffset) {
        forward = withOffset;
    }

    /**
     * 将原始条目转换为单独的路径数组。
     * 类型位：1 闭合，6 移动，2 直线，4 三次曲线（占用三个值）。
     */
    private ArrayList<Path2> buildSegments(long lower) {
        final ArrayList<Path2> segments = new ArrayList<Path2>();

        long current = lower;
        Path2 p = new Path2();

        for (int i = 0; i < count;) {
            int d = kinds[i];
            long[] a = values;
            long point = a[i++];
            boolean closed = (d & 1) == 1;
            boolean flush;

            // Tested before bit 2 because 6 contains bit 2; otherwise a move would be treated as a
            // line.
            if ((d & 6) == 6) {
                //移动到新点：与当前点不同则结束当前路径
                flush = !FixedMath.pointsEqual(current, point) || closed;
                current = point;
            } else if ((d & 2) == 2) {
                p.addLine(current, point);
                current = point;
                flush = closed;
            } else if ((d & 4) == 4) {
                // A cubic uses two more values, and i skips past them, so the kind bytes at those
                // two positions are never read.
                long control2 = a[i++];
                long end = a[i++];
                Lists.addAndGetIndex(p.getItems(), new PackedColor(current, point, control2, end));
                flush = closed;
                current = end;
            } else {
                flush = closed;
            }

            // A flush with an empty path does nothing, so repeated moves create no empty paths.
            // Example: kinds 6, 2, 3 from S through points A, B, C give one closed path with lines
            // A-B and B-C.
            if (flush && p.size() > 0) {
                if (closed) {
                    p.setClosed(true);
                }

                Lists.addAndGetIndex(segments, p);
                p = new Path2();
            }
        }

        // A trailing open path is still added.
        if (p.size() > 0) {
            Lists.addAndGetIndex(segments, p);
        }

        return segments;
    }

    /**
     * 读取原始数据
     */
    @Override
    protected final void init() {
        //读取并忽略前导值
        getContext().readBox();
        //条目数
        count = getContext().readInt();
        //根据方向（向前或向后）读取内容
        values = forward ? getContext().readLongArrayL(count) : getContext().readLongArray(count);
        //读取每个条目的类型
        kinds = getContext().readUnsignedBytes(count);
    }

    /**
     * 是否没有条目。
     */
    public final boolean isEmpty() {
        return count == 0;
    }

    /**
     * 获取坐标值数组
     */
    public final long[] getValues() {
        return values;
    }

    /**
     * 获取条目数。
     */
    public final int getCount() {
        return count;
    }

    /**
     * 获取路径列表，首次调用时从给定起点构建
     */
    public final ArrayList<Path2> getSegments(long startPoint) {
        // The startPoint is used only on the first call.
        if (segments == null) {
            segments = buildSegments(startPoint);
        }
        return segments;
    }
}
