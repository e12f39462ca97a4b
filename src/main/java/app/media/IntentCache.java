package app.media;

import java.util.HashMap;
import java.util.Map;

/** Hands objects too big for an Intent (the scene list) from one screen to the next, by key. */
public class IntentCache {

    private static final IntentCache INSTANCE = new IntentCache();

    private final Map<String, Object> values = new HashMap<>();

    public static IntentCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        return (T) values.get(key);
    }

    public synchronized void clear() {
        values.clear();
    }
}
