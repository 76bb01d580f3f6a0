/*
 * Reads the Excel-specific XML block embedded in a saved HTML spreadsheet and applies its settings
 * to the workbook being built. parse cuts the text from "<xml>" up to a trailing "<![endif]",
 * rewrites a few HTML fragments, wraps the result in an html root and parses it. It then hands the
 * top element to readDocument, which dispatches each child by its position in NAMES. Workbook
 * options go through readPageSetup, which walks the sheet list in readShapes, reusing or adding
 * sheets and reading each sheet's view options, print settings and header or footer pictures.
 * Results land in the builder's workbook and active sheet and in shared fields of the import
 * context.
 */
package app.layout;

import app.layout.common.base.io.FileNames;

class ElementProcessor {
   // Element names; the switch cases below use their positions in this list.
   private static final AttributeIndex NAMES = new AttributeIndex(
      "DocumentProperties",
      "CustomDocumentProperties",
      "ExcelWorkbook",
      "ExcelName",
      "WorksheetOptions",
      "ConditionalFormatting",
      "HideWorkbookTabs",
      "HideHorizontalScrollBar",
      "HideVerticalScrollBar",
      "Stylesheet",
      "ExcelWorksheets",
      "ExcelWorksheet",
      "worksheet",
      "WorksheetType",
      "WorksheetSource",
      "Name",
      "SheetIndex",
      "Formula",
      "Selected",
      "DoNotDisplayGridlines",
      "TopRowVisible",
      "LeftColumnVisible",
      "DefaultRowHeight",
      "FreezePanes",
      "FrozenNoSplit",
      "SplitHorizontal",
      "SplitVertical",
      "TopRowBottomPane",
      "LeftColumnRightPane",
      "ActivePane",
      "Panes",
      "Zoom",
      "TabColorIndex",
      "DoNotDisplayHeadings",
      "Visible",
      "ShowPageBreakZoom",
      "PageBreakZoom",
      "Print",
      "FitToPage",
      "FitWidth",
      "FitHeight",
      "Scale",
      "PaperSizeIndex",
      "HorizontalResolution",
      "VerticalResolution",
      "LeftToRight",
      "BlackAndWhite",
      "DraftQuality",
      "Gridlines",
      "RowColHeadings",
      "CommentsLayout",
      "PrintErrors",
      "HeaderPicture",
      "FooterPicture",
      "Location",
      "Source",
      "Height",
      "Width",
      "CropTop",
      "CropRight",
      "CropLeft",
      "CropBottom",
      "Brightness",
      "Contrast",
      "ColorType",
      "LockAspectRatio",
      "Left",
      "Center",
      "Right",
      "Blank",
      "Dash",
      "NA",
      "InPlace",
      "SheetEnd"
   );
   /**
    * Shared import state: receives the hyperlink flag, the stylesheet path, the link prefix and
    * the sheet links, and supplies the record source whose option flags gate conditional
    * formatting.
    */
   ImportContext context;
   /**
    * Owns the workbook under construction and tracks the active sheet; worksheet options and
    * conditional formatting found at document level apply to that active sheet.
    */
   WorkbookBuilder builder;

   ElementProcessor(ImportContext context, WorkbookBuilder builder) {
      this.context = context;
      this.builder = builder;
   }

   /**
    * Dispatches each top-level child by its index in NAMES: properties go to ShapeImporter,
    * ExcelWorkbook to readPageSetup, ExcelName to readDefinedName, and sheet options or formatting
    * to whichever sheet is active at that moment.
    */
   private void readDocument(XmlNode element) {
      this.builder.getWorkbook().getSettings();

      for (XmlNode child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
         // Nodes whose type is not 1 are skipped, so only typed children reach the switch.
         if (child.nodeType == 1) {
            int kind = NAMES.indexOf(child.localName);
            switch (kind) {
               case 0:
                  ShapeImporter.readDocumentProperties(child, this.builder.getWorkbook().getDocumentProperties());
                  break;
               case 1:
                  ShapeImporter.readCustomProperties(child, this.builder.getWorkbook().getCustomProperties());
                  break;
               case 2:
                  this.readPageSetup(child);
                  break;
               case 3:
                  this.readDefinedName(child);
                  break;
               case 4:
                  this.readSheetOptions(child, this.builder.getActiveSheet());
                  break;
               case 5:
                  readDrawing(child, this.builder.getActiveSheet(), this.context.recordSource);
            }
         }
      }
   }

