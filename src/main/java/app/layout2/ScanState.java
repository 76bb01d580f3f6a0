/*
 * Node of type 12 and kind 0 that matches only at the end of the scanned string and treats no
 * character as space. Its canContain checks the incoming node's type and, in most branches, first
 * changes nearby nodes (closing them, toggling or showing kind 17, resetting a level) and then
 * answers false. True comes only when a type-12 node's body text is appended to a
 * TextRunProcessor, or when a type-17 node finds a TagNameScanner to close under a suitable
 * parent.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;

final class ScanState extends ContentNode2
{
  @Override
  final int getKind()
  {
    return 0;
  }

  @Override
  final boolean matchesAt(String s, int offset)
  {
    // True only when offset has reached the end, e.g. offset 5 on a five-character string; an
    // empty string matches at 0.
    return offset == s.length();
  }

  @Override
  final byte getType()
  {
    return 12;
  }

  @Override
  protected final boolean isSpace(char c)
  {
    return false;
  }

  @Override
  final boolean canContain(ContentNode2 node)
  {
    ContainerNode2 ref;
    ContentNode2 lastNode;
    switch (node.getType())
    {
    // Another type-12 node is merged by appending its body text to the text parts of the last
    // child of the first visible kind-17 node, when that child is a TextRunProcessor.
    case 12:
      ref = findFirstVisibleKind17(false);
      if (ref != null)
      {
        ContentNode2 chunkList = ref.lastChild();
        TextRunProcessor textRun = (TextRunProcessor)Casts.tryCast(chunkList, TextRunProcessor.class);
        if (textRun != null)
        {
          Lists.addAndGetIndex(textRun.getTextParts(), node.getBodyText());
          showKindSeventeen();
          return true;
        }
        ContentNode2 lastKind13 = (ContentNode)ref.findLastMatchingAny((byte)13);
        if (lastKind13 != null)
          lastKind13.close();
        toggleKindSeventeen();
      }
      return false;
    case 13:
    case 14:
    case 15:
    case 18:
    case 19:
    case 21:
    case 22:
    case 23:
    case 24:
    default:
      // Closes everything except type 13 under the last visible kind-17 node; a type-13 node also
      // closes a parent list of type 21.
      toggleKindSeventeen();
      ref = findLastVisibleKind17(false);
      if (ref != null)
        ref.closeExcept((byte)13);
      if ((node.getType() == 13) && (this.getParentList().getType() == 21))
        this.getParentList().close();
      return false;
    case 16:
      if ((this.getParentList().getType() == 13) && (RuleMarker.isPlainNode((ContentNode)this.getParentList())))
        node.setLevel(0);
      return false;
    case 17:
      // Returns true only when a TagNameScanner was found and its parent list is neither a visible
      // type 17 nor a type 25 or 26 at a level other than 3; those two cases close all and return
      // false.
      ref = (TagNameScanner)findLastVisibleKind17(true);
      if (ref != null)
      {
        ref.close();
        lastNode = ref.getParentList();
        if ((lastNode.getType() == 17) && (lastNode.isVisible()))
        {
          ref.closeAll();
          return false;
        }
        if (((lastNode.getType() == 25) || (lastNode.getType() == 26)) && (lastNode.getLevel() != 3))
        {
          ref.closeAll();
          return false;
        }
        return true;
      }
      showKindSeventeen();
      return false;
    case 20:
      if (this.getParentList().getType() != 13)
        return false;
      ContentNode parentKind12 = (ContentNode)this.getParentList();
      if (((MarkdownTable)node).canMerge(parentKind12))
      {
        node.setLevel(0);
        return false;
      }
      if (parentKind12.hasKindSeventeen())
      {
        ContainerNode2 ref2 = (TagNameScanner)parentKind12.findParentOfType((byte)17);
        // Index of the last text part; with a single part it is 0 and nothing is moved.
        int posOfPlainText = parentKind12.getTextParts().size() - 1;
        if ((!ref2.isVisible()) && (posOfPlainText > 0))
        {
          ref2.closeAll();
          ref = parentKind12.findLastVisibleKind17(false).getParentList();
          ContentNode2 tempNode = new ContentNode();
          tempNode.matchesAt((String)parentKind12.getTextParts().get(posOfPlainText), 0);
          ref.addChild(tempNode);
          tempNode.close();
          parentKind12.getTextParts().remove(posOfPlainText);
          // Builds a new chain of TagNameScanner nodes, one per link from ref2 down through
          // findFirstVisibleKind17, each nested in the one before.
          while (ref2 != null)
          {
            TagNameScanner newKind17 = new TagNameScanner();
            ref.addChild(newKind17);
            ref = newKind17;
            ref2 = ref2.findFirstVisibleKind17(false);
          }
        }
      }
    }
    // Case 20 is the only branch that reaches this line.
    return false;
  }
}
