package app.layout;

import app.layout.BuilderResults;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

/**
 * Packs nodes into strips along the shorter side of the free area. A node joins the current strip
 * while the strip's aspect ratio does not get worse. Once a strip is closed, the free area shrinks
 * by that strip.
 */
class TreemapLayout
{
	/**
	 * Must be set through setWidth and setHeight before layout runs, because layout reads them as
	 * the full area.
	 */
	private int width;
	private int height;

	private double remainingWidth;
	private double remainingHeight;

	private double offsetX = 0, offsetY = 0;

	int maxDepth = 1;

	// of TreemapNode
	private ArrayList rootNodes;

	public TreemapLayout()
	{
	}

	/**
	* Sizes the given run of nodes as one strip and returns the aspect ratio
	* of the last node in it. A lower valued ratio indicates a better layout.
	* @param nodes set of nodes to give positions
	* @param start index of first element to work on
	* @param end index of last element to work on
	* @param horizontal whether nodes to be layed out horizontally
	* @return double aspect ratio of the last node in the range
	*/
	private double worstRatio(ArrayList nodes, int start, int end, boolean horizontal)
	{
		double max = 0, sum = 0;
		double rs;
		int i;

		for(i = start; i <= end; i++)
			sum += ((TreemapNode)nodes.get(i)).getArea();

		double len;
		if(horizontal)
		{
			len = remainingHeight;
			// Areas are scaled to a hundredth of the pixel area, so multiplying by 100 gives
			// pixels back. For example, areas 150 and 50 summing to 200 over a height of 100: a
			// strip holding only the first gives rs = 150 wide, 100 high, ratio 1.5.
			rs = sum / len * 100;
		}
		else
		{
			len = remainingWidth;
			rs = sum / len * 100;
		}

		double dim;
		for(i = start; i <= end; i++)
		{
			TreemapNode node = (TreemapNode)nodes.get(i);

			if(horizontal)
			{
				node.setCandidateWidth(rs);
				dim = node.getArea() / sum * len;
				node.setCandidateHeight(dim);
			}
			else
			{
				dim = node.getArea() / sum * len;
				node.setCandidateWidth(dim);
				node.setCandidateHeight(rs);
			}

			// Only the ratio of the last node is kept
			max = Math.max(node.getCandidateHeight() / node.getCandidateWidth(),
						   node.getCandidateWidth() / node.getCandidateHeight());
		}

		return max;
	}

	/**
	* Decides whether the layout is horizontal.
	* @return boolean true if the layout is horizontal,
	* false otherwise.
	*/
	private boolean isHorizontal(double remainingWidth, double remainingHeight)
	{
		boolean horizontal;

		if(remainingWidth > remainingHeight) //nodes go horizontial
			horizontal = true;
		else
			horizontal = false;

		return horizontal;
	}

	ArrayList getRootNodes()
	{
		return rootNodes;
	}

	/**
	 *
	 * Convert to tree of our TreeNode objects. The root node is a fake one that only
	 * has a list of top level nodes in it.
	 */
	public ArrayList createNodes(NodeTree nTree)
	{
		// Root level nodes
		rootNodes = new ArrayList();

		for (int i = 0; i < nTree.getCount(); i++)
		{
			ChartPoint p = nTree.getNode(i);

			// Main area - settle largest to smallest
			TreemapNode treeMapNode = new TreemapNode();
			treeMapNode.setIndex(i);
			treeMapNode.setLabel(BuilderResults.asString(p.getValueText()));
			treeMapNode.setValueText(p.getValueText());

			// Keeps rootNodes sorted largest value first. A value equal to an existing one is
			// placed after it, and a new smallest value is appended.
			int j = rootNodes.size() - 1;
			boolean placed = false;

			// # Slide the treeMapNode object into the correct position in the list
			// # based on its value
			while (j >= 0)
			{
				TreemapNode existing = ((TreemapNode) rootNodes.get(j));
				if (treeMapNode.getValue() <= existing.getValue())
				{
					if (j == rootNodes.size() - 1)
						break;

					rootNodes.add(j + 1, treeMapNode);
					placed = true;
					break;
				}

				if (j == 0)
				{
					rootNodes.add(0, treeMapNode);
					placed = true;
				}
				j--;
			}

			// First node, or not larger than the last one: append at the end
			if (!placed)
				ListUtil.add(rootNodes, treeMapNode);
		}

		return rootNodes;
	}

