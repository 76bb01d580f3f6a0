/*
 * Populates the stage by submitting a Context4 that carries this stage's source.
 */
package app.core;

final class Complex extends BaseStage
{
	@Override
	protected final void populate()
	{
		Context4 context = new Context4();
		context.setSource(this.getSource());
		submit(context);
	}
}
