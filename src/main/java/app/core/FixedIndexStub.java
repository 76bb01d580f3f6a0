/*
 * Empty ValueNode subclass; the severity argument is accepted and ignored.
 */
package app.core;

final class FixedIndexStub extends ValueNode
{
    public FixedIndexStub(int severity)
    {
    }
}
