/*
 * Turns the numbered properties of one shape into the attributes of an ODF
 * style:graphic-properties element. process starts a fresh SectionProps, sets defaults that depend
 * on the kind of shape, then hands each non-null entry of the shape's property table to
 * applyProperty in table order. There most keys store a formatted string in the state, some are
 * logged as unsupported and the rest are ignored. finishShape then derives what needs several keys
 * at once: default fill colors, marker widths, the dash style, the picture clip, default
 * positions, wrap, flow and a named gradient registered with the context. The state counter
 * outlineDepth tallies the properties that produced output, and writeGraphicProperties writes the
 * element only when it is above zero, taking writer, formatters, id counters and registries from
 * the shared DocumentContext5.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.IntComparator;
import app.core.Lists;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Collects the properties of a shape, converts them to ODF graphic style
 * properties, and writes them out.
 */
final class GraphicStyleWriter {
   /**
    * Holds no state, so one instance is shared.
    */
   private static ShapeComparator shapeOrder = new ShapeComparator();

   /**
    * Everything gathered for the shape being processed; the write methods read it back field by
    * field, for example semiHidden as draw:stroke and qFormat as svg:stroke-color. It starts null
    * and every helper dereferences it, so process or setState must run before
    * writeGraphicProperties.
    */
   private SectionProps state;
   /**
    * Supplies the output writer, number formatting, the gradient and dash id counters, the style
    * and format registries, the compat mode and the unsupported-key log; the counters live here,
    * so they advance across every shape written with the same context.
    */
   private DocumentContext5 context;

   /**
    * Only the context is kept; state is created per shape by process or handed in by setState.
    */
   GraphicStyleWriter(DocumentContext5 context) {
      this.context = context;
   }

   /**
    * Copies the non-null stops, remembers their original index and sorts
    * them by position, then by that index.
    */
   private static ArrayList<GradientStop> sortShapes(GradientStop[] stops) {
      // Null or empty input returns null, and null entries are skipped.
      if (stops != null && stops.length != 0) {
         // Raw list sized for the whole array, even though null entries are left out of it.
         ArrayList list = new ArrayList(stops.length);

         // index is the position in the input array, so skipped nulls leave gaps: {a, null, b}
         // gives a the index 0 and b the index 2, and the tie-break still keeps a before b.
         for(int index = 0; index < stops.length; ++index) {
            if (stops[index] != null) {
               // The return value of addAndGetIndex is not used; the new element is reached again
               // as the last one in the list to record its input index.
               Lists.addAndGetIndex(list, new GradientStop(stops[index]));
               ((GradientStop) list.get(list.size() - 1)).setIndex(index);
            }
         }

         // Sorts by position, then by original index, so equal positions keep their input order.
         Collections.sort(list, shapeOrder);
         // An array holding only nulls gives an empty list here, not null.
         return list;
      } else {
         return null;
      }
   }

   /**
    * Applies the default stroke for the shape.
    */
   private void applyStrokeStyle(ShapeBase node, FontFaceParser props) {
      // Anything other than an anchored, non-floating ChartPart starts with no stroke.
      ChartPart options = Casts.cast(node, ChartPart.class);
      // A ChartPart that is an image counts as not anchored, as does any node that is not a
      // ChartPart at all.
      boolean anchored =
          options != null && options.isAnchored() && !options.isImage();
      // For an anchored ChartPart semiHidden keeps the value of the fresh state, so its stroke is
      // left to keys 462 and 508.
      if (!anchored) {
         this.state.semiHidden = "none";
      }

      // Plain shapes with option 508 set get a solid stroke, overriding the line above.
      if (node.isPlainShape() && (Boolean) props.getOrDefault(508)) {
         // This check ignores anchoring, so a plain shape with key 508 true starts as "solid" even
         // when the line above chose "none".
         this.state.semiHidden = "solid";
      }

   }

