package app.layout;

import java.util.ArrayList;

class ListBoxControl extends ControlBase {
	ArrayList items;

	public ListBoxControl() {
		super();
		// The inherited columnLabels holds this control's type label.
		columnLabels = "listbox";
	}
}
