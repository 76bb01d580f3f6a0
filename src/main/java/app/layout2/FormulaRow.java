/*
 * Builds and maintains the label spans of this row: either a copied field shape or one text run
 * per name for each count group, plus an optional blank spacer. refreshLayout is the entry point.
 * It picks the frame paragraph, creates LayoutParams for that call only, builds the children once
 * through ensureChildren and addChildren, and links them into the story directly before the next
 * layout sibling. State bit 1024 marks the row as done, so later refreshes return early.
 * onRemovedFrom clears that bit and drops the children, so the next refresh rebuilds them.
 */
package app.layout2;

import app.core.BidiTypes;
import app.core.Casts;
import app.core.CodePoints;
import app.core.Color2;
import app.core.FloatPacker;
import app.core.FontProgram;
import app.core.Lists;
import app.core.ValueFilters;
import java.util.ArrayList;

class FormulaRow extends TypedRun
{
   /**
    * Owner cast to StyledBox, so construction throws ClassCastException for any other node; it is
    * the fallback frame and the source of the revision-view document.
    */
   private StyledBox parent;
   /**
    * Non-null only inside refreshLayout; ensureChildren, addChildren, addBlankChild and applyWidth
    * read it, so they must run within that call.
    */
   private LayoutParams layoutParams;
   /**
    * Null means not built yet; allChildrenReady treats null as not ready, while an empty list
    * counts as ready.
    */
   private ArrayList<Span> children;

   FormulaRow(Node2 owner)
   {
      super(0);
      parent = (StyledBox) owner;
   }

   @Override
   final Span getParentSpanCopy()
   {
      // The copy is made over the same parent and receives this row's layout through copyLayoutTo.
      FormulaRow quotientRow = new FormulaRow(parent);
      copyLayoutTo(quotientRow);
      return quotientRow;
   }

