/*
 * Lazily creates one set of curve parameters through the subclass's createInstance and caches it
 * for later calls.
 */
package app.core;

import org.bouncycastle.asn1.x9.X9ECParameters;

public abstract class CachedInstanceHolder
{
	private X9ECParameters instance;

	protected abstract X9ECParameters createInstance();

	public final synchronized X9ECParameters getInstance()
	{
		// Because the method is synchronized, concurrent first calls create only one instance,
		// unless createInstance returns null, in which case the next call tries again.
		if (this.instance == null)
		{
			this.instance = createInstance();
		}
		
		return this.instance;
	}
}
