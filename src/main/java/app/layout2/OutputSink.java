/*
 * Draws one border segment between two layout nodes onto a Painter. render classifies the node
 * pair into a numeric type and loads the endpoints (l,t)-(r,b) from the nodes' packed coordinates.
 * It then adjusts them in a fixed order (mirrored shrink, extents at crossing borders, outer
 * extension) before drawing each line of the compound style and an optional corner mark. Every
 * helper switches on type and reads the LineFormat through currentStyle, so type and both nodes
 * must be set before anything else runs. Lines become strokes, or stretched tiles of border art
 * for large styles.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.Color2;
import app.core.Document;
import app.core.PairSubstitution;
import app.core.FloatPacker;
import app.core.HsvColor;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.PdfStreamObject;
import app.core.StrokeStyle;

final class OutputSink {
   
    /**
     * Split counts for three-entry compound styles: entry i is how many trailing offsets
     * drawBorderLines sums to shift the end of line i, and pickPattern chooses start, mid or end
     * from the junction flags.
     */
    private static int[] patternStart = new int[] {3, 0, 1};
    private static int[] patternMid = new int[] {1, 0, 3};
    private static int[] patternEnd = new int[] {1, 0, 1};

    private static int[] wideStart = new int[] {5, 0, 3, 0, 1};
    private static int[] wideMid = new int[] {1, 0, 3, 0, 5};
    private static int[] wideEnd = new int[] {1, 0, 3, 0, 1};
   
    /**
     * The segment's two end nodes; _startBorder also supplies the LineFormat through currentStyle.
     */
    private LayoutNode8 _startBorder;
    private LayoutNode8 _endBorder;
   
    /**
     * Segment endpoints, (l, t) the start and (r, b) the end; each render step moves them in
     * place.
     */
    private float l; 
    private float t; 
    private float r; 
    private float b;

    private boolean mirrored;
    /**
     * Set by detectBorderType: 1, 2 and 5 are treated as vertical, 0, 3 and 4 as horizontal, 6 and
     * 7 as corners.
     */
    private int type;
   
    /**
     * Slides both endpoints sideways, in x for vertical types and in y for horizontal ones, with
     * the sign set per type. drawBorderLines calls it twice per line with half the width, so
     * widths {1, 2, 1} move the segment 4 in total. Corners throw, so their paths use shiftCorner
     * instead.
     */
    private void moveEdges(float gapWidth) {
          switch (this.type) {
             case 0: 
             case 4: 
                t -= gapWidth; 
                b -= gapWidth;
                break;
             case 3: 
                t += gapWidth; 
                b += gapWidth;
                break;
             case 1: 
                l += gapWidth; 
                r += gapWidth;
                break;
             case 5: 
             case 2: 
                l -= gapWidth; 
                r -= gapWidth;
                break;
             default: throw new IllegalStateException("Unexpected border type.");
          }
    }
   
    private boolean isCorner() { 
       return this.type == 6 || this.type == 7; 
    }
   
    private boolean isVertical() {
       return this.type == 1 || this.type == 2 || this.type == 5;
    }
   
    private boolean isHorizontal() { 
       return this.type == 3 || this.type == 0 || this.type == 4; 
    }
   
    /**
     * True only for visible styles on types 2 and 0; render then draws the corner mark after the
     * lines.
     */
    private boolean hasLeadingEnd() { 
       return currentStyle().isVisible() && (this.type == 2 || this.type == 0) 
                                ; 
    }

    /**
     * Width handed to scaleCompoundPattern: styles 26, 27, 2 and 5 are fixed at 1, the listed
     * patterned styles use widthValue, and all others use the effective width.
     */
    private float lineWidth() {
       switch (currentStyle().getStyle()) {
          case 26:
          case 27: return 1f;
          case 2:
          case 5: return 1f;
          case 24:
          case 25:
          case 3:
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 17:
          case 18:
          case 19: return widthValue();
          default: return currentStyle().getEffectiveWidth();
       }
    }
   
     /**
      * Corners read the start node's right or bottom bound; other types read getNextTop when
      * vertical and getPreviousLeft otherwise.
      */
     private LineFormat currentStyle() {
        switch (this.type) {
            case 6: return this._startBorder.getRightBound();
            case 7: return this._startBorder.getBottomBound();
            default: return isVertical() 
                                  ? this._startBorder.getNextTop() 
                                  : this._startBorder.getPreviousLeft();
        }
     }

     /**
      * Picks three shades 85 brightness apart, choosing the band from the colour's own brightness.
      * For example, brightness 100 falls in the middle band and gives the colour adjusted by -85,
      * the colour itself, and the colour adjusted by +85.
      */
     private Color2[] getBorderColors() {
        Color2[] result = new Color2[3];
        HsvColor c = new HsvColor(borderColor());

        if (c.getBrightness() < 85f) {
             result[0] = borderColor();
             result[1] = HsvColor.adjustBrightness(borderColor(), 85f);
             result[2] = HsvColor.adjustBrightness(borderColor(), 170f);
        } else if (c.getBrightness() < 170f) {
             result[0] = HsvColor.adjustBrightness(borderColor(), -85f);
             result[1] = borderColor();
             result[2] = HsvColor.adjustBrightness(borderColor(), 85f);
        } else {
             result[0] = HsvColor.adjustBrightness(borderColor(), -170f);
             result[1] = HsvColor.adjustBrightness(borderColor(), -85f);
             result[2] = borderColor();
        }

        return result;
     }

     /**
      * Tests the end node's top flag for vertical types or its left flag otherwise. Corners get
      * false, which keeps them away from isReversedA and hasTrailingJoin, since both throw on
      * corner types.
      */
     private boolean hasStartJoin() { 
        return !isCorner() && (isVertical() 
                                   ? this._endBorder.hasTopFlag() 
                                   : this._endBorder.hasLeftFlag());
     }

     /**
      * Does the same test on the start node's bottom or right flag. It guards isReversedB and
      * hasEndCap, which also throw on corners.
      */
     private boolean hasLeadingJoin() { 
        return !isCorner() && (isVertical() 
                                   ? this._startBorder.hasBottomFlag() 
                                   : this._startBorder.hasRightFlag());
     }
   
    /**
     * Corner types are listed here because drawBorderLines calls this for every type.
     */
    private boolean isInset() {
       switch (this.type) {
          case 5: return true;
          case 2:
          case 0: return !currentStyle().isShadow();
          case 1: 
          case 7: 
          case 6: 
          case 3: return false;
          case 4: return true;
          default: throw new IllegalStateException("Unknown border type.");
       }
    }
   
    /**
     * Types 1 and 2 fall through to case 5 and return false unless their own test returns first.
     * Type 1 needs a last-sibling end with a shadow style; type 2 needs an end that is not the
     * last sibling and a shadow style.
     */
    private boolean hasTrailingJoin() {
       switch (this.type) {
          case 0:
          case 1:
          case 2:
             if (this.type == 1) {
                if (this._endBorder.isLastSibling() && currentStyle().isShadow()) {
                   return true;
                }
             } else if (this.type == 2) {
                if (this._endBorder.isLastSibling()) {
                   return false;
                }
                if (currentStyle().isShadow()) {
                   return true;
                }
             } else {
                return false;
             }
          case 5: return false;
          case 3:
          case 4: return currentStyle().isShadow();
          default: throw new IllegalStateException("Unknown border type.");
       }
    }

    private boolean hasEndCap() {
       switch (this.type) {
          case 2:
          case 0: return currentStyle().isShadow();
          case 1: 
          case 3:
          case 4: 
          case 5: return false;
          default: throw new IllegalStateException("Unknown border type.");
       }
    }
   
    /**
     * isReversedA and isReversedB are exact opposites for every non-corner type; each feeds the
     * XOR that decides whether one end's offsets are reversed.
     */
    private boolean isReversedA() {
       switch (this.type) {
          case 1:
          case 3: return true;
          case 5:
          case 4:
          case 2:
          case 0: return false;
          default: throw new IllegalStateException("Unknown border type.");
       }
    }
   
    private boolean isReversedB() {
       switch (this.type) {
          case 1:
          case 3: return false;
          case 5:
          case 4:
          case 2:
          case 0: return true;
          default: throw new IllegalStateException("Unknown border type.");
       }
    }

    /**
     * Whether computeExtents pulls the end point back. For vertical types this needs a
     * last-sibling end node and a segment that is not mirrored; for horizontal types the end node
     * must be contained or crossing.
     */
    private boolean hasExtension() { 
        if (isCorner()) 
            return false; 
        return isVertical() 
                   ? this._endBorder.isLastSibling() && !this.mirrored
                   : this._endBorder.isContained() || this._endBorder.isCrossing();
    }

    /**
     * Always true for vertical types; horizontal types need a crossing or contained start node.
     */
    private boolean extendsHorizontally() { 
        if (isCorner()) 
            return false; 
        return isVertical() 
                   || this._startBorder.isCrossing() || this._startBorder.isContained();
    }
   
    /**
     * Pulls each end in by the width of the border it meets. A negative offset raises t (vertical)
     * or l (horizontal), so a vertical segment from t = 0 meeting a start border of width 2 now
     * starts at t = 2. Corners instead add maxWidth of a node to t or b.
     */
    private void computeExtents() {
       if (extendsHorizontally()) {
          long p = pointOnSideA(-measureBorder(this._startBorder));
          // A packed point holds x as float bits in its low 32 bits; PackedPoint.getY reads y.
          this.l = Float.intBitsToFloat((int)p);
          this.t = PackedPoint.getY(p);
       }
       if (hasExtension()) {
          long p = pointOnSideB(-measureBorder(this._endBorder));
          this.r = Float.intBitsToFloat((int)p);
          this.b = PackedPoint.getY(p);
       }
       if (this.type == 6) 
        this.t += maxWidth(this._startBorder); 
       if (this.type == 7) 
        this.b += maxWidth(this._endBorder);
    }
   
    private void addHalfWidth() {
        this.l += (currentStyle().getEffectiveWidth() / 2f);
        this.r += (currentStyle().getEffectiveWidth() / 2f);
    }

    /**
     * Runs only for mirrored segments. Horizontal types first extend l and r outward by half of
     * each end node's border width. Then types 5 and 2 add half the line width to both x values,
     * type 1 subtracts it, type 0 moves both y values to b plus the full width, and corners return
     * unchanged.
     */
    private void applyShrink() {
       if (!this.mirrored) 
        return;
      if (isHorizontal()) {
         long p = pointOnSideA(measureBorder(this._startBorder) / 2f);
         this.l = Float.intBitsToFloat((int)p);
         this.t = PackedPoint.getY(p);
         p = pointOnSideB(measureBorder(this._endBorder) / 2f);
         this.r = Float.intBitsToFloat((int)p);
         this.b = PackedPoint.getY(p);
      } 
            switch (this.type) {
               case 5: 
                  // A last-sibling end node with its right flag set takes its end y from its
                  // previous line instead.
                  if (this._endBorder.isLastSibling() && this._endBorder.hasRightFlag()) {
                     long p = this._endBorder.getPreviousLine().getBits();
                     this.b = PackedPoint.getY(p);
                  } 
                  addHalfWidth();
                  break;
               case 0: 
                  // Collapses both y values onto b before adding the width; execution then reaches
                  // the break of case 4.
                  this.b = this.t = this.b;
                  this.t += currentStyle().getEffectiveWidth();
                  this.b += currentStyle().getEffectiveWidth();
               case 4: 
               case 3: 
                  break;
                case 1: 
                   this.l -= (currentStyle().getEffectiveWidth() / 2f);
                   this.r -= (currentStyle().getEffectiveWidth() / 2f);
                   break;
               case 2: 
                  addHalfWidth();
                  break;
               default: 
                  return;
            }
    }

    /**
     * Only type 4 changes, moving both y values by the effective width.
     */
    private void	applyOuterExtension() {
       if (this.type == 4) {
          this.t += currentStyle().getEffectiveWidth();
          this.b += currentStyle().getEffectiveWidth();
       } else {
          return;
       }
    }

    private float widthValue() {
         return (float)currentStyle().getWeightOrDefault();
    }
   
     /**
      * Moves corner endpoints along the diagonal: type 6 subtracts dx from x, type 7 adds it, and
      * both add dy to y.
      */
     private void shiftCorner(float dx, float dy) {
        switch (this.type) {
           case 6: this.l -= dx; this.r -= dx; break;
           case 7: this.l += dx; this.r += dx; break;
           default: throw new IllegalStateException("Unexpected border type.");
        }
        this.t += dy; 
        this.b += dy;
     }

     private void applyLineDashes(StrokeStyle dashParam) {
         float[] dashes = LineFormat.getDashPattern(currentStyle().getStyle());
          if (dashes != null) {
            dashParam.setActiveDashes(dashes);
          }
     }
     
     /**
      * Returns null for pattern lengths other than 5 or 3, and drawBorderLines then keeps the
      * plain endpoint.
      */
     private int[] selectDashPattern(LayoutNode8 borderSegment) {
        switch (currentStyle().getPatternLengthOfStyle()) {
               case 5:
                  return pickPattern(borderSegment, wideStart, wideMid, wideEnd);
               case 3:
                  return pickPattern(borderSegment, patternStart, patternMid, patternEnd);
        }
        return null;
     }

     /**
      * Width that cell's border contributes for this type. For type 4 this is the larger of the
      * styled top-bound and next-top widths, or 0 when neither is styled.
      */
     private float measureBorder(LayoutNode8 cell) {
        LineFormat b;
        switch (this.type) {
           case 0: b = cell.getTopBound(); break;
           case 3: b = cell.getNextTop(); break;
           case 4: 
           float explicitWith = 0f; float implicitWidth = 0f;
              if (cell.getTopBound().isStyled()) {
                 explicitWith = cell.getTopBound().getEffectiveWidth();
              }
              if (cell.getNextTop().isStyled()) {
                 implicitWidth = cell.getNextTop().getEffectiveWidth();
              }
              return Math.max(explicitWith, implicitWidth);
          case 1: b = cell.getPreviousLeft(); break;
          case 2: b = cell.getLeftBound(); break;
          case 5: if (cell.hasRightFlag()) {
                b = cell.getPreviousLeft();
              }
              else {
                b = cell.getLeftBound();
              }
              break;
          default: throw new IllegalStateException("Unexpected border type.");
        } 
        return b.getEffectiveWidth();
     }
   
    /**
     * Returns the largest effective width among the left bounds of the node and its previous
     * siblings, and the previous-left bounds of it and its previous lines. It is 0 when none
     * exist.
     */
    private static float maxWidth(LayoutNode8 border) {
        float result = 0;
        LayoutNode8 current = border;
        while (current != null) {
            if (current.getLeftBound() != null) {
                result = Math.max(result, current.getLeftBound().getEffectiveWidth());
            }
            current = current.getPreviousSibling();
        }
         while (border != null) {
            if (border.getPreviousLeft() != null) {
                result = Math.max(result, border.getPreviousLeft().getEffectiveWidth());
            }
            border = border.getPreviousLine();
        }
        return result;
    }
   
      /**
       * Only runs flagged wide get end tiles, index 0 as kind 0 and the last index as kind 2;
       * every other tile is kind 1.
       */
      private static int segmentKind(int segmentIndex, int totalSegments, boolean wideLine) {
         if (wideLine && segmentIndex == 0) 
          return 0; 
         if (wideLine && segmentIndex == totalSegments - 1) 
          return 2; 
         return 1;
   }
   
    private Options buildSegments(long point1, long point2, float thickness) {
        return buildSegmentList(point1, point2, thickness, isHorizontal());
    }
   
     /**
      * Reloads the raw node endpoints, which drawBorderLines has moved, and steps non-corner
      * segments back by half the width. It then strokes in DEFAULT_COLOR from one width before
      * side A to side B, pushed on by a full width for non-horizontal types.
      */
     private void drawCornerMark(Painter painter) {
         this.l = Float.intBitsToFloat((int)this._startBorder.getBits());
         this.t = PackedPoint.getY(this._startBorder.getBits());
         this.r = Float.intBitsToFloat((int)this._endBorder.getBits());
         this.b = PackedPoint.getY(this._endBorder.getBits());
        if (!isCorner())
          moveEdges(-(currentStyle().getEffectiveWidth() / 2f)); 
         long start = pointOnSideA(-currentStyle().getEffectiveWidth());
         long end = pointOnSideB((isHorizontal() 
                                     ? 0.0f 
                                     : 1.0f) * currentStyle().getEffectiveWidth());
         PathElement markStyle = PathElement.of(start, end);
         markStyle.setState(new StrokeStyle(Color2.DEFAULT_COLOR, currentStyle().getEffectiveWidth()));
         painter.draw(markStyle);
    }
   
    private void drawBorderLines(Painter painter) {
        float[] startOffsets = null;
        float[] endOffsets = null;
        int[] splitBefore = null;
        int[] splitAfter = null;
         boolean addStart = hasLeadingJoin();
         if (addStart) {
             startOffsets = lineArray(
                        this._startBorder.isOverlapping() ^ isReversedB() ^ hasEndCap() ^ isInset());
             splitBefore = selectDashPattern(this._startBorder);
         } 
         boolean addEnd = hasStartJoin();
         if (addEnd) {
             endOffsets = lineArray(
                        this._endBorder.isOverlapping() ^ isReversedA() ^ hasTrailingJoin() ^ isInset());
             splitAfter = selectDashPattern(this._endBorder);
         } 

         double u = 0; 
         double v = 0;
       
         // u and v are the y and x extents of the diagonal divided by its length. They step corner
         // lines across the width as moveEdges does for straight ones, after first backing off
         // half the effective width.
         if (isCorner()) {
            float verticalDiff = Math.abs(this.b - this.t);
            float horizontalDiff = Math.abs(this.r - this.l);
            double hypoteneuse = Math.sqrt(verticalDiff * verticalDiff + horizontalDiff * horizontalDiff);
            u = (verticalDiff / hypoteneuse);
            v = (horizontalDiff / hypoteneuse);
            shiftCorner(-(float)((currentStyle().getEffectiveWidth() / 2f) * u), -(float)((currentStyle().getEffectiveWidth() / 2f) * v));
         } 
       
         float[] lineWidths = lineArray(isInset());
         for (int lineIndex = 0; lineIndex < lineWidths.length; lineIndex++) {
             // Each line is reached by moving half its width, drawn there, and left by the other
             // half, so the positions add up across lines.
             float currentWidth = lineWidths[lineIndex] / 2f;
             float deltaU = (float)((lineWidths[lineIndex] / 2f) * u);
             float deltaV = (float)((lineWidths[lineIndex] / 2f) * v);
            
             if (isCorner()) 
                shiftCorner(deltaU, deltaV); 
             else 
                moveEdges(currentWidth);
            
             // The compound pattern alternates line and gap widths: odd entries are gaps and draw nothing.
             if (lineIndex % 2 == 0) {
                long startPoint = addStart && splitBefore != null 
                                          ? pointOnSideA(sumTail(splitBefore[lineIndex], startOffsets)) 
                                          : PackedPoint.pack(this.l, this.t);
                long endPoint = addEnd && splitAfter != null 
                                    ? pointOnSideB(sumTail(splitAfter[lineIndex], endOffsets)) 
                                    : PackedPoint.pack(this.r, this.b);
                   
                // The result of this comparison is not used.
                if (!(Math.abs(Float.intBitsToFloat((int)startPoint) - Float.intBitsToFloat((int)endPoint)) < 0.005f)) {
                    float yDistance = Math.abs(PackedPoint.getY(startPoint) - PackedPoint.getY(endPoint));
                }
                   
                // Large styles are tiled with border art and others get one stroke; a null result,
                // as for style 0, draws nothing.
                Document segment2 = currentStyle().isLarge() 
                                   ? buildSegments(startPoint, endPoint, lineWidths[lineIndex]) 
                                   : createBorderLine(startPoint, endPoint, lineIndex, lineWidths);
                if (segment2 != null) 
                    painter.draw(segment2);
             } 
             if (isCorner()) {
                shiftCorner(deltaU, deltaV);
                 continue;
             } 
            moveEdges(currentWidth);
         } 
    }
   
    /**
     * Extra length each middle tile grows by so the run fills length exactly. With length 20,
     * thickness 2, factor 3 and wide, segmentCount gives 4 tiles, 2 of them ends. That leaves 20 -
     * 4 - 2*2*3 = 4, so each middle tile grows by 2.
     */
    private static float solveCount(float length, float thickness, float factor, boolean wideLine) {
          int _endCount = wideLine ? 2 : 0;
          float baseCount = (segmentCount(length, thickness, factor, wideLine)) - _endCount;
          float leftSpace = length - (_endCount * thickness) - (thickness * baseCount * factor);
          return leftSpace / (baseCount);
    }

  /**
   * Counts two end tiles when extra, plus as many whole thickness*gap tiles as fit after them: (20
   * - 4) / 6 truncates to 2, giving 4.
   */
  private static int segmentCount(float length, float thickness, float gap, boolean extra) { 
      int endOffset = extra ? 2 : 0;
      return endOffset + (int) ((length - (endOffset * thickness)) / (thickness * gap)); 
  }
   
    /**
     * Compound line and gap widths of the style scaled to lineWidth, reversed in place when asked.
     */
    private float[] lineArray(boolean flipOrder) {
        float[] values = LineFormat.scaleCompoundPattern(currentStyle().getStyle(), lineWidth());
        if (flipOrder) {
            ArrayUtils.reverseFloats(values, values.length);
        }
        return values;
    }
   
  /**
   * Middle tiles (kind 1) advance by tile*gap plus the solveCount share, end tiles by the tile
   * size alone. With the numbers above that is 2 + 8 + 8 + 2 = 20.
   */
  private static float offsetForSegment(float tile, float gap, float autoGap, int segmentKind) {
    switch (segmentKind) {
        case 1:
            return tile * gap + autoGap;
            
        default:
            return tile;
    }
  }
   
  /**
   * If the run after its end tiles is shorter than one thickness*gap tile, the spacing drops to
   * length/thickness so one tile still fits. For example, length 8, thickness 2, gap 3 and extra
   * leave 4 < 6, so 2 is returned.
   */
  private static float clampSpacing(float gap, float length, float thickness, boolean extra) { 
      int endOffset = extra ? 2 : 0;
   length -= (endOffset * thickness);
   return length < thickness * gap ? 
                            length / thickness :
                            gap;
  }

      /**
       * Sums the last count entries: count 2 over {1, 2, 3} gives 5, and count 0 gives 0.
       */
      private static float sumTail(int count, float[] _data) {
          float _sum = 0;
          for (int i = _data.length - 1; count > 0; count--, i--) {
              _sum += _data[i];
          }
          return _sum;
    }
   
    /**
     * Tests run in order and the first match wins, so two first siblings are type 1 whatever else
     * holds. If start's previous lines run out without reaching end, it throws.
     */
    private static int detectBorderType(LayoutNode8 start, LayoutNode8 end) {
        if (start.isFirstSibling() && end.isFirstSibling()) 
            return 1; 
        if (start.isFirstLine() && end.isFirstLine()) 
            return 2; 
        if (start.isLastLine() && end.isLastLine()) 
            return 3; 
        if (start.isLastSibling() && end.isLastSibling()) 
            return 0; 
        if (start.findPrevious() == end) 
            return 6; 
        if (start.findNext() == end) {
            return 7; 
        }
        for (LayoutNode8 sibling = start.getNextSibling(); sibling != null; sibling = sibling.getNextSibling()) {
            if (sibling == end) {
                return 5; 
        }      
    }
        do {
            start = start.getPreviousLine(); 
            if (start != end) 
                continue; 
            return 4; 
        } while (start != null);
        throw new IllegalStateException("Border type is not detected.");
    }
   
    /**
     * Places a tile at its offset. Horizontal runs add tile to x and subtract half the thickness
     * from y; vertical runs add tile to y and subtract half from x, so the tile straddles the
     * line.
     */
    private static long shiftPoint(long start, float tile, float gap, boolean extra) {
          float x;
           float y;
          if (extra) {
              x = Float.intBitsToFloat((int)start) + tile;
              y = PackedPoint.getY(start) - (gap / 2f);
          } else {
              x = Float.intBitsToFloat((int)start) - (gap / 2f);
              y = PackedPoint.getY(start) + tile;
          } 
          return PackedPoint.pack(x, y);
    }
   
    /**
     * Tiles the run with the style's border art. The art scale gives the tile proportion,
     * clampSpacing and the count helpers fit it to the length, and each tile sits at the running
     * offset using the art for this type and segment kind.
     */
    private Options buildSegmentList(long start, long end, float gap, boolean extra) {
        TileBuffer art = BorderArtRegistry.getBorderArt(currentStyle().getStyle());
                
        float axisStart;
        float axisEnd;
        if (extra) {
            axisStart = Float.intBitsToFloat((int)end);
            axisEnd = Float.intBitsToFloat((int)start);
        } else {
            axisStart = PackedPoint.getY(end);
            axisEnd = PackedPoint.getY(start);
        }

        float totalLength = axisStart - axisEnd;
        float cycleTile = extra 
                              ? art.scaleY() 
                              : art.scaleX();
        cycleTile = clampSpacing(cycleTile, totalLength, gap, extra);
        
        int count = segmentCount(totalLength, gap, cycleTile, extra);
        float finalTile = solveCount(totalLength, gap, cycleTile, extra);
        
        float offset = 0;
        Options list = new Options();

        for (int i = 0; i < count; i++) {
            int kind = segmentKind(i, count, extra);
            float tileOffset = offsetForSegment(gap, cycleTile, finalTile, kind);
            long dim = extra 
                           ? FloatPacker.pack(tileOffset, gap) 
                           : FloatPacker.pack(gap, tileOffset);       
            PdfStreamObject _seg = new PdfStreamObject(shiftPoint(start, offset, gap, extra), dim, art.tileAt(this.type, kind));
            applyColorOverride(_seg, borderColor());
            list.add(_seg);
            offset += tileOffset;
        }        
        return list;
    }
        
    /**
     * Five stops matching the five compound entries, transparent at the gap indices. _section
     * decides which end gets colours[0], and inset reverses the order; _section true, not inset
     * and index 0 give colours[0].
     */
    private StrokeStyle buildBorderStroke(int _index, float width, boolean _section) {        
        Color2[] colors = getBorderColors();
        Color2[] stops;
        
        if (_section) { 
            stops = new Color2[] { colors[0], Color2.TRANSPARENT, colors[1], Color2.TRANSPARENT, colors[2] };
        } else {
            stops = new Color2[] { colors[2], Color2.TRANSPARENT, colors[1], Color2.TRANSPARENT, colors[0] };
        }
        
        if (isInset()) {
            ArrayUtils.reverseObjects(stops, stops.length);
        }
        
        return new StrokeStyle(stops[_index], width);
    }
     
    /**
     * Styles 23, 20 and 21 draw with the full effective width and orientation rather than this
     * line's width. Dashes apply only when the pattern has a single line.
     */
    private PathElement createBorderLine(long start, long end, int lineIndex, float[] lineWidths) {       
        PathElement element;
        float lineWidth = lineWidths[lineIndex];
        
        switch (currentStyle().getStyle()) {
            case 0:
                element = null;
                break;
                
            case 1:
            case 5:
            case 3:
            case 8:
            case 9:
            case 22:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 6:
            case 7:
            case 2:
            case 26:
            case 27:
                element = LineStyleFactory.createSingle(start, end, lineWidth, borderColor());
                break;
                
            case 23:
                element = LineStyleFactory.createDouble(start, end, currentStyle().getEffectiveWidth(), borderColor(), isHorizontal());
                break;
                
            case 20:
                element = LineStyleFactory.createGroove(start, end, currentStyle().getEffectiveWidth(), borderColor(), isHorizontal());
                break;
                
            case 21:
                element = LineStyleFactory.createRidge(start, end, currentStyle().getEffectiveWidth(), borderColor(), isHorizontal());
                break;
                
            case 25: {                
                StrokeStyle patternStyle2 = buildBorderStroke(lineIndex, lineWidth, true);
                element = LineStyleFactory.createPatterned(start, end, patternStyle2);
                break;
            }
            
            case 24: {                
                StrokeStyle patternStyle1 = buildBorderStroke(lineIndex, lineWidth, false);
                element = LineStyleFactory.createPatterned(start, end, patternStyle1);
                break;
            }
                
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: Unknown border line style");
        }
        
        if (element != null && lineWidths.length == 1) {
            applyLineDashes(element.getState());
        }
        
        return element;
    }
   
    /**
     * Adds nothing when the colour equals DEFAULT_COLOR; otherwise it attaches a substitution pair
     * from DEFAULT_COLOR to the given colour.
     */
    private static void applyColorOverride(PdfStreamObject segment, Color2 colorOverride) {
        if (Color2.isSameColor(colorOverride, Color2.DEFAULT_COLOR)) 
            return; 
        PairSubstitution _seg = new PairSubstitution(Color2.DEFAULT_COLOR, colorOverride);
        segment.getAnnotations();
        segment.peekAnnotations().add(_seg);
    }
   
    /**
     * Chooses by how many flags the node has. Four gives end; three and two give start, except
     * types 4 and 5, which test top/bottom or left/right flags to choose end, start or mid. Any
     * other count throws.
     */
    private int[] pickPattern(LayoutNode8 border, int[] start, int[] mid, int[] end) {
        int row = border.countFlags();
        switch (row) {
            default: 
                throw new IllegalStateException("Unexpected number of connected borders at a point.");
            case 3: 
                switch (this.type) {
                    case 0: return start;
                    case 1: return start;
                    case 2: return start;
                    case 4: 
                        if (border.hasTopFlag() && border.hasBottomFlag())
                            return end;
                        if (border.hasTopFlag()) {
                            return start;
                        }
                        return mid;
                    case 5: 
                        if (border.hasLeftFlag() && border.hasRightFlag())
                            return end;
                        if (border.hasLeftFlag()) {
                            return start;
                        }
                        return mid;
                    case 3: 
                        return start;
                } 
                return start;
            case 4: 
                return end;
            case 2: 
                switch (this.type) {
                    case 0: return start;
                    case 1: return start;
                    case 2: return start;
                    case 4: return border.hasTopFlag() ? start : mid;
                    case 5: 
                        return border.hasLeftFlag() ? start : mid;
                    case 3: 
                        return start;
                }
        } 
        return start;
    }

    /**
     * A transparent theme colour becomes DEFAULT_COLOR, which applyColorOverride then leaves
     * alone.
     */
    private Color2 borderColor() {
        Color2 color = currentStyle().getTheme();
        return color.isTransparent() ? Color2.DEFAULT_COLOR : color;
    }

    /**
     * End point moved by _offset along the axis: y for vertical types, x otherwise.
     */
    private long pointOnSideB(float _offset) {
        return isVertical() 
          ? PackedPoint.pack(this.r, this.b + _offset) 
          : PackedPoint.pack(this.r + _offset, this.b);
    }

    /**
     * Start point moved against the axis (t - _offset or l - _offset), so a negative offset moves
     * it forward.
     */
    private long pointOnSideA(float _offset) {
        return isVertical() 
          ? PackedPoint.pack(this.l, this.t - _offset) 
          : PackedPoint.pack(this.l - _offset, this.t);
    }
     
    /**
     * type must be set first because every helper switches on it, and the endpoint steps must
     * precede drawing. Every field is overwritten here on each call.
     */
    final void render(app.layout2.LayoutNode8 startBorder, app.layout2.LayoutNode8 endBorder, boolean _reversed, Painter painter) {
        this._startBorder = startBorder;
        this._endBorder = endBorder;
        this.type = detectBorderType(this._startBorder, this._endBorder);
        this.mirrored = _reversed;
        this.l = Float.intBitsToFloat((int)this._startBorder.getBits());
        this.t = PackedPoint.getY(this._startBorder.getBits());
        this.r = Float.intBitsToFloat((int)this._endBorder.getBits());
        this.b = PackedPoint.getY(this._endBorder.getBits());         
        applyShrink();        
        computeExtents();
        applyOuterExtension();
        drawBorderLines(painter);
        if (hasLeadingEnd()) 
            drawCornerMark(painter);
    }
    
}
