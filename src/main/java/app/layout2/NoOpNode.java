/*
 * A step that ignores every shape passed to process and never reports itself finished.
 */
package app.layout2;

final class NoOpNode extends AbstractStep
{
	@Override
	public final void process(DmlShape action)
	{
	}

	@Override
	public final boolean isFinished() {
		return false;
	}
}