	/**
	 * Lays out the already built treemap nodes
	 */
	public ArrayList layout(ArrayList nodes)
	{
		// Sorts the caller's list in place and returns that same list.
		remainingWidth = width;
		remainingHeight = height;

		// Sort list from largest to smallest
		Collections.sort(nodes, new DescendingSizeComparator());

		// Used to calculate the percentages of each node
		ArrayList copyNodes;
		double sumValue = 0;

		// Add up total value
		for(int i = 0; i < nodes.size(); i++)
		{
			TreemapNode n = (TreemapNode) nodes.get(i);
			if (n.getValue() > 0)
				sumValue += n.getValue();
		}

		double avlSpace = width * height;
		// Value multiplier based on percentage space
		double ratio = avlSpace / sumValue / 100;

		copyNodes = new ArrayList();
		for(int i = 0 ; i < nodes.size() ; i++)
		{
			TreemapNode n = (TreemapNode) nodes.get(i);
			n.setArea(n.getValue() * ratio);
			// Only add nodes with a value
			if (n.getValue() > 0)
				ListUtil.add(copyNodes, n);
		}

		boolean isHorizontout = isHorizontal(remainingWidth, remainingHeight);

		// Invalid worst ratio
		double wr = 999;
		// The open strip is [ls, ll), and ll is the node being tried next.
		int ls = 0;
		int ll = 0;
		double r;

		// Loop for all nodes
		while(ll != copyNodes.size())
		{
			// calculates aspect ratio
			r = worstRatio(copyNodes, ls, ll, isHorizontout);

			// Adding node ll made the strip worse. The strip [ls, ll) is fixed without it, and ll
			// is tried again as the start of a new strip.
			if ((r > wr || r < 1) && ll > ls)
			{
				double lx = 0.0;  // local x position
				double ly = 0.0;  // local y position

				for(int i = ls; i < ll; i++)
				{
					TreemapNode node = (TreemapNode) copyNodes.get(i);
					node.setX(offsetX + lx);
					node.setY(offsetY + ly);

					if (isHorizontout)
						ly += node.getHeight();
					else
						lx += node.getWidth();
				}

				// Every node in a strip shares the same cross size, so its first node gives the
				// amount to advance.
				TreemapNode node = (TreemapNode) copyNodes.get(ls);
				if (isHorizontout)
					offsetX += node.getWidth();
				else
					offsetY += node.getHeight();

				// Reset worst ratio
				wr = 999;
				// Calculate available space
				remainingWidth = width - offsetX;
				remainingHeight = height - offsetY;
				// Get layout for remaining space
				isHorizontout = isHorizontal(remainingWidth, remainingHeight);
				// Reset starting cursor
				ls = ll;
			}
			else
			{
				// Set initial location
				for(int i = ls; i <= ll; i++)
				{
					TreemapNode n = (TreemapNode) copyNodes.get(i);
					// Best aspect of current nodes
					wr = r;
					n.setWidth(n.getCandidateWidth());
					n.setHeight(n.getCandidateHeight());
				}
				//Sets new location on each loops
				ll++;
			}
		}

		// The loop exits with the last strip sized but not yet positioned, so it is placed here.
		double lx = 0.0;
		double ly = 0.0;

		for(int i = ls; i < ll; i++)
		{
			TreemapNode n = (TreemapNode) copyNodes.get(i);
			n.setX(offsetX + lx);
			n.setY(offsetY + ly);

			if (isHorizontout)
				ly += n.getHeight();
			else
				lx += n.getWidth();
		}

		return nodes;
	}


