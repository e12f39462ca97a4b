/*
 * Reports whether a value is null or an empty container. It tests arrays, character sequences,
 * collections, maps and the platform and AndroidX sparse and simple-array maps one after another.
 * The first empty case that matches returns true. A non-null value that is a non-empty container,
 * or of any other type, returns false.
 */
package app.common;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class EmptyUtils {
   public static boolean isEmpty(Object obj) {
      if(obj == null) {
         return true;
      }

      // Array.getLength handles primitive arrays too, so both new int[0] and new String[0] count
      // as empty.
      if(obj.getClass().isArray() && Array.getLength(obj) == 0) {
         return true;
      }

      // Only length zero counts; a string of spaces is not empty.
      if(obj instanceof CharSequence && obj.toString().length() == 0) {
         return true;
      }

      if(obj instanceof Collection && ((Collection)obj).isEmpty()) {
         return true;
      }

      if(obj instanceof Map && ((Map)obj).isEmpty()) {
         return true;
      }

      if(obj instanceof SimpleArrayMap && ((SimpleArrayMap)obj).isEmpty()) {
         return true;
      }

      if(obj instanceof SparseArray && ((SparseArray)obj).size() == 0) {
         return true;
      }

      if(obj instanceof SparseBooleanArray && ((SparseBooleanArray)obj).size() == 0) {
         return true;
      }

      if(obj instanceof SparseIntArray && ((SparseIntArray)obj).size() == 0) {
         return true;
      }

      // The SDK test runs before each instanceof, so the platform sparse classes from newer levels
      // are only checked on devices that have them.
      int sdkInt = Build.VERSION.SDK_INT;
      if(sdkInt >= 18 && obj instanceof SparseLongArray && ((SparseLongArray)obj).size() == 0) {
         return true;
      }

      if(obj instanceof LongSparseArray && ((LongSparseArray)obj).size() == 0) {
         return true;
      }

      return sdkInt >= 16 && obj instanceof android.util.LongSparseArray && ((android.util.LongSparseArray)obj).size() == 0;
   }
}
