/*
 * Adds counts, flag and mode setters, and line and fill access to ImageAccess.
 */
package app.layout;


interface StyleSource extends ImageAccess
{
	public int getCount();

	public int getSize();

	public void setFlags(int flags);

	public void setMode(int code);

	public MotionBody getLine();

	public ScheduleState getFill();
}
