/*
 * Renders a layout shape to a ShapeVisitor by one of three routes: an embedded picture, a
 * clip-mapped binary or text payload, or an image drawn by ShapeImageRenderer. renderNode drives
 * the flow in order: it applies pending layout and opens a hyperlink on the OnceWriter when the
 * shape has one. It then emits the enclosing math element once, picks the output route, and closes
 * the link again. renderScaled and renderFallback reuse the same image renderer for chart parts,
 * using either a bold, scaled copy of the character format or a fixed-height copy of the part.
 */
package app.layout2;

import app.core.Casts;
import app.core.Options;
import app.core.Rectangle;
import app.core.StringUtils3;

final class NodeRenderer {
   private ImageUrlBuilder referenceKind;
   private ItemList12 backend;
   private ClipMapper clipMapper;
   private CharFormat context;
   private ShapeVisitor sink;
   private OnceWriter visitor;
   private boolean imagesEnabled;
   private MathElement lastMath;
   private app.core.TextEncoding textStyle;
   private ShapeImageRenderer imageRenderer;
   private CharFormat cachedContext;
   private ImageWriter2 fontProvider;

   /**
    * The image renderer and clip mapper are built here from the passed flags and are kept for the
    * renderer's lifetime.
    */
   NodeRenderer(ShapeVisitor sink, OnceWriter visitor, CharFormat context, ImageWriter2 fontProvider, ItemList12 backend, app.core.FontSource fontSource, app.core.HostSink clipSettings, boolean imagesEnabled, boolean imageRendererFlag, boolean clipMapperFlag, app.core.TextEncoding textStyle, ImageUrlBuilder referenceKind) {
      this.sink = sink;
      this.visitor = visitor;
      this.context = context;
      this.fontProvider = fontProvider;
      this.backend = backend;
      this.imagesEnabled = imagesEnabled;
      this.imageRenderer = new ShapeImageRenderer(fontProvider, imageRendererFlag, referenceKind);
      this.clipMapper = new ClipMapper(clipMapperFlag, fontSource, clipSettings);
      this.textStyle = textStyle;
      this.referenceKind = referenceKind;
   }

   /**
    * Decides whether a shape goes through the clip mapper. Reference format 54 turns this off
    * entirely, and a picture fill turns it on. Shape codes -2, 75 and 201 need context.fontSize 1
    * and a ChartPart whose image format is multi-page; every other code follows context.smallCaps.
    */
   private boolean needsSpecialHandling(ShapeBase shape) {
      if(this.referenceKind != null && this.referenceKind.getFormat() == 54) {
         return false;
      } else if(shape.hasPictureFill()) {
         return true;
      } else {
         int shapeCode = shape.getShapeCode();
         switch(shapeCode) {
         case -2:
         case 75:
         case 201:
            return this.context.fontSize == 1 && shape instanceof ChartPart && app.core.ImageFormats.isMultiPageFormat(((ChartPart)shape).getImageData().getFormatCode());
         default:
            return this.context.smallCaps;
         }
      }
   }

