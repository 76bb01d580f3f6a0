/*
 * Presents one paragraph and a level as a LevelledElement whose title is the paragraph's list
 * number, computed afresh from the document's lists on every call. It reports itself expanded,
 * leaf and invisible, and getOrder and indexOfChild throw IllegalStateException.
 */
package app.layout2;

final class HeadingEntry implements LevelledElement {
   private int level;
   private StyledBox run;

   HeadingEntry(StyledBox run, int level) {
      // Throws NullPointerException before any field is set when the run has no list label; the
      // result is otherwise unused.
      run.getListLabel().hasAltText();
      this.run = run;
      this.level = level;
   }

   private String buildText() {
      // Both properties are unboxed to int, so the run must carry values for 1120 and 1110.
      // The list id (1120) and level (1110) as the paragraph or its styles set them.
      int listIndex = (Integer)this.run.getPropertyValue(1120);
      int listLevel = (Integer)this.run.getPropertyValue(1110);
      Element list = this.run.getDocument().getLists().resolveList(listIndex);
      ListNumberState state = new ListNumberState(list);
      state.advance(list, listLevel, true);
      return TextRunBuilder3.buildText(state, 0, (CharScanner)null, (String)null);
   }

   @Override
   public final boolean isExpanded() {
      return true;
   }

   @Override
   public final int getOrder() {
      throw new IllegalStateException();
   }

   @Override
   public final String getTitle() {
      return this.buildText();
   }

   @Override
   public final StyledBox getOwner() {
      return this.run;
   }

   @Override
   public final NodeRange findChild(String name) {
      // Both nodes are built for the main document and appended to the end of the paragraph; the
      // caller gets only an empty range back.
      BookmarkField bookmark = new BookmarkField(this.run.requireMainDocument(), name);
      NamedOption2 option = new NamedOption2(this.run.requireMainDocument(), name);
      this.run.appendChild(bookmark);
      this.run.appendChild(option);
      return NodeRange.EMPTY;
   }

   @Override
   public final int getLevel() {
      return this.level;
   }

   @Override
   public final boolean isLeaf() {
      return true;
   }

   @Override
   public final NodeRange getRoot() {
      // A new text run built from the title and not inserted anywhere by this method; the range
      // starts and ends on it.
      TextRun2 textRun = new TextRun2(this.run.requireMainDocument(), this.buildText());
      return new NodeRange(textRun, textRun);
   }

   @Override
   public final boolean isVisible() {
      return false;
   }

   @Override
   public final int indexOfChild(String name) {
      throw new IllegalStateException();
   }
}
