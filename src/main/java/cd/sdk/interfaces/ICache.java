package cd.sdk.interfaces;

/**
 * Values are untyped, so callers cast the result of getObject to the type they stored.
 */
public interface ICache
{
    /**
     * Stores an object to app Cache
     * @param key Key the object is tied to
     * @param obj Object being stored
     */
    void storeObject(String key, Object obj);

    /**
     * Gets and object from app cache
     * @param key Key the object is tied to
     */
    Object getObject(String key, Object item);

    /**
     * Will clear all elements from the cache store
     */
    void clearCache();
}
