/*
 * Saves a workbook as one MHTML message. create renders the HTML into a memory buffer while a
 * collector gathers the resources it refers to. It then writes the message headers, the HTML body
 * and one part per resource to the context's output through a MimeWriter. The message is
 * multipart/related only when resources were collected; otherwise the HTML follows the headers
 * directly. The four instance fields are set at the start of create, and the private helpers read
 * them. Each body uses base64 for the code pages isUnicodeCodePage accepts and quoted-printable
 * for all others.
 */
package app.layout2;

import app.core.Base64Codec3;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.CalendarDate;
import app.core.TextSink;
import app.core.MimeWriter;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import java.util.ArrayList;

final class MhtmlSaver implements ObjectFactory2 {
   /**
    * ASCII encoding for the MimeWriter that produces the message itself.
    */
   private static TextEncoding defaultOptions;
   private SheetCalcState saveContext;
   private HtmlSaveOptions docOptions;
   private MimeWriter mimeWriter;
   private Base64Encoder partWriter;

   // Encodes the text as an RFC 2047 "encoded word" with UTF-8 and base64.
   private static String encodeHeaderWord(String text) {
      Buffer2 buffer = new Buffer2();

      String encoded;
      try {
         // Writing through a MimeWriter turns the text into bytes in the in-memory buffer, which
         // is then rewound and read back in full.
         MimeWriter writer = new MimeWriter(buffer);

         try {
            writer.write(text);
            writer.flush();
            buffer.seek(0L);
            int remaining = (int)buffer.size();
            byte[] bytes = new byte[remaining];
            int offset = 0;

            // read may return fewer bytes than asked for, so the loop keeps reading until it
            // returns 0.
            while(true) {
               int read = buffer.read(bytes, offset, remaining);
               if (read == 0) {
                  break;
               }

               offset += read;
               remaining -= read;
            }

            String base64 = Base64Codec3.encode(bytes);
            encoded = StringUtils2.format("=?utf-8?B?{0}?=", base64);
         } finally {
            writer.close();
         }
      } finally {
         buffer.close();
      }

      return encoded;
   }

   /**
    * Returns pure ASCII text unchanged and encodes the whole string as soon as one character above
    * 127 appears. A title such as Sales stays as it is, while one containing é is encoded. An
    * empty string is returned unchanged.
    */
   private static String encodeHeaderIfNeeded(String text) {
      int i = 0;

      for(int length = text.length(); i < length; ++i) {
         if (text.charAt(i) > 127) {
            return encodeHeaderWord(text);
         }
      }

      return text;
   }

   /**
    * From, Subject and Date, the last only when isExportPageBreaks is set, are written only while
    * isExportTextAsUnicode is false. MIME-Version is always written. The multipart Content-Type
    * with its boundary is written only when multipart is true. A null or empty title becomes
    * Untitled.
    */
   private void writeMessageHeaders(boolean multipart) {
      if (!this.docOptions.isExportTextAsUnicode()) {
         String sender = this.docOptions.isExportGeneratorName() ? "Aspose.Words for Android via Java 23.3.0" : "MHTML Document";
         this.mimeWriter.writeLine("From: <" + sender + ">");
         String title = this.saveContext.workbook.getDocumentProps().getTitle();
         String subject;
         if (StringUtils3.isNotEmpty(title)) {
            subject = encodeHeaderIfNeeded(title);
         } else {
            subject = "Untitled";
         }

         this.mimeWriter.writeLine("Subject: " + subject);
         if (this.docOptions.isExportPageBreaks()) {
            String date = app.core.IntFormat.formatRfc822Date(CalendarDate.now());
            this.mimeWriter.writeLine("Date: " + date);
         }
      }

      this.mimeWriter.writeLine("MIME-Version: 1.0");
      if (multipart) {
         this.mimeWriter.writeLine("Content-Type: multipart/related;");
         this.mimeWriter.writeLine("\ttype=\"text/html\";");
         this.mimeWriter.writeLine("\tboundary=\"=boundary.Aspose.Words=--\"");
         this.mimeWriter.newLine();
         this.mimeWriter.writeLine("This is a multi-part message in MIME format.");
      }

   }

   /**
    * The closing delimiter is the part boundary followed by two extra hyphens.
    */
   private void writeBoundary() {
      this.mimeWriter.newLine();
      this.mimeWriter.writeLine("--=boundary.Aspose.Words=----");
   }

