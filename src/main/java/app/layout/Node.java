/*
 * Renders the icon that a threshold rule picks for a cell value. findActiveIndex tests the rule's
 * thresholds against the value to choose a position. createShape and createPath map that position
 * to an icon set and icon index, either through the reverse flag or through a per-condition custom
 * icon. buildIconImage then cuts that icon out of a packaged PNG into a new 16x16 PNG. The PNG
 * bytes for each set come from a packaged zip and are kept in a static map that every instance
 * shares under one lock.
 */
package app.layout;

import app.layout.TableSource;
import app.font.cff.DrawGroup;
import app.font.cff.FilledShape;
import app.font.cff.PlacedShape;
import app.layout.ImageGraphics;

import java.util.ArrayList;
import java.util.HashMap;

class Node extends BaseRenderer2 {
	/**
	 * Supplies the thresholds, the icon set type, the reverse and show-value flags, and the custom
	 * icons.
	 */
	final CharMapping rule;
	/**
	 * May be null at construction; createShape then resolves the cell's style once and keeps it
	 * here.
	 */
	private CellStyle2 textStyle;

	/**
	 * Guards iconCache, which is created on first use and maps an icon set type to the PNG bytes
	 * of that whole set.
	 */
	private static final Object cacheLock = new Object();
	private static HashMap iconCache;

	public Node(EvalContext context, double value, CharMapping charMapping, CellStyle2 cellStyle) {
		super(context, value);
		this.rule = charMapping;
		this.textStyle = cellStyle;
	}

	static byte[] loadIconBytes(int iconType) {
		synchronized (cacheLock) {
			if (iconCache == null) {
				iconCache = new HashMap();
			}
			String zipName = "Aspose.Cells.StyleObject.ConditionStyle.IconImages.zip";
			TableSource archive = TableSource.open(new ByteBuffer2(readResource(zipName)));
			// Once a set's bytes are cached they are returned without reading the archive entry
			// again.
			byte[] bytes = (byte[]) iconCache.get(iconType);
			if (bytes != null)
				return bytes;

			// Each entry is named after the icon set, so one image holds every icon of the set.
			bytes = archive.readBytes(IconSetNames.getName(iconType) + ".png", false);
			iconCache.put(iconType, bytes);
			return bytes;
		}
	}

	/**
	 * The bytes of the packaged resource name (app.core.ResourceLoader's lookup; it throws when the
	 * resource is not packaged).
	 */
	private static byte[] readResource(String name) {
		try (java.io.InputStream in = app.core.ResourceLoader.openResource(name, Node.class)) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports no more bytes.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (java.io.IOException e) {
			// I/O failures become an unchecked exception that carries the resource name.
			throw new IllegalStateException("The resource " + name + " cannot be read: " + e.getMessage(), e);
		}
	}

	/**
	 * Icons sit 24 pixels apart vertically in reverse order. For a three-icon set, index 0 becomes
	 * row 2 and is read from y 48.
	 */
	static ByteBuffer2 buildIconImage(int iconType, int iconSize) {
		int baseSize = getIconSetSize(iconType);
		iconSize = baseSize - 1 - iconSize;
		byte[] iconData = loadIconBytes(iconType);
		DocumentConverter converter = new DocumentConverter(16, 16);
		ByteBuffer2 buffer;
		try {
			ImageGraphics graphics = ImageGraphics.fromImage(converter);

			ConverterFactory source = ConverterFactory.load(new ByteBuffer2(iconData));
			try {
				graphics.drawImage(source, new Rect2(0, 0, 16, 16), new Rect2(0,iconSize * 24, 16, 16), 2);
			} finally {
				if (source != null) {
					source.dispose();
				}
			}

			graphics.dispose();
			buffer = new ByteBuffer2();
			converter.save(buffer, DefaultOptions.getPngFormat());

			buffer.flush();
		} finally {
			// The converter is disposed even when drawing or saving throws; buffer is returned
			// only on success.
			converter.dispose();
		}
		return buffer;
	}

