package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.Casts;
import app.core.CalendarDate;
import app.core.FontNameRegistry;
import app.core.IntKeyDictionary;
import app.core.ItemList5;
import app.layout2.NumberFormatHelper;
import app.core.PropertyEntry;
import app.core.PropertySection;
import app.core.PropertySet2;
import app.core.StorageDirectory;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.TimeSpan;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class SummaryPropertiesWriter {
   private static CalendarDate EPOCH = new CalendarDate(1601, 1, 1);
   private static FontNameRegistry summaryPropertyNames = new FontNameRegistry();
   private static FontNameRegistry documentPropertyNames = new FontNameRegistry();
   private static final StringIndexMap2 allPropertyNames;
   private columnMode document;
   private TextRunStyle properties;
   private PropertySection summaryEntry;
   private PropertySection documentEntry;
   private PropertySection linkBaseEntry;
   private int nextId;
   private boolean hasHyperlinkBase;
   private EventHandler warnings;

   SummaryPropertiesWriter(EventHandler warnings) {
      this.warnings = warnings;
   }

   private void writeDocumentProperty(int propertyId, Object value) {
      this.documentEntry.getProperties().add(new PropertyEntry(propertyId, (String) null, value));
   }

   private void writeSummaryProperty(int propertyId, Object value) {
      this.summaryEntry.getProperties().add(new PropertyEntry(propertyId, (String) null, value));
   }

   private static CalendarDate fromOleTime(int oleTime) {
      if (oleTime == 0) {
         return CalendarDate.EMPTY;
      } else {
         TimeSpan timeSpan = TimeSpan.fromMinutes(oleTime);
         return CalendarDate.add(EPOCH, timeSpan);
      }
   }

   private int writeLinkBaseProperty(String name, Object value) {
      int id = this.nextId++;
      this.linkBaseEntry.getProperties().add(new PropertyEntry(id, name, value));
      return id;
   }

   private void readLinkProperties(ItemList5 entries) {
      IntKeyDictionary pidToProperty = new IntKeyDictionary();
      HashMap pidToValue = new HashMap();
      for (int i = 0; i < entries.size(); i++) {
         PropertyEntry entry = entries.get(i);
         String text;
         if ("_PID_LINKBASE".equals(entry.getName())) {
            if (entry.getValue() instanceof byte[]) {
               byte[] bytes = (byte[]) entry.getValue();
               text = TextEncoding.utf16Le().decode(bytes, 0, bytes.length - 2);
               this.document.setHyperlinkBase(text);
            } else if (entry.getValue() instanceof String) {
               this.document.setHyperlinkBase((String) entry.getValue());
            }
         } else if ((entry.getId() & 16777216) != 0) {
            // A flagged id carries the link source of the property whose id is in the remaining bits.
            int baseId = entry.getId() & -16777217;
            if (entry.getValue() instanceof String) {
               pidToValue.put(baseId, (String) entry.getValue());
            }
         } else if (!StringUtils3.isNotEmpty(entry.getName())) {
            this.logWarning("Document property without name found, ignored.");
         } else if ("_PID_HLINKS".equals(entry.getName())) {
            byte[] rawLookup = Casts.tryCast(entry.getValue(), byte[].class);
            if (rawLookup != null) {
               this.document.hyperlinkTable = new LookupTable(rawLookup);
            } else {
               this.logWarning("Invalid _PID_HLINKS property, ignored.");
            }
         } else {
            NamedProperty property = this.properties.addProperty(entry.getName(), entry.getValue());
            pidToProperty.set(entry.getId(), property);
         }
      }

      for (Map.Entry item : (Set<Map.Entry>) pidToValue.entrySet()) {
         NamedProperty property = (NamedProperty) pidToProperty.get((Integer) item.getKey());
         if (property != null) {
            property.setStringValue((String) item.getValue());
         }
      }

   }

   private void logWarning(String message, Object... statusArgs) {
      DiagnosticLog.logError(this.warnings, 10, message, statusArgs);
   }

   private void readDocumentProperties(ItemList5 entries) {
      for (int i = 0; i < entries.size(); i++) {
         PropertyEntry entry = entries.get(i);
         String name;
         Object value;
         int type;
         switch(entry.getId()) {
         case 1:
         case 20:
            break;
         case 2:
            name = this.summaryPropertyNames.nameOf(entry.getId());
            value = entry.getValue();
            type = 4;
            this.writeIfType(name, value, type);
            break;
         case 3:
            this.logWarning("Unsupported PowerPoint property 0x{0:x4}, ignored.", new Object[]{entry.getId()});
            break;
         case 4:
            name = this.summaryPropertyNames.nameOf(entry.getId());
            value = entry.getValue();
            type = 3;
            this.writeIfType(name, value, type);
            break;
         case 5:
            name = this.summaryPropertyNames.nameOf(entry.getId());
            value = entry.getValue();
            type = 3;
            this.writeIfType(name, value, type);
            break;
         case 6:
            name = this.summaryPropertyNames.nameOf(entry.getId());
            value = entry.getValue();
            type = 3;
            this.writeIfType(name, value, type);
            break;
         case 7:
         case 8:
         case 9:
         case 11:
            this.logWarning("Unsupported PowerPoint property 0x{0:x4}, ignored.", new Object[]{entry.getId()});
            break;
         case 12:
            this.writeIfType("HeadingPairs", entry.getValue(), 6);
            break;
         case 13:
            this.writeIfType("TitlesOfParts", entry.getValue(), 5);
            break;
         case 14:
            name = this.summaryPropertyNames.nameOf(entry.getId());
            value = entry.getValue();
            type = 4;
            this.writeIfType(name, value, type);
            break;
         case 15:
            name = this.summaryPropertyNames.nameOf(entry.getId());
            value = entry.getValue();
            type = 4;
            this.writeIfType(name, value, type);
            break;
         case 16:
            this.writeIfType("LinksUpToDate", entry.getValue(), 0);
            break;
         case 17:
            name = this.summaryPropertyNames.nameOf(entry.getId());
            value = entry.getValue();
            type = 3;
            this.writeIfType(name, value, type);
            break;
         case 19:
            this.logWarning("Unsupported document property 0x{0:x4}, ignored.", new Object[]{entry.getId()});
            break;
         case 21:
            this.logWarning("Unsupported document property 0x{0:x4}, ignored.", new Object[]{entry.getId()});
            break;
         case 22:
            this.hasHyperlinkBase = (Boolean) entry.getValue();
            break;
         case 23:
            name = this.summaryPropertyNames.nameOf(entry.getId());
            value = entry.getValue();
            type = 3;
            this.writeIfType(name, value, type);
            break;
         case 24:
         case 25:
         default:
            this.logWarning("Unsupported document property 0x{0:x4}, ignored.", new Object[]{entry.getId()});
            break;
         case 26:
            name = this.summaryPropertyNames.nameOf(entry.getId());
            value = entry.getValue();
            type = 4;
            this.writeIfType(name, value, type);
            break;
         case 27:
            name = this.summaryPropertyNames.nameOf(entry.getId());
            value = entry.getValue();
            type = 4;
            this.writeIfType(name, value, type);
            break;
         case 28:
            name = this.summaryPropertyNames.nameOf(entry.getId());
            value = entry.getValue();
            type = 4;
            this.writeIfType(name, value, type);
            break;
         case 29:
            name = this.summaryPropertyNames.nameOf(entry.getId());
            value = entry.getValue();
            type = 4;
            this.writeIfType(name, value, type);
         }
      }

   }

   private void writeIfType(String name, Object value, int requiredType) {
      if (NamedProperty.typeOf(value) == requiredType) {
         this.document.setProperty(name, value);
      }

   }

   private void readDocumentSummary(ByteSink2 stream) {
      if (stream != null && stream.getLength() != 0L) {
         PropertySet2 propertySet = new PropertySet2(stream, 2);
         for (PropertySection entry : propertySet.getRecords()) {
            boolean isStandardSet = entry.getFormatId().equals(PropertySection.DOCUMENT_SUMMARY_INFORMATION);
            ItemList5 properties = entry.getProperties();
            if (isStandardSet) {
               this.readDocumentProperties(properties);
            } else {
               this.readLinkProperties(properties);
            }
         }

         if (this.document.contains("Title") && StringUtils2.equalsNullSafe(this.document.getTitle(), PropertySection.EMPTY_TEXT)) {
            String[] titles = this.document.getTitlesOfParts();
            if (titles.length > 0) {
               this.document.setTitle(titles[0]);
            }
         }

         if (!this.hasHyperlinkBase) {
            this.document.hyperlinkTable = null;
         }

      }
   }

   private void readSummaryInformation(ByteSink2 stream) {
      if (stream != null && stream.getLength() != 0L) {
         PropertySet2 propertySet = new PropertySet2(stream, 1);
         if (propertySet.getRecords().size() == 0) {
            return;
         }

         ItemList5 properties = ((PropertySection) propertySet.getRecords().get(0)).getProperties();

         for (int i = 0; i < properties.size(); i++) {
            PropertyEntry entry = properties.get(i);
            String name;
            int type;
            Object value;
            switch(entry.getId()) {
            case 1:
               continue;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 18:
               name = this.documentPropertyNames.nameOf(entry.getId());
               value = entry.getValue();
               type = 4;
               break;
            case 9:
               if (entry.getValue() instanceof String) {
                  int revisionNumber = NumberFormatHelper.parseIntDefaultMin((String) entry.getValue());
                  if (revisionNumber != Integer.MIN_VALUE) {
                     name = "RevisionNumber";
                     value = revisionNumber;
                     type = 3;
                     break;
                  }
                  this.logWarning("Invalid revision number.");
               }
               continue;
            case 10:
               if (entry.getValue() instanceof CalendarDate) {
                  name = "TotalEditingTime";
                  value = toEditingMinutes((CalendarDate) entry.getValue());
                  type = 3;
                  break;
               }
               this.logWarning("Invalid DateTime property, ignored.");
               continue;
            case 11:
            case 12:
            case 13:
               name = this.documentPropertyNames.nameOf(entry.getId());
               value = entry.getValue();
               type = 1;
               break;
            case 14:
            case 15:
            case 16:
            case 19:
               name = this.documentPropertyNames.nameOf(entry.getId());
               value = entry.getValue();
               type = 3;
               break;
            default:
               this.logWarning("Unsupported document property 0x{0:x4}, ignored.", new Object[]{entry.getId()});
               continue;
            }

            this.writeIfType(name, value, type);
         }

      }
   }

   private void writeCustomProperties() {
      for (NamedProperty property : this.properties) {
         int id = this.writeLinkBaseProperty(property.getName(), property.effectiveValue());
         if (StringUtils3.isNotEmpty(property.getStringValue())) {
            // The link source is stored under the property's id with the link flag set.
            this.linkBaseEntry.getProperties().add(new PropertyEntry(id | 16777216, (String) null, property.getStringValue()));
         }
      }

   }

   private void writeBuiltInProperties() {
      this.writeDocumentProperty(11, false);
      for (NamedProperty property : this.document) {
         int propId;
         Object value;
         int index = allPropertyNames.indexOf(property.getName());
         switch(index) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
            propId = documentPropertyNames.idOfOrUnset(property.getName());
            value = property.effectiveValue();
            break;
         case 15:
            propId = 9;
            value = property.effectiveValue().toString();
            break;
         case 16:
            this.writeSummaryProperty(10, fromOleTime((Integer) property.effectiveValue()));
            continue;
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
            Object initialValue = property.getOverride() == null ? property.effectiveValue() : NamedProperty.defaultForType(property.getType());
            propId = summaryPropertyNames.idOfOrUnset(property.getName());
            this.writeDocumentProperty(propId, initialValue);
            continue;
         case 32:
            String link = property.effectiveValue().toString();
            if (StringUtils3.isNotEmpty(link)) {
               byte[] bytes = new byte[link.length() * 2 + 2];
               TextEncoding.utf16Le().encodeStringInto(link, link.length(), bytes, 0);
               this.writeLinkBaseProperty("_PID_LINKBASE", bytes);
            }
            continue;
         case 33:
            DiagnosticLog.logInfo(this.warnings, 10, "Thumbnail property is not supported in DOC format by Aspose.Words.");
            continue;
         default:
            throw new IllegalStateException("Unknown built-in property encountered.");
         }

         this.writeSummaryProperty(propId, value);
      }

   }

   private static int toEditingMinutes(CalendarDate currentTime) {
      if (CalendarDate.areEqual(currentTime, CalendarDate.EMPTY)) {
         return 0;
      } else {
         TimeSpan duration = CalendarDate.subtract(currentTime, EPOCH);
         double totalMinutes = duration.getTotalMinutes();
         return totalMinutes > 0.0D && totalMinutes < 2.147483647E9D ? (int) totalMinutes : 0;
      }
   }

   final void write(columnMode sourceDocument, TextRunStyle customProperties, StorageDirectory storage) {
      this.document = sourceDocument;
      this.properties = customProperties;
      PropertySet2 summary = new PropertySet2();
      this.summaryEntry = new PropertySection(PropertySection.SUMMARY_INFORMATION, (byte) 0);
      summary.getRecords().add(this.summaryEntry);
      PropertySet2 documentSummary = new PropertySet2();
      this.documentEntry = new PropertySection(PropertySection.DOCUMENT_SUMMARY_INFORMATION, (byte) 0);
      documentSummary.getRecords().add(this.documentEntry);
      this.linkBaseEntry = new PropertySection(PropertySection.USER_DEFINED_PROPERTIES, (byte) 0);
      documentSummary.getRecords().add(this.linkBaseEntry);
      this.nextId = 2;
      this.writeBuiltInProperties();
      this.writeCustomProperties();
      if (this.linkBaseEntry.getProperties().size() == 0) {
         documentSummary.getRecords().remove(this.linkBaseEntry);
      }

      Buffer2 summaryStream = new Buffer2();
      summary.write(summaryStream);
      storage.putStream("\u0005SummaryInformation", summaryStream);
      Buffer2 docSummaryStream = new Buffer2();
      documentSummary.write(docSummaryStream);
      storage.putStream("\u0005DocumentSummaryInformation", docSummaryStream);
   }

   final void read(StorageDirectory storage, columnMode sourceDocument, TextRunStyle customProperties) {
      ByteSink2 summaryStream = storage.openStream("\u0005SummaryInformation");
      ByteSink2 documentStream = storage.openStream("\u0005DocumentSummaryInformation");
      this.read(summaryStream, documentStream, sourceDocument, customProperties);
   }

   final void read(ByteSink2 summaryStream, ByteSink2 documentSummaryStream, columnMode sourceDocument, TextRunStyle customProperties) {
      this.document = sourceDocument;
      this.properties = customProperties;
      this.readSummaryInformation(summaryStream);
      this.readDocumentSummary(documentSummaryStream);
   }

   static {
      summaryPropertyNames.put(23, "Version");
      summaryPropertyNames.put(17, "CharactersWithSpaces");
      summaryPropertyNames.put(2, "Category");
      summaryPropertyNames.put(4, "Bytes");
      summaryPropertyNames.put(5, "Lines");
      summaryPropertyNames.put(6, "Paragraphs");
      summaryPropertyNames.put(12, "HeadingPairs");
      summaryPropertyNames.put(13, "TitlesOfParts");
      summaryPropertyNames.put(14, "Manager");
      summaryPropertyNames.put(15, "Company");
      summaryPropertyNames.put(16, "LinksUpToDate");
      summaryPropertyNames.put(27, "ContentStatus");
      summaryPropertyNames.put(26, "ContentType");
      summaryPropertyNames.put(28, "Language");
      summaryPropertyNames.put(29, "DocumentVersion");
      documentPropertyNames.put(2, "Title");
      documentPropertyNames.put(3, "Subject");
      documentPropertyNames.put(4, "Author");
      documentPropertyNames.put(5, "Keywords");
      documentPropertyNames.put(6, "Comments");
      documentPropertyNames.put(7, "Template");
      documentPropertyNames.put(8, "LastSavedBy");
      documentPropertyNames.put(11, "LastPrinted");
      documentPropertyNames.put(12, "CreateTime");
      documentPropertyNames.put(13, "LastSavedTime");
      documentPropertyNames.put(14, "Pages");
      documentPropertyNames.put(15, "Words");
      documentPropertyNames.put(16, "Characters");
      documentPropertyNames.put(19, "Security");
      documentPropertyNames.put(18, "NameOfApplication");
      allPropertyNames = new StringIndexMap2(new String[]{"Title", "Subject", "Author", "Keywords", "Comments", "Template", "LastSavedBy", "LastPrinted", "CreateTime", "LastSavedTime", "Pages", "Words", "Characters", "Security", "NameOfApplication", "RevisionNumber", "TotalEditingTime", "Category", "Bytes", "Lines", "Paragraphs", "HeadingPairs", "TitlesOfParts", "Manager", "Company", "LinksUpToDate", "CharactersWithSpaces", "Version", "ContentStatus", "ContentType", "Language", "DocumentVersion", "HyperlinkBase", "Thumbnail"});
   }
}
