/*
 * Keeps cached objects in an in-memory HashMap keyed by string; entries stay until clearCache
 * empties the map.
 */
package sdk.tordavia.webservice.util;

import cd.sdk.interfaces.ICache;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache implements ICache {
    public Map<String, Object> mData = new HashMap<String, Object>();

    @Override
    public void clearCache() {
        this.mData.clear();
    }

    @Override
    public void storeObject(String key, Object value) {
        this.mData.put(key, value);
    }

    @Override
    public Object getObject(String key, Object default_) {
        // A key that is absent, or stored with a null value, yields default_.
        return (this.mData != null && this.mData.get(key) != null) ? this.mData.get(key) : default_;
    }
}
