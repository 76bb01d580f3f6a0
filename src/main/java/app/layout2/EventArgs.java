package app.layout2;

/**
 * The arguments of an event handed to an EventListener2. The base type carries nothing; an event
 * with data passes a subclass.
 */
public class EventArgs {
	/** The arguments of an event that has no data. */
	public static final EventArgs EMPTY = new EventArgs();

	protected EventArgs() {
	}
}
