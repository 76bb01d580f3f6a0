/*
 * Callback with one method that receives the event arguments when invoked.
 */
package app.layout2;

public interface EventListener2 {
	void handle(EventArgs args);
}
