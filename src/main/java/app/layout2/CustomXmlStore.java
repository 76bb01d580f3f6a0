/*
 * Converts a list of custom XML parts to and from a framed binary blob that wraps a
 * BlockContainer. toBytes puts one sub-directory per part (built by buildDataStore) under a fixed
 * root name, saves the container and frames its bytes with a header and trailer. parseCustomXml
 * strips that framing, reopens the container and passes it to readItems, which rebuilds each part
 * from its Item stream (raw data) and Properties stream (XML written by DatastoreItemWriter and
 * read back by readItemProperties).
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.ByteReader;
import app.core.ByteSink2;
import app.core.DataReader;
import app.core.OdfOptions;
import app.core.PrimitiveWriter;
import app.core.StorageDirectory;
import app.core.StreamUtil;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.XmlWriter2;
import java.util.Iterator;
import java.util.Map;

final class CustomXmlStore {
   /**
    * readItems switches on the index returned for each stream name, so cases 0 and 1 depend on the
    * order of this array.
    */
   private static final StringIndexMap2 PROPERTY_NAMES;

   static {
      PROPERTY_NAMES = new StringIndexMap2(new String[]{"Item", "Properties"});
   }

   /**
    * Output layout in write order: a fixed long, the int 24, a 23-character ASCII string plus a
    * zero byte (24 bytes, matching that length), a zero long, the container length, the container
    * bytes and a closing long. parseCustomXml reads the same fields back.
    */
   static byte[] toBytes(ItemList2 customXmlParts) {
      BlockContainer ole = new BlockContainer(new ByteReader("88d96a0c-f192-11d4-a65f-0040963251e5"));
      StorageDirectory itemDataStore = buildDataStore(customXmlParts);
      ole.getRoot().putDirectory("MsoDataStore", itemDataStore);
      Buffer2 oleDs = new Buffer2();
      ole.save(oleDs);
      byte[] oleDsBytes = oleDs.toByteArray();
      Buffer2 tmpCxd = new Buffer2();
      PrimitiveWriter writer = new PrimitiveWriter(tmpCxd);
      writer.writeLong(8589935873L);
      writer.writeLittleEndianInt(24);
      writer.writeBytes(TextEncoding.ascii().encode("Msxml2.SAXXMLReader.6.0"));
      writer.writeByte((byte)0);
      writer.writeLong(0L);
      writer.writeLittleEndianInt(oleDsBytes.length);
      writer.writeBytes(oleDsBytes);
      writer.writeLong(1281L);
      return tmpCxd.toByteArray();
   }

   /**
    * Returns null for an empty list; otherwise one sub-directory per part, named cxds0, cxds1 and
    * so on by list index, each with the part data as Item and its serialized properties as
    * Properties.
    */
   static StorageDirectory buildDataStore(ItemList2 customXmlParts) {
      if(customXmlParts.getCount() == 0) {
         return null;
      } else {
         StorageDirectory ds = new StorageDirectory();
         int k = 0;

         for(int n = customXmlParts.getCount(); k < n; ++k) {
            Attachment customXmlPart = customXmlParts.getItem(k);
            StorageDirectory itemDs = new StorageDirectory();
            itemDs.setStream("Item", new Buffer2(customXmlPart.getData()));
            Buffer2 properties = new Buffer2();
            // Properties XML is written into an in-memory buffer that then becomes the stream
            // content.
            XmlWriter2 xmlWriter = new XmlWriter2(properties, new OdfOptions(false), false);
            DatastoreItemWriter.writeItem(customXmlPart, xmlWriter, false);
            itemDs.addStream("Properties", properties);
            ds.putDirectory(StringUtils2.format("cxds{0}", new Object[]{Integer.valueOf(k)}), itemDs);
         }

         return ds;
      }
   }

   /**
    * Reads the Properties stream of a data store item (a ds:datastoreItem): its ds:itemID names
    * the part and each ds:schemaRef adds its ds:uri to the part's schema list. Unreadable XML is
    * reported to the warnings and leaves the part as it is.
    */
   private static void readItemProperties(ByteSink2 stream, Attachment part, EventHandler warnings) {
      org.w3c.dom.Document xml;
      try {
         javax.xml.parsers.DocumentBuilderFactory factory = app.core.XmlUtil.newSecureParser();
         // Namespace awareness is needed because itemID, schemaRef and uri are looked up below by
         // namespace and local name.
         factory.setNamespaceAware(true);
         xml = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(StreamUtil.readAll(stream)));
      } catch (Exception e) {
         DiagnosticLog.logError(warnings, 0, "Custom XML part properties could not be read.");
         return;
      }

      org.w3c.dom.Element root = xml.getDocumentElement();
      // itemID is read in the root element's own namespace; DOM returns an empty string when it is
      // absent, which leaves the part's name unchanged.
      String itemId = root.getAttributeNS(root.getNamespaceURI(), "itemID");
      if (StringUtils3.isNotEmpty(itemId)) {
         part.setName(itemId);
      }

      // The wildcard namespace finds schemaRef elements at any depth under the root, in document
      // order.
      org.w3c.dom.NodeList refs = root.getElementsByTagNameNS("*", "schemaRef");
      for (int i = 0; i < refs.getLength(); i++) {
         org.w3c.dom.Element ref = (org.w3c.dom.Element) refs.item(i);
         part.getProperties().add(ref.getAttributeNS(ref.getNamespaceURI(), "uri"));
      }
   }

   /**
    * Builds one Attachment per entry of the data store storage, whatever its name, and appends it
    * even when neither Item nor Properties is present; other stream names are skipped. Nothing is
    * added when the storage is missing.
    */
   static void readItems(BlockContainer ole, ItemList2 customXmlParts, EventHandler warnings) {
      StorageDirectory ds = ole.getRoot().getStorageOrNull("MsoDataStore");
      if(ds != null) {
         Iterator dsIterator = ds.entrySet().iterator();

         while(dsIterator.hasNext()) {
            Map.Entry itemDs = (Map.Entry)dsIterator.next();
            itemDs.getValue();
            ((StorageDirectory)itemDs.getValue()).size();
            Attachment customXmlPart = new Attachment();
            Iterator entryIterator = ((StorageDirectory)itemDs.getValue()).entrySet().iterator();

            while(entryIterator.hasNext()) {
               Map.Entry entry = (Map.Entry)entryIterator.next();
               int index = PROPERTY_NAMES.indexOf((String)entry.getKey());
               switch(index) {
               case 0:
                  customXmlPart.setData(StreamUtil.readAll((ByteSink2)entry.getValue()));
                  break;
               case 1:
                  readItemProperties((ByteSink2)entry.getValue(), customXmlPart, warnings);
               }
            }

            customXmlParts.addItem(customXmlPart);
         }
      }

   }

   /**
    * The raw blob is stored on the list first, so it is kept even when the signature check fails.
    * The header is read in toBytes order: an int, a second int that must be 2, a length-prefixed
    * block that is skipped, a long, then the container length and bytes.
    */
   static void parseCustomXml(byte[] cxd, ItemList2 customXmlParts, EventHandler warnings) {
      customXmlParts.setData(cxd);
      DataReader tmpReader = new DataReader(new Buffer2(cxd));
      tmpReader.readInt();
      int signature = tmpReader.readInt();
      if(signature != 2) {
         DiagnosticLog.logError(warnings, 0, "Error is occurred while parsing Custom XML data.");
      } else {
         tmpReader.readBytes(tmpReader.readInt());
         tmpReader.readLong();
         int remainingData = tmpReader.readInt();
         byte[] oleData = tmpReader.readBytes(remainingData);
         BlockContainer ole = new BlockContainer(new Buffer2(oleData));
         // The two trailing ints are consumed only when at least 8 bytes remain.
         if(StreamUtil.hasRemaining(tmpReader, 8)) {
            tmpReader.readInt();
            tmpReader.readInt();
         }

         readItems(ole, customXmlParts, warnings);
      }
   }
}
