/*
 * Converts between (index, offset) positions and distances along rows or columns using the sheet
 * layout's metrics. Most methods come in pairs, one reading sizes from the metric source's
 * FontTable2, with a twips mode chosen by ctx.useTwips or an argument, and the other from the
 * layout's CoordMapper. Span methods add a partial first item, whole middle items and a clamped
 * partial last item. Advance methods first settle the move inside the start item, then pass the
 * rest to convertArray or toTwips through an {index, offset, delta} array and read the new index
 * and offset back from it.
 */
package app.layout;

/**
 * Segment and coordinate math over layout metrics. All methods are static.
 */
class SegmentMath {

    /**
     * Width of the segment from (r1, off1) to (r2, off2).
     */
    static double spanWidth(SheetContext ctx, int r1, double off1, int r2, double off2) {
        // An end before the start gives 0 rather than a negative width.
        if (r1 > r2) {
            return 0;
        }
        FontTable2 writer = ctx.getSheet().getLayout().getMetrics().metricSource;
        double first = writer.sizeAt(r1);
        // Same row: the span is cut at the row size, so with size 20 and off1 5, off2 30 gives 15
        // and off2 12 gives 7; an empty or inverted span, or a start past the row, gives 0.
        if (r2 == r1) {
            if (off1 >= first || off2 <= off1) {
                return 0;
            } else if (off2 > first) {
                return first - off1;
            } else {
                return off2 - off1;
            }
        } else {
            // Across rows the first row adds only what lies past off1, and the last row adds off2
            // capped at its size: with sizes 20 and 25, off1 5 and off2 30, rows 2 to 4 give 15 +
            // the size of row 3 + 25.
            double total = (off1 >= first) ? 0 : (first - off1);
            int from = r1 + 1, to = r2 - 1;
            double last = writer.sizeAt(r2);
            off2 = (off2 > last) ? last : off2;

            // Adjacent rows have no middle rows, so nothing is summed between them.
            if (from == r2) {
                return total + off2;
            } else {
                //get the width of the rows between first row and last row but not include first row and last row
                double inter = ctx.useTwips ? (double) MathUtil2.asDouble(writer.sumInt(from, to)) : writer.sumWidth(from, to);
                return total + inter + off2;
            }
        }
    }

    /**
     * Returns the fraction scale / unitScale of the column width; a scale at or above unitScale
     * gives the full width and zero or less gives 0.
     */
    static double scaledWidth(SheetContext ctx, int row, int scale) {
        if (scale <= 0) {
            return 0;
        }
        double rowHeight = ctx.getSheet().getLayout().columnWidth(row);
        return (scale >= CoordinateState.unitScale) ? rowHeight : (scale * rowHeight) / CoordinateState.unitScale;
    }

    /**
     * Converts a width inside the given column into scale units, capped at the unit scale.
     */
    static int unitsForWidth(SheetContext ctx, int row, double relativeX) {
        // Non-positive widths and rows from 16383 up give 0 without reading the layout.
        if (relativeX <= 0 || row >= 16383) {
            return 0;
        }
        double rowHeight = ctx.getSheet().getLayout().columnWidth(row);
        //round to the nearest unit
        double r = relativeX / rowHeight;
        // Adding 0.5 before truncating rounds to the nearest unit: a width of 30 in a column of 60
        // gives half of unitScale, and anything wider than the column is capped at unitScale.
        int result = (int) (r * CoordinateState.unitScale + 0.5d);
        return (int) ((result > CoordinateState.unitScale) ? CoordinateState.unitScale : result);
    }


    /**
     * Integer form of spanWidth with the same clamping and row split; the twips middle sum is
     * truncated to int.
     */
    static int rangeCount(SheetContext ctx, int r1, int off1, int r2, int off2) {
        if (r1 > r2) {
            return 0;
        }
        FontTable2 writer = ctx.getSheet().getLayout().getMetrics().metricSource;
        int first = writer.sizeAt(r1);
        if (r2 == r1) {
            if (off1 >= first || off2 <= off1) {
                return 0;
            } else if (off2 > first) {
                return first - off1;
            } else {
                return off2 - off1;
            }
        } else {
            int total = (off1 >= first) ? 0 : (first - off1);
            int from = r1 + 1, to = r2 - 1;
            int last = writer.sizeAt(r2);
            off2 = (off2 > last) ? last : off2;

            if (from == r2) {
                return total + off2;
            } else {
                //get the width of the rows between first row and last row but not include first row and last row
                int inter = ctx.useTwips ? (int) MathUtil2.asDouble(writer.sumInt(from, to)) : writer.sumWidth(from, to);
                return total + inter + off2;
            }
        }
    }

