/*
 * Declares text flow settings: character count, level, raw data, visibility, indent, alignment, a
 * border source and a listener.
 */
package app.layout2;

interface TextFlowSettings {
   int getCharCount();

   void setVisible(boolean visible);

   ColumnSource getBorder();

   byte[] getData();

   void setListener(NumericAttributes listener);

   void setIndent(int indent);

   void setAlignment(int alignment);

   int getLevel();
}
