/*
 * Turns a run's character properties into a CSS style sheet and merges it into the caller's sheet.
 * applyStyle first builds the run's own declarations. It then fills in every property still
 * missing from a static defaults sheet, which is built once in the static block and only read
 * afterwards. Finally it resets some property groups to neutral values by clearFlags bits and
 * merges the result.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.DecimalMath;

final class DefaultRunStyle
{
	/**
	 * Filled once by the static initializer; applyMissingDefaults copies from it each declaration
	 * whose name the run's sheet lacks.
	 */
	private static CssStyleSheet2 s_defaults;

	static
	{
		CssStyleSheet2 defaults = new CssStyleSheet2();
		defaults.setCustomProperty("color", Color2.BLACK);
		defaults.addTextProperty("display", "inline");
		defaults.setFontFamily("Times New Roman");
		defaults.setNumeric("font-size", 10, 4);
		defaults.addTextProperty("font-style", "normal");
		defaults.addTextProperty("font-variant", "normal");
		defaults.addTextProperty("font-weight", "normal");
		defaults.addTextProperty("letter-spacing", "normal");
		defaults.addTextProperty("text-transform", "none");
		defaults.addTextProperty("vertical-align", "baseline");
		defaults.setTextDecorations(new CssValueList(new CssValue[]{CssValue.NONE}));
		defaults.setBorder(CssValue.NONE, CssValue.MEDIUM, CssValue.TRANSPARENT);
		defaults.addTextProperty("background-color", "transparent");
		s_defaults = defaults;
	}

	private static void applyMissingDefaults(CssStyleSheet2 style)
	{
		for (Declaration property : s_defaults)
		{
			// Only names with no rule yet are added, so values set by buildRunStyle always win
			// over the defaults.
			if (style.getRule(property.getName()) == null)
			{
				style.addRule(property);
			}
		}
	}

	private static CssStyleSheet2 buildRunStyle(CharacterProperties props, int flags, FontMapper fontMapper, ColorResolver colorResolver, boolean withBorders)
	{
		CssStyleSheet2 style = new CssStyleSheet2();
		style.setFontFamily(fontMapper.resolveNamesForRun(props, flags));
		double fontSize;
		// Shadow or strike makes the scaled width the size source instead of the half-point size,
		// and the same flag switches which properties drive bold and italic below.
		boolean complex = props.isShadow() || props.isStrikeFlag();
		if (complex)
			fontSize = props.getScaledWidth();
		else
			fontSize = props.getFontSizeHalfPt();
		// A nonzero mode shrinks the size to two thirds, e.g. 18 becomes 12.
		if (props.getModeRaw() != 0)
			fontSize *= 2.0 / 3.0;
		style.setNumeric("font-size", fontSize, 4);
		if ((complex && props.isComplexItalic()) ||
			(!complex && props.isBoldCs()) ||
			props.isAllCaps() || props.isEmboss() || props.isImprint())
		{
			style.addTextProperty("font-weight", "bold");
		}
		if ((complex && props.isComplexBoldFlag()) || (!complex && props.isUnderline()))
		{
			style.addTextProperty("font-style", "italic");
		}
		if (props.isItalic())
			style.addTextProperty("font-variant", "small-caps");
		if (props.isOutline())
			style.addTextProperty("text-transform", "uppercase");
		// Line-through and underline are collected here, and an empty list gets none, so the
		// decorations list written is never empty.
		CssValueList decorations = new CssValueList();
		if (props.isHiddenFlag() || props.isDoubleStrike())
			decorations.add(CssValue.LINE_THROUGH);
		if (props.getWidthRaw() != 0)
			decorations.add(CssValue.UNDERLINE);
		if (decorations.getCount() == 0)
			decorations.add(CssValue.NONE);
		style.setTextDecorations(decorations);
		if (props.getKerningPoints() != 0)
			style.setNumeric("letter-spacing", props.getKerningPoints(), 4);
		// A nonzero value is written as a numeric offset and takes precedence over sub and super.
		// With zero, sub is checked before super, and if neither is set vertical-align is left for
		// the defaults.
		if (props.getFontSize() != 0)
		{
			style.setNumeric("vertical-align", props.getFontSize(), 4);
		}
		else
		{
			String verticalAlign;
			if (props.isAutoSpacingOn())
			{
				verticalAlign = "sub";
				style.addTextProperty("vertical-align", verticalAlign);
			}
			else if (props.isAutoFormatOn())
			{
				verticalAlign = "super";
				style.addTextProperty("vertical-align", verticalAlign);
			}
		}
		// Color is written only when a resolver is passed; otherwise the black default is added by
		// applyMissingDefaults.
		if (colorResolver != null)
			style.setCustomProperty("color", colorResolver.resolve(props.getUnderlineColor()));
		if (props.isOutlineFlag())
			style.addTextProperty("display", "none");
		// An opaque fill color is used directly; a transparent one defers to the background from
		// the layout info.
		Color2 fillColor = props.getFillColor();
		if (!fillColor.isTransparent())
			style.setCustomProperty("background-color", fillColor);
		else
			BackgroundColorReader.applyBackground(props.getLayoutInfo(), style);
		BorderStyles.writeAllSides(props.getBorders(), style, withBorders);
		// The paragraph format comes only from the run's character style; without one, both
		// paragraph-based steps below are skipped.
		TextRunBase2 run = Casts.tryCast(props.getPropsStore(), TextRunBase2.class);
		ParagraphProperties3 paraProps;
		if (run != null && run.getCharStyle() != null)
		{
			paraProps = run.getCharStyle().getParagraphFormat();
		}
		else
		{
			paraProps = null;
		}

		if (paraProps != null)
		{
			// Alignments 4 and 2 add no rule; any other value adds a vertical-align rule converted
			// by CssConverter.
			if (paraProps.getTextAlignment() != 4 && paraProps.getTextAlignment() != 2)
			{
				style.addRule(new NamedItem("vertical-align", CssConverter.toDirectionValue(paraProps.getTextAlignment()), (byte) 0));
			}
		}
		// Mode 2 turns the indent into a rounded percentage of 12: an indent of 18 gives 150 and
		// is written, while 12 gives exactly 100 and is skipped.
		if (paraProps != null && paraProps.getFirstLineIndentMode() == 2)
		{
			double percent = DecimalMath.rint(paraProps.getFirstLineIndent() / 12.0 * 100);
			if (percent != 100.0)
				style.setProperty("line-height", percent);
		}
		return style;
	}

	/**
	 * Each clearFlags bit resets one group: 4 clears decorations, 1 the border and 2 the
	 * background color.
	 */
	private static void applyFlags(CssStyleSheet2 style, int flags)
	{
		if ((flags & 4) != 0)
			style.setTextDecorations(new CssValueList(new CssValue[]{CssValue.NONE}));
		if ((flags & 1) != 0)
			style.setBorder(CssValue.NONE, CssValue.MEDIUM, CssValue.TRANSPARENT);
		if ((flags & 2) != 0)
		{
			style.setSelector("background-color");
			style.addTextProperty("background-color", "transparent");
		}
	}

	/**
	 * The caller's sheet receives one complete sheet: the run's own values, then the missing
	 * defaults, then the clearFlags resets, merged last.
	 */
	static void applyStyle(CssStyleSheet2 style, CharacterProperties props, int flags, int clearFlags, FontMapper fontMapper, ColorResolver colorResolver, boolean withBorders)
	{
		CssStyleSheet2 built = buildRunStyle(props, flags, fontMapper, colorResolver, withBorders);
		applyMissingDefaults(built);
		applyFlags(built, clearFlags);
		style.mergeFrom(built);
	}
}
