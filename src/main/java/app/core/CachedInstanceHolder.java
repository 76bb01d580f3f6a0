package app.core;

public abstract class CachedInstanceHolder
{
	private CacheEntry instance;

	protected abstract CacheEntry createInstance();

	public final synchronized CacheEntry getInstance()
	{
		if (this.instance == null)
		{
			this.instance = createInstance();
		}
		
		return this.instance;
	}
}
