/*
 * Turns RTF paragraph-numbering (\pn) control words into lists in the document's list collection.
 * onElement resets per-destination state (level, list kind and a fresh ParagraphFormat), and
 * onStart updates that state word by word. onEnd adds text from child destinations 119 and 120 to
 * the level name, and flushPending then picks an apply method by listKind. Each apply method
 * reuses a matching list found through earlier paragraphs, or creates a format and list. It then
 * writes the list position and level as properties 1120 and 1110 of the block from
 * resolveTargetBlock. All of this runs only in destinations 118 and 268.
 */
package app.layout2;

import app.core.FontMapper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.TextEncoding;
import java.util.Iterator;

final class ListDestinationHandler extends DestinationState {

   /**
    * Each word's position here is the case number in onStart: \pnlvl is 0, \ls is 1, and so on up
    * to \pnqr at 19.
    */
   private static final StringIndexMap2 controlWords = new StringIndexMap2("\\pnlvl", "\\ls", "\\pnhang", "\\pnlcltr", "\\pnucltr", "\\pnucrm", "\\pnlcrm", "\\pndec", "\\pnlvlbody", "\\pnlvlcont", "\\pnlvlblt", "\\pnstart", "\\pnf", "\\pncf", "\\pnindent", "\\pnsp", "\\pnprev", "\\pnql", "\\pnqc", "\\pnqr");

   /**
    * One-based level; the apply methods store levelIndex - 1, so \pnlvl3 ends up as level slot 2.
    */
   private int levelIndex;

   /**
    * Selects the flushPending action: 0 for the override list, 1 for the base list, 2 for a list
    * level and 3 for fixed properties; 4 and 5 apply nothing.
    */
   private int listKind;

   /**
    * Created by onElement, so onStart and onEnd need onElement to have run first in the
    * destination.
    */
   private ParagraphFormat currentParagraph;

   ListDestinationHandler(DocumentModel document) {
      super(document);
   }

   // Walks up the track and returns the block of the first parent reached from an unfinished entry.
   private DocumentProperties resolveTargetBlock() {
      ConversionState node = this.getTrack();

      while (true) {
         while (true) {
            boolean isFinished = node.isFinished();
            // If every entry up to the root is finished, the root's own block is used.
            if (node.getParent() == null) {
               return node.getSecondary();
            }

            node = node.getParent();
            if (!isFinished) {
               return node.getSecondary();
            }
         }
      }
   }

   /**
    * The number format of a \pn numbering word (the codes \levelnfc gives): \pnucrm upper Roman 1,
    * \pnlcrm lower Roman 2, \pnucltr upper letter 3, \pnlcltr lower letter 4, \pndec and any
    * other word decimal 0.
    */
   private static int numberFormatOf(String word) {
      switch (word) {
         case "\\pnucrm":
            return 1;
         case "\\pnlcrm":
            return 2;
         case "\\pnucltr":
            return 3;
         case "\\pnlcltr":
            return 4;
         default:
            return 0;
      }
   }

   private ListCollection getDocumentList() {
      return this.getDocument().getNodeMap();
   }

   /**
    * Compares only widow control, kind, name and right indent, so lists that differ only in line
    * spacing, tab stops or spacing are still reused.
    */
   private static boolean sameParagraphFormat(ParagraphFormat first, ParagraphFormat second) {
      if (first.isWidowControl() != second.isWidowControl()) {
         return false;
      } else if (first.getKind() != second.getKind()) {
         return false;
      } else if (!StringUtils2.equalsNullSafe(first.getName(), second.getName())) {
         return false;
      } else {
         return first.getRightIndent() == second.getRightIndent();
      }
   }

   /**
    * Widow control and the explicit flag are not copied, so each caller sets explicit itself.
    */
   private static void copyParagraphFormat(ParagraphFormat source, ParagraphFormat target) {
      target.setKind(source.getKind());
      target.setName(source.getName());
      target.setRightIndent(source.getRightIndent());
      target.setLineSpacing(source.getLineSpacing());
      source.getTabStops().copyKey(target.getTabStops(), 230);
      source.getTabStops().copyKey(target.getTabStops(), 240);
      source.getSpacing().copyKey(target.getSpacing(), 1170);
      source.getSpacing().copyKey(target.getSpacing(), 1160);
   }

