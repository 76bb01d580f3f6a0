/*
 * Contract exposing a content sequence, a node and a node-resolving hook.
 */
package app.layout2;

interface SequenceNode {
	ContentNode4 getSequence();

	Node2 getNode();

	Node2 resolveNode(Node2 node);
}
