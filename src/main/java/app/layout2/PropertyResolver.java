/*
 * Builds a new ChartPart from a source part. resolve gives it the source's property table and run
 * source via deepClone and copyResolved, turns the source's DmlShape snapshot into numbered
 * properties, appends copies of the children and sets the blip bytes. Custom geometry becomes path
 * arrays with a coordinate size. Other shapes get a shape type and adjustment properties from 327
 * up, derived per type from valueTable defaults and the adjust guides. Every instance method
 * writes to the target that resolve sets.
 */
package app.layout2;

import app.core.Casts;
import app.core.ColorOperator;
import app.core.DecimalMath;
import app.core.IntKeyDictionary;
import app.core.MathUtil;
import app.core.StrokeStyle;

final class PropertyResolver {
	/**
	 * Default adjustment values keyed by shape type; types without an entry get no adjustment
	 * properties, and each array's length bounds how many are written from 327 on.
	 */
	private static IntKeyDictionary<int[]> valueTable;
	/**
	 * The part being built by the current resolve call; each call replaces it, so overlapping
	 * calls on one instance would share it.
	 */
	private ChartPart target;
	static {
		valueTable = new IntKeyDictionary<int[]>();
		valueTable.add(52, new int[]{-1800,
				0,
				-3600,
				0,
				-3600,
				0,
				-1800});
		valueTable.add(46, new int[]{-1800,
				0,
				-3600,
				0,
				-3600,
				0,
				-1800});
		valueTable.add(190, new int[]{1350});
		valueTable.add(192, new int[]{1350});
		valueTable.add(200, new int[]{1350});
		valueTable.add(197, new int[]{1350});
		valueTable.add(49, new int[]{-1800,
				0,
				-3600,
				0,
				-3600,
				0,
				-1800});
		valueTable.add(43, new int[]{-1800,
				0,
				-3600,
				0,
				-3600,
				0,
				-1800});
		valueTable.add(55, new int[]{10800});
		valueTable.add(106, new int[]{6300,
				24300});
		valueTable.add(38, new int[]{10800});
		valueTable.add(39, new int[]{10800,
				10800});
		valueTable.add(40, new int[]{10800,
				10800,
				10800});
		valueTable.add(105, new int[]{10800,
				18900,
				16200});
		valueTable.add(103, new int[]{10800,
				18900,
				5400});
		valueTable.add(102, new int[]{10800,
				18900,
				16200});
		valueTable.add(104, new int[]{10800,
				18900,
				5400});
		valueTable.add(188, new int[]{1350});
		valueTable.add(67, new int[]{10800});
		valueTable.add(80, new int[]{14035,
				0,
				16200});
		valueTable.add(65, new int[]{18000});
		valueTable.add(15, new int[]{10800});
		valueTable.add(66, new int[]{10800});
		valueTable.add(77, new int[]{7565,
				0,
				5400});
		valueTable.add(69, new int[]{10800});
		valueTable.add(81, new int[]{5603,
				0,
				5400});
		valueTable.add(57, new int[]{4050});
		valueTable.add(94, new int[]{10800});
		valueTable.add(53, new int[]{0,
				3600});
		valueTable.add(54, new int[]{0,
				18000});
		valueTable.add(13, new int[]{10800});
		valueTable.add(78, new int[]{14035,
				0,
				16200});
		valueTable.add(58, new int[]{2700});
		valueTable.add(93, new int[]{10800});
		valueTable.add(68, new int[]{10800});
		valueTable.add(79, new int[]{7565,
				0,
				5400});
		valueTable.add(70, new int[]{0,
				10800});
		valueTable.add(82, new int[]{5603,
				0,
				5400});
		valueTable.add(64, new int[]{2700});
		valueTable.add(63, new int[]{6300,
				24300});
		valueTable.add(61, new int[]{6300,
				24300});
		valueTable.add(62, new int[]{6300,
				24300});
		valueTable.add(2, new int[]{16668});
		valueTable.add(34, new int[]{10800});
	}

