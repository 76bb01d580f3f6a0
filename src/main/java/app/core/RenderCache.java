/*
 * Decides whether a shape's image must be re-rendered and, when it must, reuses or produces the
 * rendered bytes. resolve returns the same shape when no transform is needed. Otherwise it looks
 * for bytes cached for an equivalent shape, and renders and caches them on a miss. It then returns
 * a new shape built from those bytes. Entries are only ever added.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches re-rendered image bytes for shapes whose image needs to be transformed.
 */
final class RenderCache {
    /**
     * Keyed by the first shape that produced the bytes; equivalent shapes reach them through the
     * scan in findCached.
     */
    private HashMap<PathShape, byte[]> cache = new HashMap<>();

    /**
     * Saves the bitmap with format code 6 into a buffer and copies it out. The finally blocks
     * release the buffer and the bitmap even when saving throws.
     */
    private static byte[] renderBytes(PathShape abFilter) {
        BitmapImage bitmap = new BitmapImage(abFilter);
        byte[] res;
        try {
            Buffer2 buf = new Buffer2();
            try {
                bitmap.saveAs(buf, 6);
                res = StreamUtil.toByteArray(buf);
            } finally {
                buf.release();
            }
        } finally {
            bitmap.release();
        }
        return res;
    }

    /**
     * A direct map hit is tried first; otherwise a linear scan matches by sameKey, so a miss costs
     * one comparison per cached entry.
     */
    private byte[] findCached(PathShape abFilter) {
        byte[] res = MapUtils.mapGetOrNull(cache, abFilter);
        if (res != null)
            return res;
        for (Map.Entry<PathShape, byte[]> e : cache.entrySet()) {
            if (sameKey(e.getKey(), abFilter))
                return e.getValue();
        }
        return null;
    }

    private static boolean needsAdjustment(PathShape abFilter) {
        // -3.4028235E38f, the negative of Float.MAX_VALUE, marks an unset limit. A set limit below
        // 1, or any child filters, require re-rendering.
        if (abFilter.getLimit() != -3.4028235E38f && abFilter.getLimit() < 1.0f)
            return true;
        return abFilter.getChildren() != null;
    }

    private static PathShape withBytes(PathShape shape, byte[] bytes) {
        PathShape res = new PathShape(bytes, shape.getCounter());
        res.setTransform(shape.getTransform());
        // The paint matrix goes with the new bytes too (the constructor starts from identity).
        if (shape.getMatrix() != null)
            res.setMatrix(shape.getMatrix().copy());
        return res;
    }

    private static boolean needsTransform(PathShape shape) {
        int formatId = ImageFormats.detectFormat(shape.getPayload());
        PageBox imageInfo = ImageFormats.readInfoByFormat(shape.getPayload(), formatId);
        // Multi-page formats are always re-rendered.
        if (ImageFormats.isMultiPageFormat(formatId))
            return true;
        if (needsAdjustment(shape))
            return true;
        return hasOffset(shape.getTransform(), imageInfo);
    }

    private static boolean sameFilters(Color2[] f1, Color2[] f2) {
        if (f1 == null && f2 == null)
            return true;
        if (f1 == null || f2 == null)
            return false;
        if (f1.length != f2.length)
            return false;
        for (int i = 0; i < f1.length; i++) {
            if (!Color2.sameColor(f1[i], f2[i]))
                return false;
        }
        return true;
    }

    /**
     * Two empty rectangles count as equal whatever their coordinates.
     */
    private static boolean sameRegion(Rectangle r1, Rectangle r2) {
        if (r1.isEmpty() && r2.isEmpty())
            return true;
        return Rectangle.sameBounds(r1, r2);
    }

    /**
     * The payload arrays must be the same object; equal content in different arrays does not
     * match.
     */
    private static boolean sameKey(PathShape a, PathShape b) {
        if (a == b)
            return true;
        if (a.getPayload() != b.getPayload())
            return false;
        if (a.getLimit() != b.getLimit())
            return false;
        if (!sameFilters(a.getChildren(), b.getChildren()))
            return false;
        return sameRegion(a.getTransform(), b.getTransform());
    }

    /**
     * A non-empty transform needs re-rendering when it is not at the origin or when its size
     * differs from the image's.
     */
    private static boolean hasOffset(Rectangle r, PageBox imageInfo) {
        if (r.isEmpty())
            return false;
        if (r.getX() != 0.0f || r.getY() != 0.0f)
            return true;
        if (r.getWidth() != imageInfo.getWidth())
            return true;
        return r.getHeight() != imageInfo.getHeight();
    }

    public final PathShape resolve(PathShape shape) {
        if (!needsTransform(shape))
            return shape;
        byte[] bytes = findCached(shape);
        if (bytes == null) {
            bytes = renderBytes(shape);
            cache.put(shape, bytes);
        }
        return withBytes(shape, bytes);
    }
}
