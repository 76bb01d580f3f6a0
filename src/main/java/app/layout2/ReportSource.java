/*
 * Turns a field's switches and a data source into a styled table. createFieldHandle asks the main
 * document's table helper for a NameGroup, and buildReport rearranges it with the \f and \t
 * numbers. It then builds one row per header and item, and each name becomes an element holding
 * one box with one text run. applyPageSetup picks a table style from the \l number through codeMap
 * and hands it, with the \b number as flag bits, to AttributeApplier. AttributeApplier clears or
 * sets table-wide settings and copies style properties region by region, reducing colors to gray
 * unless flag 8 is set.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.Casts;
import app.core.Color2;
import app.core.MapUtil;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.ArrayAccessor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReportSource extends FieldBase implements NameResolver2
{
	// Maps a format number to the id of the style looked up for it.
	private static Map<Integer, Integer> codeMap;
	private static final StringIndexMap2 escapeTable;
	
	static {
		// Format numbers 1 to 42 map to consecutive style ids starting at 0x6f, so 1 gives 0x6f
		// and 42 gives 0x98; any other number has no entry and leaves the table without a style.
		ReportSource.codeMap = new HashMap<Integer, Integer>();
		final Map<Integer, Integer> codes = ReportSource.codeMap;
		codes.put(1, 0x6f);
		codes.put(2, 0x70);
		codes.put(3, 0x71);
		codes.put(4, 0x72);
		codes.put(5, 0x73);
		codes.put(6, 0x74);
		codes.put(7, 0x75);
		codes.put(8, 0x76);
		codes.put(9, 0x77);
		codes.put(10, 0x78);
		codes.put(11, 0x79);
		codes.put(12, 0x7a);
		codes.put(13, 0x7b);
		codes.put(14, 0x7c);
		codes.put(15, 0x7d);
		codes.put(16, 0x7e);
		codes.put(17, 0x7f);
		codes.put(18, 0x80);
		codes.put(19, 0x81);
		codes.put(20, 0x82);
		codes.put(21, 0x83);
		codes.put(22, 0x84);
		codes.put(23, 0x85);
		codes.put(24, 0x86);
		codes.put(25, 0x87);
		codes.put(26, 0x88);
		codes.put(27, 0x89);
		codes.put(28, 0x8a);
		codes.put(29, 0x8b);
		codes.put(30, 0x8c);
		codes.put(31, 0x8d);
		codes.put(32, 0x8e);
		codes.put(33, 0x8f);
		codes.put(34, 0x90);
		codes.put(35, 0x91);
		codes.put(36, 0x92);
		codes.put(37, 0x93);
		codes.put(38, 0x94);
		codes.put(39, 0x95);
		codes.put(40, 0x96);
		codes.put(41, 0x97);
		codes.put(42, 0x98);
		// lookupIndex switches on the position of a string in this table, so reordering the
		// entries changes its results.
		escapeTable = new StringIndexMap2("\\h", "\\o", "\\b", "\\c", "\\d", "\\f", "\\l", "\\s", "\\t");
	}
	
	/**
	 * Copies table style properties onto a built report table. Every write goes through
	 * copyAttributes, so a later region overwrites an earlier one for the same property id; this
	 * makes the region order in orderA and orderB significant.
	 */
	private static final class AttributeApplier
	{
		/**
		 * Kind 0 is used for the document and each row's data, kind 1 for the elements in a row,
		 * and kind 2 for the boxes and runs inside them; any other kind throws.
		 */
		private static interface AttributeSource
		{
			PropertySet4 getProps(final int id);
		}
		
		/**
		 * Serves kinds 0, 1 and 2 from the table style's own, paragraph and run property sets;
		 * this is the base layer applied to the whole table.
		 */
		private static final class PageSource implements AttributeApplier.AttributeSource
		{
			private TableStyleNode tableStyle;
			
			PageSource(final TableStyleNode tableStyle) {
				super();
				this.tableStyle = tableStyle;
			}
			
			@Override
			public final PropertySet4 getProps(final int id) {
				switch (id) {
					case 0: {
						return this.tableStyle.getOwnProps();
					}
					case 1: {
						return this.tableStyle.getParaProps();
					}
					case 2: {
						return this.tableStyle.getRunProps();
					}
					default: {
						throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: attrPrSource");
					}
				}
			}
		}
		
		/**
		 * Serves one region override of the style, used only for the elements that region selects.
		 */
		private static final class RowSource implements AttributeApplier.AttributeSource
		{
			private StyleSet2 styleSet;
			
			RowSource(final StyleSet2 styleSet) {
				super();
				this.styleSet = styleSet;
			}
			
			@Override
			public final PropertySet4 getProps(final int id) {
				switch (id) {
					case 0: {
						return this.styleSet.getStyleProps();
					}
					case 1: {
						return this.styleSet.getDocumentProps();
					}
					case 2: {
						return this.styleSet.getShapeProps();
					}
					default: {
						throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: attrPrSource");
					}
				}
			}
		}
		
		// Property ids to copy per attribute source, keyed by the flags they require.
		private static final class AttributeRuleBuilder
		{
			private Map<int[], ArrayList<Integer>> group2;
			private Map<int[], ArrayList<Integer>> group0;
			private Map<int[], ArrayList<Integer>> group1;
			/**
			 * Flag set under which later add calls file their ids. Arrays use identity equality,
			 * so each forFlags call starts a separate entry even for equal contents, while
			 * consecutive add calls after one forFlags append to the same list.
			 */
			private int[] keys;
			
			private AttributeRuleBuilder() {
				super();
				this.group0 = new HashMap<int[], ArrayList<Integer>>();
				this.group2 = new HashMap<int[], ArrayList<Integer>>();
				this.group1 = new HashMap<int[], ArrayList<Integer>>();
			}
			
			private Map<int[], ArrayList<Integer>> groupFor(final int sourceKind) {
				switch (sourceKind) {
					case 0: {
						return this.group0;
					}
					case 1: {
						return this.group1;
					}
					case 2: {
						return this.group2;
					}
					default: {
						throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: attrPrSource");
					}
				}
			}
			
			private AttributeRuleBuilder addIds(final int sourceKind, final int[] array) {
				final Map<int[], ArrayList<Integer>> group = this.groupFor(sourceKind);
				// Out holder for tryGetValue; its value is only meaningful when the key was found.
				final ArrayAccessor<ArrayList<Integer>> holder = new ArrayAccessor<ArrayList<Integer>>((ArrayList<Integer>)null);
				final boolean missing = !MapUtil.tryGetValue(group, this.keys, holder);
				ArrayList<Integer> list = holder.getValue();
				if (missing) {
					list = new ArrayList<Integer>();
					MapUtil.add(group, this.keys, list);
				}
				for (final int intValue : array) {
					list.add(intValue);
				}
				return this;
			}
			
			/**
			 * Collects ids from every entry whose flags are all set in flags. Entries are visited in
			 * HashMap order, so the order of the result is not defined. An entry with an empty
			 * flag array matches any flags.
			 */
			final Iterable<Integer> idsFor(final int flags, final int sourceKind) {
				final ArrayList<Integer> list = new ArrayList<Integer>();
				final Map<int[], ArrayList<Integer>> group = this.groupFor(sourceKind);
				for (final int[] array : group.keySet()) {
					if (AttributeApplier.matchesAll(flags, array)) {
						final Iterator<Integer> iterator2 = group.get(array).iterator();
						while (iterator2.hasNext()) {
							list.add(iterator2.next());
						}
					}
				}
				return list;
			}
			
			final AttributeRuleBuilder addTextIds(final int... array) {
				return this.addIds(2, array);
			}
			
			final AttributeRuleBuilder addCellIds(final int... array) {
				return this.addIds(1, array);
			}
			
			final AttributeRuleBuilder addTableIds(final int... array) {
				return this.addIds(0, array);
			}
			
			final AttributeRuleBuilder forFlags(final int... keys) {
				this.keys = keys;
				return this;
			}
			
			AttributeRuleBuilder(final byte b) {
				this();
			}
		}
		
		/**
		 * Filled once by the static block at the end of this class, which runs after this field is
		 * initialized.
		 */
		private static AttributeApplier.AttributeRuleBuilder styleTable = new AttributeApplier.AttributeRuleBuilder((byte)0);
		private static int[] orderA;
		private static int[] orderB;
		
		/**
		 * Never changes the given format: a gray theme is returned as is, and otherwise a copy
		 * gets a grayed theme.
		 */
		private static LineFormat applyFormat(final LineFormat format) {
			if (format == null) {
				return null;
			}
			if (format.getTheme().isGray()) {
				return format;
			}
			final LineFormat copy = format.copyInstance();
			copy.setTheme(normalizeColor(copy.getTheme()));
			return copy;
		}
		
		/**
		 * These three tables give the flag bit that a corner type needs under each style group.
		 * Type 9, for example, needs 256 by width, 32 by height and 256 by border. Types other
		 * than 8 to 11 throw.
		 */
		private static int mapWidthByType(final int n) {
			switch (n) {
				case 8: {
					return 32;
				}
				case 9: {
					return 256;
				}
				case 10: {
					return 64;
				}
				case 11: {
					return 0;
				}
				default: {
					throw new IllegalArgumentException();
				}
			}
		}
		
		private static int mapHeightByType(final int n) {
			switch (n) {
				case 8:
				case 9: {
					return 32;
				}
				case 10:
				case 11: {
					return 64;
				}
				default: {
					throw new IllegalArgumentException();
				}
			}
		}
		
		private static int mapBorderByType(final int n) {
			switch (n) {
				case 8:
				case 10: {
					return 128;
				}
				case 9:
				case 11: {
					return 256;
				}
				default: {
					throw new IllegalArgumentException();
				}
			}
		}
		
		/**
		 * orderA applies types 0 and 2 before 1 and 3, and orderB the reverse, so for styles 9 and
		 * 39 the first and last row regions win over types 1 and 3 where they touch the same
		 * element. Both lists end with the corner types 8 to 11, so corners overwrite everything
		 * else.
		 */
		private static int[] selectIndexTable(final int style) {
			if (style == 9 || style == 39) {
				return AttributeApplier.orderB;
			}
			return AttributeApplier.orderA;
		}
		
		private static boolean isMarkedStyle(final int style) {
			return style == 33 || style == 34;
		}
		
		/**
		 * Empties the property sets at every level, from the document down to each text run, but
		 * keeps all rows, elements, boxes and runs.
		 */
		private static void clearStyles(final DocumentContext3 documentContext3) {
			documentContext3.getProperties().clear();
			final Iterator<LayoutNode> iterator = documentContext3.getRows().iterator();
			while (iterator.hasNext()) {
				final LayoutNode layoutNode;
				(layoutNode = iterator.next()).getData().clear();
				final Iterator<PropertyElement> iterator2 = layoutNode.getStyles().iterator();
				while (iterator2.hasNext()) {
					final PropertyElement propertyElement;
					(propertyElement = iterator2.next()).getProperties().clear();
					final Iterator<StyledBox> iterator3 = propertyElement.getLayoutHelper().iterator();
					while (iterator3.hasNext()) {
						final StyledBox styledBox;
						(styledBox = iterator3.next()).getProps().clear();
						final Iterator<TextRun2> iterator4 = styledBox.getRuns().iterator();
						while (iterator4.hasNext()) {
							iterator4.next().getRunProps().clear();
						}
					}
				}
			}
		}
		
		/**
		 * Returns the input when nothing needs graying and a changed copy otherwise. For texture
		 * 1, the texture becomes 6 when both colors have a channel of 192 or more and 9 otherwise,
		 * and any color that is neither EMPTY nor WHITE becomes EMPTY. Example: a red foreground
		 * on white gives texture 6, an EMPTY foreground and a white background. Other textures
		 * keep their texture and gray each color.
		 */
		private static BorderDescriptor normalizeBorder(final BorderDescriptor borderDescriptor) {
			if (borderDescriptor == null) {
				return null;
			}
			if (borderDescriptor.getTexture() == 1) {
				if (isDefaultColor(borderDescriptor.getForegroundColor()) && isDefaultColor(borderDescriptor.getBackgroundColor())) {
					return borderDescriptor;
				}
				final BorderDescriptor result = borderDescriptor.copy();
				result.setTexture(needsLargeSize(result.getForegroundColor()) && needsLargeSize(result.getBackgroundColor()) ? 6 : 9);
				if (!isDefaultColor(result.getForegroundColor())) {
					result.setForegroundColor(Color2.EMPTY);
				}
				if (!isDefaultColor(result.getBackgroundColor())) {
					result.setBackgroundColor(Color2.EMPTY);
				}
				return result;
			}
			else {
				if (borderDescriptor.getForegroundColor().isGray() && borderDescriptor.getBackgroundColor().isGray()) {
					return borderDescriptor;
				}
				final BorderDescriptor result2 = borderDescriptor.copy();
				result2.setForegroundColor(normalizeColor(result2.getForegroundColor()));
				result2.setBackgroundColor(normalizeColor(result2.getBackgroundColor()));
				return result2;
			}
		}
		
		/**
		 * Every listed flag must be fully set in flags; example: flags 6 match the arrays {2}, {4}
		 * and {2, 4} but not {1}.
		 */
		private static boolean matchesAll(final int flags, final int[] array) {
			for (int i = 0; i < array.length; ++i) {
				if (!hasFlag(flags, array[i])) {
					return false;
				}
			}
			return true;
		}
		
		/**
		 * A flag with several bits needs all of them, so 3 is only present in flags that hold both
		 * 1 and 2.
		 */
		private static boolean hasFlag(final int flags, final int flag) {
			return (flags & flag) == flag;
		}
		
		/**
		 * Picks the flag for corner types 8 to 11. Styles 4 and 5 use the width table, the listed
		 * styles the border table, and the rest the height table. For style 4 or 5 with type 11
		 * the flag is 0, and hasFlag(flags, 0) is always true, so that corner is always applied.
		 */
		private static int mapAlignment(final int style, final int type) {
			switch (style) {
				case 4:
				case 5: {
					return mapWidthByType(type);
				}
				case 32:
				case 33:
				case 34:
				case 11:
				case 12:
				case 13:
				case 20:
				case 21:
				case 22:
				case 39: {
					return mapBorderByType(type);
				}
				default: {
					return mapHeightByType(type);
				}
			}
		}
		
		/**
		 * Applies the style's base layer to the whole table, then each non-empty override in the
		 * chosen order. Types 4 and 6 pick rows by band, 5 and 7 pick even or odd element
		 * positions in every row, 0 and 2 the first and last row, 1 and 3 one element of every
		 * row, and 8 to 11 single elements of the first or last row. All but the band and position
		 * types are gated by a flag.
		 */
		private static void applyCellStyles(final DocumentContext3 documentContext3, final TableStyleNode tableStyleNode, final int style, final int flags) {
			copyReportAttributes(new PageSource(tableStyleNode), documentContext3, flags);
			final int[] selectIndexTable;
			final int length = (selectIndexTable = selectIndexTable(style)).length;
			int i = 0;
			while (i < length) {
				final int type = selectIndexTable[i];
				final StyleSet2 set = tableStyleNode.getStyleOverrides().getByIndex(type);
				if (set.hasAnyAttrs()) {
					final AttributeApplier.RowSource rowSource = new AttributeApplier.RowSource(set);
					switch (type) {
						case 4: {
							// Type 4 takes rows in odd bands and type 6 rows in even bands; with
							// band size 1 that is rows 1, 3, 5 and rows 0, 2, 4.
							for (int bandSize = tableStyleNode.getOwnProps().getRowBandSize(), rowCount = documentContext3.getRows().getCount(), j = 0; j < rowCount; ++j) {
								if (isRowSelected(j, bandSize, true, rowCount, flags, style)) {
									copySectionAttributes(rowSource, documentContext3.getRows().get(j), flags);
								}
							}
							break;
						}
						case 6: {
							for (int bandSize = tableStyleNode.getOwnProps().getRowBandSize(), rowCount = documentContext3.getRows().getCount(), k = 0; k < rowCount; ++k) {
								if (isRowSelected(k, bandSize, false, rowCount, flags, style)) {
									copySectionAttributes(rowSource, documentContext3.getRows().get(k), flags);
								}
							}
							break;
						}
						case 5: {
							for (final LayoutNode layoutNode : documentContext3.getRows()) {
								// Starts at 0 and steps by 2, so it covers elements 0, 2, 4 of
								// each row; type 7 below covers 1, 3, 5.
								for (int l = 0; l < layoutNode.getStyles().getCount(); l += 2) {
									copyRowAttributes(rowSource, layoutNode.getStyles().get(l), flags);
								}
							}
							break;
						}
						case 7: {
							for (final LayoutNode layoutNode2 : documentContext3.getRows()) {
								for (int n4 = 1; n4 < layoutNode2.getStyles().getCount(); n4 += 2) {
									copyRowAttributes(rowSource, layoutNode2.getStyles().get(n4), flags);
								}
							}
							break;
						}
						case 8: {
							// The bit comes from mapAlignment, so the same corner can need 32, 64,
							// 128, 256 or nothing, depending on the style.
							if (hasFlag(flags, mapAlignment(style, type))) {
								copyRowAttributes(rowSource, documentContext3.getFirstRow().getPrevSibling(), flags);
								break;
							}
							break;
						}
						case 9: {
							if (hasFlag(flags, mapAlignment(style, type))) {
								copyRowAttributes(rowSource, documentContext3.getFirstRow().getLastCell(), flags);
								break;
							}
							break;
						}
						case 10: {
							if (hasFlag(flags, mapAlignment(style, type))) {
								copyRowAttributes(rowSource, documentContext3.getLastRow().getPrevSibling(), flags);
								break;
							}
							break;
						}
						case 11: {
							if (hasFlag(flags, mapAlignment(style, type))) {
								copyRowAttributes(rowSource, documentContext3.getLastRow().getLastCell(), flags);
								break;
							}
							break;
						}
						case 2: {
							if (hasFlag(flags, 64)) {
								copySectionAttributes(rowSource, documentContext3.getLastRow(), flags);
								break;
							}
							break;
						}
						case 0: {
							if (hasFlag(flags, 32)) {
								copySectionAttributes(rowSource, documentContext3.getFirstRow(), flags);
								break;
							}
							break;
						}
						case 1: {
							if (hasFlag(flags, 128)) {
								for (final LayoutNode layoutNode3 : documentContext3.getRows()) {
									int[] excludedIds;
									// Rows at an even index in their parent skip id 3140 when the
									// style is 33 or 34; every other row passes an empty exclusion
									// list.
									if (!MathUtil.isOdd(layoutNode3.indexInParent()) && isMarkedStyle(style)) {
										final int[] array3 = new int[1];
										array3[0] = 3140;
										excludedIds = array3;
									}
									else {
										excludedIds = new int[0];
									}
									copyRowAttributes(rowSource, layoutNode3.getPrevSibling(), flags, excludedIds);
								}
								break;
							}
							break;
						}
						case 3: {
							if (hasFlag(flags, 256)) {
								final Iterator<LayoutNode> iterator5 = documentContext3.getRows().iterator();
								while (iterator5.hasNext()) {
									copyRowAttributes(rowSource, iterator5.next().getLastCell(), flags);
								}
								break;
							}
							break;
						}
						default: {
							// Both order tables hold only 0 to 11, so no listed type reaches this
							// branch.
							throw new IllegalArgumentException();
						}
					}
				}
				++i;
			}
		}
		
		/**
		 * Copies only values set locally on the source. A null source or a null value leaves the
		 * target untouched, and ids in excludedIds are skipped. Unless flag 8 is set, colors, borders
		 * and line formats are first reduced to gray.
		 */
		private static void copyAttributes(final int flags, final PropertySet4 target, final AttributeSource attributeSource, final int sourceKind, final int... excludedIds) {
			final PropertySet4 source;
			if ((source = attributeSource.getProps(sourceKind)) == null) {
				return;
			}
			// Ids come from every rule in this source kind's group whose flag set is contained in
			// flags. Flags 6 with kind 2, for example, give 60, 70, 250, 260, 120 and 160 in no
			// set order.
			for (final int intValue : styleTable.idsFor(flags, sourceKind)) {
				if (!ArrayOps.containsInt(excludedIds, intValue)) {
					Object value = source.getLocal(intValue);
					if (value != null) {
						if (!hasFlag(flags, 8)) {
							value = resolveValue(value);
						}
						target.setValue2(intValue, value);
					}
				}
			}
		}
		
		/**
		 * Writes kind 1 properties on the element, then kind 2 on each of its boxes and runs,
		 * passing the same exclusions down.
		 */
		private static void copyRowAttributes(final AttributeSource attributeSource, final PropertyElement propertyElement, final int flags, final int... excludedIds) {
			copyAttributes(flags, propertyElement.getProperties(), attributeSource, 1, excludedIds);
			final Iterator<StyledBox> iterator = propertyElement.getLayoutHelper().iterator();
			while (iterator.hasNext()) {
				copyCellAttributes(attributeSource, iterator.next(), flags, excludedIds);
			}
		}
		
		private static void copyCellAttributes(final AttributeSource attributeSource, final StyledBox styledBox, final int flags, final int... excludedIds) {
			copyAttributes(flags, styledBox.getStyleProps(), attributeSource, 2, excludedIds);
			final Iterator<TextRun2> iterator = styledBox.getRuns().iterator();
			while (iterator.hasNext()) {
				copyTextAttributes(attributeSource, iterator.next(), flags, excludedIds);
			}
		}
		
		/**
		 * Applies copyRowAttributes to each element of one row.
		 */
		private static void copySectionAttributes(final AttributeSource attributeSource, final LayoutNode layoutNode, final int flags, final int... excludedIds) {
			final Iterator<PropertyElement> iterator = layoutNode.getStyles().iterator();
			while (iterator.hasNext()) {
				copyRowAttributes(attributeSource, iterator.next(), flags, excludedIds);
			}
		}
		
		private static void copyTextAttributes(final AttributeSource attributeSource, final TextRun2 textRun2, final int flags, final int... excludedIds) {
			copyAttributes(flags, textRun2.getRunProps(), attributeSource, 2, excludedIds);
		}
		
		/**
		 * Writes kind 0 properties on the document and on each row's data, then covers every
		 * element below them.
		 */
		private static void copyReportAttributes(final AttributeSource attributeSource, final DocumentContext3 documentContext3, final int flags, final int... excludedIds) {
			copyAttributes(flags, documentContext3.getProperties(), attributeSource, 0, excludedIds);
			for (final LayoutNode layoutNode : documentContext3.getRows()) {
				copyAttributes(flags, layoutNode.getData(), attributeSource, 0, excludedIds);
				copySectionAttributes(attributeSource, layoutNode, flags, excludedIds);
			}
		}
		
		/**
		 * Width and autofit are set even when there is no style. Flag 16 gives auto width with
		 * autofit on; otherwise the width is 100 percent with autofit off. Existing styling is
		 * cleared first when style is 0 or flag 1 or 2 is set.
		 */
		static void applyReportStyle(final DocumentContext3 documentContext3, final TableStyleNode tableStyleNode, final int style, final int flags) {
			// Stays 1 only on the auto width path.
			int autoFit = 1;
			if (style == 0 || hasFlag(flags, 1) || hasFlag(flags, 2)) {
				clearStyles(documentContext3);
			}
			if (hasFlag(flags, 16)) {
				documentContext3.setPreferredWidth(PreferredWidth.AUTO);
			}
			else {
				documentContext3.setPreferredWidth(PreferredWidth.fromPercent(100.0));
				autoFit = 0;
			}
			documentContext3.setAllowAutoFit(autoFit != 0);
			// Without a style, only the clearing and width settings above take effect.
			if (tableStyleNode == null) {
				return;
			}
			// flags are stored under id 4140 both as a property value and as an int attribute
			// before any region is copied.
			documentContext3.getProperties().setValue2(4140, (Object)flags);
			documentContext3.setIntAttribute(4140, flags);
			applyCellStyles(documentContext3, tableStyleNode, style, flags);
		}
		
		private static boolean needsLargeSize(final Color2 color2) {
			return color2.getRed() >= 192 || color2.getGreen() >= 192 || color2.getBlue() >= 192;
		}
		
		private static boolean isDefaultColor(final Color2 color2) {
			return Color2.areEqual(color2, Color2.EMPTY) || Color2.areEqual(color2, Color2.WHITE);
		}
		
		/**
		 * Alpha is kept. A gray color is returned as is, one with a channel of 192 or more becomes
		 * 192 gray, and any other becomes 128 gray; example: (10, 200, 10) gives 192 gray and
		 * (100, 50, 0) gives 128 gray.
		 */
		private static Color2 normalizeColor(final Color2 color2) {
			if (color2 == null) {
				return null;
			}
			if (color2.isGray()) {
				return color2;
			}
			if (needsLargeSize(color2)) {
				return new Color2(color2.getAlpha(), 192, 192, 192);
			}
			return new Color2(color2.getAlpha(), 128, 128, 128);
		}
		
		/**
		 * A row is selected when the parity of its band equals odd. With flag 64 set, the last row
		 * is left out unless the style is 29, 31, 33, 34 or 35.
		 */
		private static boolean isRowSelected(final int row, final int bandSize, final boolean odd, final int rowCount, final int flags, final int style) {
			if (row == rowCount - 1 && hasFlag(flags, 64)) {
				switch (style) {
					default: {
						return false;
					}
					case 29:
					case 31:
					case 33:
					case 34:
					case 35: {
						break;
					}
				}
			}
			// Band number is ceil(row / bandSize). With band size 2, row 0 is band 0, rows 1-2 are band 1
			// and rows 3-4 are band 2, so row 0 forms a band on its own. A band size of 0 makes
			// this division throw ArithmeticException.
			return MathUtil.isOdd((row + bandSize - 1) / bandSize) == odd;
		}
		
		// Returns the first non-null grayscale variant of a color, border or line format; otherwise the value itself.
		private static Object resolveValue(final Object o) {
			final Color2 color2 = normalizeColor(Casts.tryCast(o, Color2.class));
			if (color2 != null) {
				return color2;
			}
			final BorderDescriptor borderDescriptor = normalizeBorder(Casts.tryCast(o, BorderDescriptor.class));
			if (borderDescriptor != null) {
				return borderDescriptor;
			}
			final LineFormat lineFormat = applyFormat(Casts.tryCast(o, LineFormat.class));
			if (lineFormat != null) {
				return lineFormat;
			}
			return o;
		}
		
		static {
			// Flag 1 enables the table ids and the first cell ids, flag 2 adds cell id 3170, flag
			// 4 adds the text ids, and 160 needs both 2 and 4.
			AttributeApplier.styleTable.forFlags(1);
			AttributeApplier.styleTable.addTableIds(4050, 4060, 4070, 4080, 4090, 4100);
			AttributeApplier.styleTable.addTableIds(4020, 4300, 4310, 4320);
			AttributeApplier.styleTable.addTableIds(4340);
			AttributeApplier.styleTable.addTableIds(4290);
			AttributeApplier.styleTable.addCellIds(3110, 3120, 3130, 3140, 3200, 3210);
			AttributeApplier.styleTable.addCellIds(3150, 3160);
			AttributeApplier.styleTable.forFlags(2);
			AttributeApplier.styleTable.addCellIds(3170);
			AttributeApplier.styleTable.forFlags(4);
			AttributeApplier.styleTable.addTextIds(60, 70, 250, 260, 120);
			AttributeApplier.styleTable.forFlags(2, 4);
			AttributeApplier.styleTable.addTextIds(160);
			final int[] orderA = new int[12];
			int n = 0;
			orderA[n] = 4;
			orderA[++n] = 6;
			orderA[++n] = 5;
			orderA[++n] = 7;
			orderA[++n] = 0;
			orderA[++n] = 2;
			orderA[++n] = 1;
			orderA[++n] = 3;
			orderA[++n] = 8;
			orderA[++n] = 9;
			orderA[++n] = 10;
			orderA[++n] = 11;
			AttributeApplier.orderA = orderA;
			final int[] orderB = new int[12];
			int n2 = 0;
			orderB[n2] = 4;
			orderB[++n2] = 6;
			orderB[++n2] = 5;
			orderB[++n2] = 7;
			orderB[++n2] = 1;
			orderB[++n2] = 3;
			orderB[++n2] = 0;
			orderB[++n2] = 2;
			orderB[++n2] = 8;
			orderB[++n2] = 9;
			orderB[++n2] = 10;
			orderB[++n2] = 11;
			AttributeApplier.orderB = orderB;
		}
	}
	
	/**
	 * The \l number, with Integer.MIN_VALUE from the parser turned into 0, is both the style
	 * number passed on and the codeMap key. A style is looked up only when the \b number is
	 * nonzero and the key exists. applyReportStyle runs in every case, so width, autofit and
	 * clearing apply even without a style.
	 */
	private void applyPageSetup(final DocumentContext3 documentContext3) {
		final int firstPage = this.getFirstPage();
		final int rowCount = this.getRowCount();
		TableStyleNode tableStyle = null;
		if (rowCount != 0) {
			final Cursor2 cursor2 = new Cursor2(0);
			// styleId is used only when the key was found; otherwise tableStyle stays null.
			final boolean found = MapUtil.applyIntIfPresent((Map<Integer, Integer>)ReportSource.codeMap, firstPage, cursor2);
			final int styleId = cursor2.getValue();
			if (found) {
				tableStyle = (TableStyleNode)this.getStartNode().getDocument().getStyleCollection().findStyleByStyleId(styleId, true);
			}
		}
		AttributeApplier.applyReportStyle(documentContext3, tableStyle, firstPage, rowCount);
	}
	
	/**
	 * Unlike getFirstPage, these numbers are passed exactly as parseIntDefaultMin returns them,
	 * without mapping Integer.MIN_VALUE to 0.
	 */
	private NameGroup resolveQuery(NameGroup rearrange) {
		rearrange = PageRangeEditor.rearrange(rearrange, NumberFormatHelper.parseIntDefaultMin(this.getFilterExpr()), NumberFormatHelper.parseIntDefaultMin(this.getTitle()));
		return rearrange;
	}
	
	/**
	 * Returns null when no items are left after rearranging, and createFieldHandle turns that into
	 * empty text. The header row, when \h is present, is added before the item rows. Styling runs
	 * last because it walks the finished rows.
	 */
	private DocumentContext3 buildReport(NameGroup nameGroup) {
		nameGroup = this.resolveQuery(nameGroup);
		if (nameGroup.getItems().size() == 0) {
			return null;
		}
		final DocumentContext3 documentContext3 = new DocumentContext3(this.getStartNode().getDocument());
		if (this.isHeaderEnabled()) {
			addHeaders(nameGroup, documentContext3);
		}
		for (final StringArrayHolder stringArrayHolder : nameGroup.getItems()) {
			addGroups(stringArrayHolder, documentContext3);
		}
		this.applyPageSetup(documentContext3);
		return documentContext3;
	}
	
	private static void addGroups(final StringArrayHolder stringArrayHolder, final DocumentContext3 documentContext3) {
		fillSections(documentContext3, stringArrayHolder.getNames());
	}
	
	private static void addHeaders(final NameGroup nameGroup, final DocumentContext3 documentContext3) {
		fillSections(documentContext3, nameGroup.getNames());
	}
	
	/**
	 * Adds exactly one row, with one element per name, each holding one box and one text run; an
	 * empty array gives a row with no elements. A null name becomes empty text, so the row still
	 * keeps one element per column.
	 */
	private static void fillSections(final DocumentContext3 documentContext3, final String[] array) {
		final LayoutNode layoutNode = new LayoutNode(documentContext3.getDocument());
		documentContext3.getRows().add(layoutNode);
		final String[] array2 = array;
		for (int length = array2.length, i = 0; i < length; ++i) {
			String s;
			if ((s = array2[i]) == null) {
				s = "";
			}
			final PropertyElement propertyElement = new PropertyElement(documentContext3.getDocument());
			layoutNode.getStyles().add(propertyElement);
			final StyledBox styledBox = new StyledBox(propertyElement.getDocument());
			propertyElement.getLayoutHelper().add(styledBox);
			styledBox.getRuns().add(new TextRun2(propertyElement.getDocument(), s));
		}
	}
	
	/**
	 * Integer.MIN_VALUE from the parser becomes 0, and a style number of 0 also makes
	 * applyReportStyle clear existing styling.
	 */
	private int getFirstPage() {
		final int parseIntDefaultMin = NumberFormatHelper.parseIntDefaultMin(this.getLimitValue());
		return (parseIntDefaultMin == Integer.MIN_VALUE) ? 0 : parseIntDefaultMin;
	}
	
	/**
	 * The \b value read here is later used as the flag bits, so 0 means no flags and no style
	 * lookup.
	 */
	private int getRowCount() {
		final int parseIntDefaultMin = NumberFormatHelper.parseIntDefaultMin(this.getBlankCount());
		return (parseIntDefaultMin == Integer.MIN_VALUE) ? 0 : parseIntDefaultMin;
	}
	
	/**
	 * The position in escapeTable decides the result: \h and \o give 1, the other seven entries
	 * give 2, and anything the cases miss gives 0.
	 */
	@Override
	@Deprecated
	public int lookupIndex(final String s) {
		switch (ReportSource.escapeTable.indexOf(s)) {
			default: {
				return 0;
			}
			case 0:
			case 1: {
				return 1;
			}
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8: {
				return 2;
			}
		}
	}
	
	/**
	 * There are three outcomes: null when the main document has no header factory, an error text
	 * when the factory returns no group, and otherwise a builder over the report range, or over
	 * empty text when the report is empty.
	 */
	@Override
	final Evaluator createFieldHandle() {
		final ResultFactory factory = this.getStartNode().requireMainDocument().getTableHelper().getHeader();
		if (factory == null) {
			return null;
		}
		final NameGroup group = factory.create(this.getTableName(), this.getColumnList(), this.getSortKey(), this);
		if (group == null) {
			return new TextUpdateCommand(this, "Error! Cannot open data source.");
		}
		final DocumentContext3 buildReport;
		if ((buildReport = this.buildReport(group)) != null) {
			return new TextRunBuilder(this, new StyleSourceAdapter(new NodeRange(buildReport, buildReport)), false);
		}
		return new TextRunBuilder(this, "");
	}
	
	/**
	 * Each getter reads one switch value from the result object; buildReport and applyPageSetup
	 * consume \f, \t, \l and \b as numbers.
	 */
	public String getColumnList() {
		return this.getResultObject().getValue("\\c", false);
	}
	
	public String getTableName() {
		return this.getResultObject().getValue("\\d", false);
	}
	
	public String getFilterExpr() {
		return this.getResultObject().getValue("\\f", false);
	}
	
	public String getBlankCount() {
		return this.getResultObject().getValue("\\b", false);
	}
	
	/**
	 * Only the presence of \h matters; any value after it is not read.
	 */
	public boolean isHeaderEnabled() {
		return this.getResultObject().contains("\\h");
	}
	
	public String getTitle() {
		return this.getResultObject().getValue("\\t", false);
	}
	
	public String getSortKey() {
		return this.getResultObject().getValue("\\s", false);
	}
	
	public String getLimitValue() {
		return this.getResultObject().getValue("\\l", false);
	}
}
