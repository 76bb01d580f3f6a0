package app.layout2;

/**
 * A part that belongs to a titled chart element (a title or data label owner) and can be copied:
 * the copy is made by createClone and completed by duplicate, which hands the base state on with
 * copyStateTo. (CopyableBase is the unrelated copyable of the list and section properties.)
 */
abstract class TitledCopyable implements Cloneable
{
	private Titled owner;

	TitledCopyable(Titled owner)
	{
		this.owner = owner;
	}

	protected abstract Object createClone();

	abstract TitledCopyable duplicate();

	/** Gives target this part's base state: the titled element it belongs to. */
	final void copyStateTo(TitledCopyable target)
	{
		target.owner = this.owner;
	}
}
