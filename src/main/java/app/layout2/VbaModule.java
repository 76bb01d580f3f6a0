package app.layout2;

import app.core.Buffer2;
import app.core.StorageDirectory;
import app.core.TextEncoding;

/**
 * One module of a VBA project: its MODULE record of the dir stream and its source code. Types are
 * 0 document, 1 procedural, 2 class and 3 designer module; the PROJECT stream names each module
 * under the key of its type.
 */
public final class VbaModule implements Cloneable {
   private String name;
   private String streamName;
   private String docString = "";
   private int helpContext;
   private int type;
   private boolean readOnly;
   private boolean privateModule;
   private String code = "";
   private StorageDirectory storage;
   private VbaProject project;
   private int index;

   /** A document module with the name and no code. */
   public VbaModule(String name) {
      this.name = name;
      this.streamName = name;
   }

   /**
    * Reads one MODULE record (name, stream name, doc string, offset, help context, cookie, type,
    * optional read-only and private flags, terminator), then the module's source from its stream
    * in the VBA storage: the compressed source starts at the record's offset. A module whose
    * stream is missing is dropped: null is returned.
    */
   static VbaModule read(StringRecordReader reader, StorageDirectory storage) {
      VbaModule module = new VbaModule(reader.resolveName(25, 71));
      module.streamName = reader.resolveName(26, 50);
      module.docString = reader.resolveName(28, 72);
      int offset = reader.readIntSkipping();
      module.helpContext = reader.readIntSkipping();
      reader.readShortSkipping();
      // 0x21 marks a procedural module; 0x22 a document, class or designer module, told apart by
      // the PROJECT stream.
      module.type = (reader.readShort() & 0xffff) == 0x21 ? 1 : 2;
      reader.readLength();
      while (reader.peekUnsignedShort() != 0x2B) {
         int id = reader.readShort() & 0xffff;
         reader.readLength();
         if (id == 0x25) {
            module.readOnly = true;
         } else if (id == 0x28) {
            module.privateModule = true;
         }
      }
      reader.readShort();
      reader.readLength();

      Buffer2 compressed;
      try {
         compressed = storage.getRequiredStorage("VBA").getRequiredStream(module.streamName);
      } catch (RuntimeException e) {
         return null;
      }
      compressed.setPosition(offset);
      Buffer2 source = new Buffer2();
      LzCompressor.decompressStream(compressed, source);
      module.code = reader.getTarget().decodeBytes(source.toByteArray());
      return module;
   }

   /** The PROJECT stream key for a module type. */
   static String typeKeyFor(int type) {
      switch (type) {
         case 0:
            return "Document";
         case 1:
            return "Module";
         case 2:
            return "Class";
         case 3:
            return "BaseClass";
         default:
            throw new IllegalArgumentException("Unknown VBA module type.");
      }
   }

   /**
    * Writes the MODULE record. The source is written as its own compressed stream named after the
    * module, so the stream name is the module name and the offset is 0.
    */
   final void write(BinaryWriter2 writer) {
      writer.writeStringRecord((short)0x19, name);
      writer.writeCharsetRecord((short)0x47, TextEncoding.utf16Le(), name);
      writer.writeStringRecord((short)0x1A, name);
      writer.writeCharsetRecord((short)0x32, TextEncoding.utf16Le(), name);
      writer.writeStringRecord((short)0x1C, docString);
      writer.writeCharsetRecord((short)0x48, TextEncoding.utf16Le(), docString);
      writer.writeIntRecord((short)0x31, 0);
      writer.writeIntRecord((short)0x1E, helpContext);
      writer.writeShortPair((short)0x2C, (short)0xFFFF);
      writer.writeShort(type == 1 ? (short)0x21 : (short)0x22);
      writer.writeLength(0);
      if (readOnly) {
         writer.writeShort((short)0x25);
         writer.writeLength(0);
      }
      if (privateModule) {
         writer.writeShort((short)0x28);
         writer.writeLength(0);
      }
      writer.writeShort((short)0x2B);
      writer.writeLength(0);
   }

   /** A copy that belongs to no project until it is added to one. */
   final VbaModule deepClone() {
      VbaModule copy;
      try {
         copy = (VbaModule) clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
      copy.project = null;
      return copy;
   }

   public final String getName() {
      return name;
   }

   public final int getType() {
      return type;
   }

   public final String getCode() {
      return code;
   }

   /** The designer storage kept at the root of the project file, or null. */
   final StorageDirectory getStorage() {
      return storage;
   }

   final void setProject(VbaProject project) {
      this.project = project;
   }

   final void setIndex(int index) {
      this.index = index;
   }
}