   /**
    * Collects picture attributes from the child elements, loads the referenced file and attaches
    * it to the header or footer section picked by Location, then applies the collected size, crop
    * and colour settings.
    */
   private void readPicture(XmlNode element, Section pageSetup, boolean header) {
      XmlNode child = element.getFirstChild();
      String source = "";
      // -1 marks a size or crop value as not given; later only values of zero or more are applied,
      // so an explicit 0 is still honoured.
      double cropBottom = -1.0;
      double height = -1.0;
      double width = -1.0;
      double cropLeft = -1.0;
      double cropTop = -1.0;
      double cropRight = -1.0;
      String colorType = null;
      String brightness = null;
      String contrast = null;
      int lockAspectRatio = 0;
      String location = "";

      for (; child != null; child = child.getNextSibling()) {
         switch (NAMES.indexOf(child.localName)) {
            case 54:
               location = child.getTextContent();
               break;
            case 55:
               source = child.getTextContent();
               break;
            case 56:
               height = CharUtils.parseDouble(child.getTextContent());
               break;
            case 57:
               width = CharUtils.parseDouble(child.getTextContent());
               break;
            case 58:
               cropTop = CharUtils.parseDouble(child.getTextContent());
               break;
            case 59:
               cropRight = CharUtils.parseDouble(child.getTextContent());
               break;
            case 60:
               cropLeft = CharUtils.parseDouble(child.getTextContent());
               break;
            case 61:
               cropBottom = CharUtils.parseDouble(child.getTextContent());
               break;
            case 62:
               brightness = child.getTextContent();
               break;
            case 63:
               contrast = child.getTextContent();
               break;
            case 64:
               colorType = child.getTextContent();
               break;
            // The element's presence alone locks the aspect ratio; its text is not read.
            case 65:
               lockAspectRatio = 1;
               break;
            default:
               break;
         }
      }

      String fileName = this.context.getFileName();
      Picture picture;
      if (!StringUtil.isEmpty(source)) {
         String path;
         // An absolute file URI is turned into a local path by stripping the prefix and decoding
         // percent escapes.
         if (source.startsWith("file:///")) {
            path = app.core.UriUtils.decodePercent(app.core.UriUtils.stripFileUriPrefix(source));
         } else if (StringUtil.isEmpty(FileNames.parentDir(source)) && fileName != null) {
            // 46 is the character code of '.', so the extension includes the dot; with no dot the
            // extension is empty and the whole name is kept.
            int dot = fileName.lastIndexOf(46);
            String extension = dot < 0 ? "" : fileName.substring(dot);
            path = fileName.substring(0, fileName.length() - extension.length() + 0) + "_files" + FileNames.SEPARATOR + app.core.UriUtils.decodePercent(app.core.UriUtils.stripFileUriPrefix(source));
         } else {
            // Any other relative source is resolved against the context directory by plain
            // concatenation.
            path = this.context.getDirectory() + source;
         }

         // If the path is missing, a second spelling of the companion folder is tried.
         if (!FileStreams.exists(path)) {
            path = StringUtil.replace(path, "_files", ".files");
         }

         // If neither spelling exists, the picture is skipped with no error and nothing is added.
         if (!FileStreams.exists(path)) {
            return;
         }

         FileStream stream = new FileStream(path, 3, 1);

         try {
            // The whole file is read into memory; its length is cast to int.
            byte[] data = new byte[(int)stream.getLength()];
            stream.read(data, 0, (int)stream.getLength());
            // Left, Center and Right map to sections 0, 1 and 2; any other Location yields no
            // picture, although the file has already been read.
            switch (NAMES.indexOf(location)) {
               case 66:
                  if (header) {
                     picture = pageSetup.addHeaderPicture(0, data);
                  } else {
                     picture = pageSetup.addFooterPicture(0, data);
                  }
                  break;
               case 67:
                  if (header) {
                     picture = pageSetup.addHeaderPicture(1, data);
                  } else {
                     picture = pageSetup.addFooterPicture(1, data);
                  }
                  break;
               case 68:
                  if (header) {
                     picture = pageSetup.addHeaderPicture(2, data);
                  } else {
                     picture = pageSetup.addFooterPicture(2, data);
                  }
                  break;
               default:
                  picture = null;
                  break;
            }
         } finally {
            // Closing in finally releases the file even when reading or adding the picture throws.
            stream.close();
         }
      } else {
         picture = null;
      }

      if (picture != null) {
         // Size values are truncated to whole numbers, so 12.9 becomes 12.
         if (height >= 0.0) {
            picture.setHeight((int)height);
         }

         if (width >= 0.0) {
            picture.setWidth((int)width);
         }

         if (cropTop >= 0.0) {
            picture.getFormat().setCropTop(cropTop);
         }

         if (cropLeft >= 0.0) {
            picture.getFormat().setCropLeft(cropLeft);
         }

         if (cropRight >= 0.0) {
            picture.getFormat().setCropRight(cropRight);
         }

         if (cropBottom >= 0.0) {
            picture.getFormat().setCropBottom(cropBottom);
         }

         if (!StringUtil.isEmpty(brightness)) {
            picture.getFormat().setBrightness(CharUtils.parseDouble(brightness));
         }

         if (!StringUtil.isEmpty(contrast)) {
            picture.getFormat().setContrast(CharUtils.parseDouble(contrast));
         }

         if (!StringUtil.isEmpty(colorType)) {
            // BlackAndWhite sets both flags, while Grayscale sets grayscale and clears
            // black-and-white; any other value changes neither.
            if ("BlackAndWhite".equals(colorType)) {
               picture.getFormat().setBlackAndWhite(true);
               picture.getFormat().setGrayscale(true);
            } else if ("Grayscale".equals(colorType)) {
               picture.getFormat().setGrayscale(true);
               picture.getFormat().setBlackAndWhite(false);
            }
         }

         if (lockAspectRatio != 0) {
            picture.setLockAspectRatio(true);
         }
      }
   }

