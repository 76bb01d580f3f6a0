/*
 * Once parsing finishes, replaces each U+2028 separator in the label with a newline, parses the
 * label as an expression and stores it in the state's values under version.
 */
package app.layout;

class TextAttribute extends AttributeHandler{
   @Override
   void finish(ReadContext context,ParserState state) {
      if(this.label!=null) {
    	  this.label = this.label.replace('\u2028','\n');
      }
      ExprNode e = context.host.getOwner().expressionParser.parse(this.label);
      state.values.put(this.version,e);
   }
}