   /**
    * Only these two destination indices enable onStart, onElement and flushPending; in any other
    * destination they do nothing.
    */
   private boolean isListContext() {
      return this.getDestination().getIndex() == 118 || this.getDestination().getIndex() == 268;
   }

   private void applyListLevel() {
      // In destination 268 the words rewrite a level of the current list format itself; for
      // example, levelIndex 3 overwrites child 2.
      if (this.getDestination().getIndex() == 268) {
         ParagraphFormat level = this.document.getCurrentListFormat().getChildren().get(this.levelIndex - 1);
         copyParagraphFormat(this.currentParagraph, level);
         level.setExplicit(true);
      } else {
         // Otherwise a list of depth 1 found through earlier paragraphs is reused; if there is
         // none, the current list format is cloned under a new format id and given a new list.
         Element paragraph = this.findListParagraphWithLevel(1);
         if (paragraph == null) {
            StyleNode3 format = this.document.getCurrentListFormat().copyFor(this.getDocument(), this.getDocumentList().nextFormatId());
            this.getDocumentList().addFormat(format);
            paragraph = new Element(format, this.getDocumentList().nextListId());
            this.getDocumentList().addList(paragraph);
         }

         this.resolveTargetBlock().setProperty(1120, paragraph.getPosition());
         this.resolveTargetBlock().setProperty(1110, this.levelIndex - 1);
      }

   }

   private void applyBaseList() {
      Element paragraph = this.findListParagraphWithLevel(0);
      // A depth-0 list is reused only when its first level matches currentParagraph; otherwise a
      // one-level format with a fresh id receives a copy of currentParagraph.
      if (paragraph == null || !sameParagraphFormat(paragraph.resolveState().getChildren().get(0), this.currentParagraph)) {
         StyleNode3 format = new StyleNode3(this.getDocument(), this.getDocumentList().nextFormatId(), 0, 0);
         this.getDocumentList().addFormat(format);
         copyParagraphFormat(this.currentParagraph, format.getChildren().get(0));
         format.getChildren().get(0).setExplicit(true);
         paragraph = new Element(format, this.getDocumentList().nextListId());
         this.getDocumentList().addList(paragraph);
      }

      this.resolveTargetBlock().setProperty(1120, paragraph.getPosition());
      this.resolveTargetBlock().setProperty(1110, 0);
   }

   private void applyListOverride() {
      StyleNode3 format = null;

      // All override lists share one format at position -2, created with kind 23 and name "*" only
      // when the collection lacks it.
      for (StyleNode3 item : this.getDocumentList().getFormats()) {
         if (item.getPosition() == -2) {
            format = item;
            break;
         }
      }

      if (format == null) {
         format = new StyleNode3(this.getDocument(), -2, 0, 0);
         this.getDocumentList().addFormat(format);
         ParagraphFormat level = format.getChildren().get(0);
         level.setKind(23);
         level.setName("*");
         level.setLineSpacing(0);
      }

      Element match = null;

      // A list on that shared format is reused if its item 0 matches currentParagraph; otherwise a
      // new list is added whose single item carries the numbering override and the copied level.
      for (Element candidate : this.getDocumentList()) {
         if (candidate.resolveState().getPosition() == format.getPosition() && sameParagraphFormat(candidate.getItemValue(0), this.currentParagraph)) {
            match = candidate;
            break;
         }
      }

      if (match == null) {
         match = new Element(format, this.getDocumentList().nextListId());
         this.getDocumentList().addList(match);
         ListFormat2 item = new ListFormat2(this.getDocument(), 0);
         match.getItemSet().add(item);
         item.hasNumberingOverride = true;
         copyParagraphFormat(this.currentParagraph, item.getListLevel());
         item.getListLevel().setLineSpacing(this.currentParagraph.getLineSpacing());
         item.getListLevel().setExplicit(true);
      }

      this.resolveTargetBlock().setProperty(1120, match.getPosition());
      this.resolveTargetBlock().setProperty(1110, 0);
   }

