package app.layout2;

/**
 * One step of building a DrawingML shape: process applies the step's part (fill, outline, ...) to
 * the shape, and isFinished tells whether the step is done once it has been applied.
 */
abstract class AbstractStep
{
	public abstract void process(DmlShape shape);

	public abstract boolean isFinished();
}
