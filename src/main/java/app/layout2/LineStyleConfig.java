/*
 * Holds a linear direction, horizontal and vertical node alignment, and a fallback
 * AlignmentHelper. load replaces the direction and the alignments only when their keys are
 * present, so missing keys keep the earlier values. It always rebuilds the fallback style from the
 * whole map.
 */
package app.layout2;

import app.core.StringKeyedMap;

final class LineStyleConfig {
    private LinearDirection direction;
    private int horzAlign;
    private int vertAlign;
    private AlignmentHelper fallbackStyle;

    public final void load(StringKeyedMap<String> stringKeyedMap) {
        if (stringKeyedMap.containsKey("linDir")) {
            this.direction = LinearDirection.fromName(stringKeyedMap.get("linDir"));
        }
        if (stringKeyedMap.containsKey("nodeHorzAlign")) {
            this.horzAlign = FormatUtil.parseHorzPosNone(stringKeyedMap.get("nodeHorzAlign"));
        }
        if (stringKeyedMap.containsKey("nodeVertAlign")) {
            this.vertAlign = FormatUtil.parseVertPosNone(stringKeyedMap.get("nodeVertAlign"));
        }
        if (stringKeyedMap.containsKey("fallback")) {
            FormatUtil.parseDimKind(stringKeyedMap.get("fallback"));
        }
        // Replaced on every load, even when the map holds none of the keys checked above.
        this.fallbackStyle = AlignmentHelper.fromProperties(stringKeyedMap);
    }

    public final int getVertAlign() {
        return this.vertAlign;
    }

    public final int getHorzAlign() {
        return this.horzAlign;
    }

    public final LinearDirection getDirection() {
        return this.direction;
    }

    public final AlignmentHelper getFallbackStyle() {
        return this.fallbackStyle;
    }

    /**
     * These defaults hold until load sees the matching keys; the fallback style stays null until
     * the first load.
     */
    LineStyleConfig() {
        PointMapper pointMapper = new PointMapper();
        this.direction = pointMapper;
        this.horzAlign = 0;
        this.vertAlign = 1;
    }
}