    /**
     * Moves a (row, offset) position by delta across rows.
     */
    static double[] advanceBy(SheetContext ctx, int startRow, double startOffset, double delta) {
        FontTable2 writer = ctx.getSheet().getLayout().getMetrics().metricSource;

        // A nonzero start offset is first settled inside the start row; after this block the
        // offset is 0, so the conversion below always starts at the top of a row.
        if (startOffset != 0) {
            int rowHeight = writer.sizeAt(startRow);
            if (delta < 0) {
                // Moving back, an offset past the row end counts as the row end; if the sum stays
                // at or above 0 the position stays in this row, otherwise the remaining negative
                // delta continues from offset 0 of the row before, or the result pins to (0, 0)
                // when there is none.
                if (startOffset >= rowHeight) {
                    startOffset = rowHeight;
                }
                delta = startOffset + delta;
                if (delta >= 0) {
                    return new double[]{startRow, delta};
                } else if (--startRow < 0) {
                    return new double[]{0, 0};
                }
            } else {
                // Moving forward, room left in the row absorbs a smaller delta: row height 20,
                // offset 15 and delta 3 give offset 18, while delta 8 uses up the 5 left and
                // carries 3 to the next row.
                if (startOffset < rowHeight) {
                    double leftAtThisRow = (rowHeight - startOffset);
                    if (leftAtThisRow > delta) {
                        return new double[]{startRow, rowHeight - leftAtThisRow + delta};
                    }
                    //positive
                    delta = delta - leftAtThisRow;
                }
                startRow += 1;
            }
            startOffset = 0;
        }
        if (delta == 0) {
            return new double[]{startRow, startOffset};
        } else if (delta < 0) {
            // Negative deltas round away from zero to a whole unit, so -2.3 becomes -3, and the
            // 0.7 excess is added back to the returned offset.
            int d = -(int) Math.ceil(-delta);
            int[] px;
            if (ctx.useTwips) {
                // In twips mode the pixel delta is converted to points times 20 before toTwips,
                // and the offset and remainder written back are turned into pixels again.
                px = new int[]{startRow, 0, (int) (UnitConverter2.pixelsToPoints(d) * 20f)};
                writer.toTwips(px);
                px[1] = (int) UnitConverter2.pointsToPixels(px[1] / 20f);
                px[2] = (int) UnitConverter2.pointsToPixels(px[2] / 20f);
            } else {
                px = new int[]{startRow, 0, d};
                writer.convertArray(px);
                // Only the pixel path caps the row index at 1048575.
                if (px[0] > 1048575) {
                    px[0] = 1048575;
                }
            }
            return new double[]{px[0], px[1] - (d - delta)};
        } else {
            // Positive deltas round up, so 2.3 becomes 3 and the excess 0.7 is taken off the
            // offset read from slot 1.
            int d = (int) Math.ceil(delta);
            int[] twip2;
            if (ctx.useTwips) {
                twip2 = new int[]{startRow, 0, (int) (UnitConverter2.pixelsToPoints(d) * 20f)};
                writer.toTwips(twip2);
                twip2[1] = (int) UnitConverter2.pointsToPixels(twip2[1] / 20f);
                twip2[2] = (int) UnitConverter2.pointsToPixels(twip2[2] / 20f);
            } else {
                twip2 = new int[]{startRow, 0, d};
                writer.convertArray(twip2);
                if (twip2[0] > 1048575) {
                    twip2[0] = 1048575;
                }
            }
            // When the conversion reports 0 in slot 2, the position moves to the start of the next
            // row instead.
            if (delta > 0 && twip2[2] == 0) {
                return new double[]{(twip2[0] + 1), 0};
            }
            return new double[]{twip2[0], twip2[1] - (d - delta)};
        }
    }

