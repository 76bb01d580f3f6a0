/*
 * The constructor builds two empty lists and keeps neither, so instances hold no state.
 */
package app.core;

import java.util.ArrayList;

public final class ScratchLists {

	public ScratchLists() {
		new ArrayList<>();
		new ArrayList<>();
	}

}