   /**
    * Applies one WorksheetOptions element to the given sheet, writing view flags directly and
    * collecting pane values so that freezing is applied once after all children are read.
    */
   private void readSheetOptions(XmlNode element, Sheet sheet) {
      // Selection is cleared first, so the sheet ends up selected only if a Selected element is
      // present.
      sheet.setSelected(false);
      XmlNode child = element.getFirstChild();
      boolean frozen = false;
      // Pane defaults; activePane stays 3 unless ActivePane is given.
      int activePane = 3;
      int topRowBottomPane = 0;
      int leftColumnRightPane = 0;
      boolean noSplit = false;
      int splitHorizontal = 0;
      int splitVertical = 0;

      while (child != null) {
         switch (NAMES.indexOf(child.localName)) {
            case 18:
               sheet.setSelected(true);
               break;
            case 19:
               sheet.getMainView().setGridlines(false);
               break;
            case 20:
               sheet.getMainView().firstRow = IntParser.parse(child.getTextContent());
               break;
            case 21:
               sheet.getMainView().firstCol = IntParser.parse(child.getTextContent());
               break;
            case 22:
               // The text is divided by 15 and scaled by 72/96, so 300 gives 20 and then a default
               // height of 15.
               double rowHeight = CharUtils.parseDouble(child.getTextContent()) / 15.0;
               sheet.getRowDefaults().setDefaultHeight(rowHeight * 72.0 / 96.0);
               break;
            case 23:
               frozen = true;
               break;
            case 24:
               noSplit = true;
               break;
            case 25:
               splitHorizontal = IntParser.parse(child.getTextContent());
               break;
            case 26:
               splitVertical = IntParser.parse(child.getTextContent());
               break;
            case 27:
               topRowBottomPane = IntParser.parse(child.getTextContent());
               break;
            case 28:
               leftColumnRightPane = IntParser.parse(child.getTextContent());
               break;
            case 29:
               activePane = IntParser.parse(child.getTextContent());
               break;
            case 31:
               // Zoom fills slot 0 of the view's zoom levels and PageBreakZoom fills slot 1.
               sheet.getMainView().zoomLevels[0] = IntParser.parse(child.getTextContent());
               break;
            case 32:
               sheet.setTabColor(IntParser.parse(child.getTextContent()));
               break;
            case 33:
               sheet.getMainView().setRowColHeaders(false);
               break;
            case 34:
               String visibility = ElementUtils.readValue(child);
               if (visibility.equals("SheetHidden") || visibility.equals("SheetVeryHidden")) {
                  // A hidden value is ignored when the workbook has at most one sheet, so a lone
                  // sheet stays visible.
                  if (sheet.workbook.getCount() <= 1) {
                     sheet.setVisible(true);
                     break;
                  }

                  sheet.setVisible(false);
                  break;
               }

               sheet.setVisible(true);
               break;
            case 35:
               sheet.getMainView().setPageBreakPreview(true);
               break;
            case 36:
               sheet.getMainView().zoomLevels[1] = IntParser.parse(child.getTextContent());
               break;
            case 37:
               // The Print child is read by readFreezePanes, which applies print and page
               // settings.
               this.readFreezePanes(child, sheet);
               break;
            case 38:
               // FitToPage turns off scaling by percentage so that the fit width and height
               // govern.
               sheet.getPageSetup().setAdjustToPercent(false);
               break;
            default:
               break;
         }

         child = child.getNextSibling();
      }

      // Freezing needs both the FreezePanes flag and a non-zero split row or column; otherwise the
      // collected pane values are discarded.
      if (frozen && (topRowBottomPane != 0 || leftColumnRightPane != 0)) {
         SheetView3 view = sheet.getMainView();
         sheet.getMainView().freezePanes(topRowBottomPane, leftColumnRightPane, splitHorizontal, splitVertical);
         Block pane = view.getPane();
         view.setPanesFrozen(frozen);
         view.setPanesSplit(noSplit);
         pane.setActivePane((byte)activePane);
      }
   }

