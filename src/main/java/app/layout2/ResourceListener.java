package app.layout2;

/**
 * Callback of a document saved page by page: it receives the output of each page (file name
 * or stream) before the page is written.
 */
public interface ResourceListener {
    
    public void onResource(PageOutputInfo obj) ;
}
