/*
 * Turns SVG presentation settings on an element into fill, fill-rule and stroke settings on a
 * FilledShape. applyStyle is the entry point: it sends each declaration of the style attribute,
 * then each plain attribute, through applyProperty. applyProperty writes paint straight onto the
 * shape and collects opacity and stroke values in an SvgStyle, which applyStyle then folds into
 * the final fill alpha and a TextState stroke. Fills written as url(#id) are resolved against the
 * definitions map, which callers fill through getDefinitions before styling, and become a linear
 * or radial gradient or a rendered pattern group. Colors come from parseColor, which reads rgb(),
 * rgba(), #rrggbb, #rgb and named forms.
 */
package app.layout;

import app.core.Color2;

import app.layout.LayerOutline;
import app.font.cff.ArcSegment;
import app.font.cff.BezierPath;
import app.font.cff.DrawGroup;
import app.font.cff.FilledShape;
import app.font.cff.GradientPaint;
import app.font.cff.TextState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class SvgStyleParser {
	/**
	 * Keyword table shared by every switch in this class.
	 */
	private static final AttributeIndex KEYWORDS;
	/**
	 * Gradient, pattern and mask elements keyed by the id used inside url(#id); applyFill and the
	 * mask lookup read it, and linked gradients have their children overwritten in place.
	 */
	private final HashMap definitions;
	/**
	 * Substrings swapped inside lowercased color names before Color2.parse; filled once by
	 * initReplacements.
	 */
	private final HashMap replacements;
	private final LengthParser lengths;
	private final TransformParser transforms;
	/**
	 * Supplies url parsing, shape bounds, path building and the renderer used for patterns.
	 */
	private SvgShapeConverter document;

	/**
	 * Replacements are registered here, before any parseColor call, so a name such as grey is
	 * already mapped on first use.
	 */
	SvgStyleParser(final SvgShapeConverter document, final LengthParser lengths, final TransformParser transforms) {
		this.definitions = new HashMap();
		this.replacements = new HashMap();
		this.lengths = lengths;
		this.transforms = transforms;
		this.document = document;
		this.initReplacements();
	}

	/**
	 * Returns the first child of a mask definition whose tag is path, converted by the document,
	 * skipping null entries; first means first in the children map's key iteration order. Returns
	 * null when there is no path child, which makes applyFill fall back to a full circle.
	 */
	private FilledShape buildPathShape(ElementNode mask, Size size) {
		Iterator keys = mask.children().keySet().iterator();

		while(true) {
			ElementNode child;
			do {
				if(!keys.hasNext()) {
					return null;
				}

				Object key = (Object)keys.next();
				child = (ElementNode)mask.children().get(key);
			} while(child == null);

			if("path".equals(child.tagName())) {
				return this.document.buildPath(child, size);
			}
		}
	}

	private void initReplacements() {
		this.replacements.put("grey", "gray");
	}

	/**
	 * Lowercases the name and then replaces each registered substring, so LightGrey becomes
	 * lightgray before the named-color lookup.
	 */
	private String normalizeColorName(String value) {
		String result = value.toLowerCase();

		Object key;
		for(Iterator keys = this.replacements.keySet().iterator(); keys.hasNext(); result = StringUtil.replace(result, BuilderResults.asString(key), (String)this.replacements.get(key))) {
			key = (Object)keys.next();
		}

		return result;
	}

	/**
	 * Maps a stroke-linecap keyword to 0 butt, 1 round or 2 square; any other text, butt included,
	 * gives 0.
	 */
	int parseLineCap(final String value) {
		int cap = 0; //butt
		switch(KEYWORDS.indexOf(value)) {
			case 13:
				cap = 1; //round
				break;
			case 14:
				cap = 2; //square
		}
		return cap;
	}

	/**
	 * Builds a GradientPaint of kind 3 over the outline of the given shape, with one color and one
	 * position per stop; positions must be at least as long as stops. Each stop's alpha is its
	 * opacity scaled to 0..255 and rounded, so opacity 1 gives 255, and its color channels are
	 * masked to 0..255.
	 */
	ImageResource createGradientPaint(final float centerX, final float centerY, final float focusX, final float focusY, final GradientStop2[] stops, final float[] positions, final FilledShape shape, final Transform transform) {
		LayerOutline canvas = new LayerOutline();
		canvas.add(shape);
		Path2 sink = canvas.getOutput();
		Path2 path = sink;
		GradientPaint paint = new GradientPaint(path, 3);
		paint.setStops(new GradientStops(stops.length));
		for(int index = 0; index < stops.length; ++index) {
			GradientStop2 stop = stops[index];
			paint.getStops().getColors()[index] = Color2.argb((int)PowerMath.round(stop.opacity * 255.0F), stop.color.getRed() & 255, stop.color.getGreen() & 255, stop.color.getBlue() & 255);
			paint.getStops().getPositions()[index] = positions[index];
		}

		return paint;
	}

	/**
	 * Returns the live map rather than a copy; callers register definitions by id here before
	 * applyStyle so that url(#id) fills can resolve.
	 */
	public HashMap getDefinitions() {
		return this.definitions;
	}

	/**
	 * Resolves all presentation settings of one element onto shape. The fill rule is reset to
	 * nonzero (1) first, so a rule left on the shape from earlier use does not carry over.
	 */
	void applyStyle(FilledShape shape, ElementNode element, Size size, DrawGroup group, SvgState state) {
		SvgStyle style = new SvgStyle();
		String text;
		String value;
		boolean fillDeclared = false;
		shape.setFillRule(1);
		// Style declarations run before plain attributes, so a plain attribute naming the same
		// property is applied last and wins, both for the fill and for every SvgStyle field.
		if (element.attributes().containsKey("style")) {
			text = BuilderResults.asString(element.attributes().get("style"));
			// Line breaks and tabs become spaces so that names and values trim cleanly.
			text = StringUtil.replace(text, "\r", " ");
			text = StringUtil.replace(text, "\n", " ");
			text = StringUtil.replace(text, "\t", " ");
			String[] declarations = GeometryUtil.splitByString(text, ";");
			int count = declarations.length;

			for(int index = 0; index < count; ++index) {
				String declaration = declarations[index];
				// Pieces without a colon, such as the empty piece after a trailing semicolon, are
				// skipped.
				if (declaration.indexOf(':') < 0) {
					continue;
				}
				String propertyName = StringUtil.split(declaration, ':')[0];
				propertyName = propertyName.trim();
				// Remembered so that a fill given only inside style still blocks the default black
				// fill at the end.
				if ("fill".equals(propertyName)) {
					fillDeclared = true;
				}
				String propertyValue = StringUtil.split(declaration, ':')[1];
				propertyValue = propertyValue.trim();
				this.applyProperty(propertyName, propertyValue, shape, element, size, style, group, state);
			}
		}

		// Every attribute goes through applyProperty, including ones such as d or x that match no
		// keyword; those only reach the scale check there.
		Iterator attributeKeys = element.attributes().keySet().iterator();

		while (attributeKeys.hasNext()) {
			Object key = attributeKeys.next();
			text = BuilderResults.asString(key);
			text = text.trim();
			value = BuilderResults.asString(element.attributes().get(key));
			value = value.trim();
			this.applyProperty(text, value, shape, element, size, style, group, state);
		}

		float alpha;
		// A zero fill-opacity or opacity removes the fill entirely, gradient or color. Otherwise a
		// solid color's alpha is multiplied by both values: alpha 255 with fill-opacity 0.5 and
		// opacity 0.8 gives 102. Gradient fills keep their own alpha.
		if(style.fillOpacity == 0.0F || style.opacity == 0.0F) {
			shape.setFill(null);
		} else if(shape.getFill() != null && shape.getFill() instanceof ColorFill) {
			alpha = (((ColorFill)shape.getFill()).getColor().getAlpha() & 255) * style.fillOpacity * style.opacity;
			shape.setFill(new ColorFill(Color2.argb((int)alpha, ((ColorFill)shape.getFill()).getColor().getRed() & 255, ((ColorFill)shape.getFill()).getColor().getGreen() & 255, ((ColorFill)shape.getFill()).getColor().getBlue() & 255)));
		}

		if(style.hasStroke) {
			float width = style.strokeWidth;
			// A width of 0 or -1 draws no stroke at all, even when a stroke color was given.
			if(0.0F != width && -1.0F != width) {
				Color2 strokeColor = Color2.TRANSPARENT;
				// A stroke opacity of 0 or below leaves the color transparent; below 1 it scales
				// the alpha, so 255 at 0.5 gives 127; 1 or more keeps the color as parsed.
				if(style.strokeOpacity > 0.0F) {
					if(style.strokeOpacity < 1.0F) {
						strokeColor = Color2.argb((int)((style.strokeColor.getAlpha() & 255) * style.strokeOpacity), style.strokeColor.getRed() & 255, style.strokeColor.getGreen() & 255, style.strokeColor.getBlue() & 255);
					} else {
						strokeColor = style.strokeColor;
					}
				}

				// The stroke width is multiplied by the absolute scale that applyProperty gathered
				// from scale transforms.
				TextState stroke = new TextState(strokeColor, style.strokeWidth * Math.abs(style.scale));
				float[] dashes;
				// Only arrays of two or more entries are used; a single value, or the empty array
				// for none, leaves the stroke solid. The array held in style is changed in place.
				if(style.dashArray.length > 1) {
					dashes = style.dashArray;

					// Dash lengths are made relative to the stroke width, at least 1.
					for(int index = 0; index < dashes.length; ++index) {
						// With width 4, the dashes 6 and 3 become 1.5 and 0.75, and the floor then
						// lifts 0.75 to 1.
						dashes[index] /= style.strokeWidth;
						dashes[index] = dashes[index] < 1.0F ? 1.0F : dashes[index];
					}

					stroke.setDashArray(dashes);
				}

				// A value of -1 means no dash offset was given; any other value is stored as the
				// stroke's leading.
				if(style.dashOffset != -1.0F) {
					stroke.setLeading(style.dashOffset);
				}

				// parseLineCap yields 0, 1 or 2, so here square (2) sets rise 2 while butt and
				// round set rise 0; the raw cap value also goes into char and word spacing.
				if(style.lineCap != -1) {
					switch(style.lineCap) {
						case 2:
							stroke.setRise(2);
							break;
						case 3:
							stroke.setRise(3);
							break;
						default:
							stroke.setRise(0);
					}

					stroke.setCharSpacing(style.lineCap);
					stroke.setWordSpacing(style.lineCap);
				}

				// Join codes from parseLineJoin are remapped: miter 0 stays 0, round 1 becomes
				// render mode 2 and bevel 2 becomes render mode 1.
				if(style.lineJoin != -1) {
					switch(style.lineJoin) {
						case 0:
							stroke.setRenderMode(0);
							break;
						case 1:
							stroke.setRenderMode(2);
							break;
						case 2:
							stroke.setRenderMode(1);
					}
				}

				shape.setStroke(stroke);
			}
		}

		// The default black fill is added only when there is no fill attribute or style
		// declaration, no fill was set, neither opacity is zero, and the tag is one of these
		// filled shapes.
		if(!element.attributes().containsKey("fill") && !fillDeclared && style.fillOpacity != 0.0F && style.opacity != 0.0F && shape.getFill() == null && ("path".equals(element.tagName()) || "circle".equals(element.tagName()) || "rect".equals(element.tagName()) || "ellipse".equals(element.tagName()) || "polygon".equals(element.tagName()))) {
			shape.setFill(new ColorFill(Color2.BLACK));
		}

		DisplayStyles.applyDisplay(shape, element);
	}

	/**
	 * Sets the shape's fill from one fill value. A plain value becomes a solid ColorFill. A
	 * url(#id) value leaves the fill unchanged when the id is unknown, when a linear gradient has
	 * no stop, or when the definition is a pattern or any other tag.
	 */
	void applyFill(final FilledShape shape, final ElementNode element, final String value, final Size size, final DrawGroup group, final SvgState state) {
		ImageResource fill;
		if (this.document.isUrlReference(value)) {
			final String id = this.document.extractUrlId(value);
			if (!this.definitions.containsKey(id)) {
				return;
			}
			final ElementNode definition = (ElementNode) this.definitions.get(id);
			if ("linearGradient".equals(definition.tagName())) {
				// A linked gradient borrows the referenced gradient's children by index,
				// overwriting the stored definition's own children at those indices, so later
				// lookups of this id see the merged children.
				if (definition.attributes().containsKey("xlink:href")) {
					final String referencedId = this.document.extractUrlId(BuilderResults.asString(definition.attributes().get("xlink:href")));
					if (this.definitions.containsKey(referencedId)) {
						final ElementNode referenced = (ElementNode) this.definitions.get(referencedId);
						for (int i = 0; i < referenced.children().size(); ++i) {
							definition.children().put(i, (ElementNode) referenced.children().get(i));
						}
					}
				}
				final List colors = new ArrayList();
				final List offsets = new ArrayList();
				for (int i = 0; i < definition.children().size(); ++i) {
					if ("stop".equals(((ElementNode) definition.children().get(i)).tagName())) {
						final ElementNode stop = (ElementNode) definition.children().get(i);
						final Color2 parsedColor = this.parseColor(BuilderResults.asString(stop.attributes().get("stop-color")));
						Color2 stopColor = parsedColor;
						// stop-opacity multiplies the stop color's alpha: 255 at 0.4 gives 102.
						if (stop.attributes().containsKey("stop-opacity")) {
							stopColor = Color2.argb((short) (int) ((stopColor.getAlpha() & 255) * AngleMath.parseFloat(BuilderResults.asString(stop.attributes().get("stop-opacity")), CodecRegistry.getFormat())), stopColor.getRed() & 255, stopColor.getGreen() & 255, stopColor.getBlue() & 255);
						}
						float offset;
						// Percent offsets are divided by 100, so 25% gives 0.25; plain numbers are
						// used as written.
						if (BuilderResults.asString(stop.attributes().get("offset")).contains("%")) {
							offset = AngleMath.toFloat(StringUtil.replace(BuilderResults.asString(stop.attributes().get("offset")), "%", "")) / 100.0f;
						} else {
							offset = AngleMath.parseFloat(BuilderResults.asString(stop.attributes().get("offset")), CodecRegistry.getFormat());
						}
						ListUtil.add(colors, stopColor);
						ListUtil.add(offsets, offset);
					}
				}
				// With no stops nothing is set. The first offset is forced to 0 and, with two or
				// more stops, the last to 1, so 0.2, 0.5, 0.9 becomes 0, 0.5, 1.
				if (offsets.size() > 0) {
					if ((float) offsets.get(0) != 0.0f) {
						offsets.set(0, 0.0f);
					}
					final int offsetCount = offsets.size();
					if (offsetCount > 1 && (float) offsets.get(offsetCount - 1) != 1.0f) {
						offsets.set(offsetCount - 1, 1.0f);
					}
					final Rect3 bounds = this.document.getBounds(shape, true);
					Point start;
					Point end;
					// Unless all four of x1, y1, x2 and y2 are present, the gradient runs
					// horizontally from the left edge of the shape's bounds to its right edge at y
					// 0.
					if (!definition.attributes().containsKey("x1") || !definition.attributes().containsKey("x2") || !definition.attributes().containsKey("y1") || !definition.attributes().containsKey("y2")) {
						start = new Point(bounds.getLeft(), 0.0f);
						end = new Point(bounds.getRight(), 0.0f);
					} else {
						final float x1 = this.lengths.parseLength(BuilderResults.asString(definition.attributes().get("x1")), "x1", definition);
						final float y1 = this.lengths.parseLength(BuilderResults.asString(definition.attributes().get("y1")), "y1", definition);
						final float x2 = this.lengths.parseLength(BuilderResults.asString(definition.attributes().get("x2")), "x2", definition);
						final float y2 = this.lengths.parseLength(BuilderResults.asString(definition.attributes().get("y2")), "y2", definition);
						start = new Point(x1, y1);
						end = new Point(x2, y2);
					}
					// The first and last stop colors seed the paint; the full stop list set just
					// after replaces that two-color ramp.
					final LinearGradient2 paint = new LinearGradient2(start, end, (Color2) colors.get(0), (Color2) colors.get(colors.size() - 1));
					final GradientStops gradientStops = new GradientStops();
					gradientStops.setColors((Color2[]) ListUtil.toArray(colors, Color2.class));
					gradientStops.setPositions((float[]) ListUtil.toArray(offsets, Float.TYPE));
					paint.setStops(gradientStops);
					paint.setWrapMode(1);
					if (definition.attributes().containsKey("gradientTransform")) {
						paint.setTransform(this.transforms.parseTransform(BuilderResults.asString(definition.attributes().get("gradientTransform")), size));
					}
					shape.setFill(paint);
				}
			}
			// Linear gradients also reach this test and return here, after their fill was set
			// above. A pattern renders each child into a fresh DrawGroup and adds that group to
			// the caller's group instead of setting a fill.
			if (!"radialGradient".equals(definition.tagName())) {
				if ("pattern".equals(definition.tagName()) && this.definitions.containsKey(id)) {
					DrawGroup patternGroup = new DrawGroup();
					Rect3 patternBounds = new Rect3();
					for (Object key : definition.children().keySet()) {
						Rect3[] boundsHolder = {patternBounds};
						// The running bounds are passed through a one-element array so that each
						// render call can replace them and the next child gets the updated value.
						this.document.getRenderer().renderElement((ElementNode) definition.children().get(key), patternGroup, size, boundsHolder, false, true, state);
						patternBounds = boundsHolder[0];
					}
					group.add(patternGroup);
				}
				return;
			}
			// Radial gradients borrow children from an xlink:href target the same way linear ones
			// do.
			if (definition.attributes().containsKey("xlink:href")) {
				final String referencedId = this.document.extractUrlId(BuilderResults.asString(definition.attributes().get("xlink:href")));
				if (this.definitions.containsKey(referencedId)) {
					final ElementNode referenced = (ElementNode) this.definitions.get(referencedId);
					for (int j = 0; j < referenced.children().size(); ++j) {
						definition.children().put(j, (ElementNode) referenced.children().get(j));
					}
				}
			}
			// By default the center sits at the middle of the shape's bounds and the radius is the
			// same half-measure used for centerX; cx, cy, fx, fy and r override these, read
			// relative to the element. The focus defaults to 0, 0.
			final Rect3 bounds = this.document.getBounds(shape, true);
			float centerX = bounds.getX() + this.lengths.percentOf(bounds, 50.0f, false);
			float centerY = bounds.getY() + this.lengths.percentOf(bounds, 50.0f, true);
			float radius = this.lengths.percentOf(bounds, 50.0f, false);
			if (definition.attributes().containsKey("cx")) {
				centerX = this.lengths.parseRelativeLength(BuilderResults.asString(definition.attributes().get("cx")), "x", element, bounds.getReferenceLength());
			}
			if (definition.attributes().containsKey("cy")) {
				centerY = this.lengths.parseRelativeLength(BuilderResults.asString(definition.attributes().get("cy")), "y", element, bounds.getReferenceLength());
			}
			float focusX = 0.0f;
			if (definition.attributes().containsKey("fx")) {
				focusX = this.lengths.parseRelativeLength(BuilderResults.asString(definition.attributes().get("fx")), "x", element, bounds.getReferenceLength());
			}
			float focusY = 0.0f;
			if (definition.attributes().containsKey("fy")) {
				focusY = this.lengths.parseRelativeLength(BuilderResults.asString(definition.attributes().get("fy")), "y", element, bounds.getReferenceLength());
			}
			if (definition.attributes().containsKey("r")) {
				radius = this.lengths.parseRelativeLength(BuilderResults.asString(definition.attributes().get("r")), "xy", element, bounds.getReferenceLength());
			}
			final List stops = new ArrayList();
			final List stopOffsets = new ArrayList();
			for (int j = 0; j < definition.children().size(); ++j) {
				if ("stop".equals(((ElementNode) definition.children().get(j)).tagName())) {
					final GradientStop2 gradientStop2 = new GradientStop2();
					final ElementNode stop = (ElementNode) definition.children().get(j);
					// A stop without offset counts as 0; its color and opacity keep the
					// GradientStop2 defaults when those attributes are absent.
					if (stop.attributes().containsKey("offset")) {
						float offset;
						if (BuilderResults.asString(stop.attributes().get("offset")).contains("%")) {
							offset = AngleMath.toFloat(StringUtil.replace(BuilderResults.asString(stop.attributes().get("offset")), "%", "")) / 100.0f;
						} else {
							offset = AngleMath.parseFloat(BuilderResults.asString(stop.attributes().get("offset")), CodecRegistry.getFormat());
						}
						ListUtil.add(stopOffsets, offset);
					} else {
						ListUtil.add(stopOffsets, 0.0f);
					}
					if (stop.attributes().containsKey("stop-color")) {
						gradientStop2.color = this.parseColor(BuilderResults.asString(stop.attributes().get("stop-color")));
					}
					if (stop.attributes().containsKey("stop-opacity")) {
						gradientStop2.opacity = AngleMath.parseFloat(BuilderResults.asString(stop.attributes().get("stop-opacity")), CodecRegistry.getFormat());
					}
					ListUtil.add(stops, gradientStop2);
				}
			}
			// The stop list and stopOffsets are both reversed, and each offset becomes 1 - offset.
			Collections.reverse(stops);
			Collections.reverse(stopOffsets);
			// Reversing and mapping keeps offsets ascending while flipping direction: 0, 0.3, 1
			// becomes 1, 0.3, 0 and then 0, 0.7, 1.
			for (int j = 0; j < stopOffsets.size(); ++j) {
				stopOffsets.set(j, 1.0f - (float) stopOffsets.get(j));
			}
			if (definition.attributes().containsKey("gradientUnits")) {
				definition.attributes().get("gradientUnits").equals("userSpaceOnUse");
			}
			FilledShape maskShape = null;
			// A mask on the element supplies the paint's outline through the first path child of
			// the mask definition.
			if (element.attributes().containsKey("mask")) {
				final String maskId = this.document.extractUrlId(BuilderResults.asString(element.attributes().get("mask")));
				if (this.definitions.containsKey(maskId)) {
					maskShape = this.buildPathShape((ElementNode) this.definitions.get(maskId), size);
				}
			}
			Transform transform = null;
			if (definition.attributes().containsKey("gradientTransform")) {
				final Transform parsed = this.transforms.parseTransform(BuilderResults.asString(definition.attributes().get("gradientTransform")), size);
				// The six matrix elements of the parsed transform are copied into a new Transform.
				transform = new Transform(parsed.getElements()[0], parsed.getElements()[1], parsed.getElements()[2], parsed.getElements()[3], parsed.getElements()[4], parsed.getElements()[5]);
			}
			if (maskShape == null) {
				// Without a mask path the gradient is drawn inside a full circle of the gradient radius.
				final BezierPath bezierPath = new BezierPath();
				final ArcSegment arcSegment = new ArcSegment();
				// The arc's box starts at the center minus the radius on both axes and is twice
				// the radius wide and tall; center 50, 40 with radius 10 spans x 40..60 and y
				// 30..50.
				arcSegment.setStart(new Point(centerX - radius, centerY - radius));
				final float diameter = radius * 2.0f;
				arcSegment.setExtent(new Size(diameter, diameter));
				arcSegment.setStartAngle(0.0f);
				arcSegment.setSweepAngle(360.0f);
				bezierPath.addSegment(arcSegment);
				bezierPath.setClosed(true);
				maskShape = new FilledShape();
				maskShape.setPath(bezierPath);
			}
			fill = this.createGradientPaint(centerX, centerY, focusX, focusY, (GradientStop2[]) stops.toArray(new GradientStop2[0]), (float[]) ListUtil.toArray(stopOffsets, Float.TYPE), maskShape, transform);
		} else {
			// Any value that is not a url reference, including none passed in directly, goes
			// through parseColor and becomes a solid fill.
			fill = new ColorFill(parseColor(value));
		}
		shape.setFill(fill);
	}

	/**
	 * Applies one property. Empty values and the literal text null are ignored before anything
	 * else. Apart from the property itself, every call recomputes style.scale when the element's
	 * transform text contains scale.
	 */
	void applyProperty(final String name, final String value, final FilledShape shape, final ElementNode element, final Size size, final SvgStyle style, final DrawGroup group, final SvgState state) {
		if(StringUtil.isEmpty(value) || "null".equals(value)) {
			return;
		}
		// fill-rule is reset to nonzero before its value is read, so any value other than evenodd
		// ends as nonzero.
		if(KEYWORDS.indexOf(name) == 2) {
			shape.setFillRule(1);
		}
		switch(KEYWORDS.indexOf(name)) {
			case 0:
				// none sets nothing here; applyStyle then sees the fill attribute or declaration
				// and skips the default black, so the shape stays unfilled.
				if(!"none".equals(value)) {
					this.applyFill(shape, element, value, size, group, state);
				}

				break;
			case 1:
				style.fillOpacity = AngleMath.parseFloat(value, CodecRegistry.getFormat());
				break;
			case 2:
				if("winding".equals(value)) {
					shape.setFillRule(1); //nonzero
				} else if("evenodd".equals(value)) {
					shape.setFillRule(0);
				}

				break;
			case 3:
				style.opacity = AngleMath.parseFloat(value, CodecRegistry.getFormat());
				break;
			case 4:
				// A stroke of none turns the stroke off even if an earlier declaration had set
				// one.
				if(!"none".equals(value) && !"".equals(value)) {
					style.hasStroke = true;
					style.strokeColor = this.parseColor(value);
				} else {
					style.hasStroke = false;
				}
				break;
			case 5:
				style.dashArray = this.parseDashArray(value, shape, size);
				break;
			case 6:
				// The dash offset is floored to a whole number, so 2.7 becomes 2.
				style.dashOffset = (float)Math.floor((double)this.lengths.parseLength(value, "", element));
				break;
			case 7:
				style.lineCap = this.parseLineCap(value);
				break;
			case 8:
				style.lineJoin = this.parseLineJoin(value);
				break;
			case 9:
				if(!StringUtil.isEmpty(value) && !"null".equals(value)) {
					// Stroke opacity is read through parseLength, the same way as a length.
					style.strokeOpacity = this.lengths.parseLength(value, "", element);
				}
				break;
			case 10:
				style.strokeWidth = this.lengths.parseLength(value, "xy", element);
				break;
			default:
				break;
		}
		// The stroke is scaled by the product of the smaller factors of all scale transforms.
		if(element.attributes().containsKey("transform") && BuilderResults.asString(element.attributes().get("transform")).contains("scale")) {
			HashMap entries = this.transforms.parseTransformList(BuilderResults.asString(element.attributes().get("transform")), size);
			float scale = 1.0F;

			// Entries are walked from the last index to the first, and each scale entry adds the
			// smaller of its two factors: scale(2,3) followed by scale(4,5) gives 2 times 4, that
			// is 8.
			for(int index = entries.size() - 1; index >= 0; --index) {
				TransformEntry entry = (TransformEntry)entries.get(index);
				String entryName = entry.name;
				float[] values = entry.values;
				switch(KEYWORDS.indexOf(entryName)) {
					case 11:
						float factor = values[0];
						if(values[1] < factor) {
							factor = values[1];
						}

						if(scale == 1.0F) {
							scale = factor;
						} else {
							scale *= factor;
						}
				}
			}

			// When the element has no scale transform, style.scale keeps whatever value it already
			// held.
			style.scale = scale;
		}

	}

	/**
	 * Splits on spaces and commas and parses each piece as a length with no element. A lone none
	 * or null gives an empty array, 5,3 gives two entries, and a single number gives one entry,
	 * which applyStyle then ignores.
	 */
	float[] parseDashArray(final String value, final FilledShape shape, final Size size) {
		String[] parts = GeometryUtil.splitByAny(value, new String[]{" ", ","});
		if(parts.length == 1 && "null".equals(parts[0]) || parts.length == 1 && "none".equals(parts[0])) {
			return new float[0];
		} else {
			float[] dashes = new float[parts.length];

			for(int index = 0; index < parts.length; ++index) {
				dashes[index] = this.lengths.parseLength(parts[index], "", (ElementNode)null);
			}

			return dashes;
		}
	}

	/**
	 * Maps a stroke-linejoin keyword to 0 miter, 1 round or 2 bevel; any other text, miter
	 * included, gives 0.
	 */
	int parseLineJoin(final String value) {
		int join = 0; //miter
		switch(KEYWORDS.indexOf(value)) {
			case 13:
				join = 1; //round
				break;
			case 16:
				join = 2; //bevel
		}

		return join;
	}

	/**
	 * Reads one color; none gives transparent. rgb() is fully opaque, while rgba() takes its
	 * fourth part as a 0..1 alpha scaled by 255 and truncated, so 0.5 gives 127. Any other text
	 * goes through normalizeColorName and Color2.parse.
	 */
	Color2 parseColor(final String value) {
		Color2 color = Color2.TRANSPARENT;
		if("none".equals(value.toLowerCase())) {
			color = Color2.TRANSPARENT;
			return color;
		} else {
			// rgba( does not start with rgb(, since the fourth character differs, so these two
			// checks never catch each other's form.
			if(value.toLowerCase().startsWith("rgb(")) {
				String components = StringUtil.replace(value, "rgb(", "");
				if(components.toLowerCase().endsWith(")")) {
					components = StringUtil.replace(components, ")", "");
				}

				String[] parts = GeometryUtil.splitByAny(components, new String[]{","});
				color = Color2.argb(255, AngleMath.toInt(parts[0]), AngleMath.toInt(parts[1]), AngleMath.toInt(parts[2]));
			} else if(value.toLowerCase().startsWith("rgba(")) {
				String components = StringUtil.replace(value, "rgba(", "");
				if(components.toLowerCase().endsWith(")")) {
					components = StringUtil.replace(components, ")", "");
				}

				String[] parts = GeometryUtil.splitByAny(components, new String[]{","});
				color = Color2.argb((int)(AngleMath.parseFloat(parts[3], CodecRegistry.getFormat()) * 255.0F), AngleMath.toInt(parts[0]), AngleMath.toInt(parts[1]), AngleMath.toInt(parts[2]));
			} else if(value.toLowerCase().startsWith("#") && value.length() == 7) {
				// The six characters after # are cut into three two-character channels for red,
				// green and blue.
				String hex = StringUtil.replace(value, "#", "");
				String[] channels = new String[]{hex.substring(0, 2), hex.substring(2, 4), hex.substring(4, 6)};
				int red = IntParser.parse(channels[0], 512);
				int green = IntParser.parse(channels[1], 512);
				int blue = IntParser.parse(channels[2], 512);
				color = Color2.argb(255, red, green, blue);
			} else if(value.toLowerCase().startsWith("#") && value.length() == 4) {
				String hex = StringUtil.replace(value, "#", "");
				String[] channels = new String[]{hex.substring(0, 1), hex.substring(1, 2), hex.substring(2, 3)};
				// A single hex digit d stands for dd, that is d * 17.
				int red = 17 * IntParser.parse(channels[0], 512);
				int green = 17 * IntParser.parse(channels[1], 512);
				int blue = 17 * IntParser.parse(channels[2], 512);
				color = Color2.argb(255, red, green, blue);
			} else {
				color = Color2.parse(this.normalizeColorName(value));
			}

			// Re-packs the result with every channel masked to 0..255.
			color = Color2.argb(color.getAlpha() & 255, color.getRed() & 255, color.getGreen() & 255, color.getBlue() & 255);
			return color;
		}
	}

	static {
		// The order of this array fixes the case labels in applyProperty, parseLineCap,
		// parseLineJoin and the scale check, so 0 is fill, 10 is stroke-width, 11 is scale and 13
		// is round; reordering it changes what every switch matches.
		KEYWORDS = new AttributeIndex(new String[]{"fill", "fill-opacity", "fill-rule", "opacity", "stroke", "stroke-dasharray", "stroke-dashoffset", "stroke-linecap", "stroke-linejoin", "stroke-opacity", "stroke-width", "scale", "butt", "round", "square", "miter", "bevel"});
	}
}
