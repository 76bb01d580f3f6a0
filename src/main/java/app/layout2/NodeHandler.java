package app.layout2;

/**
 * Visited step that writes its output through the given RtfWriter.
 */
abstract class NodeHandler
{
	abstract void visit(RtfWriter writer);
}
