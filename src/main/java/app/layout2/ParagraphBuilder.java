package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;
import java.util.ArrayList;

final class ParagraphBuilder {

  /**
   * Created anew by parseAll. findPrevious and findParent read it, so they work only during
   * parseAll.
   */
  private ArrayList<FieldInstructionBuilder> nodes;
  private LineReader source;
  private RenderOptions config;

  ParagraphBuilder(LineReader reader,RenderOptions feature) {
    source = reader;
    config = feature;
  }

  //Determines whether the line is a rule of at least five equal
  //'*', '-', '=' or '~' characters.
  //@param line Implies candidate marker text
  private static boolean isRuleLine(String line) {
    if(line.length() >= 5) {
      if(line.charAt(0) == '*' ||line.charAt(0)=='-'
          ||line.charAt(0) == '=' ||line.charAt(0)=='~') {
        for(int i = 0;i < line.length();i++) {
          if(line.charAt(i) != line.charAt(0)) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  //Returns the indentation width of the line; a tab counts
  //as four spaces.
  //@param line Implies text for the current line
  private static int leadingIndent(String line) {
    int indent = 0;
    boolean atBeginning = true;
    // Counting stops at the first other character. For example, "\t  x" gives 6.
    for(int i = 0;atBeginning && i < line.length();i++) {
      if(line.charAt(i) == ' ') {
        indent++;
      } else if(line.charAt(i) == '\t') {
        indent += 4;
      } else {
        atBeginning = false;
      }
    }
    return indent;
  }

  //Returns the last node that has list item info, if the given
  //item continues it.
  //@param matchedItem Implies the detected list item
  private FieldInstructionBuilder findPrevious(ListNumbering3 matchedItem) {
    FieldInstructionBuilder previous = null;
    // Only the most recent node with list info is considered, even when it is not a continuation.
    for(int i = nodes.size()-1;i >= 0;i--) {
      previous = nodes.get(i);
      boolean hasParent = previous.getParent() != null;
      if(hasParent) {
        break;
      }
      previous = null;
    }
    boolean continuation = previous != null && 
      matchedItem.isContinuationOf(
        previous.getParent());
    if(continuation) {
      return previous;
    }
    return null;
  }

  //Reads the next line and classifies it. The line reader is
  //advanced to the next line.
  //@param handler Receives the current line number, may be null
  private ParseToken2 parseLine(ShapeEventDispatcher handler) {
    int textMode = config.getSpacing();
    int indentMode = config.getLevel();
    String line = source.getText();
    // The handler is notified before the null check, so the end of input also fires an event.
    if(handler != null) {
      int position = source.getLineNumber();
      handler.fireEventDefault(source.getStream());
    }
    if(line == null) {
      // Kind 2 ends the loop in parseAll.
      return new ParseToken2(2);
    }
    if(textMode == 0) {
      line = StringUtils2.stripTrailingChar(line,' ');
    }
    if(indentMode == 1) {
      line = StringUtils2.stripLeadingChar(line,' ');
    }
    String groupType = StringUtils2.stripRepeatedChar(line,' ');
    if("".equals(groupType)) {
      ParseToken2 emptyToken = new ParseToken2(3);
      // A blank line is still checked for a form feed on the unstripped line.
      markPageBreak(line,emptyToken);
      return emptyToken;
    }
    ListNumbering3 matchedItem = null;
    // Rule lines get kind 4 and skip list-marker detection.
    boolean mixedLevels = isRuleLine(groupType);
    int rowType = mixedLevels ? 4 : 
      0;
    int indentLevel = leadingIndent(line);
    String text;
    // With indent mode 2, indented lines are also not checked for a list marker.
    if(indentMode == 2 && indentLevel > 0) {
      //Indented lines keep their text and get position zero
      text = line;
      indentLevel = 0;
    } else {
      text = StringUtils2.stripLeadingChar(line,' ');
      if(rowType != 4) {
        matchedItem = matchItem(text,indentLevel);
        if(matchedItem != null) {
          //Skip the list marker and the spaces after it
          String prefix = matchedItem.getText();
          int parseIndex = prefix.length();
          // The marker and its spaces are added to the position. An indent of 2 with "1." and one
          // space gives 5.
          while(parseIndex < text.length() && text.charAt(parseIndex) == ' ') {
            parseIndex++;
          }
          text = StringUtils2.removeRange(text,0,parseIndex);
          indentLevel += parseIndex;
          rowType = 1;
        }
      }
    }
    ParseToken2 result = new ParseToken2(text,indentLevel,rowType);
    markPageBreak(line,result);
    result.setParent(matchedItem);
    return result;
  }

  //@param currentLevel Implies the indentation level of the line
  private ListNumbering3 matchItem(String arg,int currentLevel) {
    ListNumbering3 matchedItem = FormatDetector2.detectFormat(arg,config);
    boolean matched = matchedItem != null;
    if(!matched) {
      return null;
    }
    // The level is set first because findParent compares level indexes. The previous level is set
    // before findParent, which uses it as the node where the search stops.
    int endIndex = currentLevel;
    matchedItem.setLevelIndex(endIndex);
    matchedItem.setPrevLevel(findPrevious(matchedItem));
    matchedItem.setNextLevel(findParent(matchedItem,matchedItem.getPrevLevel()));
    // A non-bullet marker with no previous or parent item is treated as plain text.
    matched = matchedItem.getNextLevel() != null ||
      matchedItem.isBullet() || matchedItem.getPrevLevel() != null;
    if(!matched) {
      //Neither a bullet nor related to an earlier item
      return null;
    }
    return matchedItem;
  }

  //Searches backwards for a node of the same list sequence,
  //stopping at the given node.
  //@param style Implies the node at which the search stops
  private FieldInstructionBuilder findParent(ListNumbering3 matchedItem,FieldInstructionBuilder style) {
    FieldInstructionBuilder bestMatch = null;
    for(int i = nodes.size()-1;i >= 0;i--) {
      FieldInstructionBuilder item = nodes.get(i);
      // Only nodes after the previous item are searched.
      boolean changed = style == item;
      if(changed) {
        break;
      }
      boolean inSequence = item.getParent() != null &&
        item.getParent().isSameSequence(matchedItem);
      if(inSequence) {
        boolean arabic = item.getParent().getStyle()
          .isDecimal();
        arabic = arabic && 
          item.getParent().getLevelIndex() == matchedItem.getLevelIndex();
        // A decimal item at the same level wins at once. Roman items keep the nearest level, and a
        // tie keeps the node found first, which is the later line.
        if(arabic) {
          //Same level is an exact match
          return item;
        }
        boolean roman = item.getParent().getStyle()
          .isRoman();
        if(roman) {
          if(bestMatch == null) {
            bestMatch = item;
          } else {
            //Keep the item with the closest level
            int decreasing = Math.abs(item.getParent().getLevelIndex()-matchedItem.getLevelIndex());
            int increasing = Math.abs(bestMatch.getParent().getLevelIndex()-matchedItem.getLevelIndex());
            if(decreasing < increasing) {
              bestMatch = item;
            }
          }
        }
      }
      // Without a stop node, the search ends at a top-level bullet, after that node itself has
      // been checked.
      boolean alphanumeric = style == null && item.getParent() != null && 
        item.getParent().getPrevLevel() == null && item.getParent().isBullet();
      if(alphanumeric) {
        break;
      }
    }
    return bestMatch;
  }

  //Adds a node for the parsed line.
  private void addNode(ParseToken2 lineItem) {
    FieldInstructionBuilder node = new FieldInstructionBuilder();
    int index = lineItem.getPosition();
    node.setEndIndex(index);
    node.append(lineItem.getText());
    node.setParent(lineItem.getParent());
    node.setFlagged(lineItem.isClosed());
    Lists.addAndGetIndex(nodes, node);
  }

  //Closes the token when the line ends with a form feed.
  //@param line Implies current text being scanned
  //@param result Implies the line iteration result
  private static void markPageBreak(String line,ParseToken2 result) {
    // An empty line is never closed.
    boolean page = line.length() != 0 && 
      line.charAt(line.length()-1) == '\f';
    if(page) {
      result.close();
    }
  }

  //Parses all lines of the source.
  //@param handler1 Implies reference to outer event handler
  //*@return Array of line objects, in line order
  final FieldInstructionBuilder[] parseAll(ShapeEventDispatcher handler1) {
    nodes = new ArrayList<FieldInstructionBuilder>();
    ParseToken2 token = null;
    while(true) {
      token = parseLine(handler1);
      // Kind 2 is handled before the switch. Any kind other than 0, 1, 3 or 4 throws.
      if(token.getKind() == 2) {
        break;
      }
      int groupType = token.getKind();
      switch(groupType) {
      case 4:
        //Fall through
      case 1:
        //Fall through
      case 0:
         //Fall through
      case 3:
        addNode(token);
        break;
      default:
        //Shouldn't get here
        throw new IllegalArgumentException();
      }
    }
    // Blank and rule lines are included, in line order.
    FieldInstructionBuilder[] lines = new FieldInstructionBuilder[nodes.size()];
    for(int i = 0;i < nodes.size();i++) {
      lines[i] = nodes.get(i);
    }
    return lines;
  }
}
