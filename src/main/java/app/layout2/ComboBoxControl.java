/*
 * A forms combo box control with display style 5, type code 27 and control type 0.
 */
package app.layout2;

/**
 * <p>MS Forms combo control</p>
 */
final class ComboBoxControl extends FormsControl {

	ComboBoxControl(String name) {
		super(name);
		setDisplayStyle(5);
		setDefaultSize(size);
	}
	
	@Override
	protected final String getClassId() { return "8bd21d50-ec42-11ce-9e0d-00aa006002f3"; }
	
	@Override
	final int getTypeCode() { return 27; }
	
	@Override
	public final int getControlType() { return 0; }

	/**
	 * Field initializers run before the constructor body, so setDefaultSize receives this size.
	 */
	private RawSize size = RawSize.fromDoubles(108D, 18D);
}
