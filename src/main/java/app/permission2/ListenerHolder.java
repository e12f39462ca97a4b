/*
 * Abstract base carrying one bound object, null until set, which
 * PermissionManager.unregisterListeners matches by reference and clears when removing the holder.
 */
package app.permission2;

import android.os.Looper;

import java.util.HashSet;

public abstract class ListenerHolder
{
    public Object boundObject;

    public ListenerHolder() {
        new HashSet<String>(1);
        Looper.getMainLooper();
        this.boundObject = null;
    }

    public Object getBoundObject() {
        return this.boundObject;
    }

    public void setBoundObject(final Object boundObject) {
        this.boundObject = boundObject;
    }

}
