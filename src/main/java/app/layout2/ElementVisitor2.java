/*
 * Abstract callbacks for entering and leaving a ScoreLayoutBase element.
 */
package app.layout2;

abstract class ElementVisitor2
{
	abstract void enter(ScoreLayoutBase element);

	abstract void exit(ScoreLayoutBase element);
}
