package app.core;

/**
 * Defines the basic interface to all block ciphers.
 */
public interface CipherEngine {
    /**
     * Gets the name of the block cipher algorithm.
     * @return The name of block cipher algorithm.
     */
    String getAlgorithmName();


    /**
     * Gets the number of bytes processed in a single block.
     * @return Returns the number of bytes processed in one block.
     */
    int getBlockSize();


    /**
     * Initializes the engine for either encryption or decryption.
     * @param forEncryption True if the engine is required for encryption of data, false for decryption.
     * @param parameters Parameters for the engine.
     */
    void init(boolean forEncryption,
           ConfigMarker parameters);

    /**
     * Processes single block of data.
     * @param inputBuffer An input buffer containing data for processing.
     * @param inputOffset Offset from which to start taking data.
     * @param outputBuffer An output buffer used to receive processed data.
     * @param outputOffset Offset of the beginning of processed data.
     * @return Returns number of bytes successfully processed.
     */
    int processBlock(byte[] inputBuffer,
             int inputOffset,
             byte[] outputBuffer,
             int outputOffset);

    /**
     * Resets the engine to its initial state.
     */
    void reset();
}
