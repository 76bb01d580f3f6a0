/*
 * Handles destinations with indexes 32 to 39 and passes every other index to TextRunBuilder2. For
 * these destinations, an element restarts tracking and opens a level item whose type comes from
 * destinationType, and flushing finishes the document. Children with indexes 81, 82, 84 and 85
 * stay with this handler.
 */
package app.layout2;

final class DestinationHandler extends TextRunBuilder2
{
	DestinationHandler(DocumentModel document)
	{
		super(document);
	}

	/**
	 * Maps the pair 32 and 33 to 1, the pair 34 and 35 to 3, and 36 to 39 to 0, 4, 2 and 5; e.g.
	 * index 37 gives 4. Only indexes 32 to 39 reach it from the callers below.
	 */
	private int destinationType()
	{
		switch (getDestination().getIndex())
		{
			case 32:
			case 33:
				return 1;
			case 34:
			case 35:
				return 3;
			case 36:
				return 0;
			case 37:
				return 4;
			case 38:
				return 2;
			case 39:
				return 5;
			default:
				throw new IllegalStateException("Unexpected destination type.");
		}
	}

	@Override
	final void flushPending()
	{
		switch (getDestination().getIndex())
		{
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
				getContext().finishDocument();
				return;
			default:
				super.flushPending();
				return;
		}
	}

	@Override
	final DestinationState selectChild(IndexedName2 element)
	{
		switch (element.getIndex())
		{
			case 81:
			case 82:
			case 84:
			case 85:
				return this;
			default:
				return super.selectChild(element);
		}
	}

	@Override
	final void onElement(CssTokenBuffer token)
	{
		switch (getDestination().getIndex())
		{
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
				suspendTracking();
				resumeTracking();
				getContext().beginLevelItem(destinationType());
				return;
			default:
				super.onElement(token);
				return;
		}
	}
}
