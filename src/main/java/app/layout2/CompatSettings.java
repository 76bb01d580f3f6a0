/*
 * Holds integer-keyed boolean compatibility flags, a numeric compatibility mode and a list of
 * extra tokens, each token made of a name, a namespace and a value. Every flag read goes through
 * getFlag, where an explicit entry in flagOverrides wins and the fixed legacy entries for keys 67
 * to 70 count only while no override exists at all. The static factories and setCompatLevel fill
 * the overrides from nested tiers, where each larger tier applies the smaller one first and then
 * adds more keys. setCompatLevel also drops earlier overrides and tokens, chooses the mode number
 * and marks the mode as set, while copySettings gives the copy its own overrides map and token
 * list.
 */
package app.layout2;

import java.util.HashMap;

import app.core.MapUtil;

public class CompatSettings implements Cloneable
{
	/**
	 * Each new instance builds its own legacy map here, so the fallback for keys 67 to 70 is in
	 * place before any factory or setter runs.
	 */
	CompatSettings()
	{
		initLegacyFlags();
	}

	/**
	 * Fills the fallback map that getFlag consults only while flagOverrides is empty; each of its
	 * four keys is stored as true.
	 */
	private void initLegacyFlags()
	{
		legacyFlags = new HashMap<Integer,Boolean>();
		legacyFlags.put(67, true);
		legacyFlags.put(68, true);
		legacyFlags.put(69, true);
		legacyFlags.put(70, true);
	}

	/**
	 * No overrides are set, so getOption67 falls back to the legacy entry; compatMode stays 0 and
	 * modeSet stays false.
	 */
	static CompatSettings createEmpty()
	{
		CompatSettings result = new CompatSettings();
		return result;
	}

	/**
	 * Sets 14 overrides, keys 50 to 56 and 58 to 64; since overrides now exist, keys 67 to 70 read
	 * false from here on.
	 */
	static CompatSettings createBase()
	{
		CompatSettings result = new CompatSettings();
		applyBaseFlags(result);
		return result;
	}

	/**
	 * Base tier plus keys 48 and 49.
	 */
	static CompatSettings createExtended()
	{
		CompatSettings result = new CompatSettings();
		applyExtendedFlags(result);
		return result;
	}

	/**
	 * Extended tier plus keys 42, 43, 44, 46, 47 and 57.
	 */
	static CompatSettings createFull()
	{
		CompatSettings result = new CompatSettings();
		applyFullFlags(result);
		return result;
	}

	/**
	 * Clears the tokens as well as the flags, so calling setCompatLevel again does not stack a
	 * second set of tokens on the first.
	 */
	private void clearOverrides() {
		flagOverrides.clear();
		extraElements.clear();
	}

	/**
	 * Full tier plus keys 32, 33, 34, 36, 38, 39, 40 and 41, the largest tier the factories offer.
	 */
	static CompatSettings createComplete()
	{
		CompatSettings result = new CompatSettings();
		applyCompleteFlags(result);
		return result;
	}

	// An explicit override wins; the legacy defaults apply only while no override is set at all.
	private boolean getFlag(int key) {
		BoolRef value = new BoolRef(false);
		boolean found = MapUtil.applyBooleanIfPresent(flagOverrides, key, value);
		boolean overrideValue = value.getValue();
		if(found) {
			return overrideValue;
		}
		value.setValue(overrideValue);
		// The size check runs first, so the legacy map is never looked up once any key has an
		// override. Example: on a fresh instance getOption67 reaches this branch, but after
		// setOption0(false) the size is 1 and getOption67 returns false.
		boolean foundLegacy = flagOverrides.size()==0 && MapUtil.applyBooleanIfPresent(legacyFlags, key, value);
		boolean legacyValue = value.getValue();
		if(foundLegacy) {
			return legacyValue;
		}
		return false;
	}
	/**
	 * Stays 0 until setCompatLevel or setCompatMode assigns it; the factories leave it at 0.
	 */
	private int compatMode = 0;

	/**
	 * Set to true only by setCompatLevel; setCompatMode alone leaves it unchanged, which
	 * isModeSetAtLeast12 depends on.
	 */
	private boolean modeSet;

