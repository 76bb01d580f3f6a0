/*
 * Carries a web-extension reference: store name, extension id, visibility, an index and a lookup
 * key. getKey builds the key on first call and caches it. The setters do not clear the cache, so
 * the key only changes through setCachedKey.
 */
package app.layout;

class ExtensionReference
    extends ReferenceBase
{


    private String storeName;
    private String extensionId;
    private String cachedKey;
    private boolean visible;
    private int index = 0;


    public ExtensionReference()
    {
    }


    public String getExtensionId()
    {
        return extensionId;
    }


    public boolean isVisible()
    {
        return visible;
    }


    public String getKey()
    {
        // With both parts set, store "S" and id "E" give "S:E". If either part is null, the key is
        // the other part alone. If both are null, the key stays null and is recomputed on the next
        // call.
        if( cachedKey == null )
        {
            if( storeName == null )
            {
                cachedKey = extensionId;
            }
            else if( extensionId == null )
            {
                cachedKey = storeName;
            }
            else
            {
                cachedKey = new StringBuilder().append(storeName).append(":").append(extensionId)
                    .toString();
            }
        }
        return cachedKey;
    }


    public void setIndex(int index)
    {
        this.index=index;
    }

    public void setCachedKey( String key )
    {
        cachedKey = key;
    }


    public void setVisible( boolean b )
    {
        visible = b;
    }


    public int getIndex()
    {
        return index;
    }


    public void setStoreName( String s )
    {
        storeName = s;
    }


    public String getStoreName()
    {
        return storeName;
    }


    public void setExtensionId( String s )
    {
        extensionId = s;
    }

}