   /**
    * isNum true selects the first-count group, false the second. When pickNode yields a node, one
    * shape span is added and the method returns; otherwise one text run is added per non-null
    * name.
    */
   private void addChildren(boolean isNum, StyledBox overFl)
   {
      Node2 fieldToken = layoutParams.pickNode(isNum);
      if (fieldToken != null)
      {
         // A field token is laid out as a copied shape
         ShapeBase shape = (ShapeBase) fieldToken.copy(true);
         Span span = new LayoutNode6(shape);
         span.clearCollapse();
         span.setFlagEight(true);

         DocumentContext documentContext = getDocument().getOwner();
         SourceData location = getContext();
         int count = isNum? layoutParams.getFirstCount() : layoutParams.getSecondCount();
         // Shape spans use break type 3 and pass no substitute font name and no label name.
         RunStyle runStyle = LayoutConverter.buildTextRun(overFl, documentContext, true, isNum, location, count, 3, false, true, null, null);
         span.setDocument(runStyle);
         // Read before height and width change. Example: low part 20, width 5 and decoded high
         // part 10 give a new width of 20 * 5 / 10 = 10.
         long packedTransform = shape.getTransformedRect().toPacked();
         // Height follows the rendered layout height of the style just set on the span.
         shape.setHeight(SizeMath.adjustSize(span.getDocument().getLayoutForRender().getHeight()));
         // Scale the width by the ratio of the packed size values
         shape.setWidth(Float.intBitsToFloat((int) packedTransform) * shape.getWidth() / FloatPacker.highDecodeSigned(packedTransform));

         TextOptions textOptions = new TextOptions(getDocument().getOwner());
         // A picture bullet that is not inline (wrap type, kept as the drop cap value, not 0) gets
         // a layout of its own with wrap type 0. The options are then refreshed so the span sees
         // these edits.
         if (textOptions.getLayout().getDropCap() != 0)
         {
            textOptions.setLayout(null);
            textOptions.getLayout();
            textOptions.getLayout().setDropCap(0);
         }
         TextOptions.refresh(textOptions);
         span.setLayoutFont(textOptions);
         span.reset();
         Lists.addAndGetIndex(children, span);
         return;
      }

      // Null entries are skipped; every other name becomes exactly one run.
      String[] numbers = layoutParams.getNames(isNum);
      DocumentProperties cellStyle = LayoutConverter.buildCellStyle(overFl, getContext());
      RunSource runSource = LayoutConverter.computeStyle(overFl, true, isNum);
      // The hidden flag feeds the trial flag, the hidden test in computeBreakType and the CPB flag
      // below.
      boolean hiddenbreak = cellStyle.isHidden();
      // The right-to-left language (340) of the label decides how its digits are shaped.
      int targetRowHeight = (Integer) runSource.getOrDefault(340);
      int sloppy = getContext().getMode();
      for (String name : numbers)
      {
         if (name == null)
            continue;

         boolean trialFlag = hiddenbreak && !getContext().isCompatibilityMode();
         SearchOptions data = new SearchOptions(name, trialFlag, hiddenbreak, targetRowHeight, sloppy);
         StringCursor.normalizeEntry(data);
         String value = data.getText();
         // The first character of the normalized text drives the spacer choice, the right-to-left
         // test and the break type; an empty text would throw here.
         char num = value.charAt(0);

         Span leafRun;
         if (num == '\t')
         {
            // A leading tab becomes a spacer as wide as the text
            leafRun = new ListLevelParagraph(value.length());
         }
         else
         {
            TextRun4 textRun = new TextRun4(value);
            leafRun = textRun;
         }
         leafRun.clearCollapse();
         leafRun.setFlagEight(true);

         // The right-to-left result goes to computeBreakType as its complex flag and into the run
         // style.
         boolean isFullsized = BidiTypes.isRtl(num);
         int breakType = computeBreakType(num, hiddenbreak, isFullsized, isNum, overFl);
         boolean isCPB = false;
         // CPB holds only for hidden labels whose table text style has a nonzero line mode.
         if (hiddenbreak && getTableContext().getTextStyle().getLineMode() != 0)
            isCPB = true;

         int count = isNum? layoutParams.getFirstCount() : layoutParams.getSecondCount();
         RunStyle style = LayoutConverter.buildTextRun(overFl, getDocument().getOwner(), true, isNum, getContext(), count,
                                                       breakType, isFullsized, isCPB, null, name);
         leafRun.setDocument(style);
         // Set when the run style has to be built again
         int needge = 0;
         // When the layout font has a real value for the text, CPB is turned off and the style
         // must be rebuilt.
         if (isCPB && ValueFilters.anyRealValue(value, leafRun.getDocument().getLayout().getFont()))
         {
            isCPB = false;
            needge = 1;
         }
         String noteNames;
         // When the render font has a real value for the text, lookupString may name a font
         // covering its first code point; a non-null name also forces a rebuild with that name as
         // the substitute.
         if (ValueFilters.anyRealValue(value, leafRun.getDocument().getLayoutForRender().getFont()))
         {
            noteNames = lookupString(value, leafRun.getDocument().getLayoutForRender().getFont());
            needge |= (noteNames != null)? 1 : 0;
         }
         else
            noteNames = null;

         // Example: CPB true, the layout font matches and lookupString returns null, so the run is
         // rebuilt with CPB false and no substitute name. When neither case applies, the first
         // style stays.
         if (needge != 0)
         {
            RunStyle renderStyle = LayoutConverter.buildTextRun(overFl, getDocument().getOwner(), true, isNum, getContext(), count,
                                                                breakType, isFullsized, isCPB, noteNames, name);
            leafRun.setDocument(renderStyle);
         }

         Lists.addAndGetIndex(children, leafRun);
      }
   }

   @Override
   final void onRemovedFrom(CompositeLayoutEntity container)
   {
      // Dropping the list and clearing bit 1024 lets the next refreshLayout rebuild the children
      // from scratch.
      clearChildren(true);
      setDirty(false);
      super.onRemovedFrom(container);
   }

   @Override
   final boolean isHidden()
   {
      return true;
   }

   private boolean hasChildren()
   {
      return children != null;
   }

   private boolean allChildrenReady()
   {
      if (!hasChildren())
         return false;
      for (Span run : children)
         if (!run.hasTableContext())
            return false;

      return true;
   }

   @Override
   final int getExtraSpacing()
   {
      return 1;
   }

   // Returns the name of a font that covers the first code point of the token, or null.
   private String lookupString(String textToken, FontProgram renderFont)
   {
      // deriveFont receives the render font and the token's first code point; only getPsName of
      // its result is returned.
      FontProgram renderFm = getLayoutDocument().getSettings().deriveFont(renderFont, CodePoints.codePointAt(textToken, 0), true);
      return (renderFm != null)? renderFm.getPsName() : null;
   }

   private void ensureChildren(StyledBox overFl)
   {
      // Builds only once; clearChildren(true) must null the list before it can be rebuilt.
      if (children != null)
         return;

      children = new ArrayList<Span>();
      // The order sets the link order: second-count group, then first-count group, then the blank
      // spacer, each only when its count is nonzero.
      if (layoutParams.getSecondCount() != 0)
         addChildren(false, overFl);
      if (layoutParams.getFirstCount() != 0)
         addChildren(true, overFl);
      if (layoutParams.getExtra() != 0)
         addBlankChild(overFl);
   }

   private void propagateIndex(int index)
   {
      // Every child takes the alignment of the span it is linked in front of.
      for (Span run : children)
      {
         run.setAlignment(index);
      }
   }

