package app.layout2;

import app.core.SortedArrayMap;

/**
 * Formatting properties keyed by integer ids, backed by a shared set of
 * default values.
 */
class DocumentProperties extends CellProperties implements IndexedStore5 {

	/**
	 * Ids removed by applyDefaults, so that they fall back to the defaults.
	 */
	static int[] copyIds = new int[]{
		1440, 1450, 1290, 1300, 1292, 1302, 1310, 1430,
		1320, 1330, 1340, 1480, 1500, 1490, 1520
	};

	/** The list (numbering) id of a paragraph: set and nonzero on list items. */
	static final int FLAG_ATTR = 1120;

	/** The list level of a paragraph; it means something only together with FLAG_ATTR. */
	static final int DEPENDENT_ATTR = 1110;

	/**
	 * The six LineFormat ids, the same ones listLevelMap maps to.
	 */
	static int[] tableIds = new int[]{ 1350, 1360, 1370, 1380, 1390, 1400 };

	/**
	 * Maps an index to the id of one of the line format properties.
	 */
	static SortedArrayMap<Integer, Integer> listLevelMap = new SortedArrayMap<Integer, Integer>();

	/**
	 * Passed with 1000 to clearRelated in normalize.
	 */
	private static int[] defaultIndexIds;

	private static DocumentProperties defaultInstance;
	
	static {
		defaultIndexIds = new int[] { 1125 };
		// The shared fallback for getOrDefault2. Every id read by a casting getter needs a default
		// of the matching type here, or unboxing a missing value throws.
		defaultInstance = new DocumentProperties();
		defaultInstance.put(1000, 0);
		defaultInstance.put(1020, 0);
		defaultInstance.put(1022, false);
		defaultInstance.put(1030, false);
		defaultInstance.put(1040, false);
		defaultInstance.put(1050, false);
		defaultInstance.put(1060, false);
		defaultInstance.put(1130, false);
		defaultInstance.put(1410, false);
		defaultInstance.put(1470, true);
		defaultInstance.put(1145, false);
		defaultInstance.put(1070, true);
		defaultInstance.put(1080, true);
		defaultInstance.put(1090, true);
		defaultInstance.put(1100, false);
		defaultInstance.put(1240, true);
		defaultInstance.put(1250, true);
		defaultInstance.put(1270, true);
		defaultInstance.put(1510, 4);
		defaultInstance.put(1260, true);
		defaultInstance.put(1560, false);
		defaultInstance.put(1580, 0);
		defaultInstance.put(1110, 0);
		defaultInstance.put(1120, 0);
		defaultInstance.put(1280, 9);
		defaultInstance.put(1160, 0);
		defaultInstance.put(1150, 0);
		defaultInstance.put(1170, 0);
		defaultInstance.put(1210, false);
		defaultInstance.put(1230, false);
		defaultInstance.put(1200, 0);
		defaultInstance.put(1220, 0);
		defaultInstance.put(1205, 0);
		defaultInstance.put(1225, 0);
		defaultInstance.put(1165, 0);
		defaultInstance.put(1155, 0);
		defaultInstance.put(1175, 0);
		defaultInstance.put(1140, new TabList());
		defaultInstance.put(1350, new LineFormat());
		defaultInstance.put(1360, new LineFormat());
		defaultInstance.put(1370, new LineFormat());
		defaultInstance.put(1380, new LineFormat());
		defaultInstance.put(1390, new LineFormat());
		defaultInstance.put(1400, new LineFormat());
		defaultInstance.put(1460, new BorderDescriptor());
		defaultInstance.put(1310, 0);
		defaultInstance.put(1430, new IntPair5(2, 0));
		defaultInstance.put(1292, 0);
		defaultInstance.put(1302, 0);
		defaultInstance.put(1290, 0);
		defaultInstance.put(1300, 0);
		defaultInstance.put(1520, false);
		defaultInstance.put(1320, 2);
		defaultInstance.put(1330, 0);
		defaultInstance.put(1340, 0);
		defaultInstance.put(1500, 0);
		defaultInstance.put(1490, 0);
		defaultInstance.put(1450, 0);
		defaultInstance.put(1440, 0);
		defaultInstance.put(1480, 0);
		defaultInstance.put(1660, false);
		defaultInstance.put(1585, 0);
		defaultInstance.put(1590, 0);
		defaultInstance.put(1592, 0);
		defaultInstance.put(1593, 0);
		defaultInstance.put(1594, 0);
		defaultInstance.put(1595, 0);
		defaultInstance.put(1650, new LineSpacing2(240, 2));
		defaultInstance.put(1610, 0);
		defaultInstance.put(1640, 0);
		defaultInstance.put(1620, 0);
		defaultInstance.put(1630, 0);
		defaultInstance.put(1670, false);

		// Keys 0 to 5 in an irregular order; e.g. 0 maps to 1370, 3 to 1350.
		listLevelMap.add3(3, 1350);
		listLevelMap.add3(1, 1360);
		listLevelMap.add3(0, 1370);
		listLevelMap.add3(2, 1380);
		listLevelMap.add3(4, 1390);
		listLevelMap.add3(5, 1400);
	}
	