    /**
     * Moves a (row, offset) position by delta units across rows.
     */
    static int[] advanceIndex(Sheet sheet, int startRow, int startOffset, int delta) {
        // Integer variant of advanceBy that uses CoordMapper.toIndex as the row size; whole-unit
        // deltas need no rounding correction.
        CoordMapper mapper = sheet.getLayout().coords;

        if (startOffset != 0) {
            int rowHeight = mapper.toIndex(startRow);
            if (delta < 0) {
                if (startOffset >= rowHeight) {
                    startOffset = rowHeight;
                }
                delta = startOffset + delta;
                if (delta >= 0) {
                    return new int[]{startRow, delta};
                } else if (--startRow < 0) {
                    return new int[]{0, 0};
                }
            } else {
                if (startOffset < rowHeight) {
                    double leftAtThisRow = (rowHeight - startOffset);
                    if (leftAtThisRow > delta) {
                        return new int[]{startRow, startOffset + delta};
                    }
                    //positive
                    delta = delta - (int) leftAtThisRow;
                }
                startRow += 1;
            }
            startOffset = 0;
        }
        if (delta == 0) {
            return new int[]{startRow, startOffset};
        } else {
            int[] p = new int[]{startRow, startOffset, delta};
            mapper.convertArray(p);

            // The row index is capped at 16383 whichever way the delta points.
            if (p[0] > 16383) {
                p[0] = 16383;
            }
            if (delta > 0 && p[2] == 0) {
                return new int[]{(p[0] + 1), 0};
            } else {
                return new int[]{p[0], p[1]};
            }
        }
    }

    /**
     * Moves a (row, offset) position by delta units across rows, optionally in twips.
     */
    static int[] advanceIndexScaled(Sheet sheet, int startRow, int startOffset, int delta, boolean useTwips) {
        // Same steps as advanceBy on whole units, with twips mode chosen by the argument rather
        // than the context.
        FontTable2 writer = sheet.getLayout().getMetrics().metricSource;
        int[] o;
        if (startOffset != 0) {
            int rowHeight = writer.sizeAt(startRow);

            if (delta < 0) {
                if (startOffset >= rowHeight) {
                    startOffset = rowHeight;
                }
                delta = startOffset + delta;
                if (delta >= 0) {
                    return new int[]{startRow, delta};
                } else if (--startRow < 0) {
                    return new int[]{0, 0};
                }

            } else {
                if (startOffset < rowHeight) {
                    double leftAtThisRow = (rowHeight - startOffset);
                    if (leftAtThisRow > delta) {
                        return new int[]{startRow, startOffset + delta};
                    }
                    //positive
                    delta = delta - (int) leftAtThisRow;
                }
                startRow += 1;
            }
            startOffset = 0;
        }
        if (delta == 0) {
            return new int[]{startRow, startOffset};
        } else {
            if (useTwips) {
                // startOffset is always 0 here, so its converted slot starts at 0 as in advanceBy.
                o = new int[]{startRow, (int) (UnitConverter2.pixelsToPoints(startOffset) * 20f), (int) (UnitConverter2.pixelsToPoints(delta) * 20f)};
                writer.toTwips(o);
                o[1] = (int) UnitConverter2.pointsToPixels(o[1] / 20f);
                o[2] = (int) UnitConverter2.pointsToPixels(o[2] / 20f);
            } else {
                o = new int[]{startRow, startOffset, delta};
                writer.convertArray(o);
                if (o[0] > 1048575) {
                    o[0] = 1048575;
                }
            }
            if (delta > 0 && o[2] == 0) {
                return new int[]{(o[0] + 1), 0};
            } else {
                return new int[]{o[0], o[1]};
            }
        }
    }

    /**
     * Same split as spanWidth, but row sizes come from CoordMapper.toIndex and the middle rows
     * from toIndex2D, with no twips branch.
     */
    static double rangeSumInt(SheetContext ctx, int startRow, double startOffset, int endRow, double endOffset) {
        if (endRow < startRow) {
            return 0;
        }

        CoordMapper mapper = ctx.getSheet().getLayout().coords;
        double first = mapper.toIndex(startRow);
        if (endRow == startRow) {
            if (startOffset >= first || endOffset <= startOffset) {
                return 0;
            } else if (endOffset > first) {
                return first - startOffset;
            } else {
                return endOffset - startOffset;
            }

        } else {
            double total = (startOffset >= first) ? 0 : (first - startOffset);
            int from = startRow + 1, to = endRow - 1;
            double last = mapper.toIndex(endRow);
            endOffset = (endOffset > last) ? last : endOffset;

            if (from == endRow) {
                return total + endOffset;
            } else {
                //get the width of the rows between first row and last row but not include first row and last row
                double inter = mapper.toIndex2D(from, to);
                return total + inter + endOffset;
            }
        }
    }

