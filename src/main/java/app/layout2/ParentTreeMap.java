package app.layout2;

/**
 * The arguments of one merge field met during a mail merge: the document being merged, the data
 * table and record, the field with its names, and the value the data source gives for it.
 * ImageElement adds what an image merge field needs.
 */
public class ParentTreeMap
{
  private final Document document;
  private final String tableName;
  private final int recordIndex;
  private final ImageAnnotation field;
  private final String fieldName;
  private final String documentFieldName;
  private final Object fieldValue;

  ParentTreeMap(Document document, String tableName, int recordIndex, ImageAnnotation field, String fieldName, String documentFieldName, Object fieldValue)
  {
    this.document = document;
    this.tableName = tableName;
    this.recordIndex = recordIndex;
    this.field = field;
    this.fieldName = fieldName;
    this.documentFieldName = documentFieldName;
    this.fieldValue = fieldValue;
  }

  /** The name of the data field, as the data source has it. */
  public String getFieldName()
  {
    return fieldName;
  }

  /** The value the data source gives for the field in the current record. */
  public Object getValue()
  {
    return fieldValue;
  }

  /**
   * The node a relative file name in the value is resolved against: the start of the merge field
   * in its document.
   */
  final Node2 getResourceContext()
  {
    return field.getStartNode();
  }
}
