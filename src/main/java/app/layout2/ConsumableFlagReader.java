/*
 * A CalendarField that supplies nothing: remaining is 0 and next yields char 0, while consume only
 * records the call for wasConsumed and returns false.
 */
package app.layout2;

import app.core.CalendarField;

final class ConsumableFlagReader extends CalendarField {
	
	@Override
	public final boolean consume() {
		consumed = true;
		return false;
	}
	private boolean consumed;
	final boolean wasConsumed() {
		return consumed;
	}
	
	@Override
	public final int remaining() {
		return 0;
	}
	
	@Override
	public final char next() {
		return 0;
	}
}
