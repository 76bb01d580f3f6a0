/*
 * Keeps one lazily created BracketedWriter2 attached under a fixed Position and hangs a fresh
 * WrappingVisitor under it on each enabled update; a disabled update drops both references.
 */
package app.layout2;

import app.core.BracketedWriter2;
import app.core.Position;
import app.core.WrappingVisitor;

final class CacheHolder
{
	public CacheHolder(Position paraBegin)
	{
		m_paraBegin = paraBegin;
	}

	public final void update(LeaveEvent args)
	{
		if (!args.isEnabled())
		{
			reset();
			return;
		}

		// The writer is created and attached only once, so later enabled updates each add another
		// WrappingVisitor under the same writer.
		if (m_paraEnd == null)
		{
			m_paraEnd = new BracketedWriter2();
			m_paraBegin.addChild(m_paraEnd);
		}

		m_parameters = new WrappingVisitor();
		m_paraEnd.addChild(m_parameters);
	}

	public final WrappingVisitor getState() { return m_parameters; }

	public final boolean hasCache() { return m_paraEnd != null; }

	public final void reset()
	{
		m_paraEnd = null;
		m_parameters = null;
	}

	private BracketedWriter2 m_paraEnd;
	private WrappingVisitor m_parameters;
	private Position m_paraBegin;		
}
