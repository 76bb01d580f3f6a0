package app.layout2;

/**
 * An inline node whose position relative to its neighbours may be adjusted. The value tells on
 * which side the node belongs (0: with what follows, 1: with what precedes); the state records
 * the outcome, 2 meaning that no boundary separates the node from the node it was attached to
 * (set by {@link NodeUtils2#fixupSiblingLinks}).
 */
interface AdjustableNode
{
	int getValue();

	void setState(int state);
}