	/**
	 * Builds a 12x12 shape holding the image of an icon.
	 *
	 * @param iconSet icon set type
	 * @param iconType index of the icon within the set
	 * @return shape holding the icon image
	 */
	private static PlacedShape buildIconShape(int iconSet, int iconType) {
		ByteBuffer2 image = buildIconImage(iconSet, iconType);
		return PlacedShape.fromStream(new Point(0f, 0f), new Size(12f, 12f), image);
	}

	/**
	 * Gets the number of icons in the given icon set.
	 *
	 * @param iconSet icon set type
	 * @return number of icons, or 0 for an unknown type
	 */
	static int getIconSetSize(int iconSet) {
		switch (iconSet) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 17:
		case 19:

			return 3;

		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			return 4;

		case 13:
		case 14:
		case 15:
		case 16:
		case 18:
			return 5;
		default:
			return 0;
		}
	}

	@Override
	ParentEntry getOwner() {
		return this.rule.owner;
	}

	@Override
	public DrawGroup createShape(Rect3 rect3f, double[] scales, int horizontalAlignment, int verticalAlignment) {
		// Reverse mirrors the index over the number of thresholds, not over the size of the set.
		int sizeCfrShapes = rule.getValueObjects().getCount();
		int icon = findActiveIndex();

		if (icon < 0) {
			return null;
		}
		PlacedShape placedShape = null;

		// Type 21: each condition names its own icon set and icon index
		if (rule.getIconSetType() == 21)
		{
			// A custom icon whose set type is 20 leaves placedShape null, so an empty group comes
			// back instead of null.
			if (rule.getCustomIcons().get(icon).getIconSetType() != 20) {
				int iconType = rule.getCustomIcons().get(icon).getIconSetType();
				int iconSize = rule.getCustomIcons().get(icon).getIndex();

				placedShape = buildIconShape(iconType, iconSize);
			}
		}
		else
		{
			int iconSize;
            iconSize = icon;
			if (rule.reverse)
			{

				// With three thresholds and active index 0, reverse gives 2, and buildIconImage
				// then reads row 3-1-2 = 0.
				iconSize = (sizeCfrShapes - 1) - iconSize;
			}

			int iconType = rule.getIconSetType();
			placedShape = buildIconShape(iconType, iconSize);
		}
			// Outer group clipped to the cell, inner group holding the scaled icon
			DrawGroup group = new DrawGroup();
			DrawGroup subGroup = new DrawGroup();

			if (placedShape != null)
			{
				subGroup.add(placedShape);


				// The smaller of the two scales is multiplied by the font size over 11. An
				// 11-point font at scale 1 keeps the 12-unit icon, and 22 points doubles it.
				float aspectRatio = (float)Math.min(scales[0], scales[1]);

				if (textStyle == null)
				{
					// The style index comes from the cell at the context's row and column.
					StylePool styles = this.context.sheet.workbook.getStyles();
					textStyle = styles.get(this.context.cells.getStyleIndex(this.context.row, this.context.column));
				}

				float scaleFactor = aspectRatio * (textStyle.getFont().getSize() / 11f);

				// Calculate X & Y for this shape
				float startX = rect3f.getLeft();
				float startY;
                float space = 12f * scaleFactor;
				// Code 1802 centres the icon vertically, 512 puts it at the top, and any other
				// value puts it 1 unit above the bottom. For top 0, bottom 20 and factor 1,
				// centring gives y 4.
				switch (verticalAlignment) {
				case 1802:

					startY = ((rect3f.getTop() + rect3f.getBottom()) / 2f) - (6f * scaleFactor);
					break;
				case 512:
                    startY = rect3f.getTop();
                    break;
				default:
					startY = (rect3f.getBottom() - (12f * scaleFactor)) - 1f;
				}

				// A shown value or code 257 keeps the icon at the left edge. Code 259 puts it
				// against the right edge, and any other code centres it horizontally.
				if (rule.isShowValue() || horizontalAlignment == 257) {
				startX = rect3f.getLeft();
                }
				else
				{
					if (horizontalAlignment == 259)
					{
						startX = rect3f.getLeft() + rect3f.getWidth() - space;
					}
                    else
                    {
                        startX = rect3f.getLeft() + (rect3f.getWidth() / 2f) - (6f * scaleFactor);
                    }
				}


				// The icon is scaled from its 12-unit size and then moved to startX, startY; the
				// outer group clips it to the cell rectangle.
				Transform matrix = new Transform(scaleFactor, 0, 0, scaleFactor, startX, startY);

				// Set initial Matrix to the DrawGroup
				subGroup.setTransform(matrix);
                group.setClip(new FilledShape(rect3f));
				// Add the sub-group to the outer group
				group.add(subGroup);
			}
		
		return group;
	}

	@Override
	public ArrayList createPath(Rect3 rect3f) {
		// Picks the icon the same way as createShape and returns the PNG buffer followed by its 16
		// by 16 pixel size. The buffer is null for a custom icon of set type 20.
		int sizeCfrShapes = rule.getValueObjects().getCount();
		int icon = findActiveIndex();

		if (icon < 0) {
			return null;
		}

		ByteBuffer2 image = null;

		// Type 21: each condition names its own icon set and icon index
		if (rule.getIconSetType() == 21)
		{
			if (rule.getCustomIcons().get(icon).getIconSetType() != 20)
			{
				int iconType = rule.getCustomIcons().get(icon).getIconSetType();
				int iconSize = rule.getCustomIcons().get(icon).getIndex();
				image = buildIconImage(iconType, iconSize);
			}
		}
		else
		{
			int iconSize;
            iconSize = icon;
			if (rule.reverse)
			{

				iconSize = (sizeCfrShapes - 1) - iconSize;
			}

			int iconType = rule.getIconSetType();
			image = buildIconImage(iconType, iconSize);
		}

		ArrayList GroupList = new ArrayList();
        ListUtil.add(GroupList, image);
        ListUtil.add(GroupList, 16);
        ListUtil.add(GroupList, 16);

		return GroupList;
	}

	@Override
	public boolean showsValue() {
		return this.rule.isShowValue();
	}

	/**
	 * Returns the index of the last condition whose threshold the cell value
	 * reaches, or 0 when none does.
	 * 
	 * @return index of the matching condition
	 */
	int findActiveIndex() {

		// The evaluation context is closed on every return path. Example: for thresholds 0, 33 and
		// 67 and value 50, index 2 fails and index 1 matches.
		EvalContext evalContext = createEvalContext();
		ObjectItem item = null;
		int index = 0;

		Operand valExp = null;

		int c = rule.getValueObjects().getCount();

		for (int i = c - 1; i > -1; i--)
		{
			items: 
			{

				item = rule.getValueObjects().get(i);

				if (item.getExpression() != null)
				{
                    valExp = item.evaluate(evalContext);
				}
				else
				{
					// Leaves only the labelled block, so the scan goes on with the next lower
					// index; a non-numeric result is skipped the same way.
					break items;
				}

				// Get value given by condition
				if (valExp.isNumeric())
				{
					NumberValue2 number = (NumberValue2) valExp;
					double conditVal = number.doubleValue();
					// Chooses between >= and > for this threshold.
					boolean equalToVal = item.isGreaterOrEqual();

					if (equalToVal)
					{
						if (this.value >= conditVal)
						{
							index = i;
                            evalContext.close();
							return index;
						}
					}
					else
					{
						if (this.value > conditVal)
						{
							index = i;
                            evalContext.close();
							return index;
						}
					}
				}
			}

		}

		evalContext.close();
		return 0;
	}

}

;