	/**
	 * Whether the last section read from an OpenDocument file had a visible section style (the
	 * section reader sets it for each text:section; false when the section has no style).
	 */
	private boolean sectionVisible;

	final void setSectionVisible(boolean value)
	{
		sectionVisible = value;
	}

	//will add/edit extra element
	private static void applyMode15Defaults(CompatSettings cs) {
		// Must run first: it adds the compatibilityMode token that the next line looks up by name
		// and edits from 14 to 15.
		applyMode14Defaults(cs);
		cs.extraElements.findByName("compatibilityMode").setThird("15");
		// Mode 15 therefore carries five tokens: the four from mode 14, with compatibilityMode
		// changed, plus this one.
		cs.extraElements.add(new Token("differentiateMultirowTableHeaders", MS_NS,"1"));
	}

	/**
	 * Adds four tokens and no flags, so for levels 4 and up flagOverrides stays empty and keys 67
	 * to 70 keep their legacy values.
	 */
	private static void applyMode14Defaults(CompatSettings cs)
	{
		cs.extraElements.add(new Token("compatibilityMode", MS_NS, "14"));
		cs.extraElements.add(new Token("overrideTableStyleFontSizeAndJustification", MS_NS, "1"));
		cs.extraElements.add(new Token("enableOpenTypeFeatures", MS_NS, "1"));
		cs.extraElements.add(new Token("doNotFlipMirrorIndents", MS_NS, "1"));
	}

	/**
	 * Order inside a tier does not matter, since every call only puts one key in the overrides
	 * map.
	 */
	private static void applyBaseFlags(CompatSettings cs) {
		cs.setOption53(true);
		cs.setOption55(true);
		cs.setOption61(true);
		cs.setOption51(true);
		cs.setOption58(true);
		cs.setOption62(true);
		cs.setOption60(true);
		cs.setOption59(true);
		cs.setOption64(true);
		cs.setOption50(true);
		cs.setOption52(true);
		cs.setOption54(true);
		cs.setOption63(true);
		cs.setOption56(true);
	}

	/**
	 * Starting with the base tier keeps each tier a superset of the one below it.
	 */
	private static void applyExtendedFlags(CompatSettings cs) {
		applyBaseFlags(cs);
		cs.setOption49(true);
		cs.setOption48(true);
	}

	private static void applyFullFlags(CompatSettings cs) {
		applyExtendedFlags(cs);
		cs.setOption46(true);
		cs.setOption42(true);
		cs.setOption43(true);
		cs.setOption47(true);
		cs.setOption44(true);
		cs.setOption57(true);
	}

	private static void applyCompleteFlags(CompatSettings cs) {
		applyFullFlags(cs);
		cs.setOption38(true);
		cs.setOption40(true);
		cs.setOption34(true);
		cs.setOption36(true);
		cs.setOption32(true);
		cs.setOption33(true);
		cs.setOption39(true);
		cs.setOption41(true);
	}

	final int getCompatMode()
	{
		return compatMode;
	}

	final void setCompatMode(int n)
	{
		compatMode = n;
	}

	/**
	 * Requires setCompatLevel to have run; a mode of 12 or more reached only through setCompatMode
	 * still returns false here.
	 */
	final boolean isModeSetAtLeast12() {return modeSet && compatMode >= 12;}

	/**
	 * Unlike isModeSetAtLeast12, this ignores modeSet and checks only the number.
	 */
	final boolean isCompatAtLeast15() {
		return compatMode >= 15;
	}

	/**
	 * A stored false is an override just like true: it wins in getFlag and also turns off the
	 * legacy fallback for every key.
	 */
	private void setFlag(int key, boolean value) {
		flagOverrides.put(key, value);
	}

	/**
	 * Assigned once in the constructor and shared by clones.
	 */
	private HashMap<Integer, Boolean> legacyFlags;
	// initialize with unspecified flags.
	private HashMap<Integer, Boolean> flagOverrides = new HashMap<Integer, Boolean>();
	/**
	 * Filled by setCompatLevel for levels 4 to 7 and emptied by clearOverrides.
	 */
	private ElementList extraElements = new ElementList();