   private Element findListParagraphWithLevel(int level) {
      StyledBox node = null;
      // The starting paragraph depends on the container's node type, and containers of any other
      // type yield no list.
      switch (getContext().currentContainer().getNodeType()) {
         case 3:
            node = ((HeaderFooterBuilder)getContext().currentContainer()).getLastParagraph();
            break;
         case 7:
            node = ((PropertyElement)getContext().currentContainer()).getLastStyledBox();
            break;
         case 8:
            node = (StyledBox)getContext().currentContainer().getAncestorOfType(8);
            break;
         default:
            return null;
      }

      // Walks back through earlier paragraphs and skips those whose date code is 12. The first
      // other paragraph ends the search if its spacing-before is zero or less. Otherwise that
      // value looks up a list, which is returned if its depth equals level, and the walk continues
      // if it does not.
      for (; node != null; node = (StyledBox)node.findPreviousParagraph(null)) {
         if (((StyledBox)node).getProps().getDateCode() != 12) {
            if (((StyledBox)node).getProps().getSpacingBefore() <= 0) {
               return null;
            }

            Element list = this.getDocumentList().getPreviousList(((StyledBox)node).getProps().getSpacingBefore());
            if (list.resolveState().getDepth() == level) {
               return list;
            }
         }
      }

      return null;
   }

   /**
    * Maps the \pnlvl argument. Values 1 to 9 give that level, negatives give level 1 and values
    * above 12 give level 9. 10 picks the base list, and 11 and 12 pick the same kinds as \pnlvlblt
    * and \pnlvlcont. 0 sets kind 5, which flushPending ignores.
    */
   private void applyNumberFormat(int format) {
      if (format < 0) {
         this.listKind = 2;
         this.levelIndex = 1;
      } else if (format == 0) {
         this.listKind = 5;
      } else if (format > 0 && format <= 9) {
         this.listKind = 2;
         this.levelIndex = format;
      } else if (format == 10) {
         this.listKind = 1;
         this.levelIndex = 1;
      } else if (format == 11) {
         this.listKind = 0;
      } else if (format == 12) {
         this.listKind = 3;
      } else {
         this.listKind = 2;
         this.levelIndex = 9;
      }

   }

   @Override
   final void onStart(CssTokenBuffer token) {
      if (this.isListContext()) {
         // Words are matched by their index in controlWords, and unknown words go to markHandled.
         switch (controlWords.indexOf(token.getStringValue())) {
            case 0:
               this.applyNumberFormat(token.parseNumber());
               break;
            case 1:
               // \ls sets kind 4, for which flushPending applies nothing.
               this.listKind = 4;
               break;
            case 2:
               // Uses the indent already read, so the hanging offset depends on \pnindent coming
               // earlier in the group.
               this.currentParagraph.getSpacing().setFirstLineOffset(-this.currentParagraph.getRightIndent());
               break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
               // The name becomes one character whose code is levelIndex - 1; for example, level 2
               // gives the character with code 1.
               this.currentParagraph.setKind(numberFormatOf(token.getStringValue()));
               this.currentParagraph.setName(StringUtils2.format("{0}", (char)(this.levelIndex - 1)));
               break;
            case 8:
               // \pnlvlbody writes level 0 to the target block at once instead of waiting for
               // flushPending.
               this.resolveTargetBlock().setProperty(1110, 0);
               break;
            case 9:
               this.listKind = 3;
               break;
            case 10:
               this.listKind = 0;
               // Kind 23 matches the kind of the shared override format created in
               // applyListOverride.
               this.currentParagraph.setKind(23);
               break;
            case 11:
               int spacing = token.parseNumber();
               // Values rejected by isValidSpacing are replaced with 1.
               this.currentParagraph.setLineSpacing(ParagraphFormat.isValidSpacing(spacing) ? spacing : 1);
               break;
            case 12:
               // The \pnf and \pncf arguments are indexes into the document's font and color
               // tables.
               this.currentParagraph.getTabStops().setStyleName(this.document.getFontNameAt(token.parseNumber()));
               break;
            case 13:
               this.currentParagraph.getTabStops().setProperty(160, this.document.getColorTable().getColor(token.parseNumber()));
               break;
            case 14:
               this.currentParagraph.setRightIndent(token.parseNumber());
               // Scales by the level read so far; for example, \pnindent360 at level 2 gives 720,
               // so \pnlvl must come first to count.
               this.currentParagraph.getSpacing().setBorderA(this.currentParagraph.getRightIndent() * this.levelIndex);
               break;
            case 15:
               this.currentParagraph.setFirstLine(token.parseNumber());
               break;
            case 16:
               this.currentParagraph.setSuppressHyphen(token.startsWithNonZero());
               break;
            case 17:
               // \pnql, \pnqc and \pnqr store outline levels 0, 1 and 2.
               this.currentParagraph.setOutlineLevel(0);
               break;
            case 18:
               this.currentParagraph.setOutlineLevel(1);
               break;
            case 19:
               this.currentParagraph.setOutlineLevel(2);
               break;
            default:
               this.markHandled(token);
         }
      }

   }

