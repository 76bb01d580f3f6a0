package app.layout;

import java.util.ArrayList;

class ListBoxControl extends FormControl {
	ArrayList items;

	public ListBoxControl() {
		super();
		// The inherited kind holds this control's type label.
		kind = "listbox";
	}
}
