/*
 * Provides one shared SourceHolder built on a constant ElementKey.
 */
package app.core;

public final class SharedEmptyText
{
	private static final ElementKey EMPTY = new ElementKey("");
	
	private SharedEmptyText()
	{
		
	}
	
	public static final class Impl extends SourceHolder 
	{
		Impl() {
			super(EMPTY);
		}
	}
	
	/**
	 * Must stay after EMPTY, because static fields initialise in textual order and Impl reads
	 * EMPTY in its constructor.
	 */
	public static final Impl INSTANCE = new Impl();
}