   @Override
   final void onEnd(CssTokenBuffer token) {
      // Symbol fonts need the raw bytes re-read as Windows-1252 before mapping.
      byte[] buf = TextEncoding.forCodePage(this.document.getCodePage()).encode(token.getText());
      String current = TextEncoding.forCodePage(1252).decodeBytes(buf);
      // Only symbol or dingbat fonts keep the re-decoded text; for any other font it is dropped
      // and the token text is used unchanged.
      if (FontMapper.isSymbolOrDingbat(this.currentParagraph.getTabStops().getAsciiFontName())) {
         current = FontMapper.toPrivateRangeString(current);
      } else {
         current = token.getText();
      }

      // Destination 119 puts its text before the level name and 120 puts it after; text from other
      // destinations is dropped.
      switch (this.getDestination().getIndex()) {
         case 119:
            this.currentParagraph.setName(current + this.currentParagraph.getName());
            break;
         case 120:
            this.currentParagraph.setName(this.currentParagraph.getName() + current);
            break;
         default:
      }
   }

   @Override
   final void flushPending() {
      if (this.isListContext()) {
         // Kinds 4 and 5 match no case, so nothing is applied.
         switch (this.listKind) {
            case 0:
               this.applyListOverride();
               break;
            case 1:
               this.applyBaseList();
               break;
            case 2:
               this.applyListLevel();
               break;
            case 3:
               // Kind 3 writes fixed values without creating or reusing any list.
               this.resolveTargetBlock().setProperty(1120, 0);
               this.resolveTargetBlock().setProperty(1110, 12);
         }
      }

   }

   @Override
   final DestinationState selectChild(IndexedName2 element) {
      // Returning this keeps the same state for destinations 119 and 120, so their text reaches
      // onEnd here; other child destinations get no handler.
      switch (element.getIndex()) {
         case 119:
         case 120:
            return this;
         default:
            return null;
      }
   }

   @Override
   final void onElement(CssTokenBuffer token) {
      if (this.isListContext()) {
         // Defaults to a base list at level 1; \pnseclvl in destination 268 switches to a level of
         // the current list format, numbered by its argument.
         this.levelIndex = 1;
         this.currentParagraph = new ParagraphFormat(this.getDocument(), 0);
         this.currentParagraph.setLineSpacing(0);
         this.listKind = 1;
         this.currentParagraph.setExplicit(true);
         this.currentParagraph.getTabStops().setStyleName(RunSource.getFontName());
         if (this.getDestination().getIndex() == 268 && "\\pnseclvl".equals(token.getStringValue())) {
            this.listKind = 2;
            this.levelIndex = token.parseNumber();
         }

      }
   }
}
