/*
 * Combines a list of polygon outlines by folding them together pairwise. For each pair, both
 * outlines are normalized and each is cut into open pieces at its crossings with the other's
 * edges, keeping vertices that lie outside the other. The pieces from both are then stitched end
 * to start into new closed outlines. mergeAll drives the fold, mergePair handles one pair,
 * splitAtEdges and collectCrossings do the cutting, and mergeChains with its index helpers does
 * the stitching. Pieces are removed from the chain lists as they are used, so those lists act as
 * shared work queues during one stitch.
 */
package app.core;

import java.util.ArrayList;

final class PolygonMerger {
    /**
     * Both inputs are changed by normalize before splitting. Each outline is split against the
     * other, so both sides contribute pieces.
     */
    private static ArrayList<LineSegment> mergePair(LineSegment first, LineSegment second) {
        first.normalize();
        second.normalize();
        ArrayList<LineSegment> firstPieces = splitAtEdges(first, second);
        ArrayList<LineSegment> secondPieces = splitAtEdges(second, first);
        return mergeChains(firstPieces, secondPieces);
    }

    /**
     * position holds {chain, piece index} and is recomputed before every poll. pollChain returns
     * null only when both chains are empty, which ends the loop.
     */
    private static ArrayList<LineSegment> mergeChains(ArrayList<LineSegment> firstPieces, ArrayList<LineSegment> secondPieces) {
        ArrayList<LineSegment> result = new ArrayList<>();
        LineSegment current = new LineSegment();
        ArrayList<ArrayList<LineSegment>> chains = new ArrayList<>();
        chains.add(firstPieces);
        chains.add(secondPieces);
        int[] position = findStartIndex(chains, 0);
        int chainIndex = position[0];
        int pieceIndex = position[1];

        // Walk the pieces alternately from both chains, joining them end to start.
        while (true) {
            LineSegment piece;
            if ((piece = pollChain(chains, chainIndex, pieceIndex)) == null) {
                addIfValid(current, result);
                return result;
            }

            linkPolygons(piece, current);
            // Prefers continuing from the chain opposite the one just polled, so the outline
            // alternates between inputs. findNextIndex falls back to the same chain.
            chainIndex = position[0] == 0 ? 1 : 0;
            position = findNextIndex(piece, chains, chainIndex);
            if (position != null) {
                pieceIndex = position[1];
                chainIndex = position[0];
            } else {
                // No piece starts where this one ends. If exactly one piece is left and it ends at
                // the outline's first point, all its points but the last go in front and the
                // outline is finished.
                LineSegment joinable = findJoinable(chains, current.getPoints().get(0));
                if (joinable != null) {
                    current.getPoints().insertList(0, joinable.getPoints().subList(0, joinable.getPoints().size() - 1));
                    addIfValid(current, result);
                    return result;
                }

                // Otherwise the current outline is stored and a new one starts at index 0 of the
                // chain the last piece came from, or the other chain if that one is empty.
                addIfValid(current, result);
                current = new LineSegment();
                position = findStartIndex(chains, chainIndex ^ 1);
                pieceIndex = position[1];
                chainIndex = position[0];
            }
        }
    }

    /**
     * Returns a piece only when exactly one piece remains across both chains and its last point
     * equals point; otherwise returns null.
     */
    private static LineSegment findJoinable(ArrayList<ArrayList<LineSegment>> chains, long point) {
        LineSegment found = null;
        if (chains.get(0).size() + chains.get(1).size() == 1) {
            ArrayList<LineSegment> remaining = chains.get(0).size() == 1 ? chains.get(0) : chains.get(1);
            LineSegment last = remaining.get(0);
            if (FixedMath.sameValue(point, last.getPoints().get(last.getPoints().size() - 1))) {
                found = last;
            }
        }

        return found;
    }

    /**
     * Searches the given chain first and then the other for a piece whose first point equals the
     * end of piece. Returns {chain, index}, or null if none is found.
     */
    private static int[] findNextIndex(LineSegment piece, ArrayList<ArrayList<LineSegment>> chains, int chainIndex) {
        long end = piece.getPoints().get(piece.getPoints().size() - 1);

        for (int attempt = 0; attempt < 2; ++attempt) {
            ArrayList<LineSegment> chain = chains.get(chainIndex);

            for (int index = 0; index < chain.size(); ++index) {
                if (FixedMath.sameValue(end, chain.get(index).getPoints().get(0))) {
                    return new int[]{chainIndex, index};
                }
            }

            chainIndex = chainIndex == 0 ? 1 : 0;
        }

        return null;
    }

    /**
     * The piece index is always 0. The chain switches only when the requested one is empty, so two
     * empty chains give an empty chain and the next poll returns null.
     */
    private static int[] findStartIndex(ArrayList<ArrayList<LineSegment>> chains, int chainIndex) {
        if (chains.get(chainIndex).size() == 0) {
            chainIndex = chainIndex == 0 ? 1 : 0;
        }

        return new int[]{chainIndex, 0};
    }

    /**
     * Removes the returned piece from its chain. An index past the end returns null and leaves the
     * chain unchanged.
     */
    private static LineSegment pollChain(ArrayList<ArrayList<LineSegment>> chains, int chainIndex, int pieceIndex) {
        LineSegment piece;
        if (chains.get(chainIndex).size() <= pieceIndex) {
            piece = null;
        } else {
            piece = chains.get(chainIndex).get(pieceIndex);
            chains.get(chainIndex).remove(piece);
        }

        return piece;
    }