   /**
    * Stores one shape property; returns true when it produced output.
    */
   private boolean applyProperty(ShapeBase node, int key, Object value) {
      // Only keys 464 and 465 use the whole table, through resolveMarkerLength.
      FontFaceParser params = node.getPropertyTable();
      // The gradient style under construction; keys 384 to 407 fill its title, colors and
      // percentages, and writeGradient later names and registers it.
      TextFormat2 gradient = this.state.tabStops;
      // Scratch for the Integer keys; each case casts value itself, so a key that arrives with a
      // non-Integer value throws ClassCastException there.
      int intValue;
      // The state object gets the first chance at every key. Any key it consumes counts as output
      // and skips the switch below.
      if (this.state.accepts(key, value)) {
         // The caller adds one to outlineDepth for this true result.
         return true;
      } else {
         // These four keys bypass the switch and go straight to the unsupported log.
         if (key != 339 && key != 340 && key != 378 && key != 379) {
            // Keys that break out of this labelled switch reach the unsupported log and return
            // false. Keys that reach the innermost default return false without logging.
            outer:
            switch(key) {
               // Each key from here down to 135 breaks out of the outer switch, is logged as
               // unsupported and returns false, so it adds nothing to outlineDepth.
               case 118:
               case 119:
               case 120:
               case 121:
               case 122:
               case 123:
               case 124:
               case 125:
               case 126:
               case 127:
               case 128:
               case 134:
               case 135:
                  break;
               // A zero offset is not stored but still returns true, so it counts as output. The
               // padding keys 900 to 903 behave differently.
               case 129:
                  intValue = (Integer)value;
                  if (intValue != 0) {
                     this.state.setLeftOffset(Integer.valueOf(intValue));
                  }

                  return true;
               case 130:
                  intValue = (Integer)value;
                  if (intValue != 0) {
                     this.state.setTopOffset(Integer.valueOf(intValue));
                  }

                  return true;
               case 131:
                  intValue = (Integer)value;
                  if (intValue != 0) {
                     this.state.setRightOffset(Integer.valueOf(intValue));
                  }

                  return true;
               case 132:
                  intValue = (Integer)value;
                  if (intValue != 0) {
                     this.state.setBottomOffset(Integer.valueOf(intValue));
                  }

                  return true;
               // Only modes 0 and 2 change the wrap option. Other values keep the default set by
               // applyTextRun.
               case 133:
                  // setRotation returns nothing, so the true below holds for every mode, including
                  // modes that leave smallCaps unchanged and still count toward outlineDepth.
                  this.setRotation(value);
                  return true;
               default:
                  // Each default branch chains into a further switch covering another band of
                  // keys; a key matched by none of them ends at the innermost default and returns
                  // false without logging.
                  switch(key) {
                     case 137:
                     case 138:
                     case 139:
                     case 140:
                     case 141:
                     case 142:
                        break outer;
                     default:
                        switch(key) {
                           case 187:
                           case 188:
                           case 189:
                           // The char literal is key 191.
                           case '\u00bf':
                              break outer;
                           case 190:
                              // The value must be a Boolean; writeGraphicProperties writes this
                              // one flag to both auto-grow attributes.
                              this.state.autoHyphenate = (Boolean)value;
                              return true;
                           default:
                              switch(key) {
                                 case 193:
                                 case 194:
                                 case 195:
                                 case 196:
                                 case 197:
                                 case 198:
                                    break outer;
                                 default:
                                    switch(key) {
                                       case 240:
                                       case 242:
                                       case 243:
                                       case 244:
                                       case 245:
                                       case 246:
                                       case 247:
                                       case 248:
                                       case 249:
                                       case 250:
                                       case 251:
                                       case 252:
                                       case 253:
                                       case 254:
                                       case 255:
                                       case 260:
                                       case 261:
                                       case 277:
                                       case 279:
                                       case 313:
                                       case 381:
                                       case 382:
                                       case 383:
                                       case 389:
                                       case 391:
                                       case 392:
                                       case 394:
                                       case 400:
                                       case 401:
                                       case 402:
                                       case 403:
                                       case 404:
                                       case 405:
                                       case 406:
                                       case 408:
                                       case 409:
                                       case 410:
                                       case 411:
                                       case 414:
                                       case 415:
                                       case 416:
                                       case 417:
                                       case 418:
                                       case 419:
                                       case 420:
                                       case 421:
                                       case 422:
                                       case 423:
                                       case 441:
                                       case 444:
                                       case 445:
                                       case 446:
                                       case 447:
                                       case 450:
                                       case 451:
                                       case 452:
                                       case 454:
                                       case 455:
                                       case 456:
                                       case 457:
                                       case 458:
                                       case 460:
                                       case 461:
                                       case 463:
                                       case 470:
                                       case 473:
                                       case 474:
                                       case 475:
                                       case 476:
                                       case 477:
                                       case 478:
                                       case 479:
                                       case 480:
                                       case 481:
                                       case 482:
                                       case 503:
                                       case 504:
                                       case 505:
                                       case 506:
                                       case 507:
                                       case 509:
                                       case 510:
                                       case 511:
                                       case 512:
                                       case 514:
                                       case 515:
                                       case 519:
                                       case 520:
                                       case 521:
                                       case 522:
                                       case 523:
                                       case 524:
                                       case 525:
                                       case 526:
                                       case 527:
                                       case 528:
                                       case 529:
                                       case 530:
                                       case 531:
                                       case 532:
                                       case 533:
                                       case 534:
                                       case 535:
                                       case 536:
                                       case 537:
                                       case 538:
                                       case 539:
                                       case 575:
                                       case 576:
                                       case 577:
                                       case 578:
                                       case 579:
                                       case 580:
                                       case 581:
                                       case 582:
                                       case 583:
                                       case 584:
                                       case 585:
                                       case 586:
                                       case 587:
                                       case 639:
                                       case 643:
                                       case 646:
                                       case 648:
                                       case 649:
                                       case 650:
                                       case 651:
                                       case 652:
                                       case 653:
                                       case 663:
                                       case 666:
                                       case 702:
                                       case 706:
                                       case 707:
                                       case 708:
                                       case 709:
                                       case 714:
                                       case 763:
                                       case 772:
                                       case 773:
                                       case 774:
                                       case 777:
                                       case 778:
                                       case 779:
                                       case 780:
                                       case 822:
                                       case 823:
                                       case 824:
                                       case 825:
                                       case 826:
                                       case 827:
                                       case 828:
                                       case 829:
                                       case 830:
                                       case 832:
                                       case 833:
                                       case 834:
                                       case 835:
                                       case 836:
                                       case 837:
                                       case 889:
                                       case 890:
                                       case 891:
                                       case 892:
                                       case 893:
                                       case 894:
                                       case 895:
                                       case 896:
                                       case 899:
                                       case 904:
                                       case 909:
                                       case 915:
                                       case 916:
                                       case 917:
                                       case 918:
                                       case 920:
                                       case 921:
                                       case 922:
                                       case 923:
                                       case 924:
                                       case 925:
                                       case 926:
                                       case 937:
                                       case 938:
                                       case 944:
                                       case 945:
                                       case 946:
                                       case 947:
                                       case 948:
                                       case 949:
                                       case 950:
                                       case 951:
                                       case 953:
                                       case 955:
                                       case 956:
                                       case 957:
                                       case 958:
                                       case 959:
                                       case 1087:
                                       case 1280:
                                       case 1281:
                                       case 1282:
                                       case 1283:
                                       case 1284:
                                       case 1285:
                                       case 1286:
                                       case 1287:
                                       case 1288:
                                       case 1289:
                                       case 1340:
                                       case 1341:
                                       case 1342:
                                       case 1343:
                                       case 1728:
                                       case 1729:
                                       case 1730:
                                       case 1790:
                                       case 1791:
                                       case 1792:
                                       case 1855:
                                       case 1921:
                                       case 1922:
                                       case 1923:
                                       case 1924:
                                       case 1925:
                                       case 1926:
                                       case 1927:
                                       case 1928:
                                       case 1980:
                                       case 1981:
                                       case 1982:
                                       case 1983:
                                       case 1984:
                                       case 1985:
                                       case 1986:
                                       case 1987:
                                       case 1988:
                                       case 1989:
                                       case 1990:
                                       case 1991:
                                       case 4099:
                                       case 4103:
                                       case 4110:
                                       case 4111:
                                       case 4115:
                                       case 4116:
                                       case 4117:
                                       case 4118:
                                       case 4119:
                                       case 4121:
                                       case 4122:
                                       case 4124:
                                       case 4131:
                                       case 4140:
                                       case 4141:
                                       case 4142:
                                       case 4143:
                                       case 4144:
                                       case 4145:
                                       case 4146:
                                       case 4147:
                                       case 4148:
                                       case 4149:
                                          // Every key in the long list above is logged as
                                          // unsupported; putting a key in this list moves it from
                                          // a silent false to a logged false.
                                          break outer;
                                       // 16.16 fixed-point fractions
                                       case 256:
                                          // For example, 32768 becomes 0.5 and 65536 becomes 1.0.
                                          // applyClip multiplies these fractions by the page size.
                                          this.state.firstLineIndent =
                                              (double) (Integer) value / 65536.0D;
                                          return true;
                                       // hangingIndent becomes the bottom, the third value of
                                       // rect(), and applyClip scales it by the page height.
                                       case 257:
                                          this.state.hangingIndent =
                                              (double) (Integer) value / 65536.0D;
                                          return true;
                                       // leftIndent becomes the fourth value of rect() and is
                                       // scaled by the page width.
                                       case 258:
                                          this.state.leftIndent =
                                              (double) (Integer) value / 65536.0D;
                                          return true;
                                       // rightIndent becomes the second value of rect() and is
                                       // scaled by the page width.
                                       case 259:
                                          this.state.rightIndent =
                                              (double) (Integer) value / 65536.0D;
                                          return true;
                                       // In compat mode 0, value 3 leaves the fill type unset. The
                                       // gradient title is set in every case.
                                       case 384:
                                          // When highlightColor stays unset, writeGradient
                                          // registers no gradient style even though the gradient
                                          // title below is still set.
                                          intValue = (Integer)value;
                                          if (this.context.getCompatMode()
                                              != 0 || intValue != 3) {
                                             // highlightColor is written as draw:fill while fill
                                             // is on; writeGradient and writeFill both compare it
                                             // with "gradient".
                                             this.state.highlightColor =
                                                 StyleValueMapper.fillTypeName(intValue);
                                          }

                                          // adjustLinearGradient and isSquare read this title
                                          // after the loop, and adjustLinearGradient may change
                                          // "linear" to "axial".
                                          gradient.setTitle(
                                              StyleValueMapper.gradientShapeName(intValue));
                                          return true;
                                       // The one color becomes the fill color, draw:fill-color and
                                       // the gradient start color, and fill is switched on. A
                                       // later key 443 with false switches fill off again, so
                                       // parameter order matters.
                                       case 385:
                                          this.state.setFillColor(
                                              OdfStyleUtil.colorToHexString(
                                                  (Color2) value));
                                          // outlineLevel is written as draw:fill-color and the
                                          // fill color as fo:background-color, both only while
                                          // widowControl is true and the fill type is not
                                          // "gradient".
                                          this.state.outlineLevel =
                                              this.state.getFillColor();
                                          gradient.setBackColor(
                                              this.state.getFillColor());
                                          // widowControl is the fill switch; writeFill writes
                                          // draw:fill as "none" whenever it is false.
                                          this.state.widowControl = true;
                                          return true;
                                       // spacingBefore holds the stroke width. hasStrokeWidth
                                       // treats a value equal to the context default as absent.
                                       case 386:
                                          // borderRight is written as draw:opacity and shadingFill
                                          // as style:background-transparency; the same opacity
                                          // text becomes the gradient's border style, which
                                          // adjustLinearGradient may swap with the value of key
                                          // 388.
                                          this.state.borderRight =
                                              OdfStyleUtil.formatNegativePercent(
                                                  (Integer) value);
                                          this.state.shadingFill =
                                              OdfStyleUtil.formatPositivePercent(
                                                  (Integer) value);
                                          gradient.setBorderStyle(
                                              this.state.borderRight);
                                          return true;
                                       case 387:
                                          // Gradient end color; key 407 with more than two stops
                                          // overwrites it, and the swaps in writeGradient may move
                                          // it to the start.
                                          gradient.setForeColor(
                                              OdfStyleUtil.colorToHexString(
                                                  (Color2) value));
                                          return true;
                                       case 388:
                                          // Counterpart of the border style from key 386; the two
                                          // can trade places in adjustLinearGradient.
                                          gradient.setBorderColor(
                                              OdfStyleUtil.formatNegativePercent(
                                                  (Integer) value));
                                          return true;
                                       case 395:
                                          // spacingLevel keeps the raw number; isPositiveIndex
                                          // reads its sign to decide whether a linear gradient's
                                          // colors swap.
                                          this.state.spacingLevel =
                                              (Integer) value;
                                          gradient.setFontSize(
                                              OdfStyleUtil.formatAngle(
                                                  this.state.spacingLevel));
                                          return true;
                                       // indentLevel is read by adjustLinearGradient and isSquare.
                                       // locked records that this key was seen, which
                                       // isPositiveIndex checks.
                                       case 396:
                                          this.state.indentLevel =
                                              (Integer) value;
                                          this.state.locked = true;
                                          return true;
                                       case 397:
                                          // Keys 397 and 398 both go through
                                          // formatPercentFraction, into the gradient's text and
                                          // font family slots.
                                          gradient.setText(
                                              OdfStyleUtil.formatPercentFraction(
                                                  (Integer) value));
                                          return true;
                                       case 398:
                                          gradient.setFontFamily(
                                              OdfStyleUtil.formatPercentFraction(
                                                  (Integer) value));
                                          return true;
                                       case 407:
                                          // The value must be a GradientStop array; the cast
                                          // throws for anything else.
                                          GradientStop[] stops = (GradientStop[]) value;
                                          // Needs more than two stops. The gradient takes the
                                          // colors of the two lowest-positioned stops, with ties
                                          // going to the earlier array index. Selected nodes keep
                                          // the colors set by keys 385 and 387.
                                          if (stops != null && stops.length > 2
                                              && !node.isWordArt()) {
                                             ArrayList sorted = sortShapes(stops);
                                             // For example, stops at positions 0, 50 and 100 take
                                             // the back color from position 0 and the fore color
                                             // from 50; stops at 30, 10 and 10 take the two stops
                                             // at 10, the one at array index 1 as back and index 2
                                             // as fore.
                                             gradient.setBackColor(
                                                 OdfStyleUtil
                                                     .colorToHexString(
                                                         ((GradientStop) sorted
                                                             .get(0)).color));
                                             gradient.setForeColor(
                                                 OdfStyleUtil
                                                     .colorToHexString(
                                                         ((GradientStop) sorted
                                                             .get(1)).color));
                                          }
                                          // This break leaves the switch, so key 407 reaches the
                                          // unsupported log and returns false after setting the
                                          // gradient colors. It never adds to outlineDepth.
                                          break;
                                       case 412:
                                          // True for exactly one value. It selects the replacement
                                          // color in mapColor.
                                          this.state.suppressed =
                                              (Integer) value
                                                  == 1073741835;
                                          return true;
                                       // When fill is switched off for shape code 202, or for code
                                       // 1 inside a group, both opacity strings are reset to the
                                       // formatting of 0.
                                       case 443:
                                          // The value must be a Boolean.
                                          this.state.widowControl =
                                              (Boolean) value;
                                          // The shape codes and the group test are taken from the
                                          // node as they stand; other shapes keep whatever opacity
                                          // key 386 set.
                                          if (!this.state.widowControl && (
                                              node.getShapeCode()
                                                  == 202 || node
                                                  .getShapeCode() == 1
                                                  && node.getParentNode() instanceof GroupShape)) {
                                             // Overrides any earlier key 386, but a key 386 later
                                             // in the table sets both strings again.
                                             this.state.borderRight = OdfStyleUtil
                                                 .formatNegativePercent(0);
                                             this.state.shadingFill = OdfStyleUtil
                                                 .formatPositivePercent(0);
                                          }

                                          return true;
                                       case 448:
                                          this.applyStrokeColor(value);
                                          return true;
                                       case 449:
                                          // spacingAfter is written as svg:stroke-opacity.
                                          this.state.spacingAfter =
                                              OdfStyleUtil.formatNegativePercent(
                                                  (Integer) value);
                                          return true;
                                       case 459:
                                          // spacingBefore becomes svg:stroke-width and the width
                                          // in the "color width style" form that borderValue
                                          // builds.
                                          this.state.spacingBefore =
                                              this.context
                                                  .formatIntValue(
                                                      (Integer) value);
                                          return true;
                                       // createDashStyle can also switch the stroke to "dash" and
                                       // use up a dash id. This key must precede 508 for the dash
                                       // to survive.
                                       case 462:
                                          // A style of 0 returns null, so frameProperties is
                                          // cleared, registerStrokeDash skips the shape, and the
                                          // key still counts as output.
                                          this.state.frameProperties =
                                              this.createDashStyle(node, value);
                                          return true;
                                       // The marker itself is stored here. Its width is derived in
                                       // resolveMarkers from keys 466 and 468 after all keys are
                                       // read, so their relative order does not matter.
                                       case 464:
                                          // linkedStyle is written as draw:marker-start and
                                          // uiPriority as draw:marker-end; an empty or null result
                                          // means resolveMarkers computes no width for that end.
                                          this.state.linkedStyle =
                                              this.context
                                                  .resolveMarkerLength(params,
                                                      (Integer) value, true);
                                          return true;
                                       case 465:
                                          this.state.uiPriority =
                                              this.context
                                                  .resolveMarkerLength(params,
                                                      (Integer) value, false);
                                          return true;
                                       case 466:
                                          // Width mode of the start marker, passed to
                                          // resolveMarkerSize; key 468 holds the end marker's
                                          // mode.
                                          this.state.lineSpacingMode =
                                              (Integer) value;
                                          return true;
                                       case 468:
                                          this.state.lineSpacingValue =
                                              (Integer) value;
                                          return true;
                                       // Reads the raw parameter value, not the passed value. 0
                                       // gives "round" and anything else gives "rect".
                                       // registerStrokeDash copies this into the dash style.
                                       case 471:
                                          intValue = (Integer) node.getPropertyTable()
                                              .get(471);
                                          this.state.language = intValue == 0 ? "round" : "rect";
                                          return true;
                                       case 508:
                                          // What this does depends on whether key 462 already made
                                          // the stroke "dash".
                                          this.applyStrokeVisibility(value);
                                          return true;
                                       case 513:
                                          // Shadow attributes: borderTop is draw:shadow-color,
                                          // borderLeft draw:shadow-opacity, the two offsets
                                          // draw:shadow-offset-x and -y, and borderBottom
                                          // draw:shadow.
                                          this.state.borderTop =
                                              OdfStyleUtil.colorToHexString(
                                                  (Color2) value);
                                          return true;
                                       case 516:
                                          this.state.borderLeft =
                                              OdfStyleUtil.formatNegativePercent(
                                                  (Integer) value);
                                          return true;
                                       case 517:
                                          this.state.shadowOffsetX =
                                              this.context
                                                  .formatIntValue(
                                                      (Integer) value);
                                          return true;
                                       case 518:
                                          this.state.shadowOffsetY =
                                              this.context
                                                  .formatIntValue(
                                                      (Integer) value);
                                          return true;
                                       case 574:
                                          // The value must be a Boolean.
                                          this.state.borderBottom =
                                              (Boolean) value ? "visible" : "hidden";
                                          return true;
                                       case 647:
                                          // Written as draw:secondary-fill-color whatever the fill
                                          // type or fill switch.
                                          this.state.secondaryFillColor =
                                              OdfStyleUtil.colorToHexString(
                                                  (Color2) value);
                                          return true;
                                       // A zero padding returns false, so the side's padding stays
                                       // unset and does not count.
                                       case 900:
                                          // A stored padding is read back by paddingValue through
                                          // getPaddingOf, which gives Integer.MIN_VALUE for a side
                                          // that was never set.
                                          intValue = (Integer)value;
                                          if (intValue != 0) {
                                             this.state.setPaddingLeft(
                                                 Integer.valueOf(intValue));
                                             return true;
                                          }

                                          return false;
                                       case 901:
                                          intValue = (Integer)value;
                                          if (intValue != 0) {
                                             this.state.setPaddingRight(
                                                 Integer.valueOf(intValue));
                                             return true;
                                          }

                                          return false;
                                       case 902:
                                          intValue = (Integer)value;
                                          if (intValue != 0) {
                                             this.state.setPaddingTop(
                                                 Integer.valueOf(intValue));
                                             return true;
                                          }

                                          return false;
                                       case 903:
                                          intValue = (Integer)value;
                                          if (intValue != 0) {
                                             this.state.setPaddingBottom(
                                                 Integer.valueOf(intValue));
                                             return true;
                                          }

                                          return false;
                                       case 911:
                                          // horizontalPos is style:horizontal-pos;
                                          // applyDefaultPosition fills in "from-left" when this
                                          // key is absent.
                                          this.state.horizontalPos =
                                              StyleValueMapper.fromDirectionName(
                                                  (Integer) value);
                                          return true;
                                       case 912:
                                          // horizontalRel is style:horizontal-rel and gets no
                                          // default.
                                          this.state.horizontalRel =
                                              StyleValueMapper.anchorTypeName(
                                                  (Integer) value);
                                          return true;
                                       case 913:
                                          intValue = (Integer)value;
                                          // fontFamily is written as style:vertical-pos;
                                          // applyDefaultPosition replaces it with "from-top" when
                                          // it stays null or when the vertical relation is "line".
                                          this.state.fontFamily =
                                              StyleValueMapper.verticalPositionName(
                                                  intValue);
                                          return true;
                                       case 914:
                                          // styleType is written as style:vertical-rel, though its
                                          // text comes from wrapTypeName.
                                          this.state.styleType =
                                              StyleValueMapper.wrapTypeName(
                                                  (Integer) value);
                                          return true;
                                       case 954:
                                          // styleId is style:run-through; applyTextRun already set
                                          // "foreground", and borderValue returns null for every
                                          // side while hasStyleId is false.
                                          this.state.styleId =
                                              (Boolean) value ? "background" : "foreground";
                                          return true;
                                       case 4097:
                                          // numberingLevel and tabStopCount are both passed to
                                          // wrapModeName in applyWrap to choose style:wrap.
                                          this.state.numberingLevel =
                                              (Integer) value;
                                          return true;
                                       case 4098:
                                          this.state.tabStopCount =
                                              (Integer) value;
                                          return true;
                                       default:
                                          switch(key) {
                                             case 263:
                                             case 266:
                                             case 267:
                                             case 268:
                                             case 269:
                                             case 270:
                                                break outer;
                                             case 264:
                                                // contrast is written as draw:contrast;
                                                // contextualSpacing from key 265 goes to
                                                // draw:luminance.
                                                this.state.contrast =
                                                    OdfStyleUtil.formatPercentValue(
                                                        (Integer) value);
                                                return true;
                                             case 265:
                                                this.state.contextualSpacing =
                                                    OdfStyleUtil.formatCenteredPercent(
                                                        (Integer) value);
                                                return true;
                                             default:
                                                switch(key) {
                                                   case 282:
                                                   case 283:
                                                   case 284:
                                                   case 285:
                                                   case 286:
                                                   case 287:
                                                      break outer;
                                                   default:
                                                      switch(key) {
                                                         case 316:
                                                         case 319:
                                                            break outer;
                                                         case 317:
                                                            // Keys 317 and 318 both write fontName2, so when
                                                            // both are true the one later in the table wins.
                                                            this.applyColorMode(
                                                                value,
                                                                "greyscale");
                                                            return true;
                                                         case 318:
                                                            this.applyColorMode(
                                                                value,
                                                                "mono");
                                                            return true;
                                                         default:
                                                            return false;
                                                      }
                                                }
                                          }
                                    }
                              }
                        }
                  }
            }
         }

         // Reached by keys 339, 340, 378 and 379, by every key that breaks out of the switch, and
         // by key 407 after it has set colors.
         this.context
             .logUnsupported(key, "shape", true, false);
         return false;
      }
   }

