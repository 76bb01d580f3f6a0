/*
 * Exposes an address-block field with deprecated interface methods that delegate to the field's
 * result text, its start node and a static table mapping field keys to display labels.
 * createFieldHandle builds the evaluator. When the field state's converters give no property host
 * for this field, it returns a default result showing the field name in guillemets. Otherwise it
 * applies options and builds a text run from what a field-code resolver renders.
 */
package app.layout2;

public class AddressBlock extends app.layout2.FieldBase
    implements app.layout2.ExpressionSource, app.layout2.NameResolver2 {

  /**
   * One list is shared by all instances and filled once by the static block below; getValues
   * returns this same list object.
   */
  private static app.core.ChildList<String> labels = new app.core.ChildList<String>(false);

  static {
    labels.put("TITLE0", "Courtesy Title");
    labels.put("NICK0", "Nickname");
    labels.put("FIRST0", "First Name");
    labels.put("MIDDLE0", "Middle Name");
    labels.put("LAST0", "Last Name");
    labels.put("SUFFIX0", "Suffix");
    labels.put("TITLE1", "Spouse Courtesy Title");
    labels.put("NICK1", "Spouse Nickname");
    labels.put("FIRST1", "Spouse First Name");
    labels.put("MIDDLE1", "Spouse Middle Name");
    labels.put("LAST1", "Spouse Last Name");
    labels.put("SUFFIX1", "Spouse Suffix");
    labels.put("COMPANY", "Company");
    labels.put("STREET1", "Address 1");
    labels.put("STREET2", "Address 2");
    labels.put("CITY", "City");
    labels.put("STATE", "State");
    labels.put("POSTAL", "Postal Code");
    labels.put("COUNTRY", "Country or Region");
  }

  private static final app.core.StringIndexMap2 emptyAddress =
      new app.core.StringIndexMap2("", "", "", "", "");

  @Override
  @Deprecated
  public int lookupIndex(String tag) {
    // Index 0 in the lookup map gives 1, indices 1 through 4 give 2, and any other result gives 0.
    switch (emptyAddress.indexOf(tag)) {
      case 0:
        return 1;

      case 1:
      case 2:
      case 3:
      case 4:
        return 2;

      default:
        return 0;
    }
  }

  @Override
  @Deprecated
  public String getLabel() {
    return getAddressText();
  }

  @Override
  @Deprecated
  public app.layout2.Document getStyle() {
    return getStartNode().requireMainDocument();
  }

  @Override
  @Deprecated
  public String describe(
      app.layout2.StringMapper mapper, app.layout2.FieldArgument operators) {
    // The result is prefix, mapped name and suffix joined together, or an empty string when the
    // mapped name is empty, so no lone prefix or suffix is produced.
    String st = mapper.transform(operators.getName());
    return app.core.StringUtils3.isNotEmpty(st) ? app.core.StringUtils2.format("{0}{1}{2}", operators.getPrefix(), st, operators.getSuffix()) : "";
  }

  @Override
  @Deprecated
  public app.core.ChildList<String> getValues() {
    return labels;
  }

  /**
   * Gets address text.
   */
  public String getAddressText() {
    return getResultObject().getValue("", false);
  }

  @Override
  final app.layout2.Evaluator createFieldHandle() {
    app.layout2.PropertyHost host =
        (app.layout2.PropertyHost) getFieldState().getConverters().lookup(this);
    // Without a property host there is nothing to resolve, so the field shows its name in
    // guillemets.
    if (host == null) {
      return app.layout2.ItemFactory.createDefault(this, "\u00abAddressBlock\u00bb");
    }

    // Options are applied before the resolver is built and asked to render the text.
    app.layout2.ItemFactory.applyOptions(this, null);

    app.layout2.FieldCodeResolver resolver = new app.layout2.FieldCodeResolver(this, host);
    return new app.layout2.TextRunBuilder(this, resolver.renderText());
  }

}