	/**
	 * Sets property 443 to TRUE for the six listed shape types only; any other type leaves it
	 * unchanged.
	 */
	private void applyFlagSetting(int shapeType) {
		switch(shapeType)
		{
		case 85:
		case 86:
		case 87:
		case 88:
		case 185:
		case 186: {
			this.target.setProperty(443, Boolean.TRUE);
			return; }
		}
	}

	private static boolean isExtendedProperty(int propertyId) {
		switch(propertyId)
		{
		case 203:
		case 204:
		case 205:
		case 206:
		case 207:
		case 208:
		case 209: {
			return true; }
		}
		return false;
	}

	private void computeRenderValues(ChartPart source) {
		DmlShape shape = (DmlShape)source.getCanvasSnapshot();
		DocumentContext4 documentContext = new DocumentContext4(source.getDocument(), new RenderState());
		StyleSet style = shape.getBody();
		// A shape without a body gets an empty StyleSet, so ListContext always receives one.
		if (style == null)
		{
			style = new StyleSet();
		}
		ListContext listContext = new ListContext(shape, documentContext, style);
		int shapeType = EnumConverter.toShapeType(shape.getGeometry().getPresetName());
		// On a source flagged isType202, shape type 1 is treated as 202.
		if (source.isType202())
		{
			if (shapeType == 1)
			{
				shapeType = 202;
			}
		}
		if (EnumConverter.isCustomGeometry(shapeType))
		{
			// Custom geometry is written out as an explicit path with its coordinate size.
			double coordWidth = 21600;
			double coordHeight = 21600;
			// For these types the shorter side stays 21600 and the longer one is scaled by the
			// aspect ratio: width 200 and height 100 give 43200 by 21600, and width 100 and height
			// 200 give 21600 by 43200.
			if (PropertyResolver.isExtendedProperty(shapeType))
			{
				coordWidth = PropertyResolver.ratioToDegrees(shape.getBounds().getWidth(), shape.getHeight());
				if (MathUtil.areEqual(coordWidth, 21600))
				{
					coordHeight = coordWidth = 21600;
				}
				else
				if (coordWidth > 21600)
				{
					coordHeight = 21600;
				}
				else
				{
					coordWidth = 21600;
					coordHeight = PropertyResolver.ratioToDegrees(shape.getHeight(), shape.getBounds().getWidth());
				}
			}
			ScaledCanvas canvas = new ScaledCanvas(coordWidth, coordHeight, shape.getLine(), shape.getFill(), listContext, shape.getGeometry().getGuides());
			PathBuilder2 pathBuilder = new PathBuilder2(source, canvas);
			this.target.setProperty(326, pathBuilder.getSegmentArray());
			this.target.setProperty(325, pathBuilder.getPairArray());
			this.target.setProperty(4127, (int)DecimalMath.rint(coordWidth));
			this.target.setProperty(4128, (int)DecimalMath.rint(coordHeight));
		}
		else
		{
			// Other shapes get no path, only the shape type, the adjustments from applyProperty
			// and the flag from applyFlagSetting.
			this.target.setShapeType(shapeType);
			this.applyProperty(shapeType, shape.getGeometry().getGuides());
			this.applyFlagSetting(shapeType);
		}
		if (shape.getLine() != null)
		{
			// Stroke width is truncated to int; colour 448 is written only for a ColorOperator
			// brush, so any other brush leaves it unset.
			StrokeStyle stroke = shape.getLine().createLayout(listContext, false);
			if (stroke != null)
			{
				this.target.setProperty(459, (int)stroke.getWidth());
				ColorOperator color = Casts.safeCast(stroke.getBrush(), ColorOperator.class);
				if (color != null)
				{
					this.target.setProperty(448, color.getArgb());
				}
			}
		}
		if (shape.isMarked())
		{
			this.target.setStateFlag(shape.isMarked());
		}
		if (shape.getFill() != null)
		{
			// A fill of type 0 writes no fill property.
			if (shape.getFill().getType() != 0)
			{
				this.target.setProperty(385, shape.getFill().buildShape(listContext));
			}
		}
	}