   /**
    * Builds fo:clip from the four fractions of keys 256 to 259; a shape that fails any check
    * leaves alignment2 unset, so no clip is written and nothing is counted.
    */
   private void applyClip(ShapeBase node) {
      if (node.isRootLevel() && node instanceof ChartPart) {
         // Tested before the image check, so one non-finite fraction stops the clip even on an
         // image.
         if (!this.hasAllValidSizes()) {
            return;
         }

         ChartPart options = (ChartPart) node;
         if (!options.isImage()) {
            return;
         }

         // The page measures come from the image data; when they are not valid no clip is written.
         PageMetrics metrics = options.getImageData().getLineStyle();
         if (metrics.isValid()) {
            // rect() takes top, right, bottom and left. Vertical fractions are scaled by page
            // height and horizontal ones by page width. For example, firstLineIndent 0.25 with an
            // 11-inch height gives a top of 2.75.
            this.state.alignment2 =
                    StringUtils2.format("rect({0} {1} {2} {3})",
                            context.formatDouble(
                                    (double) this.state.firstLineIndent *
                                            metrics.getHeightInches()),
                            context.formatDouble(
                                    (double) this.state.rightIndent *
                                            metrics.getWidthInches()),
                            context.formatDouble(
                                    (double) this.state.hangingIndent *
                                            metrics.getHeightInches()),
                            context.formatDouble(
                                    (double) this.state.leftIndent *
                                            metrics.getWidthInches()));
            // The clip counts as one output property.
            ++this.state.outlineDepth;
         }
      }
   }

