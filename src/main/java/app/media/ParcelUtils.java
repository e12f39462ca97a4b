/*
 * Converts Parcelable objects to and from Base64 strings through Parcel's raw bytes.
 * marshallToBase64 writes an object into a pooled Parcel and encodes its marshalled bytes.
 * unmarshallFromBase64 decodes a string and passes the bytes to unmarshall, which loads them into
 * a fresh Parcel and rebuilds the object with the given Creator.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

public class ParcelUtils
{
    /**
     * 将Base64字符串通过parcel协议还原为对象
     * 
     * @param in
     * @param creator
     * @return
     */
    public static <E> E unmarshallFromBase64(String in,
            Parcelable.Creator<E> creator)
    {
        if (TextUtils.isEmpty(in)){
            return null;
        }
        byte[] temp = Base64.decode(in, Base64.DEFAULT);
        return unmarshall(temp, creator);
    }

    /**
     * 具体执行序列化还原实现
     * 
     * @param in
     * @param creator
     * @return
     */
    public static <E> E unmarshall(byte[] in, Parcelable.Creator<E> creator)
    {
        if (null == in || in.length == 0 || null == creator){
            return null;
        }
        Parcel p = null;
        E entity = null;
        try
        {
            p = Parcel.obtain();
            p.unmarshall(in, 0, in.length);
            // Loading the bytes leaves the read position at the end; rewinding lets
            // createFromParcel read from the start.
            p.setDataPosition(0);
            entity = creator.createFromParcel(p);
        }
        catch (Exception e)
        {
            // Any failure while rebuilding leaves entity null, so the caller gets null.
            e.printStackTrace();
        }
        finally
        {
            if (p != null){
                // The Parcel goes back to its pool on both success and failure.
                p.recycle();
            }
        }
        return entity;
    }

    /**
     * 序列化对象为String化的字节组
     * 
     * @param in
     * @return Base64字符串
     */
    public static String marshallToBase64(Parcelable in)
    {
        byte[] temp = null;
        Parcel temPalcle = Parcel.obtain();
        temPalcle.setDataPosition(0);
        in.writeToParcel(temPalcle, 0);
        temp = temPalcle.marshall();
        temPalcle.recycle();
        if (null == temp){
            return null;
        }
        // DEFAULT encoding adds line breaks, which the DEFAULT decode in unmarshallFromBase64
        // accepts.
        return Base64.encodeToString(temp, Base64.DEFAULT);
    }
}
