package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StorageDirectory;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;

final class LinkInfoRecord extends PartWriter {
   private String fileName;
   private String targetPath;

   private LinkInfoRecord(DataReader reader) {
      short targetLength = reader.readShort();
      this.targetPath = StringUtils2.stripRepeatedChar(this.targetPath = TextEncoding.forCodePage(1251).decodeBytes(reader.readBytes(targetLength)), '\u0000');
      short fileNameLength = reader.readShort();
      this.fileName = StringUtils2.stripRepeatedChar(this.fileName = TextEncoding.forCodePage(1251).decodeBytes(reader.readBytes(fileNameLength)), '\u0000');
   }

   static LinkInfoRecord read(StorageDirectory directory) {
      return directory.hasStream("\u0003LinkInfo") ? new LinkInfoRecord(new DataReader(directory.openStream("\u0003LinkInfo"))) : null;
   }

   @Override
   protected final String partName() {
      return "\u0003LinkInfo";
   }

   @Override
   protected final void writeBody(PrimitiveWriter writer) {
      StringWriter.writeString(writer, StringUtils3.isNotEmpty(this.targetPath) ? this.targetPath : "", 1251, true);
      StringWriter.writeString(writer, StringUtils3.isNotEmpty(this.fileName) ? this.fileName : "", 1251, true);
   }

   final String getFileName() {
      return this.fileName;
   }

   final String getTargetPath() {
      return this.targetPath;
   }
}
