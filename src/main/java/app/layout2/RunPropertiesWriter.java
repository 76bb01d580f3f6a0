/*
 * Writes a RunSource's run properties as XML: an optional m:rPr block and the w:rPr block. The
 * w:rPr block has two dialects chosen by context.isStrict(), held in mathContext. That branch
 * writes names such as w:eastAsia, w:bCs and theme attributes, while the other writes w:fareast,
 * w:b-cs and wx: elements. writeRun and writeRunPart both go through writeRunPropertyElements. It
 * first gathers each keyed value into a local while counting the keys that will produce output,
 * returns false without writing when none remain, and otherwise opens w:rPr (optionally inside
 * w:pPr) and writes the children in a fixed order. When the properties carry a revision,
 * writeFormatChange adds the w:rPrChange holding the earlier properties before the caller closes
 * the element. Subclasses decide whether the m:rPr block is written and what extra level
 * properties it holds.
 */
package app.layout2;

import app.core.Color2;
import app.core.StringUtils3;

abstract class RunPropertiesWriter {

	/**
	 * Returns the theme font name only for theme fonts; fontName below does the reverse. Between
	 * them, each font slot fills at most one of the name and theme attributes.
	 */
	private static String themeName(FontRef font) {
		return font != null && font.isThemeFont() ? StyleValueNames.themeFontName(font.getThemeIndex()) : null;
	}

	/**
	 * Writes nothing when the source has no entries. A keepNext of 0 writes no m:scr, and a
	 * keepLines of 2 writes no m:sty.
	 */
	private void writeRunProperties(WriteContext context, RunSource properties) {
		PropertyWriter writer = context.getWriter();
		if (properties.getCount() > 0) {
			writer.startElement("m:rPr");
			writer.writeFlagIfTrue("m:lit", properties.isBoldFlag());
			writer.writeFlagIfTrue("m:nor", properties.isStrikeFlag());
			int value = properties.getKeepNext();
			if (value != 0) {
				writer.writeValIfNotBlank("m:scr", AttributeValues.scriptValue(value));
			}

			value = properties.getKeepLines();
			if (value != 2) {
				writer.writeValIfNotBlank("m:sty", AttributeValues.styleValue(value));
			}

			if (properties.getLevel() != null) {
				this.writeExtraProperties(properties.getLevel(), writer);
			}

			writer.writeFlagIfTrue("m:aln", properties.isHeadingFlag());
			writer.endElement();
		}

	}

	/**
	 * The value must be a BoolExpr, evaluated against the store under the same key; any other type
	 * fails with a ClassCastException.
	 */
	private static Object convertValue(Object value, IndexedStore3 store, int key) {
		return ((BoolExpr) value).evaluate(store, key);
	}

	private static String fontName(FontRef font) {
		return font != null && !font.isThemeFont() ? font.getFontName() : null;
	}

	/**
	 * allowStyle is false here, so w:rStyle is never written from this entry point.
	 */
	static void writeRun(RunSource properties, IndexedStore3 store, WriteContext context) {
		if (properties != null) {
			if (properties.getRevision() != null) {
				// The current properties, then (last in w:rPr) the change holding the properties
				// before it, as ParagraphPropertiesWriter does for w:pPrChange.
				PropertyWriter writer = context.getWriter();
				if (!writeRunPropertyElements(properties, store, false, false, false, context, false)) {
					writer.startElement("w:rPr");
				}
				writeFormatChange(properties, store, context);
				writer.endElement();
			} else if (writeRunPropertyElements(properties, store, false, false, false, context, false)) {
				context.getWriter().endElement();
			}

		}
	}

	/**
	 * The w:rPrChange of the properties (or the WordML formatting annotation): its w:rPr holds the
	 * run properties before the change, the revision's properties.
	 */
	private static void writeFormatChange(RunSource properties, IndexedStore3 store, WriteContext context) {
		PropertyWriter writer = context.getWriter();
		RevisionAuthor revision = properties.getRevision();
		writer.writeParagraphContent(revision, "w:rPrChange", context.allocateId());
		CellProperties former = revision.getRevisionProperties();
		// Revision properties of any other type are replaced by an empty RunSource.
		RunSource old = former instanceof RunSource ? (RunSource) former : new RunSource();
		// forceWrite: the paragraph mark's insertion and deletion are not repeated in the change.
		if (writeRunPropertyElements(old, store, false, false, true, context, true)) {
			writer.endElement();
		}
		writer.writeChildren();
	}

