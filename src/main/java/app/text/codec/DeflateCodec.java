/*
 * Pumps a byte array through a DeflaterStream in 1024-byte chunks. inflate reads from a stream
 * built over the input, deflate writes into a stream built over the output, and both collect their
 * result in a ByteBuffer2.
 */
package app.text.codec;

import app.layout.ByteBuffer2;
import app.layout.DeflaterStream;

public class DeflateCodec {

	public static byte[] inflate(
		byte[] buff
	){
		try(ByteBuffer2 out = new ByteBuffer2(buff);){
			try(ByteBuffer2 buffer = new ByteBuffer2();){
				try(DeflaterStream stream= 
					new DeflaterStream(
						out,1,
						6,1951,false)){

					byte[] buff2 = new byte[1024];

					while(true){
						int rc = stream.read(buff2,0,1024);

						if(rc > 0){
							buffer.write(buff2,0,rc);
						}else{
							break;
						}
					}
				}

				// The stream's try block has already closed it at this point, so anything it
				// writes on close is part of the returned bytes.
				buffer.flush();

				return buffer.toByteArray();
			}
		}
	}

	public static byte[] deflate(
		byte[] buff
	){
		try(
			ByteBuffer2 out= 
			new ByteBuffer2(buff);){
			try(ByteBuffer2 buffer = new ByteBuffer2();){
				try(DeflaterStream stream= 
					new DeflaterStream(
						buffer,0,
						6,1951,false)){

					byte[] buff2 = new byte[1024];

					while(true){
						// Reading stops at the first read that returns 0 or less.
						int rc = out.read(buff2,0,1024);

						if(rc > 0){
							stream.write(buff2,0,rc);
						}else{
							break;
						}
					}
				}

				buffer.flush();

				return buffer.toByteArray();
			}
		}
	}
}
