/*
 * Singleton encoding of kind 8; the private constructor makes INSTANCE the only object.
 */
package app.layout2;

final class EndRecord extends AbstractEncoding
{
    static EndRecord INSTANCE = new EndRecord();

    private EndRecord()
    {

    }

    @Override
    final int kind()
    {
        return 8;
    }
}
