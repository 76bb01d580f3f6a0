/*
 * Wraps named image bytes, detecting their format and pixel size once at construction.
 * writeElement emits an image element with id, href, width and height. The href is either the path
 * returned by saving the bytes as a file or a base64 data URI.
 */
package app.core;

 final class EmbeddedImage extends ContextBase {
  private String name;
  private byte[] data;
  private int format;
  private PageBox size;

  EmbeddedImage(String name, byte[] data,
                       NameGenerator nameGenerator){
    super(nameGenerator);
    this.name = name;
    this.data = data;
    this.format = ImageFormats.detectFormat(data);
    this.size = ImageFormats.readImageInfo(data);
  }


  final String getName(){ return name;  }


  final void writeElement(){
    String href;

    // Either store the image as a separate file or embed it as a data URI
    if (!getParent().getDocument().isEmbedImages()){
      // The file name is the image name plus the detected format's extension, joined by a dot.
      String fileName = StringUtils2.format("{0}.{1}",
        name, FileFormats.getExtension(format));

      href = getParent().saveBytes(fileName, data, false);
    }else{
      href = StringUtils2.format("data:{0};base64,{1}",
        FileFormats.getMimeType(format),
        Base64Codec3.encode(data));
    }

    getState().setStyle("image");
    getState().setAttribute("id", name);
    getState().setAttribute("xlink:href", href);
    getState().setAttribute("width", IntFormat.intToString(size.getWidth()));
    getState().setAttribute("height",
      IntFormat.intToString(size.getHeight()));

    getState().endElement();
  }
}
