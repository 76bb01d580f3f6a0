/*
 * Holds Listener conditions and the cell ranges they cover, and writes them into a sheet as one
 * conditional format with one rule per condition. For type 0, the condition text becomes an
 * operator code and up to two formula strings. A cell-content function call before '(' is tried
 * first; otherwise a leading comparison symbol is read. Type 1 text is used whole as a single
 * formula. Any style named other than "Default" is copied from the workbook into each rule.
 */
package app.layout;

import app.text.codec.StringUtils;
import java.util.ArrayList;
import java.util.Iterator;

class ConditionSet {

  private static final AttributeIndex cellContentCondition = new AttributeIndex( "cell-content" , "cell-content-is-between" , "cell-content-is-not-between" );

  ArrayList    conditions = new ArrayList();
  IntSegmentList ranges     = new IntSegmentList( 4 );

 /**
  * Returns an operator code and fills values with operand text: empty text gives 1 and an empty
  * operand, between and not-between calls give 0 and 7 with two arguments, and anything else goes
  * to parseOperator. Example: "cell-content()<5" finds '(' at 12, steps onto ')', and
  * parseOperator reads '<' then "5", giving code 4.
  */
 static int parseCondition( String text , String[] values) {
    int idx;
    int condition;
    if (StringUtil.isEmpty( text )) {
      values[0] = "";
      condition = 1;
    } else {
      if ( ( text.startsWith( "of:" ) ) || ( text.startsWith( "OF:" ) ) ) {
        text = text.substring( 3 );
      }

      // Character 40 is '('; when it is absent idx is -1, so parseOperator starts scanning at
      // position 0.
      if ( ( idx = text.indexOf( 40 ) ) != -1) {
        // 0: cell-content(...), 1: between, 2: not between
        switch ( cellContentCondition.indexOf( text.substring( 0 , idx + 0 ) ) ) {
          case 0:
            // Moving onto the closing parenthesis lets parseOperator's pre-increment land on the
            // operator after "cell-content()".
            idx++;
            break;
          case 1:
            splitArguments( text , idx , values );
            return 0;
          case 2:
            splitArguments( text , idx , values );
            return 7;
          default:
            break;
        }
      }

      condition = parseOperator( text , idx , values );
    }
    return condition;
  }

  /**
   * Besides copying the style, a style carrying flag 4194304 also marks that flag on the rule and
   * hands over its number format.
   */
  static void applyStyle( ParentEntry format , String value ,
      WorkbookContext context) {
    if (!StringUtils.equalsIgnoreCase(value, "Default")) {
      int index = context.getStyleIndex(value);

      CellStyle2 style = context.host.getWorkbook().getStyles().get(index);
      format.getStyle().apply( style , null );
      if ( style.hasFlag( 4194304 ) ) {
        format.getStyle().markDirty( 4194304 );
        format.getStyle().setNumberFormat( style.getNumberFormat() );
      }
    }
  }

  /**
   * The index arithmetic reduces to substring(idx+1, start) and substring(start+1, length-1),
   * cutting at the first comma and dropping the final character. Example:
   * "cell-content-is-between(1,5)" has '(' at 23 and ',' at 25, giving "1" and "5".
   */
  static void splitArguments( String value , int idx , String[] values) {
    int start = value.indexOf( ',' , idx + 1);
    if ( start == -1) {
      values[0] = value.substring( idx + 1);
    } else {
      values[0] = value.substring( idx + 1 , start - idx - 1 + ( idx + 1) );
      values[1] = value.substring( start + 1 , value.length() - start - 1 - ( idx != -1 ? 1 : 0 ) + ( start + 1) );
    }
  }

  /**
   * Skips spaces after idx, then maps the operator to a code and stores the trimmed remainder in
   * values[0]: = gives 1, != 8, < 4, <= 5, > 2, >= 3, and no operator gives 1 with the whole text.
   * Example: "<= 10" from idx -1 gives code 5 and "10".
   */
  static int parseOperator( String value , int idx , String[] values) {
    while (value.charAt(++idx) == ' ') {
      continue;
    }
    switch (value.charAt(idx)) {
      case '=':
        values[0] = value.substring( idx + 1);
        idx = 1;
        break;
      case '!':
        if ((idx + 1 < value.length()) && (value.charAt(idx + 1) == '=')) {
          values[0] = value.substring( idx + 1 + 1);
          idx = 8;
          break;
        }

        // A lone '!' stays in the operand and is treated as code 1.
        values[0] = value.substring( idx - 1 + 1);
        idx = 1;
        break;
      case '<':
        if ((idx + 1 < value.length()) && (value.charAt(idx + 1) == '=')) {
          values[0] = value.substring( idx + 1 + 1);
          idx = 5;
        }
        else {
          values[0] = value.substring( idx + 1);
          idx = 4;
        }
        break;
      case '>':
        if ((idx + 1 < value.length()) && (value.charAt(idx + 1) == '=')) {
          values[0] = value.substring( idx + 1 + 1);
          idx = 3;
        }
        else {
          values[0] = value.substring( idx + 1);
          idx = 2;
        }
        break;
      default:
        values[0] = value;
        idx = 1;
    }
    if (values[0] != null) {
      values[0] = values[0].trim();
    }
    return idx;
  }

  void applyTo( WorkbookContext context , Sheet sheet) {
    ConditionalFormatList formatList = sheet.getConditionalFormats();
    ConditionalFormat columns = new ConditionalFormat(formatList); formatList.add(columns);
    columns.addRanges(this.ranges);

    Listener condition = null;
    for (Iterator i = this.conditions.iterator(); i.hasNext(); ) {
      condition = (Listener)i.next();

      ParentEntry format = new ParentEntry(columns);
      columns.addRule(format);
      int conditionType  = condition.type;
      format.conditionType    = conditionType;

      String[] values = new String[2];
      switch (conditionType) {
        case 0:
          // The parsed operator replaces only the local variable; the rule's conditionType already
          // holds the original 0.
          conditionType = parseCondition(condition.value, values);
          format.setOperator(conditionType);
          format.setFormulas(values[0], values[1], context.primaryStyle);
          break;
        case 1:
          format.setFormulas(condition.value, null, context.primaryStyle);
      }

      String style = condition.styleName;
      if (!StringUtils.equalsIgnoreCase(style, "Default")) {
        int index = context.getStyleIndex(style);

        CellStyle2 cellStyle = context.host.getWorkbook().getStyles().get(index);
        format.getStyle().apply(cellStyle, null);
        if (cellStyle.hasFlag(0x400000)) {
          format.getStyle().markDirty(0x400000);
          format.getStyle().setNumberFormat(cellStyle.getNumberFormat());
        }
      }
    }
  }

  /**
   * Order matters: the sets match only with equal lengths and isSameAs true at every position.
   */
  boolean hasSameConditions( ConditionSet that) {
    if (this.conditions.size() == that.conditions.size()) {
      for (int i = 0; i < this.conditions.size(); i++) {
        if (!((Listener)this.conditions.get(i)).isSameAs((Listener)that.conditions.get(i))) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
}