	/**
	 * Each getOptionN and setOptionN pair passes key N straight to getFlag or setFlag. Among keys
	 * 67 to 70, only 67 has an accessor, and it is a getter.
	 */
	public boolean getOption33() {
		return getFlag(33);
	}
	public void setOption53(boolean value) {
		setFlag(53, value);
	}
	public void setOption22(boolean value) {
		setFlag(22, value);
	}
	public boolean getOption36() {
		return getFlag(36);
	}
	public void setOption11(boolean value) {
		setFlag(11, value);
	}
	public boolean getOption49() {
		return getFlag(49);
	}
	public void setOption9(boolean value) {
		setFlag(9, value);
	}
	public boolean getOption39() {
		return getFlag(39);
	}
	public void setOption45(boolean value) {
		setFlag(45, value);
	}
	public void setOption23(boolean value) {
		setFlag(23, value);
	}
	public boolean getOption40() {
		return getFlag(40);
	}
	public void setOption66(boolean value) {
		setFlag(66, value);
	}
	public boolean getOption25() {
		return getFlag(25);
	}
	public void setOption37(boolean value) {
		setFlag(37, value);
	}
	public void setOption14(boolean value) {
		setFlag(14, value);
	}
	public boolean getOption21() {
		return getFlag(21);
	}
	public void setOption56(boolean value) {
		setFlag(56, value);
	}
	public void setOption57(boolean value) {
		setFlag(57, value);
	}
	public void setOption15(boolean value) {
		setFlag(15, value);
	}
	public void setOption52(boolean value) {
		setFlag(52, value);
	}
	public boolean getOption5() {
		return getFlag(5);
	}
	public void setOption64(boolean value) {
		setFlag(64, value);
	}
	public void setOption63(boolean value) {
		setFlag(63, value);
	}
	public boolean getOption27() {
		return getFlag(27);
	}
	public void setOption6(boolean value) {
		setFlag(6, value);
	}
	public void setOption65(boolean value) {
		setFlag(65, value);
	}
	public boolean getOption19() {
		return getFlag(19);
	}
	public void setOption58(boolean value) {
		setFlag(58, value);
	}
	public void setOption50(boolean value) {
		setFlag(50, value);
	}
	public boolean getOption1() {
		return getFlag(1);
	}
	public void setOption55(boolean value) {
		setFlag(55, value);
	}
	public void setOption31(boolean value) {
		setFlag(31, value);
	}
	public boolean getOption0() {
		return getFlag(0);
	}
	public void setOption61(boolean value) {
		setFlag(61, value);
	}
	public void setOption8(boolean value) {
		setFlag(8, value);
	}
	public boolean getOption18() {
		return getFlag(18);
	}
	public void setOption42(boolean value) {
		setFlag(42, value);
	}
	public void setOption48(boolean value) {
		setFlag(48, value);
	}
	public boolean getOption4() {
		return getFlag(4);
	}
	public void setOption13(boolean value) {
		setFlag(13, value);
	}
	public void setOption41(boolean value) {
		setFlag(41, value);
	}
	public void setOption12(boolean value) {
		setFlag(12, value);
	}
	public void setOption30(boolean value) {
		setFlag(30, value);
	}
	public boolean getOption44() {
		return getFlag(44);
	}
	public void setOption43(boolean value) {
		setFlag(43, value);
	}
	public void setOption29(boolean value) {
		setFlag(29, value);
	}
	public boolean getOption32() {
		return getFlag(32);
	}
	public void setOption54(boolean value) {
		setFlag(54, value);
	}
	public void setOption3(boolean value) {
		setFlag(3, value);
	}
	public boolean getOption10() {
		return getFlag(10);
	}
	public void setOption26(boolean value) {
		setFlag(26, value);
	}
	public boolean getOption20() {
		return getFlag(20);
	}
	public void setOption47(boolean value) {
		setFlag(47, value);
	}
	public boolean getOption17() {
		return getFlag(17);
	}
	public void setOption34(boolean value) {
		setFlag(34, value);
	}
	public boolean getOption59() {
		return getFlag(59);
	}
	public void setOption51(boolean value) {
		setFlag(51, value);
	}
	public boolean getOption24() {
		return getFlag(24);
	}
	public void setOption60(boolean value) {
		setFlag(60, value);
	}
	public boolean getOption28() {
		return getFlag(28);
	}
	public void setOption62(boolean value) {
		setFlag(62, value);
	}
	public boolean getOption2() {
		return getFlag(2);
	}
	public void setOption46(boolean value) {
		setFlag(46, value);
	}
	public boolean getOption16() {
		return getFlag(16);
	}
	public void setOption33(boolean value) {
		setFlag(33, value);
	}
	public boolean getOption7() {
		return getFlag(7);
	}
	public void setOption36(boolean value) {
		setFlag(36, value);
	}
	public boolean getOption35() {
		return getFlag(35);
	}
	public boolean getOption22() {
		return getFlag(22);
	}
	public void setOption49(boolean value) {
		setFlag(49, value);
	}
	public boolean getOption38() {
		return getFlag(38);
	}