   final void renderNode(ShapeBase shape) {
      shape.applyPendingHeight();
      shape.applyRelativeLayout();
      boolean isSpecialType = shape.getNodeType() == 18;
      if(!isSpecialType) {
         shape.getNodeType();
      }

      // linkOpened ends up true only when the address is non-empty and tryAssign accepts it. It
      // later decides whether the link is cleared.
      boolean linkOpened = StringUtils3.isNotEmpty(shape.getLinkAddress());
      if(linkOpened) {
         linkOpened = this.visitor.tryAssign(shape.getLinkAddress(), shape.getLinkTarget(), shape.getLinkTitle(), false, false);
      }

      if(ShapeArranger.isGroupShape(shape) && shape.getWrapType() == 3) {
         MathElement box = Casts.tryCast(shape.getContainer(), MathElement.class);
         if(box != null && box.getChildNodes(18, true).getCount() == 0) {
            // lastMath stops the same math element from being visited again by consecutive shapes
            // it contains.
            if(this.lastMath == null || this.lastMath != box) {
               this.sink.visitMath(box);
               this.lastMath = box;
            }
         }
      }

      ChartPart part = (ChartPart)Casts.cast(shape, ChartPart.class);
      String url;
      byte format;
      // Pictures are written directly when images are enabled. They are named from the alt text,
      // with a hash of that text passed alongside the drawer's matrix and canvas.
      if(this.imagesEnabled && part != null && part.getImageData() != null && part.getImageData().hasPicture()) {
         PageDrawer drawer = shape.createWrapper();
         ShapeVisitor target = this.sink;
         url = this.fontProvider.nextImageName(part.getImageData().getAltText());
         int hash = app.core.ImageFormats.computeHash(part.getImageData().getAltText());
         Rectangle matrix = drawer.getBaseMatrix();
         Options canvas = drawer.getCanvas();
         target.visitText(shape, linkOpened, url, hash, matrix, canvas);
      } else {
         NamedStyleNode node;
         if(this.needsSpecialHandling(shape)) {
            BinaryPayload2 payload = this.clipMapper.map(shape);
            // For reference format 53, the payload bytes are decoded to text and stored in the
            // backend as a named node with the MIME type of format 37, and the shape is visited
            // with an empty URL. Otherwise the raw bytes go to visitBinary.
            if(this.referenceKind != null && this.referenceKind.getFormat() == 53) {
               format = 37;
               node = new NamedStyleNode(this.textStyle, app.core.FileFormats.getMimeType(format), null, this.textStyle.decodeBytes(payload.getData()));
               this.backend.add(node);
               url = "";
               this.sink.visitText(shape, linkOpened, url, format, payload.getSource(), (Options)null);
            } else {
               this.sink.visitBinary(shape, payload.getData(), payload.getSource(), payload.isCompressed());
            }
         } else {
            // When the image renderer returns null, nothing is emitted for the shape.
            RenderedImage image = this.imageRenderer.render(shape, this.context);
            if(image != null) {
               ShapeVisitor target = this.sink;
               String imageUrl = image.getUrl();
               int imageIndex = image.getIndex();
               Rectangle bounds = image.getBounds();
               Options options = image.getOptions();
               target.visitText(shape, linkOpened, imageUrl, imageIndex, bounds, options);
            }
         }
      }

      // Cleared only when this call opened the link.
      if(linkOpened) {
         this.visitor.clear();
      }

   }

   /**
    * Draws a chart part at the requested size using a copy of the context with bold set; the copy
    * is made on the first call only. Its scale is reset on each call to size divided by the high
    * float of the bounds key, so 48 over 24 gives 2.0. Returns the image URL, or null.
    */
   final String renderScaled(ChartPart part, double size) {
      if(this.cachedContext == null) {
         this.cachedContext = this.context.copy();
         this.cachedContext.bold = true;
      }

      this.cachedContext.scale = (float)size / app.core.FloatPacker.highFloat(part.getBoundsKey());
      RenderedImage image = this.imageRenderer.render(part, this.cachedContext);
      return image != null?image.getUrl():null;
   }

   /**
    * Returns null when the part has no image bytes. Fill format 1 renders a copy of the part at
    * height 24. Formats 2 and 3 encode the raw bytes after detecting their image format, where 0
    * means unrecognized and gives null. Other formats give null.
    */
   final String renderFallback(ChartPart part) {
      if(part.getImageData().getBytesData() == null) {
         return null;
      } else {
         switch(part.getFillSource().getFormat()) {
         case 1:
            ChartPart copy = (ChartPart)part.copy(false);
            copy.setHeightNoScale(24.0D);
            copy.setHeightRaw(24.0D);
            RenderedImage image = this.imageRenderer.render(copy, this.context);
            return image != null?image.getUrl():null;
         case 2:
         case 3:
            int imageFormat = app.core.ImageFormats.detectFormat(part.getImageData().getBytesData());
            if(imageFormat == 0) {
               return null;
            }

            return this.imageRenderer.encodeBytes(part.getImageData().getBytesData(), part, imageFormat, this.context.underline);
         default:
            return null;
         }
      }
   }
}
