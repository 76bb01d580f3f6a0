/*
 * Builds a constructed element whose contents are the BER encodings of a list's items, joined in
 * list order, and writes it with an indefinite length.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BerSequence extends ConstructedElement {

	public BerSequence(int tag, ItemList4 value){
		super(true, tag, encodeElements(value));
	}

	private static byte[] encodeElements(ItemList4 elements){
		ByteArrayOutputStream bOut=new ByteArrayOutputStream();
		int index = 0;
		while(index != elements.getCount()){
			try{
				bOut.write(((AbstractEncodable)elements.get(index)).getEncodedWith("BER"));
			} catch(IOException ex){
				// An IOException from any element's encoding is rethrown unchecked, so the
				// constructor stops at the first element that fails.
				throw new DerObjectException("malformed object: "+ex,ex);
			}
			index++;
		}
		return bOut.toByteArray();
	}

	/**
	 * BER encoding.
	 */
	@Override
	final void encodeTo(DerOutputStream out) throws IOException {
		out.writeTag(this.type ? 96 : 64, this.tag);
		// 128 marks an indefinite length, so no byte count is written and the contents are closed
		// by the two zero bytes that follow.
		out.writeByte(128);
		out.writeBytes(this.contents);
		out.writeByte(0);
		out.writeByte(0);
	}
}
