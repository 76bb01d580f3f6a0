/*
 * Decodes one tile stored with Flate compression, applying a TIFF horizontal predictor if one is
 * set. The compressed bytes are read from the tile's offset, then inflated straight into the
 * destination when its row stride matches the tile's packed stride, or else into a scratch buffer
 * that is copied row by row. Predictors other than 1 and 2 raise an IOException.
 */
package app.core;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class FlatePredictorDecoder extends PredictorBase
{
    private Inflater inflater;

    public FlatePredictorDecoder()
    {
        this.inflater = new Inflater();
    }

    @Override
    public final void decode(byte[] destination, int offset, int bitsPerComponent, int stride) throws IOException
    {
        // 1 = no prediction, 2 = TIFF predictor
        if (predictor == 1 || predictor == 2)
        {
            input.seek(this.offset);

            // The whole compressed tile, this.length bytes, is read in one go.
            byte[] tuBuffer = new byte[this.length];
            this.reader.readFully(tuBuffer);

            byte[] buffer;
            int bufferOffset;
            // Rounds the tile row up to whole bytes; for example, 12 bits × 3 pixels = 36 bits,
            // giving 5 bytes.
            int intermediateStride = (bitsPerComponent * this.tileWidth + 7) / 8;

            if (intermediateStride == stride)
            {
                buffer = destination;
                bufferOffset = offset;
            }
            else
            {
                buffer = new byte[intermediateStride * this.tileHeight];
                bufferOffset = 0;
            }

            this.inflater.setInput(tuBuffer);

            try
            {
                this.inflater.inflate(buffer, bufferOffset, intermediateStride * this.tileHeight);
            } catch (DataFormatException ex)
            {
                throw new IOException("Error inflating data.", ex);
            }

            // Resetting lets the same Inflater decode the next tile.
            this.inflater.reset();

            if (predictor == 2)
            {
                for (int i = 0; i < this.tileHeight; i++)
                {
                    int current = bufferOffset + i * this.tileWidth * this.samplesPerPixel;

                    for (int k = this.samplesPerPixel; k < this.tileWidth * this.samplesPerPixel; k++)
                    {
                        // Each byte adds the byte one pixel earlier in its row, wrapping modulo
                        // 256; for example, with 3 samples, 10 5 5 2 1 1 becomes 10 5 5 12 6 6.
                        buffer[k + current] += buffer[k + current - this.samplesPerPixel];
                    }
                }
            }

            if (intermediateStride != stride)
            {
                int fromOffset = 0;

                for (int row = 0; row < this.tileHeight; row++)
                {
                    // Packed rows are spread out to the caller's stride, starting from the
                    // caller's offset.
                    System.arraycopy(buffer, fromOffset, destination, offset, intermediateStride);
                    fromOffset += intermediateStride;
                    offset += stride;
                }

                return;
            }

            return;
        }
        else
        {
            throw new IOException("Illegal value for Predictor in TIFF file");
        }
    }
}
