/*
 * Decides whether a Context holds Android runtime permissions, treating any name missing from a
 * lookup built from the static fields of Manifest.permission as granted. The constructor fills
 * that lookup through loadPermissionNames before any check can run, and getInstance lazily creates
 * one shared instance. A list of ListenerHolder entries is also kept, from which
 * unregisterListeners drops those bound to a given object.
 */
package app.permission2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PermissionManager {
  public static final String TAG = "a";
  /**
   * Volatile so a thread that sees a non-null value in the unlocked check of getInstance also sees
   * the constructor's writes to permissionNames.
   */
  public static volatile PermissionManager instance;

  public final List<ListenerHolder> listeners = new ArrayList<ListenerHolder>(1);
  public final ArrayMap<String, String> permissionNames;

  /**
   * @return Returns the singleton instance of Permission Manager
   */
  public static PermissionManager getInstance() {
    // Checked again inside the lock so two threads that both saw null do not each build an
    // instance.
    if (instance == null) {
      synchronized (PermissionManager.class) {
        if (instance == null) {
          instance = new PermissionManager();
        }
      }
    }

    return instance;
  }

  public PermissionManager() {
    new HashSet<String>(1);
    permissionNames = new ArrayMap<String, String>();
    loadPermissionNames();
  }

  public boolean checkPermissions(@Nullable final Context ctx, @NonNull final String[] permissions) {
    if (ctx == null) return false;
    boolean result = true;

    // Below API 23 the loop is skipped and true is returned for any array with a non-null ctx; an
    // empty array also yields true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      for (int i = 0; i < permissions.length; i++) {
        result &= checkPermission(ctx, permissions[i]);
      }
    }

    return result;
  }

  public boolean checkPermission(@Nullable final Context ctx, @NonNull final String permission) {
    if (ctx == null) return false;
    // A name absent from permissionNames returns true without being granted, e.g. a custom or
    // misspelled permission string.
    return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED || !permissionNames.containsKey(permission);
  }

  public final synchronized void loadPermissionNames() {
    // getFields returns the public fields of Manifest.permission present on the running
    // platform; only its static constants are permission names.
    final Field[] declaredFields = Manifest.permission.class.getFields();

    for (final Field field : declaredFields) {
      if (!Modifier.isStatic(field.getModifiers())) continue;
      String name = null;
      try {
        // Field.get ignores its argument for static fields, so the empty string is never read.
        name = (String) field.get("");
      }
      catch (IllegalAccessException e) {
        Log.e(TAG, "Could not access field", e);
      }

      permissionNames.put(name, name);
    }
  }

  /**
   * Matches by reference, not equals; null entries are removed too, and each removed holder has
   * its bound object cleared first. Removing through the iterator avoids
   * ConcurrentModificationException during the loop.
   */
  public synchronized void unregisterListeners(@Nullable Object boundObject) {
    if (boundObject == null || listeners.size() == 0) return;
    Iterator<ListenerHolder> iter = listeners.iterator();

    while (iter.hasNext()) {
      ListenerHolder listenerHolder = iter.next();

      if (listenerHolder == null || listenerHolder.getBoundObject() == boundObject) {
        if (listenerHolder != null) {
          listenerHolder.setBoundObject(null);
        }

        iter.remove();
      }
    }
  }
}
