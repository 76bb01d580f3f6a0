package app.layout;

/**
 * The page callback of a render job (RenderSettings.getPageCallback): told before each page is drawn,
 * where it may leave the page out, and after it, where it may stop the job.
 */
interface FormXObject {
    /** Before page event.getIndex() of event.getTotal(); event.setOutput(false) skips it. */
    void onPageStart(PageStartEvent event);

    /** After the page; event.setContinue(false) ends the job there. */
    void onPageEnd(PageEndEvent event);
}