   /**
    * Placeholders never get the default "wrap" option, even with linked text or as WordArt.
    */
   private static boolean needsWrap(ShapeBase shape) {
      return (shape.hasLinkedText() || shape.isWordArt()) &&
              !shape.isPlaceholder();
   }

   private void registerStrokeDash(ShapeBase shape) {
      // The dash style built by key 462; null when that key was absent or zero.
      TextSlots form = this.state.frameProperties;
      // Only group members register their dash here, and each style id is registered once.
      if (form != null && shape.getParentNode() instanceof GroupShape) {
         // The cap text from key 471, "round" or "rect", or whatever the fresh state holds when
         // that key was absent.
         form.setSlotOne(this.state.language);
         if (this.context.getStyleRegistry().findStyle(form.getName(), null, false, false) == null) {
            this.context.getStyleRegistry().addStyle(form, false, false);
         }
      }
   }

   private void applyWrap(ShapeBase shape) {
      // wrapModeName also receives the shape, so the same two keys can give different modes for
      // different shapes.
      this.state.numberingId =
              StyleValueMapper.wrapModeName(this.state.numberingLevel,
                      this.state.tabStopCount, shape);
      // A null wrap mode writes nothing and does not count.
      if (this.state.numberingId != null) {
         ++this.state.outlineDepth;
      }

   }

