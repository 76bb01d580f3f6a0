package app.layout2;

/// <summary>
    ///     Represents a data block obtained from the specified source.
    /// </summary>
    final class ByteBlock  {
        private byte[] data;
        /// <summary>
        ///     Initializes a new instance of the <see cref="ByteBlock" />
        ///     class with the given settings.
        /// </summary>
        ///     <param name="data"> The data where block is obtained from.</param>
        ///     <param name="length"> The number of bytes at the beginning of the block of data. </param>
        ByteBlock(byte[] data, int length) {
            // The array is stored as given, and length may be smaller than the array. Readers
            // should use getLength rather than the array size.
            this.data = data;
            this.length = length;
        }

        private int length;
        final int getLength() { return length; }
        final byte[] getData() { return data; }
    }
