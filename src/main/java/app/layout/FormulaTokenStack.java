/*
 * Keeps a stack of TreeNode3 tokens while a formula is read left to right, folding them into a
 * tree as operands arrive. A node with flags 6 and state 3 stays open. When pushToken,
 * flushBuilder or flushText pushes an operand, each open node at the top adopts it as a child, is
 * closed with state 0 and carries the subtree further down. The add methods check the top token
 * and throw FormatException code 5 on an invalid sequence.
 */
package app.layout;


class FormulaTokenStack extends AbstractItemList {
	void pushToken(TreeNode3 node) {
    if (getCount() != 0) {
      // The loop walks down from the top while nodes are open. Each open node adopts the current
      // node, is removed and becomes the node carried down. Example: pushing 5 onto open + and -
      // gives one node, + holding - holding 5.
      for (int i = getCount() - 1; i >= 0; i--) {
        TreeNode3 previous = (TreeNode3) items.get(i);
        if (previous.getFlags() != 6) {
          break;
        }
        if (previous.state != 3) {
          break;
        }
        previous.addChild(node);
        node = previous;
        node.state = 0;
        removeAt(i);
      }
    }
    // The folded result, or node itself when nothing was open, goes on top.
    ListUtil.add(items, node);
  }

	void addNumberToken(StringBuilder builder, String symbol, boolean primary) {
    TreeNode3 token = new TreeNode3();
    token.setFlags(2);
    token.setName(symbol);
    token.state = 3;
    // Pending text is an operand, so the symbol after it keeps flags 2 with TAG_3 or TAG_4 data.
    // primary picks the first tag of each pair.
    if (builder.length() != 0) {
      flushBuilder(builder);
      if (primary) {
        token.setData(RecordTypeCodes.TAG_3_DATA);
      } else {
        token.setData(RecordTypeCodes.TAG_4_DATA);
      }
    } else if (getCount() == 0) {
      token.setFlags(6);
      if (primary) {
        token.setData(RecordTypeCodes.TAG_18_DATA);
      } else {
        token.setData(RecordTypeCodes.TAG_19_DATA);
      }
    } else {
      TreeNode3 last = (TreeNode3) items.get(getCount() - 1);
      // After a flags-2 token or a still-open node, the symbol also opens with flags 6. After any
      // closed node it keeps flags 2.
      switch (last.getFlags()) {
        case 2:
          token.setFlags(6);
          if (primary) {
            token.setData(RecordTypeCodes.TAG_18_DATA);
          } else {
            token.setData(RecordTypeCodes.TAG_19_DATA);
          }
          break;
        case 6:
          int state = last.state;
          if (state == 3) {
            token.setFlags(6);
            if (primary) {
              token.setData(RecordTypeCodes.TAG_18_DATA);
            } else {
              token.setData(RecordTypeCodes.TAG_19_DATA);
            }
          } else if (primary) {
            token.setData(RecordTypeCodes.TAG_3_DATA);
          } else {
            token.setData(RecordTypeCodes.TAG_4_DATA);
          }
          break;
        default:
          if (primary) {
            token.setData(RecordTypeCodes.TAG_3_DATA);
          } else {
            token.setData(RecordTypeCodes.TAG_4_DATA);
          }
          break;
      }
    }
    ListUtil.add(items, token);
  }

	boolean addReferenceToken(String pending, String text, int state, byte[] code) {
    // A flush leaves an operand or a closed node on top, so the checks below pass. Only an empty
    // stack with no pending text throws here.
    if (pending.length() != 0) {
      flushText(pending);
    } else if (getCount() == 0) {
      throw new FormatException(5, "Invalid formula.");
    }
    TreeNode3 last = (TreeNode3) items.get(getCount() - 1);
    // A reference may not follow a flags-2 token or an open flags-6 node.
    switch (last.getFlags()) {
      case 6:
        int lastState = last.state;
        if (lastState == 3) {
          throw new FormatException(5, "Invalid formula.");
        }
        break;
      case 2:
        throw new FormatException(5, "Invalid formula.");
    }
    TreeNode3 token = new TreeNode3();
    token.setName(text);
    token.setData(code);
    token.setFlags(2);
    token.state = state;
    ListUtil.add(items, token);
    // The method always returns true; failures surface only as exceptions.
    return true;
  }