   private boolean isAutoWidth()
   {
      return !showsOriginalRevisions();
   }

   private void linkChildren(Span prev)
   {
      // Without a container, nothing is linked and the walker is not flushed.
      if (!hasContainer())
         return;

      StoryLinker linker = getRoot().getLayoutWalker();
      for (Span run : children)
      {
         linker.insertNode(getParentHandler(), prev, run);
         prev = run;
      }
      linker.flush();
   }

   private void setDirty(boolean isDirty)
   {
      // Bit 1024 is the done marker that refreshLayout checks first.
      setStateFlag((short) 1024, isDirty);
   }

   private void addBlankChild(StyledBox overFl)
   {
      // No blank is added under a parent handler of kind 4.
      if (getParentHandler().getKind() == 4)
         return;
      Span blank;
      // Type 0 gives a CharStyle, type 1 a spacer of width 1, and any other type no blank.
      if (layoutParams.getType() == 0)
         blank = new CharStyle();
      else if (layoutParams.getType() == 1)
         blank = new ListLevelParagraph(1);
      else
         return;
      blank.clearCollapse();
      blank.setFlagEight(true);

      // Built with false where text runs pass true, and with isAutoWidth where they pass isNum.
      RunStyle style = LayoutConverter.buildTextRun(overFl, getDocument().getOwner(), false, isAutoWidth(), getContext(), layoutParams.getExtra(),
                                                    0, false, true, null, null);
      blank.setDocument(style);
      // Shading is fixed before the order, and each step replaces the blank's style with a
      // resolved copy.
      applyWidth(overFl, blank);
      applySpacing(blank);
      Lists.addAndGetIndex(children, blank);
   }

   private void applySpacing(Span blank)
   {
      // Skipped without a parent or while the parent has pending changes.
      if (parent == null || parent.hasPendingChanges())
         return;

      // Here children holds the label runs added before the blank. The order comes from the first
      // run if present, else from the following span, and both neighbours (or the one present)
      // need a nonzero order. Example: first order 2 and following order 5 give the blank order 2.
      Span first = (children.size() > 0)? children.get(0) : null;
      Span following = nextLayoutSibling();
      if (first == null && following == null)
         return;

      RunStyle style = RunStyle.copyOf(blank.getDocument());
      RunStyle qpar = first == null? following.getDocument() : first.getDocument();
      RunStyle lpar = following == null? first.getDocument() : following.getDocument();
      if (qpar.getOrder() == 0 || lpar.getOrder() == 0)
         return;
      style.setOrder(qpar.getOrder());
      blank.setDocument(RunStyle.resolveOwner(style));
   }

   private void applyWidth(StyledBox overFl, Span blank)
   {
      // Take over the shading color of the grouped style
      RunStyle groupedCs = LayoutConverter.buildTextRun(overFl, getDocument().getOwner(), true, isAutoWidth(), getContext(), layoutParams.getExtra(), 0, false, true, null, null);
      // Only the shading color of the style built with true in the first flag is used.
      Color2 needShade = groupedCs.getShadingColor();
      // The style is replaced only when the colors differ, so an unchanged blank keeps its style
      // object.
      if (!Color2.equalColors(blank.getDocument().getShadingColor(), needShade))
      {
         RunStyle style = RunStyle.copyOf(blank.getDocument());
         style.setShadingColor(needShade);
         blank.setDocument(RunStyle.resolveOwner(style));
      }
   }

   private Span lastChild()
   {
       // When children are built and ready, this is the span after the last child, else the span
       // after this row. refreshLayout compares it with the next layout sibling to see whether the
       // linked children still lead into it.
       NodeLink link = hasChildren() && allChildrenReady()?
          children.get(children.size() - 1).next()
       :
          next();
       return (Span) link;
   }

   private void clearChildren(boolean checkLink)
   {
      if (hasChildren())
      {
         // Each child still in a container goes to the walker's addNode. The list is nulled only
         // when checkLink is true, so refreshLayout can unlink and relink the same children.
         StoryLinker linker = getRoot().getLayoutWalker();
         for (Span run : children)
         {
           if (run.hasContainer())
              linker.addNode(run);
         }
      }

      if (checkLink)
         children = null;
   }