   private void applyTextRun(ShapeBase shape) {
      // Key 954 in the table overrides this.
      this.state.styleId = "foreground";
      // smallCaps becomes fo:wrap-option; key 133 can later set "wrap" or "no-wrap".
      if (needsWrap(shape)) {
         this.state.smallCaps = "wrap";
      }

      // Text shapes start with fill off unless key 385 or 443 turns it on.
      if (shape.isTextShape()) {
         this.state.widowControl = false;
      }
   }

   private void applyShapeProperties(ShapeBase node) {
      // Sets the run-through, wrap and fill defaults before the loop, so keys 954, 133 and 443 can
      // override them.
      this.applyTextRun(node);
      FontFaceParser params = node.getPropertyTable();
      // Runs before the property loop, so keys 462 and 508 can override the stroke chosen here.
      this.applyStrokeStyle(node, params);

      // Table order decides the winner where keys interact: 385 followed by 443 false ends with
      // fill off, and 462 before 508 keeps a dashed stroke.
      for(int index = 0; index < params.getCount(); ++index) {
         Object value = params.valueAt(index);
         // Entries with a null value are skipped without logging or counting. Each handler that
         // returns true adds one to outlineDepth.
         if (value != null && this.applyProperty(node, params.keyAt(index), value)) {
            ++this.state.outlineDepth;
         }
      }

      // Runs once the loop has seen every key.
      this.finishShape(node, params);
   }

   private static boolean isSquare(String type, int indent) {
      // && binds tighter than ||, so -100 matches any gradient type, while "square" needs a
      // positive indent. For example, ("linear", -100) is true and ("square", 0) is false.
      return "square".equals(type) && indent > 0 || indent == -100;
   }

   private void applyStrokeColor(Object value) {
      // The value must be a Color2.
      Color2 color = (Color2) value;
      // Transparent or automatic colors fall back to Color2.DEFAULT. Once key 448 is seen a stroke
      // color is always set, which hasStrokeColor checks.
      if (color.isTransparent()
              || color.isAuto()) {
         color = Color2.DEFAULT;
      }

      // qFormat is svg:stroke-color and also the color that borderValue uses.
      this.state.qFormat = OdfStyleUtil.colorToHexString(color);
   }

   /**
    * Modes other than 0 and 2 leave smallCaps as applyTextRun set it.
    */
   private void setRotation(Object value) {
      int mode = (Integer)value;
      if (mode == 2) {
         this.state.smallCaps = "no-wrap";
      }

      if (mode == 0) {
         this.state.smallCaps = "wrap";
      }

   }

   private void applyStrokeVisibility(Object value) {
      // Anything but "dash", including null and "none", is replaced by "solid" or "none" from the
      // Boolean.
      if (!"dash".equals(this.state.semiHidden)) {
         this.state.semiHidden = (Boolean) value ? "solid" : "none";
      } else {
         // Undoes the increment the caller makes for this key. A stroke already set to "dash" by
         // key 462 stays dashed, and this key does not count as output. This only happens when 462
         // comes before 508 in the parameter order.
         --this.state.outlineDepth;
      }

   }

   private static String mapColor(String color, boolean suppressed) {
      // Compares the exact text; any other string, and null, comes back unchanged.
      if ("#eff00266".equals(color)) {
         color = suppressed ? "#ff9999" : "#fbd8bb";
      }

      return color;
   }