	public boolean getOption11() {
		return getFlag(11);
	}
	public void setOption39(boolean value) {
		setFlag(39, value);
	}
	public boolean getOption53() {
		return getFlag(53);
	}

	public boolean getOption9() {
		return getFlag(9);
	}
	public void setOption40(boolean value) {
		setFlag(40, value);
	}
	public boolean getOption45() {
		return getFlag(45);
	}

	public boolean getOption37() {
		return getFlag(37);
	}
	public void setOption25(boolean value) {
		setFlag(25, value);
	}
	public boolean getOption23() {
		return getFlag(23);
	}
	public void setOption21(boolean value) {
		setFlag(21, value);
	}

	public boolean getOption56() {
		return getFlag(56);
	}

	public boolean getOption66() {
		return getFlag(66);
	}

	public boolean getOption15() {
		return getFlag(15);
	}

	public boolean getOption14() {
		return getFlag(14);
	}
	public void setOption5(boolean value) {
		setFlag(5, value);
	}

	public boolean getOption64() {
		return getFlag(64);
	}
	public boolean getOption57() {
		return getFlag(57);
	}
	public void setOption27(boolean value) {
		setFlag(27, value);
	}
	public boolean getOption6() {
		return getFlag(6);
	}

	public boolean getOption52() {
		return getFlag(52);
	}
	public void setOption19(boolean value) {
		setFlag(19, value);
	}
	public boolean getOption58() {
		return getFlag(58);
	}
	public void setOption1(boolean value) {
		setFlag(1, value);
	}

	public boolean getOption55() {
		return getFlag(55);
	}
	public boolean getOption63() {
		return getFlag(63);
	}
	public void setOption0(boolean value) {
		setFlag(0, value);
	}
	public boolean getOption61() {
		return getFlag(61);
	}
	public boolean getOption65() {
		return getFlag(65);
	}
	public void setOption18(boolean value) {
		setFlag(18, value);
	}
	public boolean getOption42() {
		return getFlag(42);
	}
	public boolean getOption50() {
		return getFlag(50);
	}

	public void setOption4(boolean value) {
		setFlag(4, value);
	}
	public boolean getOption13() {
		return getFlag(13);
	}

	public boolean getOption31() {
		return getFlag(31);
	}

	public void setOption44(boolean value) {
		setFlag(44, value);
	}

	public boolean getOption12() {
		return getFlag(12);
	}
	public boolean getOption8() {
		return getFlag(8);
	}
	public void setOption32(boolean value) {
		setFlag(32, value);
	}
	public boolean getOption43() {
		return getFlag(43);
	}

	public boolean getOption48() {
		return getFlag(48);
	}

	public void setOption10(boolean value) {
		setFlag(10, value);
	}
	public boolean getOption54() {
		return getFlag(54);
	}

	public boolean getOption41() {
		return getFlag(41);
	}
	public void setOption20(boolean value) {
		setFlag(20, value);
	}
	public boolean getOption26() {
		return getFlag(26);
	}

	public boolean getOption30() {
		return getFlag(30);
	}
	public void setOption17(boolean value) {
		setFlag(17, value);
	}
	public boolean getOption47() {
		return getFlag(47);
	}