   /**
    * Returns 3 without a linked group, and 1 for style category 1. It returns 2 for hidden labels
    * that are not right-to-left whose category is 2 or whose character is no digit. With any
    * visible border it returns the script of the character, else 3. Example: hidden, not complex,
    * category 0 and 'a' give 2; '5' moves on to the border check.
    */
   private static int computeBreakType(char num, boolean hidden, boolean isComplex, boolean isSuper, StyledBox overFl)
   {
      if (overFl != null)
      {
         overFl.getListLabel();
      }

      ParagraphFormat render = overFl.getLinkedGroup(isSuper);
      if (render == null)
         return 3;

      int type = render.getStyleCategory();
      if (type == 1)
         return type;

      boolean fixroles = hidden && !isComplex && (type == 2 || !Character.isDigit(num));
      if (fixroles)
         return 2;

      boolean layoutExponent = overFl.getBorders().hasAnyVisible();
      if (layoutExponent)
         return Writer2.scriptOf(num);

      return 3;
   }

   @Override
   final void refreshLayout()
   {
      // Done marker from an earlier refresh; in this class only onRemovedFrom clears it.
      if (hasStateBit((short) 1024))
         return;

      // When the next sibling is in the same group, the children are dropped and the done marker
      // stays unset, so the next refresh checks again.
      if (InlineLayout.sameGroup(nextLayoutSibling(), this))
      {
         clearChildren(true);
         return;
      }
      getTableContext();
      // The paragraph mark ends the line box; its paragraph is the one the label is laid out for.
      StyledBox frame = ((BreakElement2) getTableContext().getLastItem()).getFieldRun();
      if (frame != parent)
      {
         // Example: with auto width and a parent that accepts auto width, the frame paragraph is
         // kept. Without auto width, it is kept only when the parent accepts wrapping. Otherwise
         // the parent is used.
         boolean autoWidth = !showsOriginalRevisions();
         // Fall back to the own field unless it accepts the current wrapping mode
         if ((!autoWidth || !parent.acceptsAutoWidth()) && (autoWidth || !parent.acceptsWrapping()))
            frame = parent;
      }
      // These params live only until the end of this call.
      layoutParams = new LayoutParams(frame, !showsOriginalRevisions(), !isLabelAutoFit());
      Span next = nextLayoutSibling();
      boolean hadChildren = hasChildren();
      // Linked children that no longer lead into the next sibling are unlinked but kept, so the
      // block below relinks them.
      if (hadChildren && allChildrenReady() && next != lastChild())
         clearChildren(false);

      // With all counts zero, nothing is built and the row is just marked done.
      boolean hasParam = layoutParams.getSecondCount() != 0 || layoutParams.getFirstCount() != 0 || layoutParams.getExtra() != 0;
      if (hasParam)
      {
         if (!hasChildren())
            ensureChildren(frame);
         if (!allChildrenReady())
         {
            // Children are linked after next's previous span, that is directly before next, taking
            // next's alignment.
            propagateIndex(next.getAlignment());
            Span last = (Span) next.getPrevious();
            linkChildren(last);
         }
      }
      // Marks the row done and releases the params.
      setDirty(true);
      layoutParams = null;
   }

   // Finds the following span, skipping spans that belong to this row or must not follow it.
   private Span nextLayoutSibling()
   {
       // The label row stands at the start of the line box, so the walk starts at its first item.
       Span browse = getTableContext().getFirstItem();

       Span found = browse;
       int numFordpos = 0;

       // Skips anchors, tag codes 21779 and 21788, field nodes met before this row, other formula
       // rows met after it, this row, its own children and root-marked spans. The first other span
       // ends the walk. numFordpos counts how often this row was passed.
       while (true)
       {
          boolean amb = found.getTagCode() == 21779 || found.getTagCode() == 21788;
          boolean differs = found instanceof FormulaRow;
          if (amb || found instanceof Anchor)
             ;
          else if (found instanceof FieldNode && numFordpos == 0)
             ;
          else if (differs && numFordpos != 0)
             ;
          else if (found == this || containsChild(found) || found.isMarkedAsRoot())
             ;
          else
             break;

          if (found == this)
             ++numFordpos;
          found = (Span)found.next();
       }

      found.getTableContext();
      this.getTableContext();

       return found;
   }

   final boolean containsChild(Span span)
   {
      // False while the children are not built.
      return children != null && children.contains(span);
   }

   /**
    * Whether the document is laid out as it was before its tracked changes (revision view 1, as
    * LayoutParams and ListLabelAttributes read it). Otherwise changes show as accepted, and a
    * paragraph whose mark is deleted runs on into the next one.
    */
   private boolean showsOriginalRevisions()
   {
      // A parent document that is not a Document counts as not showing original revisions.
      Document document = Casts.castOrNull(parent.getDocument(), Document.class);
      return document != null && document.getRevision2() == 1;
   }

   /** Whether the label is fitted to its tab; nothing sets it, so labels keep their natural width. */
   private boolean labelAutoFit;

   private boolean isLabelAutoFit()
   {
      return labelAutoFit;
   }
}