   /**
    * For example, with key 396 seen and spacingLevel -1, index 50 gives false, so a linear
    * gradient keeps its colors.
    */
   private boolean isPositiveIndex(int index) {
      // True for indexes 0 to 99 when spacingLevel is non-negative or key 396 was never seen.
      return index >= 0 && index < 100 && (this.state.spacingLevel >= 0 ||
          !this.state.locked);
   }

   /**
    * The clip is built only when all four fractions are finite.
    */
   private boolean hasAllValidSizes() {
      return MathUtil.isFinite(this.state.leftIndent) &&
              MathUtil.isFinite(this.state.rightIndent) &&
              MathUtil.isFinite(this.state.firstLineIndent) &&
              MathUtil.isFinite(this.state.hangingIndent);
   }

   /**
    * Only type 5 takes the wide size. Every other type takes the narrow one.
    */
   private String pickSize(int type, int wideSize, int narrowSize) {
      // For example, marker type 5 with sizes 420 and 350 formats 420, while type 3 formats 350.
      int size = type == 5 ? wideSize : narrowSize;
      return this.context.formatIntCode(size);
   }

   /**
    * Precedence runs as follows:
    */
   private String borderValue(String key) {
      // Order of precedence: no style id gives null; a known stroke color and width give "color
      // width style"; otherwise a visible side is written by the context, an invisible side with a
      // stroke spec and a solid stroke gives a black line, a stroke color alone gives width code
      // 50, and last the stroke setting decides.
      if (!this.state.hasStyleId()) {
         return null;
      } else {
         LineFormat side = this.state.getBorders().getSide(key);
         // With color C and width W, a side of style 0 or no side at all gives "C W solid"; a side
         // with a style uses that style's name instead.
         if (this.hasStrokeColor() && this.hasStrokeWidth()) {
            if (side != null && side.getStyle() != 0) {
               return StringUtils2.format("{0} {1} {2}",
                       this.state.qFormat,
                       this.state.spacingBefore,
                       StyleValueMapper.borderStyleName(side.getStyle()));
            } else {
               return StringUtils2.format("{0} {1} solid",
                       this.state.qFormat,
                       this.state.spacingBefore);
            }
         } else {
            // A side that exists but is not visible falls through to the checks below unless a
            // stroke spec and a solid stroke give the black line.
            if (side != null) {
               if (BorderSet.isVisibleSide(side)) {
                  return this.context.borderToString(side);
               } else if (this.hasStrokeSpec() &&
                   "solid".equals(this.state.semiHidden)) {
                  return StringUtils2.format("#000000 {0} solid",
                          this.context.formatIntCode(10));
               }
            }

            // Reached only when color and width are not both known.
            if (this.hasStrokeColor()) {
               String width = this.context.formatIntCode(50);
               // Width code 50 is used when only a stroke color is known.
               return StringUtils2.format("{0} {1} solid", this.state.qFormat, width);
            } else if ("none".equals(this.state.semiHidden)) {
               return "none";
            } else {
               // Any other stroke value, such as "dash" or null, gives no border here.
               return "solid".equals(this.state.semiHidden) ?
                       StringUtils2.format("#000000 {0} solid",
                               this.context.formatIntCode(10)) : null;
            }
         }
      }
   }

   private String marginValue(String key) {
      // getMarginOf gives Integer.MIN_VALUE for a side that was never set.
      int margin = this.state.getMarginOf(key);
      // Integer.MIN_VALUE marks an unset margin. For example, 25400 gives 2.0.
      if (margin == Integer.MIN_VALUE) {
         return null;
      } else {
         double points = (double) margin / 12700.0D;
         return this.context.formatDouble(points);
      }
   }

   private String paddingValue(String key) {
      LineFormat side = this.state.getBorders().getSide(key);
      // A positive border distance wins over the shape's padding. Integer.MIN_VALUE marks padding
      // that was never set.
      if (side != null && side.getDistanceRaw() > 0) {
         return this.context
             .formatDouble((double) side.getDistanceRaw());
      } else {
         int padding = this.state.getPaddingOf(key);
         // The border distance goes through formatDouble and the padding through formatIntValue,
         // so the two sources are formatted differently.
         return padding != Integer.MIN_VALUE ? this.context.formatIntValue(padding) : null;
      }
   }

   private void writeSideProperties(String key) {
      // Each side writes padding, border and margin, in that order.
      PropertyWriter writer = this.context.getWriter();
      writer.writeAttribute(StringUtils2.format("fo:padding-{0}", key),
              this.paddingValue(key));
      writer.writeAttribute(StringUtils2.format("fo:border-{0}", key),
              this.borderValue(key));
      writer.writeAttribute(StringUtils2.format("fo:margin-{0}", key),
              this.marginValue(key));
      // Runs only after the three attributes are written, because paddingValue and borderValue
      // read this side.
      this.context.writeBorderExtras(this.state.getBorders(), key);
   }

   /**
    * The value must be a Boolean; fontName2 is written as draw:color-mode.
    */
   private void applyColorMode(Object value, String mode) {
      if ((Boolean) value) {
         this.state.fontName2 = mode;
      } else {
         // Undoes the caller's increment when the flag is false. The color mode stays unset and
         // does not count.
         --this.state.outlineDepth;
      }

   }

   private void resolveMarkers(FontFaceParser params) {
      // Only a marker that resolved to a non-empty name gets a width; the width mode is whatever
      // keys 466 or 468 stored, or the fresh state's value when they were absent.
      if (StringUtils3.isNotEmpty(this.state.linkedStyle)) {
         this.state.markerStartWidth =
                 this.resolveMarkerSize(params, this.state.lineSpacingMode, true);
      }

      if (StringUtils3.isNotEmpty(this.state.uiPriority)) {
         this.state.nextStyle =
                 this.resolveMarkerSize(params, this.state.lineSpacingValue, false);
      }

   }

   /**
    * topLevel comes from shape.isTopLevel in process.
    */
   private void writePosition(boolean topLevel) {
      // Top-level shapes get no position attributes, even though defaults for them were counted.
      if (!topLevel) {
         PropertyWriter writer = this.context.getWriter();
         writer.writeAttribute("style:horizontal-pos", this.state.horizontalPos);
         writer.writeAttribute("style:horizontal-rel", this.state.horizontalRel);
         writer.writeAttribute("style:vertical-pos", this.state.fontFamily);
         writer.writeAttribute("style:vertical-rel", this.state.styleType);
      }
   }

