/*
 * Converts one ShapeBase into a CustomGeometry, either from its own path commands and packed
 * points or from a preset geometry chosen by shape code. In the path route, buildGeometry resolves
 * the points into the values array, then walks the command list, and each add* helper pulls its
 * points in order through nextValue while lastValue tracks the current pen position. Commands must
 * therefore be handled strictly in sequence, because each one reads from where the previous one
 * stopped. In the preset route, copyAdjustments seeds adjust guides from the static presets table
 * and applyAdjustments rescales or clears them from the shape's adjustment properties. Separate
 * static helpers (adjustInsets, applyRotatedInset) add values to the shape's four inset
 * properties.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.List;

import app.core.ArcGeometry;
import app.core.ArcPath;
import app.core.CoordinateCodec;
import app.core.DecimalMath;
import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.PackedColor;
import app.core.PackedPoint;
import app.core.QuadTable;
import app.core.Rectangle;
import app.core.SparseArray;
import app.core.StringUtils2;

final class ShapeConverter
{
   /**
    * Maps a shape code to its default adjust guides; filled once in the static initializer below,
    * and several codes map to one shared Context3 instance.
    */
   private static IntKeyDictionary<Context3> presets;
   /**
    * Command being handled by buildGeometry; the add* helpers read its getCount to decide how many
    * points to consume.
    */
   private PathSegmentType currentPath;
   /**
    * Packed points resolved from the shape, read strictly in order by nextValue; each long holds
    * the x coordinate as float bits in its low 32 bits and a y read back through PackedPoint.getY.
    */
   private long[] values;
   /**
    * Read cursor into values, kept inside the array bounds by clampValueIndex.
    */
   private int valueIndex;
   private ShapeBase shape;
   /**
    * Most recently consumed packed point, i.e. the current pen position; arc helpers start from
    * it, and it is 0 when a path opens with an arc command.
    */
   private long lastValue = 0;
   
   /**
    * A converter holds the mutable reading state for a single conversion, which is why convert
    * builds a fresh instance for each shape.
    */
   private ShapeConverter(ShapeBase shape)
   {
      this.shape = shape;
   }
   
   //builds new geometry
   private CustomGeometry buildGeometry()
   {
      // Shapes that need a path are built from their own command list; all other shapes get a
      // preset geometry.
      if (needsGeometryPath())
      {
         PathSegmentType[] pathInfo = (PathSegmentType[]) shape.getPropertyValue(326);
         int[] adjValues = ShapeGeometry4.computeAdjustments((ChartPart) this.shape);
         // values must be assigned here before any add* helper runs, because every helper reads
         // through nextValue.
         long[] points = this.values = ShapeGeometry4.resolveConnections((Point2[]) shape.getPropertyValue(325), adjValues);
         // If either the command list or the resolved points are missing, customRectGeometry
         // decides the result, and it may return null.
         if (pathInfo != null &&
               points != null)
         {
            CustomGeometry newGeom = new CustomGeometry();
            // Segments are collected in this builder until a kind 4 command; only that command
            // adds the builder to newGeom and starts a new one.
            PathBuilder currentPath = newPathBuilder();
            for (int i = 0; i < pathInfo.length; i++)
            {
               // Stored in the field rather than passed along so that the helpers can read its
               // count.
               this.currentPath = pathInfo[i];
               // Per command, lines use one point per count, beziers three per count, moveTo
               // exactly one point, kinds 161/162 three points per whole third of the count, kinds
               // 163–166 four per whole quarter, and kinds 167/168 one per count.
               switch (this.currentPath.getKind())
               {
                  case 0: // AddLines
                     addLinePoints(currentPath);
                     break;
                  case 1: // AddBeziers
                     addCubicBeziers(currentPath);
                     break;
                  case 2: // moveTo
                     addMoveTo(currentPath);
                     break;
                  case 3: // close
                     currentPath.addSegment(new CopyableCloseHandler());
                     break;
                  case 4: // end of the current path
                     newGeom.addPath(currentPath);
                     currentPath = newPathBuilder();
                     break;
                  case 161:
                     addArcSegments(currentPath, true);
                     break;
                  case 162:
                     addArcSegments(currentPath, false);
                     break;
                  case 163:
                     addEllipticalArcs(currentPath, 1, true);
                     break;
                  case 164:
                     addEllipticalArcs(currentPath, 1, false);
                     break;
                  case 165:
                     addEllipticalArcs(currentPath, 0, true);
                     break;
                  case 166:
                     addEllipticalArcs(currentPath, 0, false);
                     break;
                  case 167:
                     addFlippedArcs(currentPath, true);
                     break;
                  case 168:
                     addFlippedArcs(currentPath, false);
                     break;
                  // These kinds are accepted but consume no points, so the next command reads from
                  // the same position in values.
                  case -1:
                  case 160:
                  case 169:
                  case 172:
                  case 173:
                  case 174:
                  case 175:
                  case 176:
                  case 177:
                  case 178:
                  case 179:
                  case 180:
                  case 181:
                  case 182:
                     break;
                  case 170:
                     // Overrides the fill mode 5 that newPathBuilder gives every new builder.
                     currentPath.setFillMode(4);
                     break;
                  case 171:
                     currentPath.setStroked(false);
                     break;
                  default:
                     // Any kind not listed aborts the whole conversion with this exception, and no
                     // partial geometry is returned.
                     throw new IllegalArgumentException("Specified argument "
                           + "was out of the range of valid values.\r\n"
                           + "Parameter name: pathInfo");
               }
            }
            // Runs after all paths have been added, because writeGuides numbers its new guides
            // from the highest temp index already present in newGeom's guide set.
            writeGuides((RectBounds[]) shape.getPropertyValue(343), adjValues, newGeom);
            
            return newGeom;
         }
         else
         {
            return customRectGeometry();
         }
      }
      else
      {
         // The preset may be null, and that null is returned unchanged.
         CustomGeometry preset = GeometryParser.createPresetGeometry(EnumConverter.toPresetType(shape.getShapeCode()));
         // Adjust guides are copied into the preset only when the shape's attributes are not
         // marked as selected.
         if (preset != null && !shape.getAttributes().isSelected())
         {
            copyAdjustments(shape, preset.getGuideSet());
         }
         return preset;
      }
   }
   
   /**
    * Sole entry point for geometry conversion; it builds a throwaway converter so that the reading
    * state never carries over between shapes.
    */
   static CustomGeometry convert(ShapeBase shape)
   {
      return new ShapeConverter(shape).buildGeometry();
   }
   
   //function to create new pathbuilder
   private PathBuilder newPathBuilder()
   {
      // Every builder starts with fill mode 5 and the shape's width and height taken from
      // properties 4127 and 4128, which are unboxed as Integer values.
      PathBuilder newPath = new PathBuilder();
      newPath.setFillMode(5);
      newPath.setWidth(((Integer) shape.getPropertyValue(4127)).intValue());
      newPath.setHeight(((Integer) shape.getPropertyValue(4128)).intValue());
      return newPath;
   }
   
   //builds a guide set from parallel name and formula arrays
   private static Context3 buildPreset(String[] guideName, String[] guideFmla)
   {
      Context3 newGd = new Context3();
      if (guideName.length != guideFmla.length)
         return newGd;
      for (int i = 0; i < guideName.length; i++)
         newGd.addAdjust(guideName[i], guideFmla[i], false);
      return newGd;
   }
   
   //registers a preset guide set for a shape type
   private static void registerPreset(Context3 set, int key)
   {
      // Several keys receive the same Context3 instance. copyAdjustments only reads the source by
      // name and formula text, so the shared instances are not changed there.
      presets.add(key, set);
   }
   
   //adjusts the text insets of the shape
   static void adjustInsets(ShapeBase shape)
   {
      if (!shape.isPlaceholder()
            && ((ChartPart) shape).isType202()
            && shape.getCanvasSnapshot().isLocked())
      {
         // The bottom inset is truncated to an int and then divided by 12700, so 25400 becomes
         // 2.0; the first inset argument is always 0.0.
         double bot = (int) ((AbstractShapeProperties) shape.getCanvasSnapshot()).getBodyLayout().getBottomInsetEmu();
         ((AbstractShapeProperties) shape.getCanvasSnapshot()).getBodyLayout().setInsets(0.0, bot / 12700.0);
         return;
      }
      addInsets(shape, 0, 0, 0, 0);
   }
   
   //true if any of the adjustment properties is set
   private static boolean hasAdjustmentFlags(ShapeBase b)
   {
      for (int i = 0; i <= 9; i++)
         if (b.getPropertyTable().containsKey(i + 327))
            return true;
      return false;
   }
   
   /**
    * Tests shape codes 41–52 and 178–181; in applyAdjustments these codes make rebuildAdjustments
    * read adjustment properties in reverse order.
    */
   private static boolean isBezierCommand(int c)
   {
      switch (c)
      {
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
         case 178:
         case 179:
         case 180:
         case 181:
            return true;
      }
      return false;
   }
   
   /**
    * Tests a fixed set of shape codes; for these codes applyAdjustments rebuilds the guides even
    * when the shape's attributes are not selected.
    */
   private static boolean isFillCommand(int c)
   {
      switch (c)
      {
         case 2:
         case 5:
         case 7:
         case 16:
         case 57:
         case 106:
         case 188:
         case 21:
         case 22:
         case 9:
         case 10:
         case 11:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 38:
         case 39:
         case 40:
         case 61:
         case 62:
         case 63:
         case 64:
         case 84:
         case 85:
         case 86:
         case 87:
         case 88:
         case 96:
         case 97:
         case 98:
         case 183:
         case 184:
         case 185:
         case 186:
            return true;
      }
      return false;
   }
   
   /**
    * Tests shape codes 189–200; applyAdjustments clears their adjust guides when adjustment
    * properties exist and the attributes are not selected.
    */
   private static boolean isPictureCommand(int c)
   {
      switch (c)
      {
         case 189:
         case 190:
         case 191:
         case 192:
         case 193:
         case 194:
         case 195:
         case 196:
         case 197:
         case 198:
         case 199:
         case 200:
            return true;
      }
      return false;
   }
   
   /**
    * Union of the three code groups; needsGeometryPath uses it so that shapes in these groups keep
    * a preset geometry even when they carry adjustment properties.
    */
   private static boolean isSpecialCommand(int c)
   {
      return isBezierCommand(c)
            || isFillCommand(c)
            || isPictureCommand(c);
   }
   
   /**
    * Decision order: with no adjustment property the guides stay as they are; codes 41–52 and
    * 178–181 are rebuilt in reverse; the fill group is rebuilt in order; any other selected shape
    * is rebuilt in order; any other unselected shape is left alone, except codes 189–200, whose
    * adjust guides are emptied.
    */
   private static void applyAdjustments(ShapeBase shape,
         Context3 guideSet)
   {
      int shapeCode = shape.getShapeCode();
      if (!hasAdjustmentFlags(shape))
         return;
      boolean upIndex;
      if (isBezierCommand(shapeCode))
         upIndex = true;
      else
      {
         upIndex = false;
         if (!isFillCommand(shapeCode)
               && !shape.getAttributes().isSelected())
         {
            if (isPictureCommand(shapeCode))
               guideSet.getAdjustGuides().clear();
            return;
         }
      }
      rebuildAdjustments(shape, guideSet, upIndex);
   }
   
   //rescales the adjust guides from the shape's adjustment properties
   private static void rebuildAdjustments(ShapeBase shape,
         Context3 guideSet, boolean upIndex)
   {
      // Collected into a separate list first because the live guide list is cleared before the
      // guides are re-added.
      List<FormulaEntry> disabled = new ArrayList<>();
      for (FormulaEntry gd : guideSet.getAdjustGuides())
         if (!gd.isEnabled())
            Lists.addAndGetIndex(disabled, gd);
      guideSet.getAdjustGuides().clear();
      
      for (int i = 0; i < disabled.size(); i++)
      {
         FormulaEntry gd = disabled.get(i);
         int shatype;
         // Reversed order: with three guides, i = 0, 1, 2 read properties 329, 328 and 327;
         // otherwise they read 327, 328 and 329.
         if (upIndex)
            shatype = disabled.size() - (i + 1);
         else
            shatype = i;
         int rawVal = (Integer) shape.getPropertyValue(327 + shatype);
         int baseVal = 0;
         // base stays 0 when the shape-type table has no default for this property, so the raw
         // value is then added on top of the full preset value.
         PropertySet4 advTypeInfo = ShapeTypeTable.getShapeInfo(shape.getShapeCode());
         if (advTypeInfo != null
               && advTypeInfo.containsKey(327 + shatype))
            baseVal = (int) (((Integer) advTypeInfo.get(327 + shatype)).intValue()
                  * 4.62962963);
         // The preset value is the second space-separated token of the formula name, so "val
         // 50000" yields 50000.
         int realVal = (int) DecimalMath.rint(rawVal * 4.62962963
               + (NumberFormatHelper.parseIntDefaultMin(StringUtils2.splitChar(gd.getFormula().getName(),
                     ' ')[1]) - baseVal));
         // Re-added under the same name and still not enabled, so a later pass over the same set
         // finds these guides again.
         guideSet.addAdjust(gd.getName(), StringUtils2.format("val {0}",
               realVal), gd.isEnabled());
      }
   }
   
   /**
    * One line per count; each point also becomes lastValue, so an arc command that follows starts
    * from the last line end.
    */
   private void addLinePoints(PathBuilder newPath)
   {
      for (int i = 0; i < currentPath.getCount(); i++)
      {
         LineToSegment line = new LineToSegment();
         line.setPoint(
               new PointPair(Float.intBitsToFloat((int) (lastValue = nextValue())),
                     PackedPoint.getY(lastValue)));
         newPath.addSegment(line);
      }
   }
   
   /**
    * When the code has a preset with at least one guide, the destination adjust guides are
    * replaced by copies of its names, formula text and enabled flags. applyAdjustments runs in
    * every case, so a code with no preset entry still has its existing guides rescaled or cleared.
    */
   static void copyAdjustments(ShapeBase shape, Context3 destGuideSet)
   {
      if (presets.containsKey(shape.getShapeCode()))
      {
         Context3 srcGuides = presets.get(shape.getShapeCode());
         if (srcGuides.getAdjustGuides().size() > 0)
         {
            destGuideSet.getAdjustGuides().clear();
            for (FormulaEntry gd : srcGuides.getAdjustGuides())
               destGuideSet.addAdjust(gd.getName(), gd.getFormula().getName(), gd.isEnabled());
         }
      }
      applyAdjustments(shape, destGuideSet);
   }
   
   //reads cubic bezier segments
   private void addCubicBeziers(PathBuilder newPath)
   {
      for (int i = 0; i < currentPath.getCount(); i++)
      {
         PointPair[] linePoints = new PointPair[3];
         linePoints[0] = new PointPair(
               Float.intBitsToFloat((int) (lastValue = nextValue())),
               PackedPoint.getY(lastValue));
         linePoints[1] = new PointPair(
               Float.intBitsToFloat((int) (lastValue = nextValue())),
               PackedPoint.getY(lastValue));
         linePoints[2] = new PointPair(
               Float.intBitsToFloat((int) (lastValue = nextValue())),
               PackedPoint.getY(lastValue));
         newPath.addSegment(new CubicBezierSegment(linePoints));
      }
   }
   
   /**
    * Reads exactly one point whatever the command's count is, and makes it the new pen position.
    */
   private void addMoveTo(PathBuilder newPath)
   {
      MoveSegment move = new MoveSegment();
      move.setPoint(
            new PointPair(Float.intBitsToFloat((int) (lastValue = nextValue())),
                  PackedPoint.getY(lastValue)));
      newPath.addSegment(move);
   }
   
   /**
    * Bridges a gap between the previous end point and the arc's start with a straight line, so the
    * subpath stays continuous; when the two points match, nothing is added. The line's coordinates
    * are truncated to whole numbers.
    */
   private static void addLineIfDifferent(PathBuilder newPath,
         ArcPath newArc, long startPt)
   {
      long stpt = newArc.getStartPoint();
      if (Float.intBitsToFloat((int) stpt) != Float.intBitsToFloat((int) startPt)
            || PackedPoint.getY(stpt) != PackedPoint.getY(startPt))
      {
         LineToSegment line = new LineToSegment();
         line.setPoint(new PointPair((int) Float.intBitsToFloat((int) stpt),
               (int) PackedPoint.getY(stpt)));
         newPath.addSegment(line);
      }
   }
   
   private void addArcSegments(PathBuilder newPath, boolean clockwise)
   {
      // Read the points
      int count = currentPath.getCount() / 3;
      // Start of the first arc's connecting line; after each arc it moves to that arc's end point.
      long startPt = lastValue;
      for (int i = 0; i < count; i++)
      {
         long stAngle = PackedPoint.pack((int) Float.intBitsToFloat((int) (lastValue = nextValue())),
               (int) PackedPoint.getY(lastValue));
         long radii = PackedPoint.pack((int) Float.intBitsToFloat((int) (lastValue = nextValue())),
               (int) PackedPoint.getY(lastValue));
         long swAngle = PackedPoint.pack((int) Float.intBitsToFloat((int) (lastValue = nextValue())),
               (int) PackedPoint.getY(lastValue));
         ArcPath newArc = new ArcPath();
         // Angles are stored scaled by 65536: an x of 5898240 (90 × 65536) gives a start angle of
         // 270, and a y of 5898240 gives a sweep of −90.
         newArc.setStartAngle(360.0f - Float.intBitsToFloat((int) swAngle)
               / 65536.0f);
         newArc.setSweep(-PackedPoint.getY(swAngle) / 65536.0f);
         // The radii pair is doubled, so the arc is sized by its full width and height.
         newArc.setRadius(FloatPacker.pack(
               Float.intBitsToFloat((int) radii) * 2,
               PackedPoint.getY(radii) * 2));
         
         // The center is taken as the first point minus the radii.
         newArc.setCenter(PackedPoint.pack(Float.intBitsToFloat((int) stAngle)
               - Float.intBitsToFloat((int) radii), PackedPoint.getY(stAngle)
               - PackedPoint.getY(radii)));
         
         // The first arc is connected to the previous point only when the flag is set; every later
         // arc is always connected. Clearing the flag keeps it from affecting later iterations.
         if (clockwise || i > 0)
         {
            addLineIfDifferent(newPath, newArc, startPt);
            clockwise = false;
         }
         
         // Recorded before the segments are appended so that the next arc can compare its start
         // against this end.
         startPt = newArc.getEndPoint();
         appendCurveSegments(newArc, newPath);
      }
   }
   
   //converts Quad Arcs to path segments
   private void addFlippedArcs(PathBuilder newPath, boolean clockwise)
   {
      for (int i = 0; i < currentPath.getCount(); i++)
      {
         addArcTo(newPath, clockwise);
         clockwise = !clockwise;
      }
   }
   
   /**
    * Draws a quarter ellipse from lastValue (tl) to the next point (br). Example: tl (0,0), br
    * (100,50) with useBaseDeg true give dx 100 and dy 50, center (−100, 0), size 200×100, start
    * 270 and sweep 90. When the two points share an x or a y, no quadrant test matches and a
    * straight line is drawn instead.
    */
   private void addArcTo(PathBuilder newPath,
         boolean useBaseDeg)
   {
      long tl = PackedPoint.pack((int) Float.intBitsToFloat((int) lastValue),
            (int) PackedPoint.getY(lastValue));
      long br = PackedPoint.pack(
            (int) Float.intBitsToFloat((int) (lastValue = nextValue())),
            (int) PackedPoint.getY(lastValue));
      float dx = Math.abs(Float.intBitsToFloat((int) br)
            - Float.intBitsToFloat((int) tl));
      float dy = Math.abs(PackedPoint.getY(br) - PackedPoint.getY(tl));
      long z = PackedPoint
            .pack(useBaseDeg ? Float.intBitsToFloat((int) tl) - dx
                  : Float.intBitsToFloat((int) br) - dx, useBaseDeg
                  ? PackedPoint.getY(br) - dy
                  : PackedPoint.getY(tl) - dy);
      // The size is twice the offsets because the offsets are radii.
      long sz = FloatPacker.pack(dx * 2, dy * 2);
      float stAng, swAng;
      // The four branches cover the four directions from tl to br; each picks the start and sweep
      // angles for the flag value passed in.
      if (Float.intBitsToFloat((int) tl) < Float.intBitsToFloat((int) br)
            && PackedPoint.getY(tl) < PackedPoint.getY(br))
      {
         stAng = useBaseDeg ? 270 : 180;
         swAng = useBaseDeg ? 90 : -90;
      }
      else
         if (Float.intBitsToFloat((int) tl) < Float.intBitsToFloat((int) br)
               && PackedPoint.getY(tl) > PackedPoint.getY(br))
         {
            stAng = useBaseDeg ? 90 : 180;
            swAng = useBaseDeg ? -90 : 90;
         }
         else
            if (Float.intBitsToFloat((int) tl) > Float.intBitsToFloat((int) br)
                  && PackedPoint.getY(tl) > PackedPoint.getY(br))
            {
               stAng = useBaseDeg ? 90 : 0;
               swAng = useBaseDeg ? 90 : -90;
            }
            else
               if (Float.intBitsToFloat((int) tl) > Float.intBitsToFloat((int) br)
                     && PackedPoint.getY(tl) < PackedPoint.getY(br))
               {
                  stAng = useBaseDeg ? 270 : 0;
                  swAng = useBaseDeg ? -90 : 90;
               }
               else
               {
                  // It is a line
                  newPath.addSegment(new LineToSegment(
                        new PointPair(Float.intBitsToFloat((int) br),
                              PackedPoint.getY(br))));
                  return;
               }
      ArcPath newArc = new ArcPath();
      newArc.setCenter(z);
      newArc.setRadius(sz);
      newArc.setStartAngle(stAng);
      newArc.setSweep(swAng);
      appendCurveSegments(newArc, newPath);
   }
   
   //text boxes without a usable path fall back to a rectangle
   private CustomGeometry customRectGeometry()
   {
      // Only type-202 shapes can fall back to a plain rectangle; every other shape ends up with no
      // geometry.
      if (!((ChartPart) shape).isType202())
         return null;
      Point2[] vtxs = (Point2[]) shape.getPropertyValue(337);
      FormulaSpec[] guideLst = (FormulaSpec[]) shape.getPropertyValue(342);
      // A non-empty list in property 337 or property 342 makes the fallback refuse; the message is
      // logged and null is returned.
      if ((vtxs != null && vtxs.length > 0) || (guideLst != null
            && guideLst.length > 0))
      {
         DiagnosticLog.logMessage(shape.getOwnerDocument().getExporterValue(),
               1, 4, "Unsupported geometry of the custom shape with image.");
         return null;
      }
      CustomGeometry geometry = new CustomGeometry();
      geometry.setPreset("rect");
      return geometry;
   }
   
   private boolean needsGeometryPath()
   {
      // These codes always take the path route in buildGeometry.
      switch (shape.getShapeCode())
      {
         case 0:
         case 8:
         case 19:
         case 74:
         case 76:
         case 83:
         case 89:
         case 90:
         case 91:
         case 95:
         case 99:
         case 100:
         case 101:
         case 182:
            return true;
      }
      // Any other code takes the path route only when it has adjustment properties and is outside
      // all three special code groups.
      if (hasAdjustmentFlags(shape))
         if (!isSpecialCommand(shape.getShapeCode()))
            return true;
      return false;
   }
   
   /**
    * Applies a 2×2 transform about a center point, shifts the result by fourthYVal along the angle
    * in classesCont, and measures how far each mapped edge extends past the original rectangle.
    * Only positive overhangs count, and they are truncated. Example: width 100 mapped to left −10
    * and right 120 gives a left inset of 10 and a right inset of 20.
    */
   static void applyRotatedInset(ChartPart cp, int xIndex,
         double xCount, double yCount, double elementLen, double secY,
         double thirdX, double thirdY, double fourthYVal,
         ClockTime classesCont)
   {
      Rectangle rect = new Rectangle(0f, 0f,
            CoordinateCodec.decode(cp.getWidth()),
            CoordinateCodec.decode(cp.getHeight()));
      // The center is offset from the middle by whole multiples of the width and height; xCount 0
      // puts it at half the width.
      float centerX = rect.getWidth() * ((float) xCount + 0.5f);
      float centerY = rect.getHeight() * ((float) yCount + 0.5f);
      FloatMatrix tempTransform = new FloatMatrix();
      tempTransform.translate(-centerX - rect.getX(),
            -centerY - rect.getY(), 1);
      tempTransform
            .multiply(
                  new FloatMatrix((float) elementLen,
                        (float) secY, (float) thirdX,
                        (float) thirdY, 0.0f, 0.0f),
                  1);
      double wv = fourthYVal
            * Math.cos(classesCont.getRadians());
      double hv = fourthYVal
            * Math.sin(classesCont.getRadians());
      tempTransform.translate(centerX + rect.getX() + (float) wv,
            centerY + rect.getY() + (float) hv, 1);
      Rectangle newRect = tempTransform.mapRect(rect);
      wv = Math.max(
            (int) (rect.getLeft() - newRect.getLeft()), 0);
      hv = Math.max((int) (rect.getTop() - newRect.getTop()), 0);
      double rightv = Math
            .max((int) (newRect.getRight() - rect.getRight()), 0);
      double bottomv = Math
            .max((int) (newRect.getBottom() - rect.getBottom()), 0);
      // For xIndex 1 or 5 each axis uses its larger overhang on both sides, so in the example
      // above both the left and right insets become 20.
      if (xIndex == 1 || xIndex == 5)
      {
         wv = Math.max(wv, rightv);
         hv = Math.max(hv, bottomv);
         rightv = wv;
         bottomv = hv;
      }
      // The insets are added to the existing inset values rather than replacing them.
      addInsets(cp, (int) wv, (int) rightv, (int) hv, (int) bottomv);
   }
   
   /**
    * Adds each amount to its own property (left 4143, right 4145, top 4144, bottom 4146), starting
    * from the table's default when a property is unset.
    */
   private static void addInsets(ShapeBase shape, int left, int right, int top, int bottom)
   {
      PropertySet4 advProps = shape.getPropertyTable();
      int curVal = (Integer) advProps.getOrDefault(4143);
      int newVal = curVal + left;
      advProps.setValue2(4143, newVal);
      curVal = (Integer) advProps.getOrDefault(4145);
      newVal = curVal + right;
      advProps.setValue2(4145, newVal);
      curVal = (Integer) advProps.getOrDefault(4144);
      newVal = curVal + top;
      advProps.setValue2(4144, newVal);
      curVal = (Integer) advProps.getOrDefault(4146);
      newVal = curVal + bottom;
      advProps.setValue2(4146, newVal);
   }
   
   /**
    * Returns the value at the clamped cursor and moves one past it. Once the array is exhausted,
    * every call returns the last element: with length 3 and cursor 3, the clamp gives 2 and the
    * cursor stays at 3. An empty array makes values[0] throw.
    */
   private long nextValue()
   {
      long val = values[clampValueIndex()];
      valueIndex = clampValueIndex() + 1;
      return val;
   }
   
   /**
    * The upper bound is checked before the lower one, so an empty array ends with the cursor at 0.
    */
   private int clampValueIndex()
   {
      if (valueIndex > values.length - 1)
         valueIndex = values.length - 1;
      if (valueIndex < 0)
         valueIndex = 0;
      return valueIndex;
   }
   
   /**
    * Each arc uses four points: two corners of a bounding rectangle and two further points, passed
    * with mode 1 for kinds 163/164 and mode 0 for kinds 165/166. Incomplete groups are not read: a
    * count of 9 builds two arcs from eight points. Connecting lines follow the same rule as in
    * addArcSegments.
    */
   private void addEllipticalArcs(PathBuilder newPath, int mode, boolean sameQuad)
   {
      int count = currentPath.getCount() / 4; // Read the control points
      long startPt = lastValue;
      for (int i = 0; i < count; i++)
      {
         int p1x = (int) Float.intBitsToFloat((int) (lastValue = nextValue()));
         int p1y = (int) PackedPoint.getY(lastValue);
         int p2x = (int) Float.intBitsToFloat((int) (lastValue = nextValue()));
         int p2y = (int) PackedPoint.getY(lastValue);
         long p3 = PackedPoint.pack((int) Float.intBitsToFloat((int) (lastValue = nextValue())),
               (int) PackedPoint.getY(lastValue));
         long p4 = PackedPoint.pack((int) Float.intBitsToFloat((int) (lastValue = nextValue())),
               (int) PackedPoint.getY(lastValue));
         
         ArcPath newArc = ArcGeometry.arcFromPointsMode(
               Rectangle.fromBounds(p1x, p1y, p2x, p2y), p3,
               p4, mode);
         
         if (sameQuad || i > 0)
         {
            addLineIfDifferent(newPath, newArc, startPt);
            sameQuad = false;
         }
         
         startPt = newArc.getEndPoint();
         appendCurveSegments(newArc, newPath);
      }
   }
   
   /**
    * Turns the arc into cubic segments. A move to the first segment's start is added only when the
    * builder is still empty; otherwise the arc continues the current subpath, which relies on the
    * caller having already drawn up to its start. All coordinates are truncated to whole numbers.
    */
   private static void appendCurveSegments(ArcPath arc, PathBuilder newPath)
   {
      QuadTable ellSegs = arc.toPath();
      for (int i = 0; i < ellSegs.length(); i++)
      {
         PackedColor currentSegment = new PackedColor(ellSegs, i);
         if (newPath.getComponents().size() == 0)
         {
            MoveSegment move = new MoveSegment();
            move.setPoint(new PointPair((int) Float.intBitsToFloat((int) currentSegment.getFirstRaw()),
                  (int) PackedPoint.getY(currentSegment.getFirstRaw())));
            newPath.addSegment(move);
         }
         
         PointPair[] pts = new PointPair[3];
         pts[0] = new PointPair((int) Float.intBitsToFloat((int) currentSegment.getSecond()),
               (int) PackedPoint.getY(currentSegment.getSecond()));
         
         pts[1] = new PointPair((int) Float.intBitsToFloat((int) currentSegment.getThird()),
               (int) PackedPoint.getY(currentSegment.getThird()));
         
         pts[2] = new PointPair((int) Float.intBitsToFloat((int) currentSegment.getFourthRaw()),
               (int) PackedPoint.getY(currentSegment.getFourthRaw()));
         newPath.addSegment(new CubicBezierSegment(pts));
      }
   }
   
   //writes the text rectangle of the geometry
   private void writeGuides(RectBounds[] guideSets,
         int[] adjVals, CustomGeometry geom)
   {
      if (guideSets == null || guideSets.length <= 0)
         geom.setTextRect(new RectangleSpec("0", "0", "r", "b"));
      else
      {
         RectBounds guideSet = selectGuideSet(guideSets, adjVals);
         // New guide names are numbered from the highest temp index already in the geometry, so
         // they do not collide with guides that already exist.
         int tempIndex = FormulaCompiler
               .maxTempIndex(geom.getGuideSet());
         FormulaCompiler tempConv = new FormulaCompiler((ChartPart) shape,
               tempIndex);
         // The four calls run in this order because each call allocates the next temp id; changing
         // the order changes which name each edge gets.
         String leftName = writeGuideFormula(tempConv, geom,
               guideSet.minX, true);
         String topName = writeGuideFormula(tempConv, geom,
               guideSet.minY, false);
         String rightName = writeGuideFormula(tempConv, geom,
               guideSet.maxX, true);
         String bottomName = writeGuideFormula(tempConv, geom,
               guideSet.maxY, false);
         geom.setTextRect(new RectangleSpec(leftName, topName, rightName, bottomName));
      }
   }
   
   /**
    * Each bound is rounded into a constant Coordinate, which writeGuideFormula later writes out as
    * a literal number.
    */
   private static RectBounds makeGuide4(double xl, double yt, double xr,
         double yb)
   {
      RectBounds guideSet = new RectBounds();
      guideSet.minY = new Coordinate(MathUtil.round(yt));
      guideSet.minX = new Coordinate(MathUtil.round(xl));
      guideSet.maxX = new Coordinate(MathUtil.round(xr));
      guideSet.maxY = new Coordinate(MathUtil.round(yb));
      return guideSet;
   }
   
   /**
    * Property 136 equal to 0 or 4 chooses the first of two rectangles, and any other value chooses
    * the second. Three or six rectangles are replaced by a rectangle computed from the shape and
    * its adjustment values. Any other count, such as 4, 5 or 7, falls back to the full 0–21600
    * square.
    */
   private RectBounds selectGuideSet(RectBounds[] guideSets, int[] adjValues)
   {
      ChartPart chart = (ChartPart) shape;
      int directive = (Integer) chart.getPropertyValue(136);
      boolean isRectContent;
      if (directive != 0 && directive != 4)
         isRectContent = false;
      else
         isRectContent = true;
      switch (guideSets.length)
      {
         case 1 :
            return guideSets[0];
         case 2 :
            return isRectContent ? guideSets[0] : guideSets[1];
         case 3 :
         case 6 :
            Rectangle r = ShapeGeometry4.buildGeometry(chart,
                  adjValues);
            return makeGuide4(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
      }
      return makeGuide4(0, 0, 21600, 21600);
   }
   
   private String writeGuideFormula(FormulaCompiler tempConv,
         CustomGeometry geom, Coordinate coordinate, boolean xAxis)
   {
      FormulaSpec[] guideLst = ((ChartPart) shape).getFormulas();
      String val;
      if (!coordinate.isFormula() || guideLst == null)
         val = NumberFormatHelper.formatDoubleDigits(
               !coordinate.isFormula() ? coordinate.getValue() : 21600, 0);
      else
      {
         SparseArray<NamedCloneable> res = tempConv.buildOperations(coordinate.getValue());
         addGuideValues(res, geom);
         // The slot map is keyed by the coordinate's value; a missing key falls back to the full
         // extent 21600.
         val = tempConv.getSlotMap().containsKey(coordinate.getValue())
               ? FormulaCompiler.tempName(tempConv.getSlotMap().get(coordinate.getValue()))
               : "21600";
      }
      String ax = xAxis ? "w" : "h";
      // A fresh id is taken for every edge, even when the value is a literal.
      String gdName = FormulaCompiler.tempName(tempConv.allocateId());
      geom.getGuideSet().addExtra(gdName,
            StringUtils2.format("*/ {0} {1} 21600", val, ax), false);
      return gdName;
   }
   
   private static void addGuideValues(SparseArray<NamedCloneable> res,
         CustomGeometry geom)
   {
      // Each compiled node becomes an extra guide named after its index and marked not enabled,
      // appended in the array's key order so that later guides can refer to earlier ones.
      for (int i = 0; i < res.size(); i++)
      {
         int nodeIndex = res.keyAt(i);
         NamedCloneable node = res.get(nodeIndex);
         FormulaEntry gd = new FormulaEntry(FormulaCompiler.tempName(nodeIndex),
               node, false);
         geom.getGuideSet().getExtraGuides().add(gd);
      }
   }
   
   /**
    * Runs once at class load; every guide is registered as not enabled, which is what
    * rebuildAdjustments keeps and rescales.
    */
   static
   {
      presets = new IntKeyDictionary<>();
      Context3 dummyGds;
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 29287"}),
            10);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 38250"}),
            58);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 50000"}),
            5);
      registerPreset(buildPreset(new String[] {"adj1"}, new String[] {"val 50000"}),
            34);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 50000"}),
            184);
      registerPreset(buildPreset(new String[] {"adj1"}, new String[] {"val 0"}),
            38);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 37500"}),
            92);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 4653"}),
            96);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 16667"}),
            185);
      // Guides whose names are not adj-style are copied by copyAdjustments like any other guide.
      registerPreset(
            buildPreset(new String[] {"adj", "vf"},
                  new String[] {"val 25000", "val 115470"}),
            9);
      registerPreset(
            buildPreset(new String[] {"adj1", "adj2"},
                  new String[] {"val 50000", "val 50000"}),
            35);
      registerPreset(
            buildPreset(new String[] {"adj1", "adj2"},
                  new String[] {"val 0", "val 0"}),
            39);
      registerPreset(
            buildPreset(new String[] {"adj1", "adj2"},
                  new String[] {"val 13005", "val 0"}),
            64);
      registerPreset(
            buildPreset(new String[] {"adj1", "adj2"},
                  new String[] {"val 6500", "val 0"}),
            188);
      registerPreset(
            buildPreset(new String[] {"adj1", "adj2", "adj3"},
                  new String[] {"val -41667", "val 66667", "val 16667"}),
            17);
      registerPreset(
            buildPreset(new String[] {"adj1", "adj2", "adj3"},
                  new String[] {"val 50000", "val 50000", "val 50000"}),
            36);
      registerPreset(
            buildPreset(new String[] {"adj1", "adj2", "adj3"},
                  new String[] {"val 0", "val 0", "val 0"}),
            40);
      registerPreset(
            buildPreset(new String[] {"adj1", "adj2", "adj3"},
                  new String[] {"val -43750", "val 70000", "val 16667"}),
            62);
      // From here on, one Context3 is often registered under several codes; nothing in this class
      // changes a stored set, so the sharing is never observed.
      dummyGds = buildPreset(new String[] {"adj"}, new String[] {"val 8333"});
      registerPreset(dummyGds, 85);
      registerPreset(dummyGds, 86);
      registerPreset(dummyGds, 186);
      dummyGds = buildPreset(new String[] {"adj"}, new String[] {"val 12500"});
      registerPreset(dummyGds, 57);
      registerPreset(dummyGds, 65);
      registerPreset(dummyGds, 84);
      registerPreset(dummyGds, 97);
      registerPreset(dummyGds, 98);
      registerPreset(dummyGds, 187);
      dummyGds = buildPreset(new String[] {"adj"}, new String[] {"val 37500"});
      registerPreset(dummyGds, 60);
      registerPreset(dummyGds, 59);
      registerPreset(dummyGds, 18);
      dummyGds = buildPreset(new String[] {"adj"}, new String[] {"val 16667"});
      registerPreset(dummyGds, 2);
      registerPreset(dummyGds, 21);
      dummyGds = buildPreset(new String[] {"adj"}, new String[] {"val 25000"});
      registerPreset(dummyGds, 7);
      registerPreset(dummyGds, 11);
      registerPreset(dummyGds, 15);
      registerPreset(dummyGds, 16);
      registerPreset(dummyGds, 22);
      registerPreset(dummyGds, 23);
      registerPreset(dummyGds, 55);
      registerPreset(dummyGds, 183);
      dummyGds = buildPreset(new String[] {"adj1", "adj2"},
            new String[] {"val -43750", "val 70000"});
      registerPreset(dummyGds, 61);
      registerPreset(dummyGds, 63);
      registerPreset(dummyGds, 106);
      dummyGds = buildPreset(new String[] {"adj1", "adj2"},
            new String[] {"val 8333", "val 50000"});
      registerPreset(dummyGds, 87);
      registerPreset(dummyGds, 88);
      dummyGds = buildPreset(new String[] {"adj1", "adj2"},
            new String[] {"val 12500", "val 50000"});
      registerPreset(dummyGds, 53);
      registerPreset(dummyGds, 54);
      dummyGds = buildPreset(new String[] {"adj1", "adj2"},
            new String[] {"val 50000", "val 20000"});
      registerPreset(dummyGds, 69);
      registerPreset(dummyGds, 70);
      dummyGds = buildPreset(new String[] {"adj1", "adj2"},
            new String[] {"val 50000", "val 25000"});
      registerPreset(dummyGds, 13);
      registerPreset(dummyGds, 66);
      registerPreset(dummyGds, 67);
      registerPreset(dummyGds, 68);
      registerPreset(dummyGds, 93);
      registerPreset(dummyGds, 94);
      registerPreset(dummyGds, 14);
      dummyGds = buildPreset(new String[] {"adj1", "adj2", "adj3"},
            new String[] {"val 25000", "val 50000", "val 12500"});
      registerPreset(dummyGds, 107);
      registerPreset(dummyGds, 108);
      dummyGds = buildPreset(new String[] {"adj1", "adj2", "adj3"},
            new String[] {"val 20000", "val 40000", "val 33333"});
      registerPreset(dummyGds, 102);
      registerPreset(dummyGds, 103);
      registerPreset(dummyGds, 104);
      registerPreset(dummyGds, 105);
      dummyGds = buildPreset(new String[] {"adj1", "adj2", "adj3", "adj4"},
            new String[] {"val 25000", "val 25000", "val 12500", "val 50000"});
      registerPreset(dummyGds, 81);
      registerPreset(dummyGds, 82);
      dummyGds = buildPreset(new String[] {"adj1", "adj2", "adj3", "adj4"},
            new String[] {"val 18750", "val -8333", "val 112500", "val -38333"});
      registerPreset(dummyGds, 41);
      registerPreset(dummyGds, 44);
      registerPreset(dummyGds, 47);
      registerPreset(dummyGds, 50);
      dummyGds = buildPreset(new String[] {"adj1", "adj2", "adj3", "adj4"},
            new String[] {"val 18750", "val -8333", "val 112500", "val -8333"});
      registerPreset(dummyGds, 178);
      registerPreset(dummyGds, 179);
      registerPreset(dummyGds, 180);
      registerPreset(dummyGds, 181);
      dummyGds = buildPreset(new String[] {"adj1", "adj2", "adj3", "adj4"},
            new String[] {"val 25000", "val 25000", "val 16667", "val 66667"});
      registerPreset(dummyGds, 77);
      registerPreset(dummyGds, 78);
      registerPreset(dummyGds, 79);
      registerPreset(dummyGds, 80);
      dummyGds = buildPreset(
            new String[] {"adj1", "adj2", "adj3", "adj4", "adj5", "adj6"},
            new String[] {"val 18750", "val -8333", "val 18750", "val -16667",
                  "val 112500", "val -46667"});
      registerPreset(dummyGds, 42);
      registerPreset(dummyGds, 45);
      registerPreset(dummyGds, 48);
      registerPreset(dummyGds, 51);
      dummyGds = buildPreset(
            new String[] {"adj1", "adj2", "adj3", "adj4", "adj5", "adj6", "adj7", "adj8"},
            new String[] {"val 18750", "val 108333", "val 18750", "val 116667",
                  "val 100000", "val 116667", "val 112963", "val 108333"});
      registerPreset(dummyGds, 43);
      registerPreset(dummyGds, 46);
      registerPreset(dummyGds, 49);
      registerPreset(dummyGds, 52);
      dummyGds = buildPreset(new String[] {"adj"}, new String[] {"val 50000"});
      registerPreset(dummyGds, 24);
      registerPreset(dummyGds, 26);
      registerPreset(dummyGds, 136);
      registerPreset(dummyGds, 138);
      registerPreset(dummyGds, 139);
      dummyGds = buildPreset(new String[] {"adj"}, new String[] {"val 14287"});
      registerPreset(dummyGds, 27);
      registerPreset(dummyGds, 30);
      dummyGds = buildPreset(new String[] {"adj"}, new String[] {"val 22222"});
      registerPreset(dummyGds, 25);
      registerPreset(dummyGds, 137);
      dummyGds = buildPreset(new String[] {"adj1", "adj2"},
            new String[] {"val 13005", "val 0"});
      registerPreset(dummyGds, 28);
      registerPreset(dummyGds, 156);
      registerPreset(dummyGds, 157);
      dummyGds = buildPreset(new String[] {"adj1", "adj2"},
            new String[] {"val 10800000", "val 50000"});
      registerPreset(dummyGds, 29);
      registerPreset(dummyGds, 148);
      registerPreset(dummyGds, 151);
      dummyGds = buildPreset(new String[] {"adj"}, new String[] {"val 10800000"});
      registerPreset(dummyGds, 31);
      registerPreset(dummyGds, 144);
      registerPreset(dummyGds, 147);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 25000"}),
            140);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 75000"}),
            141);
      dummyGds = buildPreset(new String[] {"adj"}, new String[] {"val 62500"});
      registerPreset(dummyGds, 142);
      registerPreset(dummyGds, 143);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 0"}), 145);
      registerPreset(
            buildPreset(new String[] {"adj1", "adj2"},
                  new String[] {"val 10823886", "val 50000"}),
            150);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 45977"}),
            152);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 43477"}),
            153);
      dummyGds = buildPreset(new String[] {"adj"}, new String[] {"val 44444"});
      registerPreset(dummyGds, 154);
      registerPreset(dummyGds, 155);
      registerPreset(dummyGds, 173);
      dummyGds = buildPreset(new String[] {"adj1", "adj2"},
            new String[] {"val 6500", "val 0"});
      registerPreset(dummyGds, 158);
      registerPreset(dummyGds, 159);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 13634"}),
            160);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 18750"}),
            161);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 68083"}),
            162);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 53125"}),
            163);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 31917"}),
            164);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 46875"}),
            165);
      dummyGds = buildPreset(new String[] {"adj"}, new String[] {"val 28028"});
      registerPreset(dummyGds, 166);
      registerPreset(dummyGds, 167);
      dummyGds = buildPreset(new String[] {"adj"}, new String[] {"val 33333"});
      registerPreset(dummyGds, 168);
      registerPreset(dummyGds, 169);
      registerPreset(dummyGds, 170);
      registerPreset(dummyGds, 171);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 55556"}),
            172);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 85713"}),
            174);
      registerPreset(buildPreset(new String[] {"adj"}, new String[] {"val 14287"}),
            175);
      registerPreset(
            buildPreset(new String[] {"adj"}, new String[] {"val 10823886"}), 146);
      registerPreset(
            buildPreset(new String[] {"adj1", "adj2"},
                  new String[] {"val 0", "val 50000"}),
            149);
   }
}
