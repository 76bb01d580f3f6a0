/*
 * Holds one geometry-path command kind with its repeat count and derives how many points the
 * command consumes. A kind-2 command contributes one leading point, and every other kind
 * contributes only segmentSize points per repeat.
 */
package app.layout2;

import app.core.StringUtils2;

/**
 * Represents a command type in a geometry path together with its repeat count.
 */
final class PathSegmentType {
    private int kind;
    private int count;

    PathSegmentType() {
        // Kind -1 is not in segmentSize, so pointCount on a default instance throws
        // IllegalStateException.
        this(-1, 0);
    }

    PathSegmentType(int kind, int count) {
        this.kind = kind;
        this.count = count;
    }

    private int headCount() {
        return (kind != 2) ? 0 : 1;
    }

    /**
     * For example kind 1 with count 2 gives 0 + 3 × 2 = 6, and kind 2 with count 5 gives 1 + 0 × 5
     * = 1.
     */
    final int pointCount() {
        return (headCount() + segmentSize() * count);
    }

    /**
     * Kinds 0 to 4 and 161 to 182 are listed across four switches, each falling through to the
     * next. Only the last switch throws, so any kind outside those ranges is rejected.
     */
    final int segmentSize() {
        switch (kind) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
            case 3:
            case 4:
                return 0;
            default:
                break;
        }

        switch (kind) {
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
            case 168:
            case 169:
                return 1;
            default:
                break;
        }

        switch (kind) {
            case 170:
            case 171:
            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177:
            case 178:
            case 179:
            case 180:
                return 0;
            default:
                break;
        }

        switch (kind) {
            case 181:
            case 182:
                return 1;
            default:
                throw new IllegalStateException("Unrecognized command in geometry path.");
        }
    }

    final int getCount() {
        return count;
    }

    final int getKind() {
        return kind;
    }

    @Override
    public final String toString() {
        return StringUtils2.format("PathType: {0}, Count: {1}", kind, count);
    }
}