   private void adjustLinearGradient(TextFormat2 gradient) {
      // Runs after adjustSquareGradient, so "linear" with indent -100 swaps colors once there and
      // not again here, since -100 % 100 is 0 and -100 fails isPositiveIndex. Indent 50 with
      // spacingLevel 0 becomes "axial" and swaps colors and percentages.
      if ("linear".equals(gradient.getTitle())) {
         // For example, 150 switches to axial and 200 stays linear. The swap check below still
         // runs after the title changes.
         if (this.state.indentLevel % 100 != 0) {
            gradient.setTitle("axial");
         }

         // Swaps both colors and the two percentages set by keys 386 and 388.
         if (this.isPositiveIndex(this.state.indentLevel)) {
            String swap = gradient.getBackColor();
            gradient.setBackColor(gradient.getForeColor());
            gradient.setForeColor(swap);
            swap = gradient.getBorderStyle();
            gradient.setBorderStyle(gradient.getBorderColor());
            gradient.setBorderColor(swap);
         }
      }
   }

   /**
    * Runs only after every parameter has been read. Marker widths need keys 464 to 468, the dash
    * style needs the cap from 471, the clip needs the four fractions, and the gradient needs its
    * type, colors and indent level together.
    */
   private void finishShape(ShapeBase node, FontFaceParser params) {
      // applyDefaultFill runs before writeFill reads the colors; the clip, position, wrap and flow
      // steps can raise outlineDepth, and all run before writeGraphicProperties tests it.
      this.applyDefaultFill();
      this.resolveMarkers(params);
      this.registerStrokeDash(node);
      this.applyClip(node);
      this.applyDefaultPosition();
      this.applyWrap(node);
      this.applyDefaultFlow();
      // Last, so the fill type, colors and indent level it reads are final.
      this.writeGradient();
   }

   private void adjustSquareGradient(TextFormat2 gradient) {
      // Only the two colors swap here; the percentages stay put.
      if (isSquare(gradient.getTitle(), this.state.indentLevel)) {
         String swap = gradient.getBackColor();
         gradient.setBackColor(gradient.getForeColor());
         gradient.setForeColor(swap);
      }
   }

   private boolean hasStrokeWidth() {
      // A width equal to the context default counts as absent.
      return this.state.spacingBefore != null && !StringUtils2
              .equalsNullSafe(
              this.state.spacingBefore,
              this.context.getDefaultValue());
   }

   private boolean hasStrokeColor() {
      return this.state.qFormat != null;
   }

   private boolean hasStrokeSpec() {
      return this.hasStrokeColor() || this.hasStrokeWidth();
   }

   /**
    * Only fill type "gradient" produces a gradient style. Each one takes "G" followed by the
    * context's next gradient id, and the counter is then advanced, so names never repeat within a
    * context.
    */
   private void writeGradient() {
      TextFormat2 gradient = this.state.tabStops;
      // Only the fill type decides, so a gradient fill whose fill switch is off still gets a
      // gradient style registered.
      if ("gradient".equals(this.state.highlightColor)) {
         // For example, with next id 3 the name is "G" followed by intToText(3), and the context's
         // id becomes 4.
         gradient.setName(StringUtils2.format("G{0}",
                 NumberFormatHelper.intToText(this.context.getNextGradientId())));
         this.context
                 .setNextGradientId(this.context.getNextGradientId() + 1);
         // caps is written as draw:fill-gradient-name.
         this.state.caps = gradient.getName();
         // The adjustments below act on the object already handed to the registry.
         this.context.getFormatRegistry().addStyle(gradient, false, false);
         // The square and linear adjustments and mapColor run after addStyle, on the same object.
         this.adjustSquareGradient(gradient);
         this.adjustLinearGradient(gradient);
         // A single marker color is replaced by one of two colors, chosen by the suppressed flag.
         gradient.setBackColor(mapColor(gradient.getBackColor(), this.state.suppressed));
         gradient.setForeColor(mapColor(gradient.getForeColor(), this.state.suppressed));
      }
   }

   /**
    * For example, fill on with no key 385 writes draw:fill-color and fo:background-color as
    * "#ffffff".
    */
   private void applyDefaultFill() {
      // Applies only while fill is on. Null or empty fill colors become white.
      if (this.state.widowControl) {
         if (!StringUtils3.isNotEmpty(this.state.outlineLevel)) {
            this.state.outlineLevel = "#ffffff";
         }

         if (!StringUtils3.isNotEmpty(this.state.getFillColor())) {
            this.state.setFillColor("#ffffff");
         }
      }

   }

   private void applyDefaultPosition() {
      // A missing vertical position counts as output once defaulted. A "line" relation also forces
      // "from-top" but adds nothing to the count.
      if (this.state.fontFamily == null || "line".equals(this.state.styleType)) {
         if (this.state.fontFamily == null) {
            ++this.state.outlineDepth;
         }

         // For example, a vertical position "center" with relation "line" becomes "from-top"; the
         // relation stays "line", so the "paragraph" rule below does not apply.
         this.state.fontFamily = "from-top";
      }

      // "from-top" with no relation gets "paragraph".
      if ("from-top".equals(this.state.fontFamily) && !StringUtils3
              .isNotEmpty(this.state.styleType)) {
         this.state.styleType = "paragraph";
      }

      // horizontalRel gets no matching default.
      if (this.state.horizontalPos == null) {
         this.state.horizontalPos = "from-left";
         ++this.state.outlineDepth;
      }

   }

   private void applyDefaultFlow() {
      // The default counts as output.
      if (this.state.keepWithNext == null) {
         // keepWithNext is written as style:flow-with-text.
         this.state.keepWithNext = "false";
         ++this.state.outlineDepth;
      }

   }

   private void writeSides() {
      // Sides are written top, bottom, left, right, and finishBorders is called once at the end.
      this.writeSideProperties("top");
      this.writeSideProperties("bottom");
      this.writeSideProperties("left");
      this.writeSideProperties("right");
      // Called once, after all four sides are written.
      this.context.writeSharedBorders(this.state.getBorders());
   }

   private void writeMarkers() {
      PropertyWriter writer = this.context.getWriter();
      // Widths come first, then the marker names; each width is null unless resolveMarkers found
      // the matching marker.
      writer.writeAttribute("draw:marker-start-width", this.state.markerStartWidth);
      writer.writeAttribute("draw:marker-end-width", this.state.nextStyle);
      writer.writeAttribute("draw:marker-start", this.state.linkedStyle);
      writer.writeAttribute("draw:marker-end", this.state.uiPriority);
   }

   private void writeStroke() {
      PropertyWriter writer = this.context.getWriter();
      writer.writeAttribute("draw:stroke", this.state.semiHidden);
      // unhideWhenUsed is the dash style name that createDashStyle stored.
      writer.writeAttribute("draw:stroke-dash", this.state.unhideWhenUsed);
      writer.writeAttribute("svg:stroke-width", this.state.spacingBefore);
      // The stroke color is omitted when the stroke is "none".
      if (!"none".equals(this.state.semiHidden)) {
         writer.writeAttribute("svg:stroke-color", this.state.qFormat);
      }

      writer.writeAttribute("svg:stroke-opacity", this.state.spacingAfter);
   }

