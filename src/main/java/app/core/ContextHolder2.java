/*
 * Holds one DhParams context and hands it back through getContext.
 */
package app.core;

final class ContextHolder2 implements ConfigMarker{
	private DhParams context;

	/**
	 * @return
	 * a DhParams
	 */
	public final DhParams getContext(){
		return this.context;
	}
}