   /**
    * Uses quoted-printable only when the resource has a source whose code page is not one of the
    * isUnicodeCodePage values, and base64 otherwise. The stream is closed even when encoding
    * throws.
    */
   private void writeResourcePart(NamedResource resource) {
      ByteSink2 stream = resource.createStream();

      try {
         if (resource.hasSource() && !isUnicodeCodePage(resource.getSource().getCodePage())) {
            this.writePartHeaders(true, resource.getName(), resource.getSource().getMimeName(), "quoted-printable", resource.getMimeType());
            this.partWriter.encodeWrapped(stream);
         } else {
            this.writePartHeaders(true, resource.getName(), null, "base64", resource.getMimeType());
            this.partWriter.encodeStream(stream);
         }
      } finally {
         stream.close();
      }

   }

   /**
    * withBoundary is false for the body of a single-part message, which follows the headers with
    * no delimiter. Content-Type is written without a line end, so that a given charset continues
    * the same header on a tab-indented line after a semicolon.
    */
   private void writePartHeaders(boolean withBoundary, String contentType, String charset, String transferEncoding, String fileName) {
      if (withBoundary) {
         this.mimeWriter.newLine();
         this.mimeWriter.writeLine("--=boundary.Aspose.Words=--");
      }

      this.mimeWriter.writeLine("Content-Disposition: inline;");
      this.mimeWriter.writeLine("\tfilename=\"" + fileName + "\"");
      this.mimeWriter.write("Content-Type: " + contentType);
      if (StringUtils3.isNotEmpty(charset)) {
         this.mimeWriter.writeLine(";");
         this.mimeWriter.write("\tcharset=\"" + charset + "\"");
      }

      this.mimeWriter.newLine();
      this.mimeWriter.writeLine("Content-Transfer-Encoding: " + transferEncoding);
      // The option chooses whether the part is identified by Content-ID or by Content-Location.
      if (this.docOptions.isExportHeaderFooterImages()) {
         TextSink output = this.mimeWriter;
         StringBuilder builder = new StringBuilder("Content-ID: <");
         builder.append(fileName);
         builder.append(">");
         output.writeLine(builder.toString());
      } else {
         this.mimeWriter.writeLine("Content-Location: " + fileName);
      }

      // The blank line ends the part headers; the encoded body follows it.
      this.mimeWriter.newLine();
   }

   private static boolean isUnicodeCodePage(int codePage) {
      return codePage == 1200 || codePage == 1201 || codePage == 12000 || codePage == 12001;
   }

   @Override
   public final MimeResult create(SheetCalcState context) {
      boolean multipart = false;
      context.owner.prepare();
      this.saveContext = context;
      context.layoutOrder();
      // Semantic tags are turned off on the object that cloneOptions returns, and the rest of the
      // save reads that object.
      this.docOptions = ((HtmlSaveOptions)this.saveContext.owner).cloneOptions();
      this.docOptions.setExportSemanticTags(false);
      // A nonzero getMaxTableWidth makes the call throw before anything is written to the output.
      if (this.docOptions.getMaxTableWidth() != 0) {
         throw new IllegalStateException("Document cannot be split when saving in MHTML format.");
      } else {
         this.mimeWriter = new MimeWriter(context.sheetData, defaultOptions);
         this.partWriter = new Base64Encoder(this.mimeWriter);
         Buffer2 buffer = new Buffer2();
         ArrayList<NamedResource> resources;

         try {
            ItemList12 collector = new ItemList12();
            // The HTML must be rendered completely before any header is written, because the
            // multipart choice depends on the resources the collector gathers during rendering.
            HtmlDocumentWriter2 htmlWriter = new HtmlDocumentWriter2(this.saveContext.workbook, buffer, null, this.docOptions, this.saveContext, collector, null);
            htmlWriter.renderSingleNode();
            // The buffer is rewound so that the body encoder reads it from the start.
            buffer.seek(0L);
            resources = collector.getItems();
            if (resources.size() != 0) {
               multipart = true;
            }

            this.writeMessageHeaders(multipart);
            TextEncoding encoding = this.docOptions.getEncoding();
            if (isUnicodeCodePage(encoding.getCodePage())) {
               this.writePartHeaders(multipart, "text/html", encoding.getMimeName(), "base64", "document.html");
               this.partWriter.encodeStream(buffer);
            } else {
               this.writePartHeaders(multipart, "text/html", encoding.getMimeName(), "quoted-printable", "document.html");
               this.partWriter.encodeWrapped(buffer);
            }
         } finally {
            buffer.close();
         }

         if (multipart) {
            for (NamedResource resource : resources) {
               this.writeResourcePart(resource);
            }

            this.writeBoundary();
         }

         this.mimeWriter.flush();
         // The same content type is returned whether or not the message became multipart.
         return new MimeResult("multipart/related");
      }
   }

   static {
      defaultOptions = TextEncoding.ascii();
   }
}