   private void writeShadow() {
      PropertyWriter writer = this.context.getWriter();
      writer.writeAttribute("draw:shadow-color", this.state.borderTop);
      writer.writeAttribute("draw:shadow", this.state.borderBottom);
      writer.writeAttribute("draw:shadow-opacity", this.state.borderLeft);
      writer.writeAttribute("draw:shadow-offset-x", this.state.shadowOffsetX);
      writer.writeAttribute("draw:shadow-offset-y", this.state.shadowOffsetY);
   }

   /**
    * Attribute order: fill, gradient name, the shadow group, then the flat opacity and colors,
    * then the secondary fill color.
    */
   private void writeFill() {
      PropertyWriter writer = this.context.getWriter();
      // Fill is written as "none" whenever fill is off, whatever the fill type.
      writer.writeAttribute("draw:fill", this.state.widowControl ?
              this.state.highlightColor : "none");
      writer.writeAttribute("draw:fill-gradient-name", this.state.caps);
      this.writeShadow();
      // Gradient fills write neither the flat opacity nor the flat fill colors.
      if (!"gradient".equals(this.state.highlightColor)) {
         writer.writeAttribute("draw:opacity", this.state.borderRight);
         // style:background-transparency is left out when the context reports version 1.1.
         if (!this.context.isVersion11()) {
            writer.writeAttribute("style:background-transparency", this.state.shadingFill);
         }

         if (this.state.widowControl) {
            writer.writeAttribute("draw:fill-color", this.state.outlineLevel);
            writer.writeAttribute("fo:background-color", this.state.getFillColor());
         }
      }

      writer.writeAttribute("draw:secondary-fill-color", this.state.secondaryFillColor);
   }

   /**
    * Builds the dash style for key 462, records its name for draw:stroke-dash and returns it for
    * frameProperties.
    */
   private TextSlots createDashStyle(ShapeBase shape, Object value) {
      int style = (Integer)value;
      // A style of 0 gives null: no dash name, no change to the stroke and no dash id used.
      if (style != 0 && style != 0) {
         int dashId;
         // Group members take the style registry's next index. Other shapes use the context
         // counter, which only increases.
         if (shape.getParentNode() instanceof GroupShape) {
            // Group members take the registry index; registerStrokeDash later adds their dash to
            // that same registry.
            dashId = context.getStyleRegistry().nextIndex();
         } else {
            dashId = context.getNextDashId();
            context.setNextDashId(context.getNextDashId() + 1);
         }

         // The name comes from buildLineStyle with that id, and unhideWhenUsed carries it to
         // draw:stroke-dash.
         TextSlots dash = StyleValueMapper.buildLineStyle(shape, dashId);
         this.state.unhideWhenUsed = dash.getName();
         // Marks the stroke as dashed so that a later key 508 cannot change it.
         this.state.semiHidden = "dash";
         return dash;
      } else {
         return null;
      }
   }

   /**
    * Width mode 2 maps to the narrow/wide pair 350/420, mode 1 to 210/315, and any other value to
    * 140/245. widthMode is reused to hold the wide size. For example, mode 1 with marker type 5
    * gives 315, and with type 3 gives 210. Returns null when the marker key is absent.
    */
   private String resolveMarkerSize(FontFaceParser params,
        int widthMode, boolean start) {
      // The start marker reads key 464 and the end marker reads key 465.
      int key = start ? 464 : 465;
      int type;
      int narrowSize;
      if (params.hasKey(key)) {
         // type is the raw marker value from the table, not the name stored by keys 464 and 465.
         type = (Integer)params.get(key);
         if (widthMode == 2) {
            narrowSize = 350;
            widthMode = 420;
         } else if (widthMode == 1) {
            narrowSize = 210;
            widthMode = 315;
         } else {
            narrowSize = 140;
            widthMode = 245;
         }

         return this.pickSize(type, widthMode, narrowSize);
      } else {
         return null;
      }
   }

   /**
    * Lets a caller supply the state before calling writeGraphicProperties directly.
    */
   final void setState(SectionProps props) {
      // Skips applyShapeProperties, so the given state must already hold the formatted values and
      // a suitable outlineDepth.
      this.state = props;
   }

   /**
    * Each shape starts from fresh state, so nothing carries over between shapes.
    */
   final void process(ShapeBase shape) {
      this.state = new SectionProps();
      // All of state is final before the write below.
      this.applyShapeProperties(shape);
      this.writeGraphicProperties(shape.isTopLevel());
   }

   /**
    * Attributes come out in a fixed order: markers, stroke, fill with shadow, luminance, contrast,
    * color mode, the four sides, positions, clip, flow, wrap, run-through, wrap option and
    * auto-grow.
    */
   final void writeGraphicProperties(boolean topLevel) {
      // outlineDepth counts the properties that produced output. If no handler, default or clip
      // raised it above zero, no style:graphic-properties element is written at all.
      if (this.state.outlineDepth > 0) {
         OdfXmlWriter writer = this.context.getWriter();
         writer.startElement("style:graphic-properties");
         this.writeMarkers();
         this.writeStroke();
         this.writeFill();
         // Luminance comes from key 265 and contrast from key 264.
         writer.writeAttribute("draw:luminance", this.state.contextualSpacing);
         writer.writeAttribute("draw:contrast", this.state.contrast);
         writer.writeAttribute("draw:color-mode", this.state.fontName2);
         this.writeSides();
         this.writePosition(topLevel);
         writer.writeAttribute("fo:clip", this.state.alignment2);
         writer.writeAttribute("style:flow-with-text", this.state.keepWithNext);
         writer.writeAttribute("style:wrap", this.state.numberingId);
         writer.writeAttribute("style:run-through", this.state.styleId);
         writer.writeAttribute("fo:wrap-option", this.state.smallCaps);
         // Both auto-grow attributes follow key 190.
         writer.writeAttribute("draw:auto-grow-height",
                 this.state.autoHyphenate ? "true" : "false");
         writer.writeAttribute("draw:auto-grow-width",
                 this.state.autoHyphenate ? "true" : "false");
         writer.endElement();
      }

   }

   /**
    * Raw comparator that only ever receives GradientStop values.
    */
   private static final class ShapeComparator implements Comparator {
      /**
       * Only the shared static instance is ever created.
       */
      private ShapeComparator() {
      }

      /**
       * sortShapes leaves nulls out, so these branches only matter for other callers of the
       * comparator.
       */
      private static int compareShapes(GradientStop first, GradientStop second) {
         if (first == null) {
            // Nulls sort before any stop.
            return second == null ? 0 : -1;
         } else if (second == null) {
            return 1;
         } else {
            int result = IntComparator.compare(first.position,
                second.position);
            if (result != 0) {
               return result;
            } else {
               return IntComparator.compare(
                   first.getIndex(), second.getIndex());
            }
         }
      }

      @Override
      public final int compare(Object first, Object second) {
         // Both casts throw ClassCastException for anything but a GradientStop or null.
         return compareShapes((GradientStop) first,
             (GradientStop) second);
      }
   }
}