	/*
	 * Build a parent node tree. Parent nodes are not full
	 */
	public ArrayList buildHierarchy(ArrayList nodes, NodeTree nTree)
	{
		// Root level nodes
		rootNodes = new ArrayList();
		// This local shadows the field and is copied back at the end. layoutChildren reads the
		// field.
		int maxDepth = 1;
		TreemapNode prevNode = null;

		for (int i = 0; i < nTree.getCount(); i++)
		{
			ChartPoint p = nTree.getNode(i);
			CategoryNode node = (CategoryNode) nodes.get(i);
			CategoryNode tempNode = node.getParent();

			if (tempNode != null)
			{
				// Find the depth of the branch
				Stack hierarchy = new Stack();
				hierarchy.push(node);
				hierarchy.push(tempNode);

				int top = 2;
				while (tempNode.getParent() != null)
				{
					tempNode = tempNode.getParent();
					hierarchy.push(tempNode);
					top++;
				}

			    if (top > maxDepth)
					maxDepth = top;

				int depth = top;

				// Just always build from root since this is far easier than trying to add to existing tree
				ArrayList tnodes = rootNodes;

				while (hierarchy.size() > 0)
				{
					CategoryNode currentNode = (CategoryNode) hierarchy.pop();

					// Levels strictly between the outermost one and the leaf are skipped. When the
					// chain is shorter than the deepest seen so far, its outermost ancestor is
					// skipped too.
					if (depth < maxDepth && depth > 1)
					{
						depth--;
						continue;
					}

					// Check last node for match on current
					TreemapNode treeMapNode;
					// A node is reused only when it is the most recently created top-level node
					// with the same label. Nodes sharing an ancestor must therefore arrive
					// consecutively to be grouped.
					if (depth == maxDepth && prevNode != null &&
						StringUtil.areEqual(prevNode.getLabel(), BuilderResults.asString(currentNode.getKey())))
					{
						treeMapNode = prevNode;
					}
					else
					{
						treeMapNode = null;
					}

					// A leaf always gets its own node, even when its label matches.
					if (treeMapNode == null || currentNode == node) // only the leaves
					{
						// Did not find, add
						treeMapNode = new TreemapNode();
						treeMapNode.node = currentNode;
						treeMapNode.setLabel(BuilderResults.asString(currentNode.getKey()));
						if (depth < maxDepth)
							treeMapNode.parent = prevNode;

						// Add actual data value if this is at bottom node
						if (node == currentNode)
						{
							treeMapNode.setIndex(i);
							treeMapNode.setValueText(p.getValueText());
						}
						else
						{
							// A non-leaf index is its position among its siblings.
							treeMapNode.setIndex(tnodes.size());
						}

						ListUtil.add(tnodes, treeMapNode);

						// save the node for upward lookup later
						if (depth == maxDepth) prevNode = treeMapNode;
					}

					// Create storage for children
					if (treeMapNode.children == null)
						treeMapNode.children = new ArrayList();

					tnodes = treeMapNode.children;
					depth--;
				}
			}
			else // only the roots, less than top-level
			{
				// See if the node is already there
				if (prevNode != null &&
					StringUtil.areEqual(prevNode.getLabel(), BuilderResults.asString(node.getKey())))
					continue;

				// Did not find, add at top
				TreemapNode treeMapNode = new TreemapNode();
				treeMapNode.setIndex(i);
				treeMapNode.node = node;
				treeMapNode.setLabel(BuilderResults.asString(node.getKey()));
				treeMapNode.setValueText(p.getValueText());
				ListUtil.add(rootNodes, treeMapNode);
			}
		}

		this.maxDepth = maxDepth;

		return rootNodes;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}


	/**
	 * Orders larger values first.
	 */
	private class DescendingSizeComparator implements Comparator
	{
		@Override
	    public int compare(Object o1, Object o2)
		{
			TreemapNode node1 = (TreemapNode)o1;
			TreemapNode node2 = (TreemapNode)o2;
			double v1 = node1.getValue();
			double v2 = node2.getValue();

			return Double.compare(v2, v1);
		}
	}

