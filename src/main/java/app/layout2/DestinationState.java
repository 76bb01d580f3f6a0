/*
 * Base state for one destination of the parser, holding the shared DocumentModel and a finished
 * flag. Its hooks do nothing by default. The track, context and destination are read fresh from
 * the model's state stack and state machine on each call rather than stored.
 */
package app.layout2;

abstract class DestinationState
{
	private boolean finished;
	protected DocumentModel document;

	protected DestinationState(DocumentModel document)
	{
		this.document = document;
	}

	final Document getDocument()
	{
		return document.getDocument();
	}

	/**
	 * Flags the token, then appends its string value only for a non-function token, and only when
	 * the top track has no story or its story accepts text.
	 */
	final void markHandled(CssTokenBuffer element)
	{
		element.setFlag(true);
		// An unknown control word is dropped, never written out as text (guess, l2-rtf).
		if (!element.isFunctionType() && (getTrack().getStory() == null || getTrack().getStory().isAccepting()))
		{
			document.appendText(element.getStringValue());
		}
	}

	void onStart(CssTokenBuffer element)
	{
	}

	void onEnd(CssTokenBuffer element)
	{
	}

	final void markFinished()
	{
		finished = true;
	}

	final boolean isFinished()
	{
		return finished;
	}

	final ConversionState getTrack()
	{
		return document.getStateStack().peek();
	}

	final DocumentStateMachine getContext()
	{
		return document.getStateMachine();
	}

	protected final IndexedName2 getDestination()
	{
		return getTrack().getEncoding();
	}

	void onPrepare()
	{
	}

	void onFinish()
	{
	}

	boolean isAccepting()
	{
		return false;
	}

	void flushPending()
	{
	}

	DestinationState selectChild(IndexedName2 element)
	{
		return null;
	}

	void onElement(CssTokenBuffer element)
	{
	}
}