	/**
	 * The default for id, without any local value.
	 */
	static Object getDefaultProperty(int id) {
		return defaultInstance.getOrDefault(id);
	}
	
	static boolean isBorderSprm(int idx) {
		return (idx==1160 || idx==1170 || idx==1165 || idx==1175);
	}

	// Swaps the values 0 and 2, other values are returned as they are
	static int mapFlagValue(int i) {
		// Applying it twice returns the original value.
		switch (i) {
			case (0):
				return 2;
			case (2):
				return 0;
			default:
				return i;
		}
	}

	/**
	 * Code 10 caps only the upper side, so negatives pass; code 30 bounds the absolute value. E.g.
	 * -40000 passes for 10 but fails for 30; other codes accept anything.
	 */
	static boolean isValidZoomValue(int newZoom, int transformationCaseCode) {
		switch(transformationCaseCode)
		{
			case 10:
				return (newZoom <= 31679);
			case 30:
				return (Math.abs(newZoom) <= 31681);
			default:
				return true;
		}
	}

	/** The int value of key, or its default. */
	final int getIntProperty(int key) { return (int) getOrDefault(key); }

	final int getShadowStyle() { return (int) getOrDefault(1480); }
	
	private boolean isBoldFlag() { return (boolean) getOrDefault(1520); }

	final boolean isHidden() { return (boolean) getOrDefault(1560); }

	final int getSectionColumns() { return (int) getOrDefault(1594); }

	final boolean hasSpacing() {
		// True only when 1120 is present and its value is 0.
		return (containsKey(1120) && getSpacingBefore()==0);
	}

	final int getDateCode() { return (int) getOrDefault(1110); }

	final int getSpacingAfter() { return (int) getOrDefault(1330); }

	final void clearBoldFlag() { setValue2(1040, false); }
	
	final int getMarginTop() { return (int) getOrDefault(1440); }
	
	final int getMarginBottom() { return (int) getOrDefault(1150); }

	final int getSpacingBefore() { return (int) getOrDefault(1120); }

	final int getIndentRight() { return (int) getOrDefault(1340); }

	final void setSpacingA(int spacingDeviation) { setValue2(1120, spacingDeviation); }

	/**
	 * False without a base or when the base has no direct 1120; a missing local 1120 counts as 0.
	 * E.g. base 240 with no local value gives true.
	 */
	final boolean hasCustomSpacing() {
		if (getRevision()==null)
			return false;
		Object o = getRevision().getRevisionProperties().getLocal(1120);
		if (o==null)
			return false;
		int oldSpace=(int)o;
		// o is reassigned to the local value in the condition.
		int itemSpace=((o=getLocal(1120))!=null) ? ((int)o) : 0;
		return oldSpace!=itemSpace;
	}

	final LineFormat getPaddingData() { return (LineFormat) getOrDefault(1350); }