	boolean addPercentToken(StringBuilder builder) {
    if (builder.length() != 0) {
      flushBuilder(builder);
    } else if (getCount() == 0) {
      throw new FormatException(5, "Invalid formula.");
    }
    TreeNode3 last = (TreeNode3) items.get(getCount() - 1);
    if (last.getFlags() == 2) {
      throw new FormatException(5, "Invalid formula.");
    }
    // The previous operand is popped and becomes the only child of the new % node; for example, 50
    // followed by % gives %(50).
    items.remove(getCount() - 1);
    TreeNode3 token = new TreeNode3();
    token.setFlags(6);
    token.setName("%");
    token.setData(RecordTypeCodes.TAG_20_DATA);
    token.addChild(last);
    ListUtil.add(items, token);
    return true;
  }

	boolean addStringToken(StringBuilder builder, String text, int state, byte[] code) {
    // This uses the same entry rules as addReferenceToken, but takes the pending text from a
    // builder.
    if (builder.length() != 0) {
      flushBuilder(builder);
    } else if (getCount() == 0) {
      throw new FormatException(5, "Invalid formula.");
    }
    TreeNode3 last = (TreeNode3) items.get(getCount() - 1);
    switch (last.getFlags()) {
      case 6:
        int lastState = last.state;
        if (lastState == 3) {
          throw new FormatException(5, "Invalid formula.");
        }
        break;
      case 2:
        throw new FormatException(5, "Invalid formula.");
    }
    TreeNode3 token = new TreeNode3();
    token.setName(text);
    token.setData(code);
    token.setFlags(2);
    token.state = state;
    ListUtil.add(items, token);
    return true;
  }

	void flushBuilder(StringBuilder builder) {
    String text = BuilderResults.asString(builder);
    // Emptying the caller's builder keeps the same text from being flushed again by a later call.
    builder.delete(0, builder.length() + 0);
    TreeNode3 node = new TreeNode3();
    node.setName(text);
    node.setFlags(1);
    if (getCount() != 0) {
      boolean first = true;
      for (int i = getCount() - 1; i >= 0; i--) {
        TreeNode3 previous = (TreeNode3) items.get(i);
        if (previous.getFlags() != 6) {
          break;
        }
        if (previous.state != 3) {
          break;
        }
        // Only the open node nearest the top can absorb a minus sign; deeper nodes take the
        // subtree as a child. Example: with * and - open and 3 pending, - becomes the literal -3
        // with no data, then * adopts it.
        if (first) {
          // A unary minus directly before a number is folded into the literal.
          if (("-".equals(previous.getName())) && (MathUtil2.isNumeric(node.getName()))) {
            previous.setFlags(1);
            previous.setName("-" + node.getName());
            previous.setData(null);
          } else {
            previous.addChild(node);
          }
          first = false;
        } else {
          previous.addChild(node);
        }
        node = previous;
        node.state = 0;
        removeAt(i);
      }
    }
    ListUtil.add(items, node);
  }

	@Override
	public Object get(int index) {
    return getTokenAt(index);
  }

	public TreeNode3 getTokenAt(int index) {
    return (TreeNode3) items.get(index);
  }

	void flushText(String text) {
    // Folds the text exactly as flushBuilder does, for text already held as a String.
    TreeNode3 node = new TreeNode3();
    node.setName(text);
    node.setFlags(1);
    if (getCount() != 0) {
      boolean first = true;
      for (int i = getCount() - 1; i >= 0; i--) {
        TreeNode3 previous = (TreeNode3) items.get(i);
        if (previous.getFlags() != 6) {
          break;
        }
        if (previous.state != 3) {
          break;
        }
        if (first) {
          // A unary minus directly before a number is folded into the literal.
          if (("-".equals(previous.getName())) && (MathUtil2.isNumeric(node.getName()))) {
            previous.setFlags(1);
            previous.setName("-" + node.getName());
            previous.setData(null);
          } else {
            previous.addChild(node);
          }
          first = false;
        } else {
          previous.addChild(node);
        }
        node = previous;
        node.state = 0;
        removeAt(i);
      }
    }
    ListUtil.add(items, node);
  }
}
