/*
 * Writing-mode attribute, default horizontal-tb, accepting nine keyword values; it converts its
 * first value, when that value is type 0, into the style's integer setting.
 */
package app.layout2;

final class WritingModeProperty
   extends AttributeBase
{
   WritingModeProperty()
   {
      super("writing-mode", true, CssValue.HORIZONTAL_TB,
         MatcherFactory.anyOf(
         CssValue.HORIZONTAL_TB, CssValue.VERTICAL_RL,
         CssValue.VERTICAL_LR, CssValue.LR_TB,
         CssValue.RL_TB, CssValue.TB_RL, CssValue.BT_RL,
         CssValue.TB_LR, CssValue.BT_LR));
   }

   @Override
   final void visitText(ValueList arg, SettingsAccessor style)
   {
      int count = arg.getCount();
      CssValue node = arg.first();
      // A first value of any other type leaves the style unchanged.
      if (node.getType() != 0)
      {
         return;
      }

      StringValue ident = (StringValue)node;
      style.setInt3050(CssConverter.parseWritingMode(
         ident.getText()));
   }
}
