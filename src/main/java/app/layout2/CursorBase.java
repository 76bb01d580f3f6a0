/*
 * Cursor over Mode values built on current and advance. advanceAndCheck reports false when the
 * mode read before advancing isTwentyFour. The other helpers call current a second time after an
 * isTwelve result.
 */
package app.layout2;

abstract class CursorBase
{
    abstract Mode current();

    abstract void advance();

    final boolean advanceAndCheck()
    {
        Mode mode = current();
        advance();
        return !mode.isTwentyFour();
    }

    final Mode peekSkippingEmpty()
    {
        Mode mode = current();
        if (mode.isTwelve())
            mode = current();

        return mode;
    }

    final void skipIfEmpty()
    {
        if (current().isTwelve())
            current();

        advance();
    }
}
