package app.layout2;

/**
 * Callback that receives one ResourceEvent per onResource call.
 */
public interface ResourceListener {
    
    public void onResource(ResourceEvent obj) ;
}