	/**
	 * Used for shape types 102 to 105. Here flipH means the target is wider than tall, and scale
	 * is the shorter side over the longer one. When the guides yield exactly adj.length values,
	 * computeOffset builds each property from them; otherwise computeAdjustedValue reshapes the
	 * table defaults using ds. Each result is rounded and written to 327 + i.
	 */
	private void applyRotationValues(int[] adj, Context3 formulas) {
		boolean flipH = this.target.getWidth() > this.target.getHeight();
		boolean flipV = this.target.getShapeType() == 102;
		boolean isLeftRight = this.target.getShapeType() == 103;
		boolean isRightLeft = this.target.getShapeType() == 104;
		boolean isDownUp = this.target.getShapeType() == 105;
		double scale = flipH ? this.target.getHeight() / this.target.getWidth() : this.target.getWidth() / this.target.getHeight();
		double ds = 1.0 - scale;
		int[] adjusted = PropertyResolver.readIntArray(adj.length, formulas);
		boolean flag = adjusted.length == adj.length;
		int i = 0;
		while (i < adj.length)
		{
			double val = 0;
			if (flag)
			{
				val = PropertyResolver.computeOffset(flipV, isLeftRight, isRightLeft, isDownUp, flipH, i, adjusted, scale);
			}
			else
			{
				val = PropertyResolver.computeAdjustedValue(flipV, isLeftRight, isRightLeft, isDownUp, adj, i, flipH, ds);
			}
			this.target.setProperty(327 + i, (int)DecimalMath.rint(val));
			++i;
		}
	}

	/**
	 * Writes only property 327, and only when the guides yield values and the first one times
	 * 0.216, rounded, differs from the default. A guide of 50000 gives 10800, which matches the
	 * type 34 default, so nothing is written.
	 */
	private void applyScaledValue(int[] defaultVal, Context3 formulas) {
		int[] adjusted = PropertyResolver.readIntArray(defaultVal.length, formulas);
		if (adjusted.length == 0)
		{
			return;
		}
		int iVal = MathUtil.roundToInt((double)adjusted[0] * 0.216);
		if (iVal != defaultVal[0])
		{
			this.target.setProperty(327, iVal);
		}
	}

	/**
	 * Returns an empty array unless the adjust guide list holds exactly twice count entries.
	 * Otherwise it reads the second half, for example entries 3 to 5 when count is 3, and
	 * truncates each measured formula to int. Entries whose isEnabled is true stay 0.
	 */
	private static int[] readIntArray(int count, Context3 guides) {
		if (guides.getAdjustGuides().size() != count * 2)
		{
			return new int[0];
		}
		int[] intVals = new int[count];
		int i = 0;
		while (i < count)
		{
			if (count + i > guides.getAdjustGuides().size())
			{
				break;
			}
			FormulaEntry guide = (FormulaEntry)guides.getAdjustGuides().get(count + i);
			if (!guide.isEnabled())
			{
				intVals[i] = (int)guide.getFormula().measure(guides);
			}
			++i;
		}
		return intVals;
	}

	/**
	 * Picks a multiplier by index: 1 for index 0 and 1/7 for index 1 when d1Present; 1/3 for index
	 * 2 when witdthIncreases, else -1 for index 2 when horizontalFlip; otherwise 0. The result is
	 * scale times that multiplier. With scale 0.5 at index 0, a default of 10800 becomes 10800 +
	 * 5400 = 16200.
	 */
	private static double computeWeight(int index, boolean d1Present, boolean witdthIncreases, boolean horizontalFlip, double scale) {
		double ds = 0;
		if (index == 0&&d1Present)
		{
			ds = 1;
		}
		else
		if (index == 1&&d1Present)
		{
			ds = 1.0 / 7.0;
		}
		else
		if (index == 2&&witdthIncreases)
		{
			ds = 1.0 / 3.0;
		}
		else
		if (index == 2&&horizontalFlip)
		{
			ds = -1;
		}
		return scale * ds;
	}

