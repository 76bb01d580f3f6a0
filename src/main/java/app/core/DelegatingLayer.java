package app.core;

/*
 * 지정된 하위 요소로 노드를 보내는 클래스입니다.
 * */
public class DelegatingLayer extends DelegatingXmlWriter implements LineListener
{
	// region Fields
	protected LineListener delegate2;
	// endregion

	// region Public Constructors
	public DelegatingLayer(LineListener mainDelegate) {
		super(null);
		this.delegate2 = mainDelegate;
	}
	// endregion

	// region Public Methods
	@Override
	public final void setDelegate(XmlWriter writer)
	{
		super.setDelegate(writer);
		// The writer must also implement LineListener, or this cast throws ClassCastException.
		this.delegate2 = (LineListener) writer;
	}

	@Override
	public void onText(String text)
	{
		delegate2.onText(text);
	}

	@Override
	public void onTag(String name, String systemId, String publicId, String internalSubset)
	{
		delegate2.onTag(name, systemId, publicId, internalSubset);
	}

	@Override
	public void onEnd()
	{
		delegate2.onEnd();
	}
	// endregion
}
