/*
 * Holds a name that may never be set to null and an integer spacing that starts at 2, as a
 * document node that reports node type 10 and passes itself to the visitor's visitNamedOption.
 */
package app.layout2;

import app.core.Preconditions;

public class NamedOption2 extends Node2 implements NamedElement
{
	/**
	 * Leaves the label at its initial value until setName or setLabel runs.
	 */
	NamedOption2(final DocumentNode2 ownerDoc)
	{
		super(ownerDoc);
	}

	public NamedOption2(final DocumentNode2 ownerDoc, final String name)
	{
		super(ownerDoc);

		Preconditions.requireNonNull(name, "name");
		label = name;
	}

	@Override
	public void setName(final String value)
	{
		setLabel(value);
	}

	final void setLabel(final String name)
	{
		Preconditions.requireNonNull(name, "name");
		label = name;
	}

	@Override
	public String getName()
	{
		return label;
	}

	@Deprecated
	public int getLegacySpacing()
	{
		return spacing;
	}

	final int getSpacing()
	{
		return spacing;
	}

	@Deprecated
	public void setLegacySpacing(final int value)
	{
		spacing = value;
	}

	final void setSpacing(final int value)
	{
		spacing = value;
	}

	private String label = "";
	private int spacing = 2;

	@Override
	public int getNodeType()
	{
		return 10;
	}

	@Override
	public boolean accept(final NodeVisitor9 visitor)
	{
		// accept returns whatever Node2.isContinueAction makes of the visitor's result.
		return Node2.isContinueAction(visitor.visitNamedOption(this));
	}
}