   /**
    * Reads conditional formatting against the sheet's current row, and only when bit 2048 of the
    * record source's option flags is set.
    */
   public static void readDrawing(XmlNode element, Sheet sheet, RecordSource source) {
      if ((source.getOptions().getFlags() & 2048) != 0) {
         ItemList rows = sheet.getRows();
         CellRow row = rows.get(rows.currentIndex());
         ShapeImporter.readConditionalFormatting((XmlElementNode)element, row, sheet);
      }
   }

   /**
    * Rewrites HTML text so the XML parser accepts it: ampersands are escaped first so the "&lt;"
    * added next is not escaped twice, line breaks become newlines, and conditional-comment markers
    * become SkipEle start and end tags.
    */
   private String unescapeHtml(String text) {
      text = StringUtil.replace(text, "&", "&amp;");
      text = StringUtil.replace(text, "<=", "&lt;=");
      text = StringUtil.replace(text, "<br>", "\n");
      text = StringUtil.replace(text, "<![if excel]>", "<SkipEle>");
      text = StringUtil.replace(text, "<![if gte mso 9]>", "<SkipEle>");
      return StringUtil.replace(text, "<![endif]>", "</SkipEle>");
   }

   /**
    * Applies ExcelWorkbook children: window flags hide tabs or scroll bars, Stylesheet records its
    * HRef on the context, and the sheet list goes to readShapes.
    */
   private void readPageSetup(XmlNode element) {
      Context2 settings = this.builder.getWorkbook().getSettings();

      for (XmlNode child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
         if (child.nodeType == 1) {
            switch (NAMES.indexOf(child.localName)) {
               case 6:
                  settings.getWindow().setTabsVisible(false);
                  break;
               case 7:
                  settings.getWindow().setHorizontalScrollBarVisible(false);
                  break;
               case 8:
                  settings.getWindow().setVerticalScrollBarVisible(false);
                  break;
               case 9:
                  // The flag is set whenever a Stylesheet element appears, even if it has no HRef.
                  this.context.hasHyperlinks = true;
                  String href = ((XmlElementNode)child).findChildValue("HRef");
                  if (href != null) {
                     this.context.setStylesheet(href);
                  }
                  break;
               case 10:
                  this.readShapes(child);
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * Reads the children of a Print element into the sheet's page setup, including header and
    * footer pictures through readPicture.
    */
   private void readFreezePanes(XmlNode element, Sheet sheet) {
      XmlNode child = element.getFirstChild();

      while (child != null) {
         if (child.nodeType == 1) {
            // header is reset to true for each child, so only a FooterPicture passes false.
            boolean header = true;
            Section pageSetup;
            switch (NAMES.indexOf(child.localName)) {
               case 39:
                  sheet.getPageSetup().setFitWidth(IntParser.parse(child.getTextContent()));
                  break;
               case 40:
                  sheet.getPageSetup().setFitHeight(IntParser.parse(child.getTextContent()));
                  break;
               case 41:
                  sheet.getPageSetup().setScale(IntParser.parse(child.getTextContent()));
                  break;
               case 42:
                  sheet.getPageSetup().setPaperSize(IntParser.parse(child.getTextContent()));
                  break;
               case 43:
               // Both resolutions write the same setting, so whichever comes later wins.
               case 44:
                  sheet.getPageSetup().setResolution(IntParser.parse(child.getTextContent()));
                  break;
               case 45:
                  sheet.getPageSetup().setPageOrder(1);
                  break;
               case 46:
                  sheet.getPageSetup().setBlackAndWhite(true);
                  break;
               case 47:
                  sheet.getPageSetup().setDraft(true);
                  break;
               case 48:
                  sheet.getPageSetup().setPrintGridLines(true);
                  break;
               case 49:
                  sheet.getPageSetup().setPrintHeadings(true);
                  break;
               case 50:
                  // CommentsLayout text is mapped by mapOrientation and PrintErrors text by
                  // mapPosition.
                  sheet.getPageSetup().setCommentsMode(mapOrientation(child));
                  break;
               case 51:
                  sheet.getPageSetup().setErrorMode(mapPosition(child));
                  break;
               case 52:
                  pageSetup = sheet.getPageSetup();
                  this.readPicture(child, pageSetup, header);
                  break;
               case 53:
                  pageSetup = sheet.getPageSetup();
                  header = false;
                  this.readPicture(child, pageSetup, header);
                  break;
               default:
                  break;
            }
         }

         child = child.getNextSibling();
      }
   }

   /**
    * Walks the sheet list, pairing the n-th ExcelWorksheet or worksheet element with the n-th
    * sheet and adding sheets when the workbook has fewer. For each sheet it reads options, type,
    * name and an external source, whose opened stream is stored in the context's sheet links.
    */
   private void readShapes(XmlNode element) {
      XmlNode child = element.getFirstChild();
      // Starts at -1 so the first sheet element gets index 0.
      int sheetIndex = -1;

      while (child != null) {
         if (child.nodeType == 1) {
            int kind = NAMES.indexOf(child.localName);
            if (kind == 11 || kind == 12) {
               ++sheetIndex;
               Sheet sheet;
               if (sheetIndex < this.builder.getWorkbook().getCount()) {
                  sheet = this.builder.getWorkbook().get(sheetIndex);
               } else {
                  int added = this.builder.getWorkbook().addSheet();
                  sheet = this.builder.getWorkbook().get(added);
               }

               XmlNode option = child.getFirstChild();
               ByteStream link = null;
               String href = null;
               String localPath = "";
               // Defaults to a type-1 sheet; WorksheetType "Chart" selects type 2.
               int sheetType = 1;

               while (option != null) {
                  if (option.nodeType == 1) {
                     XmlElementNode optionElement = (XmlElementNode)option;
                     switch (NAMES.indexOf(optionElement.localName)) {
                        case 4:
                           this.readSheetOptions(optionElement, sheet);
                           break;
                        case 5:
                           readDrawing(optionElement, sheet, this.context.recordSource);
                           break;
                        case 13:
                           if (optionElement.getText().equals("Chart")) {
                              sheetType = 2;
                           } else {
                              sheetType = 1;
                           }
                           break;
                        case 14:
                           href = optionElement.findChildValue("HRef");
                           if (href.startsWith("file:///")) {
                              localPath = app.core.UriUtils.decodePercent(app.core.UriUtils.stripFileUriPrefix(href));
                           } else {
                              String folder;
                              // The folder is the part of the HRef before its last separator, with
                              // forward slashes taking precedence; for example
                              // "book_files/sheet001.htm" gives "book_files", and a name with no
                              // separator gives an empty folder.
                              if (href.indexOf("/") == -1 && href.indexOf("\\") == -1) {
                                 folder = "";
                              } else {
                                 folder = href.substring(0, (href.lastIndexOf("/") == -1 ? href.lastIndexOf("\\") : href.lastIndexOf("/")) + 0);
                              }

                              if (this.context.baseFile != null) {
                                 localPath = FileNames.parentDir(this.context.baseFile) + "/" + app.core.UriUtils.decodePercent(app.core.UriUtils.stripFileUriPrefix(href));
                                 this.context.linkPrefix = FileNames.parentDir(this.context.baseFile) + "/" + folder + "/";
                              }

                              // When both a base file and a base directory are set, the base
                              // directory result overwrites the one from the base file.
                              if (this.context.baseDirectory != null) {
                                 localPath = this.context.baseDirectory + "/" + app.core.UriUtils.decodePercent(app.core.UriUtils.stripFileUriPrefix(href));
                                 this.context.linkPrefix = this.context.baseDirectory + folder + "/";
                              }
                           }

                           HyperlinkBinding binding = new HyperlinkBinding();
                           binding.href = href;
                           // A leading "./" loses only its dot, so "./sheet1.htm" is stored as
                           // "/sheet1.htm".
                           if (href.startsWith("./")) {
                              binding.href = binding.href.substring(1);
                           }
                           binding.localPath = localPath;
                           this.context.getLinkRegistry().add(binding);
                           link = binding.open();
                           break;
                        case 15:
                           sheet.setName(sheet.makeUniqueName(CharUtils.decodeName(optionElement.getText()), false));
                           break;
                        default:
                           break;
                     }

                     // Sheet type and link registration run after every option element, so they
                     // reflect what has been read so far; a repeated key just overwrites the
                     // earlier entry.
                     sheet.setSheetType(sheetType);
                     if (link != null) {
                        String target = "".equals(localPath) ? href : localPath;
                        // The key joins the sheet name and the target path with a backspace
                        // character, with the local path preferred over the raw HRef.
                        this.context.sheetLinks.put(sheet.getName() + "\b" + target, link);
                     }
                  }

                  option = option.getNextSibling();
               }

               // The first sheet becomes active again after the first sheet element, or after any
               // sheet when no links were registered, and the builder takes its row defaults.
               if (sheetIndex == 0 || this.context.sheetLinks.size() == 0) {
                  this.builder.setActiveSheet(this.builder.getWorkbook().get(0));
                  this.builder.setRowDefaults(this.builder.getActiveSheet().getRowDefaults());
               }
            }
         }

         child = child.getNextSibling();
      }

      // Ensures there is at least one sheet and that it is active, even when the list had no sheet
      // elements.
      if (this.builder.getWorkbook().getCount() == 0) {
         this.builder.getWorkbook().addSheet();
         this.builder.setActiveSheet(this.builder.getWorkbook().get(0));
         this.builder.setRowDefaults(this.builder.getActiveSheet().getRowDefaults());
      }
   }

   /**
    * Reads Name, SheetIndex and Formula from an ExcelName element, registers the name in the
    * workbook and stores its parsed formula.
    */
   private void readDefinedName(XmlNode element) {
      XmlNode child = element.getFirstChild();
      String name = "";
      String formula = "";
      int sheetIndex = -1;

      while (child != null) {
         switch (NAMES.indexOf(child.localName)) {
            case 15:
               // Names are stored in lower case.
               name = child.getTextContent().toLowerCase();
               break;
            case 16:
               // SheetIndex is one-based in the XML; subtracting 1 makes it zero-based, and -1
               // remains when it is absent.
               sheetIndex = IntParser.parse(child.getTextContent()) - 1;
               break;
            case 17:
               formula = child.getTextContent();
               break;
            default:
               break;
         }

         child = child.getNextSibling();
      }

      int nameIndex = this.builder.getWorkbook().getNames().addName(sheetIndex, name);
      this.builder.getWorkbook().getNames().get(nameIndex).setFormula(WorkbookBuilder.parseFormula(formula));
   }

   /**
    * Maps PrintErrors text to an error mode: Blank gives 0, Dash 1, NA 3, and anything else 2.
    */
   private static int mapPosition(XmlNode element) {
      int kind = NAMES.indexOf(element.getTextContent());
      switch (kind) {
         case 69:
            return 0;
         case 70:
            return 1;
         case 71:
            return 3;
         default:
            return 2;
      }
   }

   /**
    * Maps CommentsLayout text to a comments mode: InPlace gives 0, SheetEnd 2, and anything else
    * 1.
    */
   private static int mapOrientation(XmlNode element) {
      int kind = NAMES.indexOf(element.getTextContent());
      if (kind != 72) {
         return kind != 73 ? 1 : 2;
      } else {
         return 0;
      }
   }

   /**
    * Does nothing unless the text contains "<xml>" and ends with "<![endif]"; otherwise it parses
    * the block and reads it through readDocument.
    */
   void parse(String html) {
      int start = html.indexOf("<xml>");
      if (start >= 0 && html.endsWith("<![endif]")) {
         // "<![endif]" has 9 characters, and the start terms cancel, so the substring runs from
         // "<xml>" to just before that suffix.
         XmlNode root = ElementUtils.parse(this.unescapeHtml(this.wrapHtml(html.substring(start, html.length() - 9 - start + start))), null, false).getDocumentElement();
         // After wrapping, the root is the added html element, so its first child is the real XML
         // block.
         if ("html".equals(root.localName)) {
            root = root.getFirstChild();
         }

         this.readDocument(root);
      }
   }

   /**
    * Wraps the fragment in a single html root so that content with several top-level elements can
    * still be parsed as one document.
    */
   private String wrapHtml(String content) {
      StringBuilder builder = new StringBuilder();
      builder.append("<html>");
      builder.append(content);
      builder.append("</html>");
      return BuilderResults.asString(builder);
   }
}
