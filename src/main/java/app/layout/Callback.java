/*
 * Base for callbacks that receive a DataCollection; cancellation defaults to false.
 */
package app.layout;

public abstract class Callback {
	
	public boolean isCancelled () {
		return false;
	}
	
	public abstract void handle (DataCollection values);
}
