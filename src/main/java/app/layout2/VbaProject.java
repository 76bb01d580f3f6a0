/*
 * Holds a VBA project's directory settings, references and modules. The storage constructor
 * decompresses VBA/dir, reads its records in a fixed order, then takes ID, CMG, DPB and GC from
 * the PROJECT stream. buildCompoundFile writes the same record order back through writeDirStream
 * and caches the storage it builds. reset drops that cache and any loaded storage so the next
 * build reflects edits, and it recollects entry points from module code.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.DataReader;
import app.core.FieldFlags;
import app.core.Pattern2;
import app.core.PrimitiveWriter;
import app.core.RegexMatcher;
import app.core.SequenceConstants;
import app.core.StorageDirectory;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import java.util.ArrayList;

public class VbaProject implements Cloneable {
   private VbaModuleCollection modules;
   private VbaReferenceList references;
   private byte[] projectBytes;
   private ArrayList<String> entryPoints;
   private String cmg;
   private String dpb;
   private String gc;
   private String projectId;
   private String projectName;
   private int projectVersion;
   private short codePage;
   private int lcid;
   private int lcidInvoke;
   private int libFlags;
   private short majorVersion;
   private String description;
   /**
    * Either the storage this project was read from or the one last built; while it is non-null,
    * buildCompoundFile returns it unchanged.
    */
   private StorageDirectory compoundFile;
   /**
    * Kept after loading because readProjectInfo decodes PROJECT with the encoding set on it.
    */
   private StringRecordReader reader;
   private String constants;
   private String helpFile;
   private int helpContext;
   private String helpText;

   /**
    * The major version of the project (the first value of its PROJECTVERSION record, kept in
    * libFlags), which the WordML macro container repeats.
    */
   final int getVersion() {
      return this.libFlags;
   }

   /**
    * Defaults for a new project with the single module ThisDocument at index 0; no storage exists
    * until buildCompoundFile runs.
    */
   public VbaProject() {
      this.projectName = "Project";
      this.projectVersion = 1;
      this.codePage = 1251;
      this.lcid = 1033;
      this.lcidInvoke = 1033;
      this.libFlags = 1;
      this.majorVersion = 1;
      this.description = "";
      this.compoundFile = null;
      VbaModule module = new VbaModule("ThisDocument");
      module.setIndex(0);
      this.getModules().addModule(module);
   }

   VbaProject(StorageDirectory storage) {
      this.compoundFile = storage;

      try {
         Buffer2 compressed = storage.getRequiredStorage("VBA").getRequiredStream("dir");
         Buffer2 dir = new Buffer2();
         LzCompressor.decompressStream(compressed, dir);
         dir.setPosition(0L);
         this.reader = new StringRecordReader(new DataReader(dir));
         this.projectVersion = this.reader.readIntSkipping();
         this.lcid = this.reader.readIntSkipping();
         this.lcidInvoke = this.reader.readIntSkipping();
         // The code page is read before any string record because it sets the decoder used by
         // every read that follows.
         this.reader.setTarget(TextEncoding.forCodePage(this.codePage = this.reader.readShortSkipping()));
         this.projectName = this.reader.readStringValue(4);
         this.description = this.reader.resolveName(5, 64);
         this.constants = this.reader.readStringValue(6);
         // Either record 73 or record 61 may hold the help file on read; writeDirStream always
         // writes 61.
         this.helpFile = this.reader.peekUnsignedShort() == 73 ? this.reader.readStringValue(73) : this.reader.readStringValue(61);
         this.helpContext = this.reader.readIntSkipping();
         // Record 8's value is read and dropped; writeDirStream writes 0 there.
         this.reader.readIntSkipping();
         // The int and short read after skipHeader match the libFlags and majorVersion that
         // writeDirStream writes under record 9.
         this.reader.skipHeader();
         this.libFlags = this.reader.readInt();
         this.majorVersion = this.reader.readShort();
         // Record 12 is optional on read; without it helpText stays null.
         if (this.reader.peekUnsignedShort() == 12) {
            this.helpText = this.reader.resolveName(12, 60);
         }

         // References run until the modules record (id 15).
         while(this.reader.peekUnsignedShort() != 15) {
            this.getReferences().add(VbaReference.read(this.reader));
         }

         // The eight bytes skipped after the count are where writeDirStream places record 19.
         short moduleCount = this.reader.readShortSkipping();
         this.reader.readBytes(8);

         for(int i = 0; i < moduleCount; ++i) {
            VbaModule module = VbaModule.read(this.reader, storage);
            // Modules for which read returns null are left out, so the collection may hold fewer
            // than moduleCount.
            if (module != null) {
               this.getModules().insertModule(module);
            }
         }

         // Runs last because it needs the reader's encoding set above.
         this.readProjectInfo();
      } catch (Exception e) {
      }

   }

   /**
    * Writes the records in the order the storage constructor reads them, encoding strings with the
    * project's code page, ends with record 16 and compresses the whole stream into target.
    * description and helpText are written twice, as code-page strings and as UTF-16LE under
    * records 64 and 60.
    */
   private void writeDirStream(Buffer2 target) {
      Buffer2 dir = new Buffer2();
      BinaryWriter2 writer = new BinaryWriter2(new PrimitiveWriter(dir), TextEncoding.forCodePage(this.codePage));
      writer.writeIntRecord((short)1, this.projectVersion);
      writer.writeIntRecord((short)2, this.lcid);
      writer.writeIntRecord((short)20, this.lcidInvoke);
      writer.writeShortPair((short)3, this.codePage);
      writer.writeStringRecord((short)4, this.projectName);
      writer.writeStringRecord((short)5, this.description);
      writer.writeCharsetRecord((short)64, TextEncoding.utf16Le(), this.description);
      writer.writeStringRecord((short)6, this.constants);
      writer.writeStringRecord((short)61, this.helpFile);
      writer.writeIntRecord((short)7, this.helpContext);
      writer.writeIntRecord((short)8, 0);
      writer.writeShort((short)9);
      writer.writeLength(4);
      writer.writeInt(this.libFlags);
      writer.writeShort(this.majorVersion);
      writer.writeStringRecord((short)12, this.helpText);
      writer.writeCharsetRecord((short)60, TextEncoding.utf16Le(), this.helpText);

      for (VbaReference reference : this.getReferences()) {
         reference.write(writer);
      }

      // The count is cast to short to match the short the constructor reads back.
      writer.writeShortPair((short)15, (short)this.getModules().getCount());
      writer.writeShort((short)19);
      writer.writeLength(2);
      writer.writeShort((short)-1);

      for (VbaModule module : this.getModules()) {
         module.write(writer);
      }

      writer.writeShort((short)16);
      writer.writeLength(0);
      // Rewind so compressStream reads the records from the start.
      dir.setPosition(0L);
      LzCompressor.compressStream(dir, target);
   }

   private static Buffer2 createHeaderStream() {
      Buffer2 header = new Buffer2();
      header.writeByte((byte)-52);
      header.writeByte((byte)97);
      header.writeByte((byte)-1);
      header.writeByte((byte)-1);
      header.writeByte((byte)0);
      header.writeByte((byte)0);
      header.writeByte((byte)0);
      return header;
   }

   /**
    * Writes one CRLF-terminated line per non-empty property: ID first, then one unquoted line per
    * module keyed by VbaModule.typeKeyFor, then Name and the remaining quoted values. The text is
    * encoded with the project's code page. Example: projectName Project adds Name="Project".
    */
   private Buffer2 buildProjectStream() {
      StringBuilder builder = new StringBuilder();
      appendProperty(builder, "ID", this.projectId, true);

      for (VbaModule module : this.getModules()) {
         appendProperty(builder, VbaModule.typeKeyFor(module.getType()), module.getName(), false);
      }

      appendProperty(builder, "Name", this.projectName, true);
      appendProperty(builder, "VersionCompatible32", "393222000", true);
      appendProperty(builder, "CMG", this.cmg, true);
      appendProperty(builder, "DPB", this.dpb, true);
      appendProperty(builder, "GC", this.gc, true);
      byte[] bytes = TextEncoding.forCodePage(this.codePage).encode(builder.toString());
      return new Buffer2(bytes);
   }

   /**
    * Clearing first keeps repeated calls from doubling the list. Each CRLF-split line whose Sub
    * match is non-empty adds ProjectName.ModuleName.SubName; for example, Sub AutoOpen() in
    * ThisDocument gives Project.ThisDocument.AutoOpen.
    */
   private void collectEntryPoints() {
      if (this.entryPoints != null) {
         this.entryPoints.clear();
      }

      for (VbaModule module : this.getModules()) {
         if (!StringUtils2.isEmpty(module.getCode())) {
            for (String line : StringUtils2.splitByStrings(module.getCode(), new String[]{"\r\n"}, FieldFlags.VALUE_ONE)) {
               RegexMatcher match = new Pattern2("Sub\\s*([a-z, A-Z, 0-9]*)\\(\\)").matcher(line);
               if (!StringUtils2.isEmpty(match.getGroup())) {
                  this.addEntryPoint(StringUtils2.format("{0}.{1}.{2}", this.getProjectName(), module.getName(), match.groups().group(1).getGroup()));
               }
            }
         }
      }

   }

   private void readProjectInfo() {
      Buffer2 stream = this.compoundFile.getRequiredStream("PROJECT");
      String text = this.reader.getTarget().decodeBytes(stream.toByteArray());
      this.projectId = readProjectValue(text, "ID");
      this.cmg = readProjectValue(text, "CMG");
      this.dpb = readProjectValue(text, "DPB");
      this.gc = readProjectValue(text, "GC");
   }

   /**
    * Returns the text between the quote of key=" and the next double quote (char 34). Example:
    * ID="{X}" with key ID gives start 4, end 7 and the result {X}. A missing key or closing quote
    * yields "".
    */
   private static String readProjectValue(String text, String key) {
      int keyIndex = StringUtils2.indexOfMode(text, StringUtils2.concat(key, "=\""), SequenceConstants.FIVE);
      if (keyIndex == -1) {
         return "";
      } else {
         int start = text.indexOf(34, keyIndex) + 1;
         int end = text.indexOf(34, start);
         return start > 0 && end > 0 ? text.substring(start, start + (end - start)) : "";
      }
   }

   /**
    * An empty value skips the whole line; otherwise it appends name=value, or name="value" when
    * quoted, followed by CRLF.
    */
   private static void appendProperty(StringBuilder builder, String name, String value, boolean quoted) {
      if (StringUtils3.isNotEmpty(value)) {
         StringBuilders.appendIfNotNull(builder, name);
         builder.append('=');
         if (quoted) {
            builder.append('"');
         }

         StringBuilders.appendIfNotNull(builder, value);
         if (quoted) {
            builder.append('"');
         }

         StringBuilders.appendIfNotNull(builder, "\r\n");
      }

   }

   /**
    * Object.clone gives a shallow copy, so modules, references and entry points are replaced with
    * new collections to keep edits to the copy out of the source. Other reference fields, such as
    * compoundFile and projectBytes, still point at the same objects.
    */
   public VbaProject copy() {
      VbaProject result = (VbaProject)this.cloneObject();
      result.modules = this.getModules().copyFor(result);
      result.references = this.getReferences().copy();
      if (this.entryPoints != null) {
         result.entryPoints = new ArrayList<>();

         for(int i = 0; i < this.entryPoints.size(); ++i) {
            result.addEntryPoint(this.entryPoints.get(i));
         }
      }

      return result;
   }

   /**
    * Created on first use with this project passed in; never returns null.
    */
   public VbaModuleCollection getModules() {
      if (this.modules == null) {
         this.modules = new VbaModuleCollection(this);
      }

      return this.modules;
   }

   public String getProjectName() {
      return this.projectName;
   }

   public VbaReferenceList getReferences() {
      if (this.references == null) {
         this.references = new VbaReferenceList(this);
      }

      return this.references;
   }

   final byte[] getProjectBytes() {
      return this.projectBytes;
   }

   /**
    * The class implements Cloneable, so the catch is not expected to run; it rethrows as an
    * unchecked exception.
    */
   protected Object cloneObject() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   final void addEntryPoint(String entryPoint) {
      if (this.entryPoints == null) {
         this.entryPoints = new ArrayList<>();
      }

      this.entryPoints.add(entryPoint);
   }

   final void setProjectBytes(byte[] projectBytes) {
      this.projectBytes = projectBytes;
   }

   /**
    * Clearing the cached storage and bytes makes the next buildCompoundFile build afresh from
    * current state.
    */
   final void reset() {
      this.compoundFile = null;
      this.projectBytes = null;
      this.collectEntryPoints();
   }

   /**
    * Builds PROJECT at the root and a VBA storage holding the compressed dir, _VBA_PROJECT and one
    * compressed stream per module, and copies each module's own storage to the root under the
    * module's name.
    */
   final StorageDirectory buildCompoundFile() {
      if (this.compoundFile != null) {
         return this.compoundFile;
      } else {
         this.compoundFile = new StorageDirectory();
         this.compoundFile.putStorage("VBA", new StorageDirectory());
         this.compoundFile.putStream("PROJECT", this.buildProjectStream());
         StorageDirectory vba = this.compoundFile.getRequiredStorage("VBA");
         Buffer2 dir = new Buffer2();
         this.writeDirStream(dir);
         dir.setPosition(0L);
         vba.putStream("dir", dir);
         vba.putStream("_VBA_PROJECT", createHeaderStream());

         for (VbaModule module : this.getModules()) {
            if (module.getStorage() != null) {
               this.compoundFile.putStorage(module.getName(), module.getStorage());
            }

            Buffer2 compressed = new Buffer2();
            Buffer2 source;
            // A module with no code still gets a stream, compressed from an empty buffer.
            if (StringUtils3.isNotEmpty(module.getCode())) {
               source = new Buffer2(TextEncoding.forCodePage(this.codePage).encode(module.getCode()));
            } else {
               source = new Buffer2();
            }

            LzCompressor.compressStream(source, compressed);
            vba.putStream(module.getName(), compressed);
         }

         return this.compoundFile;
      }
   }

   final ArrayList<String> getEntryPoints() {
      return this.entryPoints;
   }

   final void setEntryPoints(ArrayList<String> entryPoints) {
      this.entryPoints = entryPoints;
   }

   /** Same as {@link #getEntryPoints()}: the macro names the customization block lists. */
   final ArrayList<String> getTableNames() {
      return this.entryPoints;
   }
}
