/*
 * Keeps a static registry of named style properties and rules, filled once when the class
 * initializes. Each registered object is stored in a map under its own name, and those that are
 * also RuleSet instances are appended to a list in registration order. Lookups go through the map:
 * findExtension returns an entry as an Extension, getFunction falls back to a new NamedPathFactory
 * for names not registered, and getAllHandlers exposes the RuleSet list.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

final class FunctionRegistry {
   /**
    * Keyed by each function's getName value; filled only by register during class initialization.
    */
   private static HashMap<String, AbstractNamed> byName = new HashMap();
   /**
    * RuleSet entries in the order registerAll registers them.
    */
   private static ArrayList<RuleSet> handlers;

   static {
      // The list must exist before registerAll runs, since register appends to it; byName is
      // already set because its initializer comes earlier in the class text.
      handlers = new ArrayList();
      // Static initialization runs once, when the class is first used, so every lookup sees the
      // full set.
      registerAll();
   }

   static Extension findExtension(String name) {
      StringUtils3.isNotEmpty(name);
      StringUtils3.hasNoUpperCase(name);
      // Looks the name up in byName and casts the result to Extension; unlike getFunction, an
      // unregistered name gets no fallback object here.
      return (Extension)Casts.cast((AbstractNamed)byName.get(name), Extension.class);
   }

   static AbstractNamed getFunction(String name) {
      StringUtils3.isNotEmpty(name);
      StringUtils3.hasNoUpperCase(name);
      // Unknown names yield a new NamedPathFactory carrying the name, so the result is never null;
      // such objects are not stored, and each call for the same unknown name builds a fresh one.
      AbstractNamed function = (AbstractNamed)MapUtils.mapGetOrNull(byName, name);
      return (AbstractNamed)(function == null ? new NamedPathFactory(name) : function);
   }

   private static void register(AbstractNamed function) {
      // Each entry is keyed by its own getName value, which is the string findExtension and
      // getFunction later look up.
      MapUtil.add(byName, function.getName(), function);
      // The null check treats a function that is not a RuleSet as a plain named entry that goes
      // only into the map.
      RuleSet ruleSet = (RuleSet)Casts.cast(function, RuleSet.class);
      if (ruleSet != null) {
         // Appended at the end; the index that addAndGetIndex returns is not needed here.
         Lists.addAndGetIndex(handlers, ruleSet);
      }

   }

   /**
    * Registration order fixes the order in which getAllHandlers returns the RuleSet entries.
    */
   private static void registerAll() {
      register(new BackgroundAttachmentProperty());
      register(new BackgroundColorRule());
      register(new BackgroundImageStyle());
      register(new BackgroundPositionProperty());
      register(new BackgroundRepeatProperty());
      register(new BackgroundSizeProperty());
      register(new MarginLeftProperty());
      register(new MarginRightProperty());
      register(new MarginTopProperty());
      register(new MarginBottom());
      register(new PaddingLeftProperty());
      register(new PaddingRightProperty());
      register(new PaddingTopHandler());
      register(new PaddingBottomProperty());
      register(new PaddingTopProperty());
      register(new PaddingRightProperty2());
      register(new BorderBottomPaddingProperty());
      register(new PaddingLeftProperty2());
      register(new BoxStyleProperty());
      register(new ListStylePositionProperty());
      register(new ListStyleTypeProperty());
      register(new ListStyleImageProperty());
      register(new ColorProperty2());
      register(new DirectionProperty());
      register(new OrphansProperty());
      register(new PageBreakInsideRule());
      register(new PageBreakAfterProperty());
      register(new PageBreakBeforeProperty());
      register(new TextAlignProperty());
      register(new TextIndentProperty());
      register(new Widows());
      register(new WritingModeProperty());
      register(new ColorIndex());
      register(new FloatProperty());
      register(new UnicodeBidiProperty());
      register(new VerticalAlignProperty());
      register(new FloatControl());
      register(new WidthAttribute());
      register(new HeightProperty());
      register(new MinWidthProperty());
      register(new ClearStyleProperty());
      register(new CaptionSideProperty());
      register(new BorderCollapseProperty());
      register(new MaxWidthProperty());
      register(new MinHeightProperty());
      register(new MaxHeightProperty());
      register(new BorderSpacingProperty());
      register(new WhiteSpaceProperty());
      register(new TransformProperty());
      register(new TextTransformProperty());
      register(new TextDecorationProperty());
      register(new DisplayProperty());
      register(new EcPoint());
      register(new BoxSizingProperty());
      register(new VisibilityProperty());
      register(new RubyAlign());
      register(new PageFormat());
      register(new PageMarginProperty());
      register(new FontSizeRule());
      register(new FontFamilyProperty());
      register(new FontWeightProperty());
      register(new FontStyleProperty());
      register(new FontVariantProperty());
      register(new LetterSpacingProperty());
      register(new FontStretchProperty());
      register(new BorderLeftProperty());
      register(new BorderTopProperty());
      register(new BorderBottomColorProperty2());
      register(new BorderTopColorProperty2());
      register(new BorderShorthand());
      register(new BorderTopStyleProperty2());
      register(new BorderTopWidthProperty());
      register(new BorderRightWidth());
      register(new BorderBottomWidthProperty());
      register(new BorderLeftWidthProperty());
      register(new BorderWidthRule());
      register(new BorderTopColorProperty());
      register(new RightBorderColorProperty());
      register(new BorderBottomColorProperty());
      register(new BorderLeftColorProperty());
      register(new BorderRightColorProperty2());
      register(new BorderTopStyleProperty());
      register(new BorderRightStyleProperty());
      register(new BorderBottomStyleProperty());
      register(new Base());
      register(new BorderInsideHStyleProperty());
      register(new AwBorderRight());
      register(new BorderBottomProperty());
      register(new LeftBorderSpec());
      register(new AwBorderProperty());
      register(new BorderWidthProperty());
      register(new AwBorderTopWidthProperty());
      register(new RightBorderWidthProperty());
      register(new BorderBottomWidthProperty2());
      register(new AwBorderLeftWidthProperty());
      register(new BorderStyleProperty2());
      register(new AwBorderTopStyleProperty());
      register(new BorderRightStyle());
      register(new BorderBottomStyleProperty2());
      register(new BorderLeftStyleProperty());
      register(new AwBorderInsideH());
      register(new InsideVerticalBorder());
      register(new InsideHorizontalBorderWidthProperty());
      register(new BorderInsideVWidthProperty());
      register(new InsideHorizontalBorderStyle());
      register(new BorderInsideVStyleProperty());
      register(new InsideHorizontalBorderColorProperty());
      register(new BorderInsideVColorProperty());
      register(new ContentAttribute());
      register(new StrokeFillProperty());
      register(new StrokeWidthProperty());
      register(new StrokeDashArrayProperty());
      register(new MiterLimitProperty());
      register(new StrokeLinecapAttribute());
      register(new StrokeLinejoinProperty());
      register(new FillAttribute());
      register(new FillOpacityProperty());
      register(new KeyPair());
      register(new OpacityProperty());
      register(new TextAnchorProperty());
      register(new StrokeDashOffset());
      register(new BaselineShiftProperty());
      register(new DominantBaselineProperty());
   }

   static Collection<RuleSet> getAllHandlers() {
      // Returns the live list itself rather than a copy, so callers that modify it change the
      // registry for every later caller.
      return handlers;
   }

   /*
    * The names MarginBottomProperty, WidowsProperty, InsideHorizontalBorderProperty and Cursor2
    * stand for other classes in this package, so these registrations have their own classes.
    */

   /** The margin-bottom property: a length or percentage of either sign, or auto. */
   private static final class MarginBottom extends AttributeBase {
      MarginBottom() {
         // Uses ZERO_LENGTH as the initial value and false as the second argument; allOf joins
         // HEAVY, ANY_TYPE and a single-value matcher for AUTO.
         super("margin-bottom", false, CssValue.ZERO_LENGTH,
               MatcherFactory.allOf(MatcherFactory.HEAVY, MatcherFactory.ANY_TYPE, MatcherFactory.single(CssValue.AUTO)));
      }
   }

   /** The widows property: a number of lines, 2 by default; inherited. */
   private static final class Widows extends AttributeBase {
      Widows() {
         super("widows", true, new CssLengthValue(2.0), MatcherFactory.LIGHT);
      }
   }

   /** The right border shorthand of round-trip HTML with its width and style longhands. */
   private static final class AwBorderRight extends TwoKeyRule {
      AwBorderRight() {
         super("-aw-border-right", "-aw-border-right-width", "-aw-border-right-style");
      }
   }

   /** The inside horizontal border of round-trip HTML with its width, style and color longhands. */
   private static final class AwBorderInsideH extends TripleValueProperty {
      AwBorderInsideH() {
         // The shorthand name comes first, then the longhands in the order width, style, color.
         super("-aw-border-insideh", "-aw-border-insideh-width", "-aw-border-insideh-style", "-aw-border-insideh-color");
      }
   }
}