	final LineFormat getSpacingMap() { return (LineFormat) getOrDefault(1360); }

	final void setPaddingData(LineFormat sprmArgsData) { setValue2(1350, sprmArgsData); }

	final void setSpacingMap(LineFormat value) { setValue2(1360, value); }

	final int getMarginRight() { return (int) getOrDefault(1592); }

	final int getCellMargin() { return (int) getOrDefault(1170); }

	final void setCellMargin(int sprmArgsData) { setValue2(1170, sprmArgsData); }

	final int getCellOffset() { return (int) getOrDefault(1000); }

	final void setCellOffset(int sprmArgsData) { setValue2(1000, sprmArgsData); }

	/** Sets the attribute to 0, which overrides its style's value (list id 0 is no list). */
	final void setFlag(int key) { setValue(key, 0); }

	/**
	 * Compares effective values, defaults included, with the base's.
	 */
	final boolean hasCellOffsetChanged() {
		if (getRevision()==null)
			return false;
		return (int) getOrDefault(1000)
				!=(int)getRevision().getRevisionProperties().getOrDefault(1000);
	}

	final void normalize() {
		// Values that depend on the spacing are dropped when it differs from the base
		if (hasCustomSpacing()) {
			delete(1160);
			delete(1170);
		}
		clearRelated(1000, defaultIndexIds);
	}

	/**
	 * Drops the related ids when the value of key differs from the base's, the way normalize drops
	 * the spacing-dependent values.
	 */
	private void clearRelated(int key, int[] related) {
		if (getRevision()==null)
			return;
		Object baseValue = getRevision().getRevisionProperties().getOrDefault(key);
		if (!java.util.Objects.equals(baseValue, getOrDefault(key))) {
			for (int id : related)
				delete(id);
		}
	}

	final int getPictureWidth() {
		return ((LineSpacing2) getOrDefault(1650)).getColumn();
	}

	final int getPictureHeight() {
		return ((LineSpacing2) getOrDefault(1650)).getRow();
	}

	/**
	 * Stored only after clamping.
	 */
	final void setDateCode(int value) { setValue2(1110, ParagraphFormat.clampLevel(value)); }

	/**
	 * Carries the own values of the given keys over onto target, which takes this set's place; a
	 * key not set here leaves target's value as it is.
	 */
	final void applyMaskedProps(PropertySet4 target, int... keys) {
		for (int key : keys) {
			Object value = getLocal(key);
			if (value != null)
				target.setValue2(key, value);
		}
	}

	final void releasePictureData() {
		// getTabStops reads only the local value, so the default TabList is never released
		// here.
		TabList iplp=getTabStops();
		if (iplp!=null)
			iplp.clear();
	}

	final void setTabSet(BorderDescriptor value) { setValue2(1460, value); }

	final void setFontEntry(LineFormat sprmArgsData) { setValue2(1370, sprmArgsData); }

	final int getColumnSpacing() { return (int) getOrDefault(1310); }

	/**
	 * Whether the paragraph mark's revision keeps individual values rather than a whole style
	 * (ChartFormatUtil.fixLegendEntries reads style 257 then); off unless set.
	 */
	private boolean expanded;

	final boolean isExpanded() { return expanded; }

	/** Sets the width of the paragraph's frame in twips (property 1310, sprmPDxaWidth). */
	final void setWidth(int value) { setValue2(1310, value); }

	final int getFirstLineIndent() { return (int) getOrDefault(1320); }

	final void setFontData(LineFormat sprmArgsData) { setValue2(1380, sprmArgsData); }

	final int getBorderIndent() { return (int) getOrDefault(1595); }

	final void setBorderB(int sprmArgsData) { setValue2(1160, sprmArgsData); }

	final void setShadingInfo(LineFormat value) { setValue2(1400, value); }

	final int getLineBreak() { return (int) getOrDefault(1302); }

	final void setPictureObject(Registry2 value) { setValue2(1125, value); }

	/**
	 * Null unless set locally; there is no default for 1125.
	 */
	final Registry2 getPictureObject() { return (Registry2) getLocal(1125); }
	