	/**
	 * The dialect selects w:eastAsianLayout, w:vertCompress and w:combineBrackets, or
	 * w:asianLayout, w:vert-compress and w:combine-brackets.
	 */
	private static void writeEastAsianLayout(PropertyWriter writer, CellFormat layout, boolean mathContext) {
		writer.writeElement(mathContext ? "w:eastAsianLayout" : "w:asianLayout", "w:id", layout.getWidth(), "w:vert", layout.isVisible(), mathContext ? "w:vertCompress" : "w:vert-compress", layout.isSelected(), "w:combine", layout.isEnabled(), mathContext ? "w:combineBrackets" : "w:combine-brackets", StyleValueNames.enclosureName(layout.getStyle()));
	}

	/**
	 * Returns true with w:rPr (and w:pPr when wrapInParagraph) still open, so the caller must
	 * close it. When false, nothing has been written.
	 */
	private static boolean writeRunPropertyElements(RunSource properties, IndexedStore3 store, boolean allowStyle, boolean wrapInParagraph, boolean forceWrite, WriteContext context, boolean isChange) {
		if (properties == null) {
			return false;
		} else {
			boolean mathContext = context.isStrict();
			boolean percentWidth = mathContext && context.getFlags() == 2;
			Theme theme = context.getDocument().getLayoutEngine();
			boolean oMath = false;
			int count = 0;
			String styleName = null;
			FontRef csFont = null;
			FontRef hAnsiFont = null;
			FontRef eastAsiaFont = null;
			FontRef asciiFont = null;
			String effect = null;
			Object themeColor = null;
			Object themeShade = null;
			String underline = null;
			Object themeTint = null;
			String latinLanguage = null;
			String eastAsiaLanguage = null;
			String bidiLanguage = null;
			String hyphenRule = null;
			String underlineColor = null;
			String vertAlign = null;
			String hint = null;
			String highlight = null;
			String emphasis = null;
			Object bold = null;
			Object italic = null;
			Object italicCs = null;
			Object boldCs = null;
			Object color = null;
			Object width = null;
			Object strike = null;
			Object doubleStrike = null;
			Object outline = null;
			Object noProof = null;
			Object shadow = null;
			Object snapToGrid = null;
			Object smallCaps = null;
			Object sizeCs = null;
			Object caps = null;
			Object specVanish = null;
			Object spacing = null;
			Object emboss = null;
			Object imprint = null;
			Object kern = null;
			Object position = null;
			Object size = null;
			Object vanish = null;
			Object rtl = null;
			Object webHidden = null;
			Object complexScript = null;
			CellFormat eastAsianLayout = null;
			Object fitText = null;
			LineFormat border = null;
			BorderDescriptor shading = null;

			// count tracks how many keys will actually produce output
			for (int index = 0; index < properties.getCount(); ++index) {
				int key = properties.keyAt(index);
				Object value = properties.valueAt(index);
				// Every entry counts at first; a case decrements count when the key will write
				// nothing here, and unknown keys are dropped through the default case.
				++count;
				switch (key) {
					case 10:
						specVanish = convertValue(value, store, key);
						break;
					case 12:
					case 13:
					case 14:
					case 15:
						// Keys 12 to 15 count only when forceWrite is set or the store is a
						// StyledBox.
						if (!forceWrite && !(store instanceof StyledBox)) {
							--count;
						}
						break;
					case 20:
						highlight = StyleValueNames.colorName((Color2) value, mathContext);
						break;
					case 45:
					case 470:
						--count;
						break;
					case 50:
						int styleIndex = (Integer) value;
						// A style is kept only when allowStyle is set and StyleIds knows the
						// index.
						if (allowStyle && StyleIds.isKnown(styleIndex)) {
							styleName = context.getStyleId(styleIndex);
						} else {
							styleName = null;
							--count;
						}
						break;
					case 60:
						bold = convertValue(value, store, key);
						break;
					case 70:
						italic = convertValue(value, store, key);
						break;
					case 80:
						strike = convertValue(value, store, key);
						break;
					case 90:
						outline = convertValue(value, store, key);
						break;
					case 100:
						shadow = convertValue(value, store, key);
						break;
					case 110:
						smallCaps = convertValue(value, store, key);
						break;
					case 120:
						caps = convertValue(value, store, key);
						break;
					case 130:
						vanish = convertValue(value, store, key);
						break;
					case 132:
						webHidden = convertValue(value, store, key);
						break;
					case 140:
						underline = StyleValueNames.underlineName((Integer) value, mathContext);
						break;
					case 150:
						spacing = value;
						break;
					case 160:
						color = value;
						break;
					case 170:
						emboss = convertValue(value, store, key);
						break;
					case 180:
						imprint = convertValue(value, store, key);
						break;
					case 190:
						size = value;
						break;
					case 200:
						position = value;
						break;
					case 210:
						vertAlign = StyleValueNames.verticalAlignName((Integer) value);
						break;
					case 220:
						kern = value;
						break;
					case 230:
						asciiFont = (FontRef) value;
						// In the non-strict dialect a theme font does not count, although it is
						// still resolved against the theme when written.
						if (!mathContext && asciiFont.isThemeFont()) {
							--count;
						}
						break;
					case 235:
						eastAsiaFont = (FontRef) value;
						if (!mathContext && eastAsiaFont.isThemeFont()) {
							--count;
						}
						break;
					case 240:
						hAnsiFont = (FontRef) value;
						if (!mathContext && hAnsiFont.isThemeFont()) {
							--count;
						}
						break;
					case 250:
						boldCs = convertValue(value, store, key);
						break;
					case 260:
						italicCs = convertValue(value, store, key);
						break;
					case 265:
						rtl = convertValue(value, store, key);
						break;
					case 268:
						complexScript = convertValue(value, store, key);
						break;
					case 270:
						csFont = (FontRef) value;
						if (!mathContext && csFont.isThemeFont()) {
							--count;
						}
						break;
					case 290:
						width = value;
						break;
					case 300:
						doubleStrike = convertValue(value, store, key);
						break;
					case 310:
						effect = StyleValueNames.blinkName((Integer) value, mathContext);
						break;
					case 330:
						snapToGrid = convertValue(value, store, key);
						break;
					case 340:
						Integer languageKey = (Integer) value;
						bidiLanguage = languageName(languageKey, mathContext);
						// An empty language name drops the key unless the id is 127, which still
						// counts.
						if (!StringUtils3.isNotEmpty(bidiLanguage) && languageKey != 127) {
							bidiLanguage = null;
							--count;
						}
						break;
					case 350:
						sizeCs = value;
						break;
					case 360:
						border = (LineFormat) value;
						// A border with a parent and an empty shading do not count.
						if (border.hasParent()) {
							--count;
						}
						break;
					case 370:
						shading = (BorderDescriptor) value;
						if (shading.isEmpty()) {
							--count;
						}
						break;
					case 380:
						languageKey = (Integer) value;
						latinLanguage = languageName(languageKey, mathContext);
						if (!StringUtils3.isNotEmpty(latinLanguage) && languageKey != 127) {
							latinLanguage = null;
							--count;
						}
						break;
					case 390:
						languageKey = (Integer) value;
						eastAsiaLanguage = languageName(languageKey, mathContext);
						if (!StringUtils3.isNotEmpty(eastAsiaLanguage) && languageKey != 127) {
							eastAsiaLanguage = null;
							--count;
						}
						break;
					case 400:
						hint = StyleValueNames.fontHintName((Integer) value, mathContext);
						break;
					case 440:
						noProof = convertValue(value, store, key);
						break;
					case 450:
						underlineColor = NameBuilder.formatColor((Color2) value);
						break;
					case 460:
						if (!mathContext) {
							// The reader parses w:rule with the font hint names (RunPropertiesReader "rule"), so it
							// is written back with them.
							hyphenRule = StyleValueNames.fontHintName((Integer) value, false);
						} else {
							--count;
						}
						break;
					case 500:
						// Theme color, shade and tint (500 to 520) and keys 521 to 523 count only
						// in the strict dialect.
						if (mathContext) {
							themeColor = value;
						} else {
							--count;
						}
						break;
					case 510:
						if (mathContext) {
							themeShade = value;
						} else {
							--count;
						}
						break;
					case 520:
						if (mathContext) {
							themeTint = value;
						} else {
							--count;
						}
						break;
					case 521:
						if (!mathContext) {
							--count;
						}
						break;
					case 522:
						if (!mathContext) {
							--count;
						}
						break;
					case 523:
						if (!mathContext) {
							--count;
						}
						break;
					case 760:
						oMath = true;
						break;
					case 770:
						emphasis = StyleValueNames.emphasisName((Integer) value, mathContext);
						break;
					case 780:
						eastAsianLayout = (CellFormat) value;
						break;
					case 810:
					case 815:
					case 820:
					case 825:
					case 830:
					case 835:
					case 840:
					case 850:
					case 855:
					case 860:
					case 865:
					case 870:
					// These keys keep count up without setting a local, so on their own they still
					// cause w:rPr to be opened.
					case 10010:
						break;
					case 880:
						fitText = value;
						break;
					default:
						--count;
				}
			}

			// A change always writes its w:rPr, even when it is empty.
			if (count == 0 && !isChange) {
				return false;
			} else {
				PropertyWriter writer = context.getWriter();
				if (wrapInParagraph) {
					writer.startElement("w:pPr");
				}

				writer.startElement("w:rPr");
				// Revision marks come first inside w:rPr, each with a newly allocated id, and only
				// for a StyledBox store when forceWrite is off.
				if (!forceWrite && store instanceof StyledBox) {
					if (properties.hasInsertion()) {
						writer.writeRowContent(properties.getInsertion(), context.allocateId());
					}

					if (properties.hasDeletion()) {
						writer.writeRowContent(properties.getDeletion(), context.allocateId());
					}

					if (properties.hasMoveFrom()) {
						writer.writeSettingContent(properties.getMoveFrom(), context.allocateId());
					}

					if (properties.hasMoveTo()) {
						writer.writeSettingContent(properties.getMoveTo(), context.allocateId());
					}
				}

				writer.writeValIfNotBlank("w:rStyle", styleName);
				String eastAsiaName = "w:eastAsia";
				if (mathContext) {
					writer.writeFlagIfTrue("w:oMath", oMath);
					writer.writeElement("w:rFonts", "w:ascii", fontName(asciiFont), eastAsiaName, fontName(eastAsiaFont), "w:hAnsi", fontName(hAnsiFont), "w:asciiTheme", themeName(asciiFont), "w:eastAsiaTheme", themeName(eastAsiaFont), "w:hAnsiTheme", themeName(hAnsiFont), "w:cs", fontName(csFont), "w:cstheme", themeName(csFont), "w:hint", hint);
				} else {
					// Theme fonts are resolved to concrete font names against the document's
					// theme.
					writer.writeElement("w:rFonts", "w:ascii", FontRef.resolveFont(asciiFont, theme), "w:fareast", FontRef.resolveFont(eastAsiaFont, theme), "w:h-ansi", FontRef.resolveFont(hAnsiFont, theme), "w:cs", FontRef.resolveFont(csFont, theme), "w:hint", hint);
				}

				writer.writeValueObject("w:b", bold);
				writer.writeValueObject(mathContext ? "w:bCs" : "w:b-cs", boldCs);
				writer.writeValueObject("w:i", italic);
				writer.writeValueObject(mathContext ? "w:iCs" : "w:i-cs", italicCs);
				writer.writeValueObject("w:caps", caps);
				writer.writeValueObject("w:smallCaps", smallCaps);
				writer.writeValueObject("w:strike", strike);
				writer.writeValueObject("w:dstrike", doubleStrike);
				writer.writeValueObject("w:outline", outline);
				writer.writeValueObject("w:shadow", shadow);
				writer.writeValueObject("w:emboss", emboss);
				writer.writeValueObject("w:imprint", imprint);
				writer.writeValueObject("w:noProof", noProof);
				writer.writeValueObject("w:snapToGrid", snapToGrid);
				writer.writeValueObject("w:vanish", vanish);
				writer.writeValueObject("w:webHidden", webHidden);
				if (mathContext) {
					writer.writeElement("w:color", "w:val", color, "w:themeColor", themeColor, "w:themeShade", themeShade, "w:themeTint", themeTint);
				} else {
					writer.writeValueObject("w:color", color);
				}

				writer.writeValueObject("w:spacing", spacing);
				// With percentWidth (strict and flags equal to 2), the width must be an Integer
				// and is written through formatPercent.
				if (width != null && percentWidth) {
					writer.writeValIfNotBlank("w:w", PropertyWriter.formatPercent((Integer) width));
				} else {
					writer.writeValueObject("w:w", width);
				}

				writer.writeValueObject("w:kern", kern);
				writer.writeValueObject("w:position", position);
				writer.writeValueObject("w:sz", size);
				writer.writeValueObject(mathContext ? "w:szCs" : "w:sz-cs", sizeCs);
				writer.writeValueObject("w:highlight", highlight);
				writer.writeElement("w:u", "w:val", underline, "w:color", underlineColor);
				writer.writeValIfNotBlank("w:effect", effect);
				writer.writePropertyIfSet("w:bdr", border);
				writer.onBeginTable(shading);
				if (fitText != null) {
					// The first value of the pair goes into w:val and the second into w:id.
					writer.writeElement("w:fitText", new Object[]{"w:val", ((IntPair4) fitText).getFirst(), "w:id", ((IntPair4) fitText).getSecond()});
				}

				writer.writeValIfNotBlank("w:vertAlign", vertAlign);
				writer.writeValueObject("w:rtl", rtl);
				writer.writeValueObject("w:cs", complexScript);
				writer.writeValIfNotBlank("w:em", emphasis);
				if (!mathContext) {
					writer.writeElement("w:hyphen", "w:val", (String)null, "w:rule", hyphenRule);
				}

				// w:lang is written only when at least one of the three language names survived.
				if (latinLanguage != null || eastAsiaLanguage != null || bidiLanguage != null) {
					writer.startElement("w:lang");
					if (latinLanguage != null) {
						writer.writeAttribute("w:val", latinLanguage);
					}

					if (eastAsiaLanguage != null) {
						if (!mathContext) {
							// The non-strict dialect renames the east-Asia attribute to w:fareast.
							eastAsiaName = "w:fareast";
						}

						writer.writeAttribute(eastAsiaName, eastAsiaLanguage);
					}

					if (bidiLanguage != null) {
						writer.writeAttribute("w:bidi", bidiLanguage);
					}

					writer.endElement();
				}

				if (eastAsianLayout != null) {
					writeEastAsianLayout(writer, eastAsianLayout, mathContext);
				}

				writer.writeValueObject("w:specVanish", specVanish);
				// The context adds its own run properties after w:specVanish and before the
				// non-strict wx: elements.
				context.applyRunProperties(context, properties);
				if (!mathContext) {
					writer.writeValueObject("wx:font", (Object)null);
					writer.writeElement("wx:sym", "wx:font", (String)null, "wx:char", (String)null);
				}

				return true;
			}
		}
	}

