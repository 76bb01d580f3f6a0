/*
 * Supplies one shared table of default property values, keyed by integer ids, to PropertySet4
 * through getDefaults. The table is filled once when the class initializes. Subclasses get the
 * same table unless they override getDefaults.
 */
package app.layout2;

class StyleDefaults extends PropertySet4
{
	/**
	 * Not final, but assigned only in the static block below.
	 */
	private static StyleDefaults DEFAULTS;

	static
	{
		// Literals are autoboxed: whole numbers go in as Integer and true or false as Boolean. A
		// reader must cast each value to the type stored here.
		DEFAULTS = new StyleDefaults();
		DEFAULTS.put(31205, 4);
		DEFAULTS.put(31290, 32767);
		DEFAULTS.put(31215, 0);
		DEFAULTS.put(31280, 0);
		DEFAULTS.put(31075, 0);
		DEFAULTS.put(31265, 0);
		DEFAULTS.put(31270, 0);
		DEFAULTS.put(31285, -1);
		DEFAULTS.put(31295, 0);
		DEFAULTS.put(31200, 0);
		DEFAULTS.put(31450, Boolean.FALSE);
		DEFAULTS.put(31275, 51);
		DEFAULTS.put(31330, -1);
		DEFAULTS.put(31335, 0);
		DEFAULTS.put(31340, 0);
		DEFAULTS.put(31345, 0);
		DEFAULTS.put(31355, 0);
		DEFAULTS.put(31360, 0);
		DEFAULTS.put(31700, -1);
		DEFAULTS.put(31705, Boolean.TRUE);
		DEFAULTS.put(31710, 0);
		DEFAULTS.put(31715, 0);
		DEFAULTS.put(31725, 0);
		DEFAULTS.put(31730, 0);
		DEFAULTS.put(31735, 0);
		DEFAULTS.put(31740, 0);
		DEFAULTS.put(31720, 89941);
		DEFAULTS.put(31160, 0);
		DEFAULTS.put(31165, 100);
		DEFAULTS.put(31170, 0);
		DEFAULTS.put(31175, 1);
		DEFAULTS.put(31180, 1);
		DEFAULTS.put(31185, 1);
		DEFAULTS.put(31186, 1);
		DEFAULTS.put(31490, 65535);
		DEFAULTS.put(31190, -1);
		DEFAULTS.put(31125, 2);
		DEFAULTS.put(31135, 0);
		DEFAULTS.put(31140, 1);
		DEFAULTS.put(31080, 0);
		DEFAULTS.put(31095, 0);
		DEFAULTS.put(31130, 0);
		DEFAULTS.put(31145, 0);
		DEFAULTS.put(31100, 1);
		DEFAULTS.put(31105, 65535);
		DEFAULTS.put(31110, 1);
		DEFAULTS.put(31115, 8);
		DEFAULTS.put(31120, 0);
		DEFAULTS.put(31090, 0);
		DEFAULTS.put(31195, 50);
		DEFAULTS.put(31045, 0);
		// Some keys are given null instead of being left out; whether that differs from a missing
		// key is decided by PropertySet4.
		DEFAULTS.put(31070, null);
		DEFAULTS.put(31015, "");
		DEFAULTS.put(31030, "");
		DEFAULTS.put(31155, "");
		DEFAULTS.put(31300, "");
		DEFAULTS.put(31305, "");
		DEFAULTS.put(31455, "");
		DEFAULTS.put(31315, "");
		DEFAULTS.put(31320, "");
		DEFAULTS.put(31325, "");
		DEFAULTS.put(31220, null);
		DEFAULTS.put(31060, null);
		DEFAULTS.put(31235, 0);
		DEFAULTS.put(31230, 2);
		DEFAULTS.put(31040, 458753);
		DEFAULTS.put(31405, Boolean.FALSE);
		DEFAULTS.put(31400, Boolean.FALSE);
		DEFAULTS.put(31225, 100);
		DEFAULTS.put(31240, 0);
		DEFAULTS.put(31245, 0);
		DEFAULTS.put(31085, 1);
		// These size objects are created once, when the class is initialized, not once per
		// instance.
		DEFAULTS.put(31255, new RawSize(4000, 3000));
		DEFAULTS.put(31260, new PageSize(0, 0));
		DEFAULTS.put(31026, new PageSize(0, 0));
		DEFAULTS.put(31600, "");
		DEFAULTS.put(31610, 160);
		DEFAULTS.put(31630, 400);
		DEFAULTS.put(31615, 1);
		DEFAULTS.put(31605, 0);
		DEFAULTS.put(31620, 0);
		DEFAULTS.put(31625, 1);
		DEFAULTS.put(31500, Boolean.TRUE);
		// Stored as a Character, unlike the numeric defaults.
		DEFAULTS.put(31065, '\0');
		DEFAULTS.put(31005, -2147483633);
		DEFAULTS.put(31000, -2147483630);
		DEFAULTS.put(31010, 27);
		DEFAULTS.put(31050, -2147483642);
		DEFAULTS.put(31020, 0);
		DEFAULTS.put(31055, 0);
		DEFAULTS.put(31025, new RawSize(0, 0));
	}

	@Override
	protected PropertySet4 getDefaults()
	{
		return DEFAULTS;
	}
}