    /**
     * Outlines of two or fewer points are dropped. A closing point that repeats the first is
     * removed before the outline is kept.
     */
    private static void addIfValid(LineSegment polygon, ArrayList<LineSegment> result) {
        if (polygon.getPoints().size() <= 2) {
            return;
        }

        if (FixedMath.sameValue(polygon.getPoints().get(0), polygon.getPoints().get(polygon.getPoints().size() - 1))) {
            polygon.getPoints().removeAt(polygon.getPoints().size() - 1);
        }

        result.add(polygon);
    }

    /**
     * Walks every edge once, plus the first edge a second time. A final piece is kept only if it
     * has two or more points.
     */
    private static ArrayList<LineSegment> splitAtEdges(LineSegment polygon, LineSegment other) {
        if (polygon.getPoints().size() == 0) {
            return new ArrayList<>();
        }

        LineSegment current = new LineSegment();
        ArrayList<LineSegment> pieces = new ArrayList<>();
        int step = 0;

        while (true) {
            int startIndex;
            if (step > polygon.getPoints().size()) {
                if (current.getPoints().size() > 1) {
                    current.close();
                    pieces.add(current);
                }

                return pieces;
            }

            int endIndex;
            // For a 4-point outline, steps 0 to 3 walk edges 0-1, 1-2, 2-3 and 3-0, and step 4
            // walks 0-1 again so a piece open at the wrap can take its crossing.
            if (step == polygon.getPoints().size()) {
                startIndex = 0;
            } else {
                startIndex = step;
            }

            if (startIndex == polygon.getPoints().size() - 1) {
                endIndex = 0;
            } else {
                endIndex = startIndex + 1;
            }

            long start = polygon.getPoints().get(startIndex);
            long end = polygon.getPoints().get(endIndex);
            boolean startInside = other.containsPoint(start);
            boolean endInside = other.containsPoint(end);
            // Vertices outside other are kept; vertices inside are dropped in favour of crossing
            // points.
            if (!startInside) {
                current.getPoints().add(start);
            }

            LongList crossings = collectCrossings(new Line2(start, end), other);
            // An edge with no crossings, or more than two, contributes only its start vertex, if
            // that lies outside.
            if (crossings.size() == 0 || crossings.size() > 2) {
                ++step;
                continue;
            }

            trimSpikes(start, crossings);
            current.getPoints().add(crossings.get(0));
            // Both ends are inside but there are two crossings: the edge leaves and re-enters, so
            // both crossing points are kept.
            if (crossings.size() == 2 && endInside && startInside) {
                current.getPoints().add(crossings.get(1));
            }

            // The piece ends at a crossing where the edge enters other, or at any crossing on an
            // edge whose start was outside.
            if (endInside || !startInside) {
                current.close();
                pieces.add(current);
                current = new LineSegment();
            }

            // The edge passes through other with both ends outside, so its exit crossing opens the
            // next piece.
            if (crossings.size() == 2 && !endInside && !startInside) {
                current.getPoints().add(crossings.get(1));
            }

            ++step;
        }
    }

    /**
     * Tests segment against each edge of polygon, with the last edge wrapping back to point 0, and
     * gathers the intersection points in edge order.
     */
    private static LongList collectCrossings(Line2 segment, LineSegment polygon) {
        LongList crossings = new LongList();
        long[] crossing = new long[1];

        for (int index = 0; index < polygon.getPoints().size(); ++index) {
            int next;
            if (index < polygon.getPoints().size() - 1) {
                next = index + 1;
            } else {
                next = 0;
            }

            Line2 edge = new Line2(polygon.getPoints().get(index), polygon.getPoints().get(next));
            if (Line2.intersectInto(segment, edge, crossing, false)) {
                crossings.add(crossing[0]);
            }
        }

        return crossings;
    }

    /**
     * If target already ends at piece's first point, that point is not repeated, and the subList
     * also leaves out piece's last point.
     */
    private static void linkPolygons(LineSegment piece, LineSegment target) {
        long first = piece.getPoints().get(0);
        if (target.getPoints().size() != 0 && FixedMath.sameValue(target.getPoints().get(target.getPoints().size() - 1), first)) {
            target.getPoints().copyFrom(piece.getPoints().subList(1, piece.getPoints().size() - 1));
        } else {
            target.getPoints().copyFrom(piece.getPoints());
        }
    }

    /**
     * With two crossings, removeSpike trims the list when isBetween holds for the start point, the
     * second crossing and the distance to the first. A list with fewer than two crossings is left
     * as it is.
     */
    private static void trimSpikes(long point, LongList crossings) {
        if (crossings.size() < 2) {
            return;
        }

        if (FixedMath.isBetween(point, crossings.get(1), FixedMath.distance(point, crossings.get(0)))) {
            crossings.removeSpike();
        }
    }

    /**
     * A list with fewer than two outlines comes back as the same instance. Otherwise each later
     * polygon is merged with every outline built so far, and the results replace that set. For
     * example, A, B, C gives mergePair(A, B), then each of its results merged with C.
     */
    static ArrayList<LineSegment> mergeAll(ArrayList<LineSegment> polygons) {
        if (polygons.size() < 2) {
            return polygons;
        }

        ArrayList<LineSegment> merged = new ArrayList<>(1);
        merged.add(polygons.get(0));

        for (int index = 1; index < polygons.size(); ++index) {
            ArrayList<LineSegment> next = new ArrayList<>();

            for (int mergedIndex = 0; mergedIndex < merged.size(); ++mergedIndex) {
                next.addAll(mergePair(merged.get(mergedIndex), polygons.get(index)));
            }

            merged = next;
        }

        return merged;
    }
}
