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
	// endregion
}
