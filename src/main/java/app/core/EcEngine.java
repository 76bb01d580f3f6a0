/*
 * Operations an EC engine offers: block processing, creating agreement and signer self-test
 * objects from a key, and seeding.
 */
package app.core;

interface EcEngine
{
    int processBlock(byte[] in, byte[] out, boolean forEncryption);

    FfSelfTest createAgreementEngine(ElementKey key);

    FfSelfTest createSignerEngine(ElementKey key);

    void setSeed(byte[] seed);
}