	private static double computeOffset(boolean flipV, boolean isLeftRight, boolean isRightLeft, boolean isDownUp, boolean flipH, int i, int[] adjusted, double scale) {
		// dsWidth holds for types 102 and 103 when the target is wider than tall, and for 104 and
		// 105 otherwise; it decides which indices are multiplied by scale.
		boolean dsWidth = flipV&&flipH||isLeftRight&&flipH||isDownUp&&!flipH||isRightLeft&&!flipH;
		double wDef = 21600;
		// Index 0 is 21600 - adjusted[1]*0.216. Index 1 is 21600 + (adjusted[0] -
		// adjusted[1])*0.108. Index 2 is adjusted[2]*0.216, mirrored to 21600 minus itself for
		// types 102 and 105. Indices 0 and 1 take scale when dsWidth is false, index 2 when it is
		// true. Guides 50000, 25000 and 50000 with dsWidth true and scale 0.5 give 16200, 24300
		// and 5400.
		if (i == 0)
		{
			wDef = adjusted[1] * 0.216 * (!dsWidth?scale:1);
			wDef = 21600 - wDef;
		}
		else
		if (i == 1)
		{
			wDef = 21600 + (adjusted[0] - adjusted[1]) * 0.108 * (!dsWidth?scale:1);
		}
		else
		if (i == 2)
		{
			wDef = adjusted[2] * (!dsWidth?1:scale) * 0.216;
			if (flipV)
			{
				wDef = 21600 - wDef;
			}
			else
			if (isDownUp)
			{
				wDef = 21600 - wDef;
			}
		}
		return wDef;
	}

	private static double computeAdjustedValue(boolean flipV, boolean isLeftRight, boolean isRightLeft, boolean isDownUp, int[] adj, int i, boolean width, double scale) {
		double wDef = adj[i];
		// flag holds for 104 and 105 when the target is wider than tall, and for 102 and 103
		// otherwise. The next two arguments select 1/3 (102 when wide, 105 when not) or -1 (103
		// when wide, 104 when not) at index 2.
		boolean flag = width&&(isRightLeft||isDownUp)||!width&&(flipV||isLeftRight);
		double weight = PropertyResolver.computeWeight(i, flag, flipV&&width||isDownUp&&!width, isLeftRight&&width||isRightLeft&&!width, scale);
		return adj[i] + weight * wDef;
	}

	/**
	 * Type 34 goes to applyScaledValue, 66 to 69 to applyInvertibleValues, 2 to applyOpacityValues
	 * and 102 to 105 to applyRotationValues; every other type in the table writes its defaults
	 * through applyDefaultValues.
	 */
	private void applyProperty(int shapeType, Context3 formulas) {
		int[] defaultVal = PropertyResolver.valueTable.get(shapeType);
		if (defaultVal == null)
		{
			return;
		}
		switch(shapeType)
		{
		case 34: {
			this.applyScaledValue(defaultVal, formulas);
			return; }
		case 66:
		case 67:
		case 68:
		case 69: {
			// always is false for 67 and 68, and only 68 is mirrored.
			this.applyInvertibleValues(defaultVal, shapeType != 67&&shapeType != 68, shapeType == 68);
			return; }
		case 2: {
			this.applyOpacityValues(defaultVal, formulas);
			return; }
		case 102:
		case 103:
		case 104:
		case 105: {
			this.applyRotationValues(defaultVal, formulas);
			return; }
		default: {
			this.applyDefaultValues(defaultVal);
			return; }
		}
	}

