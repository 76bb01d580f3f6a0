/*
 * Field-code handler that ignores part starts; each form text field run only reports that form
 * fields are unsupported and measures as zero.
 */
package app.layout2;

final class FormFieldConverter extends FieldCodeHandler4
{
	@Override
	final void beginPart(ElementNode2 item)
	{
	}
	@Override
	final int measureRun(FormTextField run)
	{
		this.reporter.reportEvent(1, "FormField nodes are not supported in XAML yet.");
		return 0;
	}
	FormFieldConverter(Document document, Writer2 xmlWriter,  OnceWriter fieldWriter,  FixedValueHandler issueReporter)
	{
		super(document, false, true, false, xmlWriter,  fieldWriter);
		reporter = issueReporter;
	}
	private FixedValueHandler reporter;
}