	/**
	 * In the strict dialect, id 0 maps to "x-none"; otherwise the dialect chooses the east-Asia or
	 * the Latin code table.
	 */
	private static String languageName(int languageId, boolean mathContext) {
		if (mathContext && languageId == 0) {
			return "x-none";
		} else {
			return mathContext ? LanguageCodes.toEastAsiaCode(languageId) : LanguageCodes.toLatinCode(languageId);
		}
	}

	protected abstract void writeExtraProperties(Level2 level, PropertyWriter writer);

	/**
	 * Writes the m:rPr block first when any property is set and the subclass agrees, then w:rPr
	 * with styles allowed. Returns whether a w:rPr was written.
	 */
	final boolean writeRunPart(RunSource properties, IndexedStore3 store, boolean wrapInParagraph, WriteContext context) {
		PropertyWriter writer = context.getWriter();
		if (properties.hasAnyProperty() && this.shouldWriteProperties(context)) {
			this.writeRunProperties(context, properties);
		}

		if (properties.getRevision() != null) {
			// The change needs its w:rPr even when no other property is set.
			if (!writeRunPropertyElements(properties, store, true, wrapInParagraph, false, context, false)) {
				if (wrapInParagraph) {
					writer.startElement("w:pPr");
				}
				writer.startElement("w:rPr");
			}
			writeFormatChange(properties, store, context);
			writer.endElement();
			return true;
		} else if (writeRunPropertyElements(properties, store, true, wrapInParagraph, false, context, false)) {
			writer.endElement();
			return true;
		} else {
			return false;
		}
	}

	protected abstract boolean shouldWriteProperties(WriteContext context);
}
