package app.core;

public class TextRunContext extends AbstractEncoding
{
   // never set here; the header and trailer blocks have no type of their own yet
   final Object header;
   final Object trailer;
   final TextValue source3;
   final int offset;
   final byte[] payload;

   /**
    * Only the base and source3 are set. header, payload and trailer stay null, and offset stays 0.
    */
   TextRunContext(ElementKey run, TextValue buffer)
   {
      super(run);

      source3 = buffer;

      header = null;
      payload = null;
      trailer = null;
      offset = 0;
   }
}
