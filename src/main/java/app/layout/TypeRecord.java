/*
 * Node4 subtype whose record type is always 13; only the RecordInput is passed on to the
 * superclass.
 */
package app.layout;

class TypeRecord extends Node4
{
  TypeRecord(RecordInput type, String reader)
  {
    super(type);
  }

  @Override
  public int getRecordType()
  {
    return 13;
  }
}