	/*
	 * Layout the children in already built parent nodes
	 */
	public ArrayList layoutChildren(ArrayList rootNodes)
	{
		// Layout the root nodes to set their positions
		layout(rootNodes);

		// maxDepth is the value stored by the last buildHierarchy call.
		if (maxDepth < 2)
			return rootNodes;

		// Now must translate the children around the parent's coordinates
		// For each parent node
		for (int i = 0; i < rootNodes.size(); i++)
		{
			TreemapNode node = (TreemapNode) rootNodes.get(i);
			ArrayList childNodes = node.children;
			if (childNodes == null || childNodes.size() == 0)
				continue;

			// Copy and sort children
			ArrayList sortedChildNodes = new ArrayList(node.children);
			Collections.sort(sortedChildNodes, new DescendingSizeComparator());

			// Children are sized within the parent rectangle that layout just computed.
			remainingWidth = node.getWidth();
			remainingHeight = node.getHeight();

			offsetX = node.getX();
			offsetY = node.getY();

			// Used to calculate the percentages of each node
			double sumValue = 0;

			// Add up total value
			for(int j = sortedChildNodes.size() - 1; j >= 0 ; j--)
			{
				TreemapNode n = (TreemapNode) sortedChildNodes.get(j);
				if (n.getValue() > 0)
					sumValue += n.getValue();
				else
					sortedChildNodes.remove(j);
			}

			double avlSpace = remainingWidth * remainingHeight;
			// Value multiplier based on percentage space
			double ratio = avlSpace / sumValue / 100;

			for(int j = 0; j < sortedChildNodes.size(); j++)
			{
				TreemapNode n = (TreemapNode) sortedChildNodes.get(j);
				n.setArea(n.getValue() * ratio);
			}

			boolean isHorizontout = isHorizontal(remainingWidth, remainingHeight);

			// Invalid worst ratio
			double wr = 999;
			int ls = 0;
			int ll = 0;
			double r;

			// Loop for all nodes
			while(ll != sortedChildNodes.size())
			{
				// calculates aspect ratio
				r = worstRatio(sortedChildNodes, ls, ll, isHorizontout);

				if ((r > wr || r < 1) && ll > ls)
				{
					double lx = 0.0;  // local x position
					double ly = 0.0;  // local y position

					for(int j = ls; j < ll; j++)
					{
						TreemapNode child = (TreemapNode) sortedChildNodes.get(j);
						child.setX(offsetX + lx);
						child.setY(offsetY + ly);

						if (isHorizontout)
							ly += child.getHeight();
						else
							lx += child.getWidth();
					}

					TreemapNode child = (TreemapNode) sortedChildNodes.get(ls);
					if (isHorizontout)
						offsetX += child.getWidth();
					else
						offsetY += child.getHeight();

					// Reset worst ratio
					wr = 999;
					// Calculate available space
					remainingWidth = node.getX() + node.getWidth() - offsetX;
					remainingHeight = node.getY() + node.getHeight() - offsetY;
					// Get layout for remaining space
					isHorizontout = isHorizontal(remainingWidth, remainingHeight);
					// Reset starting cursor
					ls = ll;
				}
				else
				{
					// Set initial location
					for(int j = ls; j <= ll; j++)
					{
						TreemapNode n = (TreemapNode) sortedChildNodes.get(j);
						// Best aspect of current nodes
						wr = r;
						n.setWidth(n.getCandidateWidth());
						n.setHeight(n.getCandidateHeight());
					}
					//Sets new location on each loops
					ll++;
				}
			}

			double lx = 0.0;
			double ly = 0.0;

			for(int j = ls; j < ll; j++)
			{
				TreemapNode n = (TreemapNode) sortedChildNodes.get(j);
				n.setX(offsetX + lx);
				n.setY(offsetY + ly);

				if (isHorizontout)
					ly += n.getHeight();
				else
					lx += n.getWidth();
			}

		}

		return rootNodes;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}
}