	/**
	 * With no usable guides, the table default is used as the guide value. Each value v becomes
	 * v*32768/50000 in integer arithmetic, then that divided by 65536 of the shorter coordinate
	 * side, rounded. For example, 16668 on a 21600 side gives 10923/65536*21600, about 3600.
	 */
	private void applyOpacityValues(int[] defaultVal, Context3 formulas) {
		int[] adjusted = PropertyResolver.readIntArray(defaultVal.length, formulas);
		if (adjusted.length == 0)
		{
			adjusted = new int[]{defaultVal[0]};
		}
		int i = 0;
		while (i < defaultVal.length)
		{
			double dVal = adjusted[i] * 32768 / 50000 / 65536.0;
			int iVal = MathUtil.roundToInt(dVal * (double)Math.min(this.target.getCoordWidth(), this.target.getCoordHeight()));
			this.target.setProperty(327 + i, iVal);
			++i;
		}
	}

	/**
	 * skip is true when exactly one of always and yMajor holds. So 66 and 69 get the
	 * computeRatioOffset correction when the target is wider than tall, and 67 and 68 get it when
	 * it is not; flipHV then turns each value into 21600 minus that value.
	 */
	private void applyInvertibleValues(int[] defaultVal, boolean always, boolean flipHV) {
		boolean yMajor = this.target.getWidth() > this.target.getHeight();
		boolean skip = (!always)^(!yMajor);
		int i = 0;
		while (i < defaultVal.length)
		{
			int tmp = skip?defaultVal[i]:defaultVal[i] - ShapeAnchors.computeRatioOffset(this.target.getWidth(), this.target.getHeight(), defaultVal[i]);
			if (flipHV)
			{
				tmp = 21600 - tmp;
			}
			this.target.setProperty(327 + i, tmp);
			++i;
		}
	}

	/**
	 * Returns dimRight/dimLeft times 21600, or 21600 when dimLeft is zero; for example, 150 and
	 * 100 give 32400.
	 */
	private static double ratioToDegrees(double dimRight, double dimLeft) {
		if (MathUtil.isZero(dimLeft))
		{
			return 21600;
		}
		return dimRight / dimLeft * 21600;
	}

	/**
	 * Zero defaults are skipped. ratio is height/width truncated, so it is 1 only when the height
	 * is at least the width but under twice it, and then the default is written unchanged.
	 * Otherwise the value is 21600 - default*height/width; for example, default 1350 at width 100
	 * and height 300 gives 17550.
	 */
	private void applyDefaultValues(int[] defaultVal) {
		int i = 0;
		while (i < defaultVal.length)
		{
			if (defaultVal[i] != 0)
			{
				int ratio = (int)(this.target.getHeight() / this.target.getWidth());
				int adjustSize = ratio == 1?ratio * defaultVal[i]:(int)(21600 - defaultVal[i] * (this.target.getHeight() / this.target.getWidth()));
				this.target.setProperty(327 + i, adjustSize);
			}
			++i;
		}
	}

	final ChartPart resolve(ChartPart source) {
		FontFaceParser propertyTable = (FontFaceParser)source.getPropertyTable().deepClone();
		this.target = new ChartPart(source.getDocument());
		this.target.setPropertyTable(propertyTable);
		this.target.setPropertyStore((RunSource)source.getRunSource().copyResolved());
		NodeReference reference = this.target.getRunSource().getNodeReference();
		// When the run source's container begins with a node of type 18, key 781 is copied from
		// that node's property table into the new table.
		if (reference != null&&reference.getContainer() != null)
		{
			Node2 first = reference.getContainer().getFirstChild();
			if (first != null)
			{
				if (first.getNodeType() == 18)
				{
					propertyTable.copyKey(((ChartPart)first).getPropertyTable(), 781);
				}
			}
		}
		this.computeRenderValues(source);
		for (Node2 child : (NodeCollection<Node2>)source.getChildNodes()) {
			Node2 copy = child.copy(true);
			this.target.appendChild(copy);
		}
		this.target.markLayoutDirty();
		if (source.getBlipBytes() != null)
		{
			// The attribute key depends on whether the DML shape is a picture (CachedSupportChecker): image data, else fill blip.
			int key = source.getCanvasSnapshot() instanceof CachedSupportChecker?4102:4110;
			this.target.setProperty(key, source.getBlipBytes());
		}
		return this.target;
	}
}
