/*
 * A forms list box control with display style 3, type code 25 and control type 6.
 */
package app.layout2;

/**
 * <p>MS Forms list box control</p>
 */
final class ListBoxControl extends FormsControl {

	ListBoxControl(String name) {
		super(name);
		setDisplayStyle(3);
		setDefaultSize(size);
	}
	
	@Override
	protected final String getClassId() { return "8bd21d30-ec42-11ce-9e0d-00aa006002f3"; }
	
	@Override
	final int getTypeCode() { return 25; }
	
	@Override
	public final int getControlType() { return 6; }

	/**
	 * Field initializers run before the constructor body, so setDefaultSize receives this size.
	 */
	private RawSize size = RawSize.fromDoubles(72D, 18D);
}