    /**
     * Like scaledWidth, but over rowHeight and minScale.
     */
    static double scaledWidthCoarse(SheetContext ctx, int row, int scale) {
        if (scale <= 0) {
            return 0;
        }
        double rowHeight = ctx.getSheet().getLayout().rowHeight(row);
        return (scale >= CoordinateState.minScale) ? rowHeight : (scale * rowHeight) / CoordinateState.minScale;
    }

    /**
     * Like unitsForWidth over rowHeight and minScale, without the 16383 row guard.
     */
    static int unitsForWidthCoarse(SheetContext ctx, int row, double relativeX) {
        if (relativeX <= 0) {
            return 0;
        }
        double rowHeight = ctx.getSheet().getLayout().rowHeight(row);
        //round to the nearest unit
        double r = relativeX / rowHeight;
        int result = (int) (r * CoordinateState.minScale + 0.5d);
        return (int) ((result > CoordinateState.minScale) ? CoordinateState.minScale : result);
    }

    /**
     * Integer twin of rangeSumInt.
     */
    static int rangeCountCoarse(SheetContext ctx, int r1, int off1, int r2, int off2) {
        if (r2 < r1) {
            return 0;
        }
        CoordMapper mapper = ctx.getSheet().getLayout().coords;
        int first = mapper.toIndex(r1);
        if (r2 == r1) {
            if (off1 >= first || off2 <= off1) {
                return 0;
            } else if (off2 > first) {
                return first - off1;
            } else {
                return off2 - off1;
            }
        } else {
            int total = (off1 >= first) ? 0 : (first - off1);
            int from = r1 + 1, to = r2 - 1;
            int last = mapper.toIndex(r2);
            off2 = (off2 > last) ? last : off2;

            if (from == r2) {
                return total + off2;
            } else {
                //get the width of the rows between first row and last row but not include first row and last row
                int inter = mapper.toIndex2D(from, to);
                return total + inter + off2;
            }
        }
    }

    /**
     * Same settling step as advanceBy; the conversion uses CoordMapper and has no twips branch.
     */
    static double[] advanceByCoarse(SheetContext ctx, int startRow, double startOffset, double delta) {
        CoordMapper mapper = ctx.getSheet().getLayout().coords;

        if (startOffset != 0) {
            int rowHeight = mapper.toIndex(startRow);
            if (delta < 0) {
                if (startOffset >= rowHeight) {
                    startOffset = rowHeight;
                }
                delta = startOffset + delta;
                if (delta >= 0) {
                    return new double[]{startRow, delta};
                } else if (--startRow < 0) {
                    return new double[]{0, 0};
                }
            } else {
                if (startOffset < rowHeight) {
                    double leftAtThisRow = (rowHeight - startOffset);
                    if (leftAtThisRow > delta) {
                        return new double[]{startRow, rowHeight - leftAtThisRow + delta};
                    }
                    //positive
                    delta = delta - leftAtThisRow;
                }
                startRow += 1;
            }
            startOffset = 0;
        }
        double[] o;
        if (delta == 0) {
            return new double[]{startRow, startOffset};
        } else if (delta < 0) {
            int d = -(int) Math.ceil(-delta);
            int[] px = new int[]{startRow, 0, d};
            mapper.convertArray(px);
            o = new double[]{px[0], px[1] - (d - delta)};
        } else {
            int d = (int) Math.ceil(delta);
            int[] px = new int[]{startRow, 0, d};
            mapper.convertArray(px);
            // Only forward moves cap the row at 16383.
            if (px[0] > 16383) {
                px[0] = 16383;
            }
            o = new double[]{px[0], px[1] - (d - delta)};
            // The jump to the next row's start also needs delta to be a whole number, since d
            // equals delta only when rounding added nothing.
            if (px[2] == 0 && delta == d) {
                return new double[]{(px[0] + 1), 0};
            }
        }
        return o;
    }
}