	public boolean getOption29() {
		return getFlag(29);
	}
	public void setOption59(boolean value) {
		setFlag(59, value);
	}
	public boolean getOption34() {
		return getFlag(34);
	}

	public boolean getOption3() {
		return getFlag(3);
	}
	public void setOption24(boolean value) {
		setFlag(24, value);
	}

	public boolean getOption51() {
		return getFlag(51);
	}

	public void setOption28(boolean value) {
		setFlag(28, value);
	}
	public boolean getOption60() {
		return getFlag(60);
	}

	public void setOption2(boolean value) {
		setFlag(2, value);
	}
	public boolean getOption62() {
		return getFlag(62);
	}
	public void setOption35(boolean value) {
		setFlag(35, value);
	}
	public void setOption16(boolean value) {
		setFlag(16, value);
	}
	public boolean getOption46() {
		return getFlag(46);
	}

	/**
	 * Key 67, one of the four legacy flags (67 to 70) that read true while no override is set; the
	 * layout converter takes it as the page settings' wrap flag.
	 */
	public boolean getOption67() {
		return getFlag(67);
	}


	public void setOption38(boolean value) {
		setFlag(38, value);
	}
	public void setOption7(boolean value) {
		setFlag(7, value);
	}

	/**
	 * Object.clone is shallow, so extraElements and flagOverrides get their own copies. The
	 * legacyFlags map stays shared; it is never changed after construction.
	 */
	final CompatSettings copySettings() {
		CompatSettings result = (CompatSettings)cloneSafely();
		result.extraElements = extraElements.copy();
		result.flagOverrides = new HashMap<Integer, Boolean>(flagOverrides);
		return result;
	}

	/**
	 * Turns the checked CloneNotSupportedException into an unchecked one, so copySettings needs no
	 * throws clause; the class implements Cloneable, so Object.clone accepts it.
	 */
	protected Object cloneSafely() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Maps a level from 0 to 7 to a mode number and defaults. Lower levels set more flags, from
	 * the full tier at level 0 down to the base tier at level 2, and add no tokens. Levels 3 to 7
	 * set no flags, so keys 67 to 70 read true there. Example: level 2 gives mode 11 with 14
	 * overrides, and getOption67 reads false.
	 */
	public void setCompatLevel(int n) {
		// Clears first, so a level's defaults replace what an earlier level left behind instead of
		// merging with it.
		clearOverrides();
		switch(n) {
			case 0:
				compatMode = 9;
				applyFullFlags(this);
			break;
			case 1:
				compatMode = 10;
				applyExtendedFlags(this);
			break;
			case 2:
				compatMode = 11;
				applyBaseFlags(this);
			break;
			case 3:
				// Level 3 sets only the mode number, so both flagOverrides and the token list are
				// empty afterward.
				compatMode = 12;
			break;
			case 4:
				// Mode 13 is skipped: level 4 goes straight to 14.
				compatMode = 14;
				applyMode14Defaults(this);
			break;
			case 5:
				compatMode = 15;
				applyMode15Defaults(this);
				
			break;
			case 6:
				// Levels 6 and 7 reuse the mode 15 tokens unchanged, so the compatibilityMode
				// token reads 15 even though compatMode is 16 or 17.
				compatMode = 16;
				applyMode15Defaults(this);
			
			break;
			case 7:
				compatMode = 17;
				applyMode15Defaults(this);
			break;
			default:
				// Any level outside 0 to 7 throws here, before modeSet is touched; the overrides
				// and tokens have already been cleared by then.
				throw new UnsupportedOperationException("Please report exception.");
		}
		// Set only after the switch succeeds, so an unknown level never marks the mode as set.
		modeSet = true;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes affect this instance; use
	 * copySettings for an independent copy.
	 */
	final ElementList getExtraElements() {
		return extraElements;
	}

	final boolean isModeSet() {return modeSet;}


	/**
	 * Namespace given to every token that the mode 14 and mode 15 defaults add.
	 */
	private static final String MS_NS = "http://schemas.microsoft.com/office/word";
	
}
