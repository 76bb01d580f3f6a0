/*
 * Reads one long from the context in init and returns it from getStartTime.
 */
package app.core;

final class TimestampHolder extends
        AbstractLoader{

	private long startTime;
	
	@Override
	protected final void init(){
		this.startTime = this.getContext().readLong();
	}

	public final long getStartTime(){		
		return this.startTime;
	}
}
