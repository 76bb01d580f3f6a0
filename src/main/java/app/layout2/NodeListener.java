package app.layout2;

/**
Provides methods to receive notifications about nodes.
*/
public interface NodeListener
{
	void onStart(NodeQuad obj);

	void onEnd(NodeQuad obj);

	void onAttach(NodeQuad obj);

	void onDetach(NodeQuad obj);
}