	final void setTabs(TabList value) { setValue2(1140, value); }

	final TabList getTabStops() { return (TabList) getLocal(1140); }

	/**
	 * The local value of key, ready to be changed in place: when only the default is there, a copy
	 * of it is stored first. Changes made through the value notify this set.
	 */
	private Object getForUpdate(int key) {
		Object value = getLocal(key);
		if (value == null) {
			value = ((Navigable) getOrDefault(key)).next();
			setValue2(key, value);
		}
		if (value instanceof ResourceHolder)
			((ResourceHolder) value).setResource(this);
		return value;
	}

	final void setPictureWidth(int value) { ((LineSpacing2) getForUpdate(1650)).setColumn(value); }

	final void setPictureHeight(int value) { ((LineSpacing2) getForUpdate(1650)).setRow(value); }

	/**
	 * Removes from the other properties the counterpart of each spacing
	 * value that is set here.
	 * @param other the properties 
	 */
	final void copySpacingTo(DocumentProperties other) {
		// 1300 and 1302 are paired, as are 1290 and 1292. The nonzero test is on 1300 or 1290; the
		// partner is checked only for being positive, so a negative value removes nothing.
		if (getLineSpacingMode()!=0)
			other.delete(1302);
		else if (getLineBreak()>0)
			other.delete(1300);
		if (getHeightValue()!=0)
			other.delete(1292);
		else if (getWidthValue()>0)
			other.delete(1290);
	}

	final void ensurePictureObject() {
		if (this.getPictureObject()==null)
			setPictureObject(new Registry2());
	}

	final int getBorderA() { return (int) getOrDefault(1020); }

	final void setBorderA(int sprmArgsData) { setValue2(1020, sprmArgsData); }

	final int getWidthValue() { return (int) getOrDefault(1292); }

	final int getFontSize() { return (int) getOrDefault(1280); }

	/**
	 * The outline level (key 1280, 0 to 8, 9 for body text) counted from 1, the number of the
	 * built-in heading style of that level: 1 to 9, and 10 for body text.
	 */
	final int getNestingId() { return getFontSize() + 1; }

	final void resetMarginBottom() {
		setValue2(1150, 0);
	}

	final BorderDescriptor getTabSet() { return (BorderDescriptor) getOrDefault(1460); }

	final boolean isSameProperties(DocumentProperties b) {
		// Two sets with no special formatting count as equal without comparing values; when only
		// one has it they differ.
		boolean a2 = PropertyChecks.hasSpecialFormatting(this);
		boolean b2 = PropertyChecks.hasSpecialFormatting(b);
		if (!a2 && !b2)
			return true;
		if (a2!=b2)
			return false;
		// Just compare the values
		if (this.getFirstLineIndent() != b.getFirstLineIndent())
			return false;
		if (this.getSpacingAfter() != b.getSpacingAfter())
			return false;
		if (this.getWidthValue() != b.getWidthValue())
			return false;
		if (this.getLineBreak() != b.getLineBreak())
			return false;
		if (this.getHeightValue() != b.getHeightValue())
			return false;
		if (this.getLineSpacingMode() != b.getLineSpacingMode())
			return false;
		if (this.getColumnSpacing() != b.getColumnSpacing())
			return false;
		if (this.getBreakCode() != b.getBreakCode())
			return false;
		if (this.getCharScale() != b.getCharScale())
			return false;
		if (this.getTabStopCount() != b.getTabStopCount())
			return false;
		if (this.getParagraphSpacing() != b.getParagraphSpacing())
			return false;
		if (this.getIndentRight() != b.getIndentRight())
			return false;
		if (this.isBoldFlag() != b.isBoldFlag())
			return false;
		if (!(this.getShadowStyle() == b.getShadowStyle()))
			return false;
		return true;
	}

	private int getParagraphSpacing() { return (int) getOrDefault(1490); }

	private int getTabStopCount() { return (int) getOrDefault(1500); }

	final int getSpacingFirst() { return (int) getOrDefault(1585); }

