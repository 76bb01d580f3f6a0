/*
 * Builds a sid 413 record from a LabelNode when it is constructed: a HeaderWriter5 header carrying
 * the node's two flags, then the second string, then the first.
 */
package app.layout;

class LabelRecord
  extends BaseRecord
{
  private LabelNode source;
  
  LabelRecord(LabelNode source, Context2 context)
  {
    this.sid = 413;
    this.source = source;
    build();
  }
  
  private void build()
  {
    this.data = new byte[22 + this.source.first.length() * 2 + this.source.second.length() * 2];
    HeaderWriter5 header = new HeaderWriter5(this.source);
    header.flagOne = this.source.flagOne;
    header.flagTwo = this.source.flagTwo;
    int offset = header.write(this.data);

    ByteWriter.writeText(this.data, offset, this.source.second);
    // Moves past the second string: two bytes per character, plus four more bytes.
    offset += this.source.second.length() * 2 + 4;

    ByteWriter.writeText(this.data, offset, this.source.first);
    this.source.first.length();
  }
}
