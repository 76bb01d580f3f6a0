/*
 * A SchemaBuilder that stands for one fixed Operand. Every value read returns that operand, and
 * every write or structural call is ignored. size, depth and count are always 0, while isEmpty is
 * false.
 */
package app.layout;

class EmptyLayout implements SchemaBuilder
{
	private final Operand value;
	private final int level;
	private final int depth;

	public EmptyLayout(Operand value, int level, int depth)
	{
		this.value = value;
		this.level = level;
		this.depth = depth;
	}

	@Override
	public Operand getValueAt(int index)
	{
		return value;
	}

	@Override
	public void setValueAt(int column, int row, Operand value)
	{
		
	}

	@Override
	public SchemaBuilder select(Grid node)
	{
		return this;
	}

	@Override
	public void clear()
	{
		
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}

	@Override
	public boolean hasChild(int index)
	{
		return false;
	}

	@Override
	public SchemaBuilder child(int index)
	{
		// Children and steps are fresh empty layouts over the same value: child sets level to 1
		// and keeps depth, while step keeps level and sets depth to 1.
		return new EmptyLayout(value, 1, depth);
	}

	@Override
	public Operand current()
	{
		return value;
	}

	@Override
	public int size()
	{
		return 0;
	}

	@Override
	public boolean containsRange(int start, int end)
	{
		return false;
	}

	@Override
	public void setRange(int start, int end)
	{
		
	}

	@Override
	public int depth()
	{
		return 0;
	}

	@Override
	public int count()
	{
		return 0;
	}

	@Override
	public SchemaBuilder step(int index)
	{
		return new EmptyLayout(value, level, 1);
	}

	@Override
	public void finish()
	{
		
	}

	@Override
	public Operand valueAt(int column, int row)
	{
		return value;
	}

	@Override
	public void push(Operand value)
	{
		
	}

	@Override
	public void pop(int count)
	{
		
	}

	@Override
	public void insert(int index, Operand o)
	{
		
	}
	
	@Override
	public void filter(EvalContext context)
	{
		
	}

	@Override
	public Grid resolve(EvalContext context, int depth)
	{
		// The node gets the value, the caller's depth, then this layout's level and stored depth.
		return new ConstNode(value, depth, level, this.depth);
	}
}
