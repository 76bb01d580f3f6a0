package app.layout2;

import app.core.DataReader;

/**
 An interface implemented by readable collections of PLCF items.
 */
interface ItemVisitor
{
	/**
	 Reads (optionally) and stores a single PLCF item.
	 */
	void visit(DataReader reader, int count, int index);
}
