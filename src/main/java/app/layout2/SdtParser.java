/*
 * Reads one structured document tag element (sdt) into a Section2 node. parse creates and
 * registers the node, then walks the sdt children by their index in TAG_NAMES. sdtPr goes to
 * parseSdtProperties, which fills the node and picks its control through the per-control helpers;
 * sdtEndPr fills the end run properties; and sdtContent is handed off according to the mode given
 * at construction. Every helper reads from the ElementReader returned by event.getFonts, so each
 * consumes the current element's attributes and children before control returns to the enclosing
 * loop. Inside the property readers, unexpected child elements are reported through
 * reportImportError and skipped.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.Casts;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class SdtParser {

   /**
    * Leaves context null, and modes 3 and 4 pass that context on to their readers.
    */
   SdtParser(BodyElementDispatcher2 handler, int mode) {
      this(handler, mode, null);
   }

   SdtParser(BodyElementDispatcher2 handler, int mode,
      ParseContext context) {
      this.handler = handler;
      this.mode = mode;
      this.context = context;
   }

   /**
    * Hands the sdtContent element over: mode 1 to the handler's onExit, 2 to the shared content
    * parser, 3 to BodyElementProcessor with the context, and 4 to the row reader. Any other mode
    * throws IllegalStateException.
    */
   private void dispatchByMode(ScoreLayoutBase event) {
      switch (this.mode) {
         case 1:
            this.handler.onExit(event);
            break;
         case 2:
            ServiceLocator.getContentParser()
               .parseContent(event);
            break;
         case 3:
            BodyElementProcessor.processChildren(event, this.context);
            break;
         case 4:
            SdtParser.readRowContent(event, this.context);
            break;
         default:
            throw new IllegalStateException(
               "Please report exception.");
      }
   }

   /**
    * Row-level sdtContent: each child (a cell, row properties and so on) is read into the current
    * row as a child of the row itself would be, as row-level custom XML does.
    */
   private static void readRowContent(ScoreLayoutBase event, ParseContext context) {
      final ElementReader reader = event.getFonts();
      // Positions the reader on the element itself so that its name bounds the child loop below.
      reader.moveToContent();
      final String label = reader.getName();

      while (reader.readChildOf(label)) {
         CustomXmlReader.processRowChild(event, context);
      }
   }

   /**
    * Removes the first bracketed indexer in the last XPath step, brackets included, or returns
    * null when that step has none or the bracket is unclosed. Example: /root/item[3] has its
    * opening bracket at 10 and its closing bracket at 12, so 3 characters are removed, giving
    * /root/item. /a[1]/b returns null because no bracket follows the last slash.
    */
   private static String extractIndexer(final String text) {
      final int start = text.indexOf('[', text
         .lastIndexOf('/') + 1);
      final int end;

      if (start == -1) {
         return null;
      }

      end = text.indexOf(']', start + 1);

      if (end == -1) {
         return null;
      }

      return StringUtils2.removeRange(text, start, end - start + 1);
   }

   /**
    * Reads placeholder children; only docPart (index 58) is accepted, and its val becomes the
    * placeholder, with a later one replacing an earlier one.
    */
   private static void parsePlaceholder(ScoreLayoutBase event,
      Section2 delegate) {
      final ElementReader loader = event.getFonts();
      final StringIndexMap2 stringTable = 
         SdtParser.TAG_NAMES;

      while (loader.moveToNextChild("placeholder")) {
         int index = stringTable.indexOf(loader
            .getLocalName());

         if (index != 58) {
            loader.reportImportError();
            continue;
         }

         delegate.setPlaceholder(loader
            .getAttribute("val",
               null));
      }
   }

   /**
    * Builds a date control. The fullDate attribute (index 50) sets its value object, then the
    * children lid, calendar, dateFormat and storeMappedDataAs (53, 51, 52, 54) fill locale,
    * calendar, format and mapping. The control is attached before parsing, so the node has it even
    * when the element is empty.
    */
   private static void parseDate(ScoreLayoutBase event,
      Section2 delegate) {
      final ElementReader loader = event.getFonts();
      final StringIndexMap2 stringTable =
         SdtParser.TAG_NAMES;
      final ChangeTrackingState dateControl = new ChangeTrackingState();
      int index;

      delegate.setControl(dateControl);
      while (loader
         .moveToNextAttribute()) {
         index = stringTable.indexOf(loader
            .getLocalName());

         if (index != 50) {
            continue;
         }

         dateControl.setValueObject(IntFormat
            .parseDateFlagless(loader
               .getValue()));
      }

      // Iterating attributes moved the reader off the element; this returns to it before the
      // children are read.
      loader.moveToElement();

      final String tag = loader.getLocalName();

      while (loader.moveToNextChild(tag)) {
         index = stringTable.indexOf(loader
            .getLocalName());

         switch (index) {
            case 53:
               dateControl.setIndex(LocaleIds
                  .getLcid(loader
                     .getAttribute("val", null)));
               break;
            case 51:
               dateControl.setLevel(AttributeValues
                  .parseCalendar(loader
                     .getAttribute("val", null)));
               break;
            case 52:
               dateControl.setValue(loader
                  .getAttribute("val", null));
               break;
            case 54:
               dateControl.setCount(AttributeValues
                  .parseStoreMappedDataAs(loader
                     .getAttribute("val", null)));
               break;
            default:
               loader.reportImportError();
         }
      }

      dateControl.clearDirty(false);
   }

   /**
    * Marks the document as using extended content, then reads sectionTitle (37) into the prefix
    * and doNotAllowInsertDeleteSection (38) into the enabled flag. The control is attached only
    * after all children are read.
    */
   private static void parseRepeatingSection(ScoreLayoutBase event,
      Section2 delegate) {
      final NumberingState planner = event.getUnitMetrics();

      planner.markExtendedContent();

      final ElementReader loader = event.getFonts();
      final ArrayIndexNormalizer repeatingSection;

      repeatingSection = new ArrayIndexNormalizer();

      while (loader.moveToNextChild("repeatingSection")) {
         final int index = SdtParser.TAG_NAMES.indexOf(loader
            .getLocalName());

         if (index == 37) {
            repeatingSection.setPrefix(loader
               .getAttribute("val", null));
         } else if (index == 38) {
            repeatingSection.setEnabled(loader
               .readBooleanValue());
         } else {
            loader.reportImportError();
         }
      }

      delegate.setControl(repeatingSection);
   }

   /**
    * The colour attributes val, themeColor, themeShade and themeTint (33 to 36) go straight onto
    * the node; other attributes are skipped without an import error.
    */
   private static void parseColor(ScoreLayoutBase event,
      Section2 delegate) {
      final NumberingState planner = event.getUnitMetrics();

      planner.markExtendedContent();

      final TokenReader loader = event.getFonts();
      final StringIndexMap2 stringTable =
         SdtParser.TAG_NAMES;

      while (loader
         .moveToNextAttribute()) {
         switch (stringTable.indexOf(loader
            .getLocalName())) {
            case 33:
               delegate.setColor(NameBuilder.parseColor(loader
                  .getValue()));
               continue;
            case 34:
               delegate.setThemeColor(loader
                  .getValue());
               continue;
            case 35:
               delegate.setThemeShade(loader
                  .getValue());
               continue;
            case 36:
               delegate.setThemeTint(loader
                  .getValue());
               continue;
         }
      }
   }

   /**
    * Adds one list entry; displayText and value (44, 45) both default to empty. An entry with a
    * value is built from both strings, otherwise from the default constructor, and either way its
    * name is the display text.
    */
   private static void parseListItem(ScoreLayoutBase event,
      ListProperty list) {
      final TokenReader loader = event.getFonts();
      final StringIndexMap2 stringTable =
         SdtParser.TAG_NAMES;
      String displayText, value;

      displayText = "";
      value = displayText;

      while (loader
         .moveToNextAttribute()) {
         final int index = stringTable.indexOf(loader
            .getLocalName());

         switch (index) {
            case 44:
               displayText = loader
                  .getValue();
               break;
            case 45:
               value = loader
                  .getValue();
               break;
         }
      }

      final NamedValue2 valueRef;

      if (StringUtils3.isNotEmpty(value)) {
         valueRef = new NamedValue2(displayText, value);
      } else {
         valueRef = new NamedValue2();
      }

      valueRef.setName(displayText);
      list.getItems().add(valueRef);
   }

   /**
    * Copies a render-state value onto the node. A CloneableNode with index 1 becomes the secondary
    * value and any other index the primary. An IndexedStyle with style index 0 or 1 becomes the
    * primary or secondary style, and other style indexes are ignored.
    */
   private static void applyValueProperty(Section2 delegate, NamedValueRef value) {
      final CloneableNode ref = Casts.tryCast(value, CloneableNode.class);
      final IndexedStyle stableRef;

      if (ref != null) {
         if (ref.getIndex() == 1) {
            delegate.setSecondaryValue(ref.copy());
         } else {
            delegate.setPrimaryValue(ref.copy());
         }
      } else if ((stableRef = Casts.tryCast(value, IndexedStyle.class)) != null) {
         switch (stableRef.getStyleIndex()) {
            case 0:
               delegate.setPrimaryStyle(stableRef.duplicate());
               break;
            case 1:
               delegate.setSecondaryStyle(stableRef.duplicate());
               break;
         }
      }
   }

   /**
    * Lock values 2 and 3 lock the contents and values 1 and 2 lock the control, so 2 sets both.
    * Any other value leaves both false.
    */
   private static void parseLock(ElementReader loader, Section2 delegate) {
      final int lock;

      lock = AttributeValues.parseLock(loader
         .getAttribute("val", null));
      delegate.setContentsLocked(lock == 3 || lock == 2);
      delegate.setSdtLocked(lock == 1 || lock == 2);
   }

   /**
    * Reads the sdtPr children into the node. After the loop, a node still without a control (type
    * 0) gets a SectionBreak(true), the same control richText installs. A bound XPath is then
    * trimmed inside repeating sections, and stray checksums are cleared.
    */
   private static void parseSdtProperties(ScoreLayoutBase event,
      Section2 delegate) {
      final ElementReader reader = event.getFonts();
      final StringIndexMap2 stringTable = SdtParser.TAG_NAMES;
      final NumberingState planner = event.getUnitMetrics();

      ListProperty comboBox;
      ListProperty dropDownList;
      DefaultKind docPartList;
      EightMode docPartObj;

      while (reader.moveToNextChild("sdtPr")) {
         // The checkbox element is recognised by namespace and name before the switch, since
         // TAG_NAMES has no checkbox entry. A checkbox in another namespace reaches the switch
         // like any other unlisted name.
         if (StringUtils2.equalsNullSafe(reader.getNamespaceUri(), ChartUtil.namespaceUri(20, 
            planner.getMode() == 2)) && "checkbox"
               .equals(reader.getLocalName())) {
            final CellBorderState checkbox = new CellBorderState();

            planner.markExtendedContent();
            delegate.setControl(checkbox);
            SdtParser.parseCheckbox(event, checkbox);
            continue;
         }

         switch (stringTable.indexOf(reader.getLocalName())) {
            case 3: // rPr
               ServiceLocator.getRegistry()
                  .readRunProperties(
                     event, delegate
                        .getRunProperties());
               break;
            case 4: // alias
               delegate.setAlias(reader.getAttribute("val", null));
               break;
            case 23: // tag
               final String tag =
                  reader.getAttribute("val", null);

               // An empty or missing tag value keeps whatever tag the node already had.
               if (StringUtils3.isNotEmpty(tag)) {
                  delegate.setTag(tag);
               }
               break;
            case 5: // bibliography
               delegate.setControl(new SdtBibliography());
               break;
            case 6: // citation
               delegate.setControl(new FixedTwoProperty());
               break;
            case 7: // comboBox
               // comboBox and dropDownList both use parseListItems; the owner of the item
               // collection is set before any item is added.
               comboBox = new DefaultIndexProperty();
               delegate.setControl(comboBox);
               comboBox.getItems().setOwner(delegate);
               SdtParser.parseListItems(event, comboBox);
               break;
            case 8: // dataBinding
               SdtParser.parseDataBinding(event, delegate, reader
                  .getNamespaceUri());
               break;
            case 9: // date
               SdtParser.parseDate(event, delegate);
               break;
            case 10: // docPartList
               docPartList = new DefaultKind();
               delegate.setControl(docPartList);
               SdtParser.parseDocPart(event, docPartList);
               break;
            case 29: // appearance
               planner.markExtendedContent();
               delegate.setAppearance(AttributeValues
                  .parseAppearance(reader
                     .getAttribute("val", null)));
               break;
            case 17: // lock
               parseLock(reader, delegate);
               break;
            case 18: // picture
               delegate.setControl(new RoundCountSpec());
               break;
            case 13: // equation
               delegate.setControl(new ThirdStage());
               break;
            case 14: // group
               delegate.setControl(new FixedKindNode3());
               break;
            case 26: // repeatingSection
               SdtParser.parseRepeatingSection(event, delegate);
               break;
            case 28: // color
               SdtParser.parseColor(event, delegate);
               break;
            case 25: // text
               SdtParser.parseMultiLine(event, delegate, false);
               break;
            case 11: // docPartObj
               docPartObj = new EightMode();
               delegate.setControl(docPartObj);
               SdtParser.parseDocPart(event, docPartObj);
               break;
            case 12: // dropDownList
               dropDownList = new FourthKindNode();
               delegate.setControl(dropDownList);
               dropDownList.getItems().setOwner(delegate);
               SdtParser.parseListItems(event, dropDownList);
               break;
            case 30: // webExtensionCreated
               planner.markExtendedContent();

               if (reader.readBooleanValue()) {
                  delegate.setWebExtensionState(1);
               }
               break;
            case 31: // webExtensionLinked
               planner.markExtendedContent();

               if (reader.readBooleanValue()) {
                  delegate.setWebExtensionState(2);
               }
               break;
            case 20: // richText
               SdtParser.parseMultiLine(event, delegate, true);
               break;
            case 15: // id
               delegate.setId(reader.readIntValue());
               break;
            case 16: // label
               delegate.setLabel(reader.readIntValue());
               break;
            case 27: // repeatingSectionItem
               planner.markExtendedContent();
               delegate.setControl(new FixedKindNode2());
               break;
            case 32: // entityPicker
               planner.markExtendedContent();
               delegate.setControl(new SixteenKind());
               break;
            case 21: // showingPlcHdr
               delegate.setShowingPlaceholder(reader.readBooleanValue());
               break;
            case 22: // tabIndex
               delegate.setTabIndex(reader.readIntValue());
               break;
            case 19: // placeholder
               SdtParser.parsePlaceholder(event, delegate);
               break;
            case 24: // temporary
               delegate.setTemporary(reader.readBooleanValue());
               break;
            default:
               reader.reportImportError();
         }
      }

      if (delegate.getControlType() == 0) {
         delegate.setControl(new SectionBreak(true));
      }

      // Inside a repeating section, a bound XPath loses the indexer of its last step, and the
      // document is notified with code 9.
      if (delegate.isInRepeatingSection() && !delegate.getDataBinding().isEmpty()) {
         final String text = delegate.getDataBinding().getXPath();
         final String removed;

         if ((removed = extractIndexer(text)) != null) {
            delegate.getDataBinding().setXPath(removed);
            delegate.getDocument().notifyChange(
               9, "An indexer of last node selector in RepeatingSection SDT XPath is removed.");
         }
      }

      final DataBindingProperty databinding = delegate
         .getDataBinding();

      // A checksum is kept only for control type 11; any other bound control has it cleared.
      if (delegate.getControlType() != 11
         && !databinding.isEmpty()
         && StringUtils3.isNotEmpty(databinding.getChecksum())) {
         databinding.setChecksum(null);
      }
   }

   /**
    * Reads the xpath, storeItemChecksum, storeItemID and prefixMappings attributes (48, 49, 47,
    * 46), each defaulting to empty. Extended content is marked when the element's namespace equals
    * the one from ChartUtil.namespaceUri(21, ...). The mapping is stored only with a non-empty
    * xpath, and the checksum only when it is non-empty, so a binding without them leaves the
    * node's binding as it was.
    */
   private static void parseDataBinding(ScoreLayoutBase event,
      Section2 delegate, String parent) {
      final TokenReader loader = event.getFonts();
      final StringIndexMap2 stringTable =
         SdtParser.TAG_NAMES;
      final NumberingState planner = event.getUnitMetrics();
      String path, prefix, storeItemId, checksum;

      path = prefix = storeItemId = checksum = "";

      while (loader
         .moveToNextAttribute()) {
         switch (stringTable.indexOf(loader
            .getLocalName())) {
            case 48:
               path = loader.getValue();
               break;
            case 49:
               checksum = loader.getValue();
               break;
            case 47:
               storeItemId = loader.getValue();
               break;
            case 46:
               prefix = loader.getValue();
               break;
         }
      }

      if (StringUtils2.equalsNullSafe(parent, ChartUtil.namespaceUri(21, 
         planner.getMode() == 2))) {
         planner.markExtendedContent();
      }

      if (StringUtils3.isNotEmpty(path)) {
         delegate.getDataBinding().setMapping(storeItemId, path, StringUtils3.isNotEmpty(prefix) ? prefix : "");
      }

      if (StringUtils3.isNotEmpty(checksum)) {
         delegate.getDataBinding().setChecksum(checksum);
      }
   }

   /**
    * Installs a SectionBreak built with the given flag (true for richText, false for text) and
    * sets its kept state from the multiLine attribute.
    */
   private static void parseMultiLine(ScoreLayoutBase event, Section2 delegate, boolean lock) {
      final SectionBreak control = new SectionBreak(lock);
      final ElementReader loader;

      delegate.setControl(control);
      loader = event.getFonts();

      while (loader.moveToNextAttribute()) {
         if ("multiLine".equals(loader
            .getLocalName())) {
            control.setKept(loader
               .getBoolValue());
         }
      }
   }

   /**
    * Reads the lastValue attribute (42), then each listItem child (43) through parseListItem. The
    * last value is stored on the item collection, and when it is non-empty the entry that indexOf
    * finds for that text is removed from the items.
    */
   private static void parseListItems(ScoreLayoutBase event,
      ListProperty list) {
      final ElementReader loader = event.getFonts();
      final StringIndexMap2 stringTable =
         SdtParser.TAG_NAMES;
      String tag, text;

      text = "";

      while (loader
         .moveToNextAttribute()) {
         final int index = stringTable.indexOf(loader
            .getLocalName());

         if (index == 42) {
            text = loader.getValue();
         }
      }

      loader.moveToElement();
      tag = loader.getLocalName();

      while (loader.moveToNextChild(tag)) {
         final int code = stringTable.indexOf(loader
            .getLocalName());

         if (code == 43) {
            SdtParser.parseListItem(event, list);
         } else {
            loader.reportImportError();
         }
      }

      list.getItems().setLastValue(text);

      if (StringUtils3.isNotEmpty(text)) {
         removeNamedStyle(text, list.getItems());
      }
   }

   /**
    * Reads the children of the current docPartList or docPartObj element: docPartCategory,
    * docPartGallery and docPartUnique (55 to 57) set the alternate text, the text and the locked
    * flag.
    */
   private static void parseDocPart(ScoreLayoutBase event,
      final TextProperties properties) {
      final ElementReader loader = event.getFonts();
      final StringIndexMap2 stringTable =
         SdtParser.TAG_NAMES;
      final String tag;

      tag = loader.getLocalName();

      while (loader.moveToNextChild(tag)) {
         final int raw = stringTable.indexOf(loader
            .getLocalName());

         if (raw == 55) {
            properties.setAlternateText(loader
               .getAttribute("val", null));
         } else if (raw == 56) {
            properties.setText(loader
               .getAttribute("val", null));
         } else if (raw == 57) {
            properties.setLocked(loader
               .readBooleanValue());
         } else {
            loader.reportImportError();
         }
      }
   }

   /**
    * Removes only the first match, and does nothing when indexOf returns a negative index.
    */
   private static void removeNamedStyle(final String text,
      final StyleCollection3 items) {
      final int index = items.indexOf(text);

      if (index >= 0) {
         items.remove(items.get(index));
      }
   }

   /**
    * Reads the checkbox children. checkedState and uncheckedState (40, 41) build symbol specs from
    * their font and hex val, using the default font and hex literal shown when an attribute is
    * missing. checked (39) makes the checkbox visible for any nonzero integer.
    */
   private static void parseCheckbox(ScoreLayoutBase event,
      CellBorderState checkbox) {
      final ElementReader loader = event.getFonts();
      final StringIndexMap2 stringTable =
         SdtParser.TAG_NAMES;

      while (loader.moveToNextChild("checkbox")) {
         switch (stringTable.indexOf(loader
            .getLocalName())) {
            case 40:
            case 41:
               String font, value;

               font = loader
                  .getAttribute("font", "MS Gothic");
               value = loader
                  .getAttribute("val", null);

               // Both states share one case: the local name picks the top border for checkedState
               // and the bottom border otherwise.
               if ("checkedState".equals(loader
                  .getLocalName())) {
                  value = value == null ? "2612"
                     : value;
                  checkbox
                     .setTopBorder(new SymbolFontSpec(font, NumberFormatHelper.parseHexValue(value)));
               } else {
                  value = value == null ? "2610"
                     : value;
                  checkbox
                     .setBottomBorder(new SymbolFontSpec(font, NumberFormatHelper.parseHexValue(value)));
               }
               break;
            case 39:
               checkbox.setVisible(loader
                  .readIntValue() != 0);
               break;
            default:
               loader.reportImportError();
         }
      }
   }

   /**
    * Entry point for one sdt element. The node is registered with the event before anything is
    * read, and any render-state values are copied onto it before its children are parsed.
    */
   final void parse(ScoreLayoutBase event) {
      final Section2 delegate = new Section2(event
         .getStyles(), this.mode);
      int dispId;

      event.addEventNode(delegate);

      if (event.getRenderState() != null) {
         SdtParser.applyValueProperty(delegate, event
            .getRenderState());
      }

      // <w:sdtPr>
      // Element SDT properties
      // </w:sdtPr>
      //
      // <w:sdtContent>
      // </w:sdtContent>
      //
      // <w:sdtEndPr>
      // </w:sdtEndPr>
      final ElementReader loader = event.getFonts();
      final StringIndexMap2 stringTable = SdtParser.TAG_NAMES;
      final String tag;

      tag = "sdt";

      // Each child is dispatched by its TAG_NAMES index; only indexes 0 to 2 have cases here.
      while (loader.moveToNextChild(tag)) {
         dispId = stringTable.indexOf(loader
            .getLocalName());

         switch (dispId) {
            case 0:
               this.dispatchByMode(event);
               continue;
            case 1:
               SdtParser.parseSdtProperties(event, delegate);
               continue;
            case 2:
               SdtParser.parseSdtEndProperties(event, delegate, loader);
               continue;
            default:
               // Unrecognised children go to the content parser in mode 2 and to the handler's
               // onEnter in mode 1; modes 3 and 4 do nothing with them.
               if (this.mode == 2) {
                  ServiceLocator.getContentParser()
                     .parseUnknown(event);
               } else if (this.mode == 1) {
                  this.handler.onEnter(event);
               }
         }
      }

      // Once all children are read, the node is passed to handleNodeEvent together with the
      // current node's last child.
      event.handleNodeEvent(delegate, event.getCurrentNode().getLastChild());
   }

   /**
    * Only rPr (index 3) is accepted inside sdtEndPr and is read into the end run properties;
    * anything else is reported.
    */
   private static void parseSdtEndProperties(ScoreLayoutBase event,
      Section2 delegate, ElementReader loader) {
      final StringIndexMap2 stringTable =
         SdtParser.TAG_NAMES;

      while (loader.moveToNextChild("sdtEndPr")) {
         final int index = stringTable.indexOf(loader
            .getLocalName());

         if (index != 3) {
            loader.reportImportError();
            continue;
         }

         ServiceLocator.getRegistry()
            .readRunProperties(
               event, delegate
                  .getEndRunProperties());
      }
   }

   /**
    * Receives onEnter for unrecognised children and onExit for content, both only in mode 1.
    */
   private BodyElementDispatcher2 handler;
   /**
    * Selects how sdtContent and unrecognised children are handled; values 1 to 4 are listed in
    * dispatchByMode.
    */
   private int mode;
   /**
    * Passed on to the readers in modes 3 and 4; it is null when the two-argument constructor is
    * used.
    */
   private ParseContext context;

   /**
    * Element and attribute names matched by local name. Each name's position in this list is the
    * index used by every switch and comparison in the class, so inserting or reordering entries
    * breaks them.
    */
   private static final StringIndexMap2 TAG_NAMES =
      new StringIndexMap2("sdtContent", "sdtPr", "sdtEndPr", "rPr", "alias",
            "bibliography", "citation", "comboBox", "dataBinding", "date",
            "docPartList", "docPartObj", "dropDownList", "equation", "group",
            "id", "label", "lock", "picture", "placeholder", "richText",
            "showingPlcHdr", "tabIndex", "tag", "temporary", "text",
            "repeatingSection", "repeatingSectionItem", "color", "appearance",
            "webExtensionCreated", "webExtensionLinked", "entityPicker", "val",
            "themeColor", "themeShade", "themeTint", "sectionTitle",
            "doNotAllowInsertDeleteSection", "checked", "checkedState",
            "uncheckedState", "lastValue", "listItem", "displayText", "value",
            "prefixMappings", "storeItemID", "xpath", "storeItemChecksum",
            "fullDate", "calendar", "dateFormat", "lid", "storeMappedDataAs",
            "docPartCategory", "docPartGallery", "docPartUnique", "docPart");
}