	final void setSpacingFirst(int value) { setValue2(1585, value); }

	/** Right-to-left paragraph (bidi, 1560): the writers swap left and right for it. */
	final boolean getFlagState() { return (boolean) getOrDefault(1560); }

	/** Puts a value taken away for a while back under key; null puts nothing. */
	final void restoreProperty(int key, RevisionAuthor value) {
		if (value != null)
			setValue2(key, value);
	}

	/**
	 * The paragraph alignment as seen from the other text direction: left (0) and right (2) trade
	 * places, the others stay.
	 */
	static int mirrorValue(int alignment) {
		switch (alignment) {
		case 0:
			return 2;
		case 2:
			return 0;
		default:
			return alignment;
		}
	}

	final int getSpacingLast() { return (int) getOrDefault(1593); }

	final void setSpacingLast(int value) { setValue2(1593, value); }

	final void setFontTable(LineFormat sprmArgsData) { setValue2(1390, sprmArgsData); }

	final LineFormat getFontTable() { return (LineFormat) getOrDefault(1390); }

	final boolean isItalicFlag() { return (boolean) getOrDefault(1660); }

	final void setItalic(boolean flag) { setValue2(1050, flag); }
	
	final void setItalicFlag(boolean flag) {
		setValue2(1130, flag);
	}
	
	final void setLayoutWidth(int flag) {
		setValue2(1220, flag);
	}

	final void setIndentLeft(int value) {
		setValue2(1200, value);
	}
	
	final LineFormat getFontEntry() { return (LineFormat) getOrDefault(1370); }

	final boolean hasPictureObject() {
		return this.getPictureObject()!=null;
	}

	final void clearLineSpacing() { setValue2(1300, 0); }

	/**
	 * Dropping local values lets each id in copyIds fall back to its default.
	 */
	final void applyDefaults() {
		for (int i : copyIds) {
			delete(i);
		}
	}

	final void resetHeight() { setValue2(1290, 0); }

	final int getCharScale() { return ((IntPair5) getOrDefault(1430)).getMode(); }

	final int getBreakCode() { return ((IntPair5) getOrDefault(1430)).getValue(); }

	final void setIndexValue(int value) { setValue2(1450, value); }

	final int getHeightValue() { return (int) getOrDefault(1290); }

	final boolean isCheckedFlag() { return (boolean) getOrDefault(1210); }

	final void setCheckedFlag(boolean flag) { setValue2(1210, flag); }

	final int getBorderB() { return (int) getOrDefault(1160); }

	final int getLineSpacingMode() { return (int) getOrDefault(1300); }

	final boolean isSpecialFlag() { return (boolean) getOrDefault(1670); }

	/**
	 * Returns the view of the properties selected by the key flags.
	 * @param key 0x10 selects an expanded copy, 0x20 the base properties
	 * @return the selected properties, or this
	 */
	final DocumentProperties getOverrideView(int key) {
		// Returns this when there is no base or neither 0x10 nor 0x20 is set.
		if (getRevision()==null || (key & 0x30)==0)
			return this;
		// 0x10 takes precedence, so key 0x30 yields the normalized copy.
		if ((key & 0x10)!=0) {
			DocumentProperties d = (DocumentProperties) this.copyResolved();
			// normalize runs on the copy.
			d.normalize();
			return d;
		}
		else if ((key & 0x20)!=0) {
			return (DocumentProperties) getRevision().getRevisionProperties();
		}
		else
			return this;
	}

	final void setFontSize(int value) { setValue2(1280, value); }

	final void setBoldFlag(boolean flag) { setValue2(1230, flag); }

	final LineFormat getShadingInfo() { return (LineFormat) getOrDefault(1400); }

	final LineFormat getFontData() { return (LineFormat) getOrDefault(1380); }

	protected final int getStoreType() { return 2; }

	@Override
	protected final PropertySet4 getDefaults() { return defaultInstance; }

