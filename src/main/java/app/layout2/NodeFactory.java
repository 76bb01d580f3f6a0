/*
 * Chooses a math layout node class from the element's math kind, then adds the new node to the
 * parent when one is given. Kinds 0 and 1 give a plain LayoutNode2 that copies the parent's fixed
 * width. Kinds 17 and 18 share UnderOverElement and differ only by its boolean flag. Kind 20 casts
 * the parent to ListItemLayout2, so its parent must be that type, as kind 19 creates, or null.
 */
package app.layout2;

final class NodeFactory {
	
	static LayoutNode2 createNode(MathElement element, LayoutNode2 parent, ContextHolder context)

	{		
		int kind = element.getMathProperties().getKind();
		LayoutNode2 node;
		switch (kind) {
		case 0:
		case 1:
			node = new LayoutNode2(context, element);

			if (parent != null) {
				node.setFixedWidth(parent.getFixedWidth());
			}

			break;
		case 2:
			node = new FractionLayout2(context, element);

			break;
		// Although placed mid-switch, default only catches kinds not listed, which get a plain
		// LayoutNode2 without the parent's fixed width.
		default:
			node = new LayoutNode2(context, element);
			break;
		case 6:
			node = new DelimiterBox(context, element);
			break;
		case 9:
			node = new ColumnContainer(context, element);
			break;
		case 10:
			node = new FractionLayout(context, element);
			break;
		case 13:
			node = new FunctionElement(context, element);
			break;
		case 15:
			node = new GroupCharLayout(context, element);
			break;
		case 18:
			node = new UnderOverElement(context, element, false);
			break;
		case 17:
			node = new UnderOverElement(context, element, true);
			break;
		case 19:
			node = new ListItemLayout2(context, element);
			break;
		case 20:
			node = new ColumnBox(context, (ListItemLayout2) parent, element);
			break;
		case 21:
			node = new OperatorBox(context, element);
			break;
		case 23:
			node = new RadicalBox(context, element);
			break;
		case 26:
		case 27:
		case 28:
		case 29:
			node = new TrackLayout(context, element);
			break;
		}
		return linkNode(parent, node);
	}

	private static LayoutNode2 linkNode(LayoutNode2 parent, LayoutNode2 child) {
		if (parent != null) {
			parent.addChild(child);
		}
		return child;
	}


}