	/**
	 * Returns whether any of the layout properties is set here.
	 */
	final boolean hasLayoutProperty() {
		return (containsKey(1430) || containsKey(1310)
			|| containsKey(1292) || containsKey(1302)
			|| containsKey(1290) || containsKey(1300)
			|| containsKey(1320) || containsKey(1330));
	}

	@Override
	public Object getItem2(int key) {
		return this.getDefault(key);
	}

	@Override
	public Object getValue(int key) {
		return getLocal(key);
	}

	@Override
	public Object getValueAt(int key, int index) {
		return getAt(key, index);
	}

	@Override
	public Object getKey(int key) {
		// A local value wins; otherwise the default is used.
		Object o = getLocal(key);
		if (o!=null)
			return o;
		return getItem2(key);
	}

	@Override
	public void clear3() {
		clear();
	}

	@Override
	public void removeProperty(int key) {
		delete(key);
	}

	@Override
	public void setItem2(int key, Object value) {
		setValue2(key, value);
	}

	final void setHidden(boolean avalue) {
		setValue2(1560, avalue);
	}

	/** The paragraph style (istd, key 1000). */
	final int getStyleId() { return (int) getOrDefault(1000); }

	final void setStyleId(int istd) { setValue2(1000, istd); }

	/** Space before (key 1200), in twips. */
	final void setSpaceBefore(int twips) { setValue2(1200, twips); }

	/** Space before (key 1200), given in points. */
	final void setSpaceBefore(double points) { setValue2(1200, (int) Math.round(points * 20.0)); }

	/** Space after (key 1220), given in points. */
	final void setSpaceAfter(double points) { setValue2(1220, (int) Math.round(points * 20.0)); }

	/** Left indent (key 1160), in twips. */
	final int getLeftIndent() { return (int) getOrDefault(1160); }

	/** The left indent (key 1160), which a paragraph's CSS margin-left shows. */
	final int getMarginLeft() { return getLeftIndent(); }

	/** Right indent (key 1150), in twips. */
	final int getRightIndent() { return (int) getOrDefault(1150); }

	/** First-line indent (key 1170), in twips; negative for a hanging indent. */
	final int getHangingIndent() { return (int) getOrDefault(1170); }

	/** Sets the first-line indent (key 1170): a negative value hangs the first line. */
	final void setHangingIndent(int twips) { setValue2(1170, twips); }

	/** Same as {@link #setHangingIndent(int)}: the first-line offset (key 1170), negative to hang. */
	final void setFirstLineOffset(int twips) { setHangingIndent(twips); }

	/** The left border of the paragraph (key 1360, sprmPBrcLeft). */
	final LineFormat getLeftBorder() { return (LineFormat) getOrDefault(1360); }

	/** The right border of the paragraph (key 1380, sprmPBrcRight). */
	final LineFormat getRightBorder() { return (LineFormat) getOrDefault(1380); }

	/** The value set on these properties themselves for key, or null. */
	final Object getAttribute(int key) { return getLocal(key); }

	/** The frame's horizontal alignment code (w:framePr/@w:xAlign, 1290); 0 when the frame is placed by offset. */
	final int getFrameHorizontalAlignment() { return (int) getOrDefault(1290); }

	/** The frame's vertical alignment code (w:framePr/@w:yAlign, 1300); 0 when the frame is placed by offset. */
	final int getFrameVerticalAlignment() { return (int) getOrDefault(1300); }

	/** Drops the frame's horizontal offset (w:x, 1292), which an alignment overrides. */
	final void removeFrameHorizontalOffset() { delete(1292); }

	/** Drops the frame's vertical offset (w:y, 1302), which an alignment overrides. */
	final void removeFrameVerticalOffset() { delete(1302); }

	/** A paragraph border (keys 1350 to 1400: top, left, bottom, right, between, bar) that is drawn. */
	@Override
	boolean hasBorder() { return hasVisibleBorderAt(1350, 1360, 1370, 1380, 1390, 1400); }

	/** A paragraph shading (key 1460) that is not empty. */
	@Override
	boolean hasShading() { return hasShadingAt(1460); }
}
