/*
 * Particle item that only round-trips its native slot-0 bytes through a Parcel, after the
 * inherited fields. It copies itself through the copy constructor and reports type 9.
 * onSizeChanged does nothing, so neither the base class nor its rect sees viewport changes.
 * Applying effects, setting a media source, hit testing and getNested all throw RuntimeException,
 * so callers must not use them on this type.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;

public final class ParticleEffect extends VisualM {

    @Override
    public M copy() {
        return new ParticleEffect(this);
    }

    public ParticleEffect(ParticleEffect other) {
        super(other);
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public VisualM applyEffect(int effectId, EffectParams param) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public VisualM applyEffect(int effectId, EffectParams param, boolean reversed) {
        throw new RuntimeException("Not support!");
    }

    public ParticleEffect() {
        super();
    }

    private ParticleEffect(Parcel in) {
        // Relies on the implicit no-arg base constructor, then reads the fields the same way
        // readFields does for any instance.
        readFields(in);
    }

    private Rect rect = new Rect();

    @Override
    public void onSizeChanged(int width, int height, EnhanceVideoEditor p) {
    }

    @Override
    public void readFields(Parcel in) {
        super.readFields(in);
        // Slot 0 is read after the inherited fields, matching the write order in writeToParcel.
        native_setData(0, in.createByteArray());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByteArray(native_getByteArray(0));
    }

    public static final Parcelable.Creator<ParticleEffect> CREATOR = new Parcelable.Creator<ParticleEffect>() {

        public ParticleEffect createFromParcel(Parcel in) {
            return new ParticleEffect(in);
        }

        public ParticleEffect[] newArray(int size) {
            return new ParticleEffect[size];
        }

    };

    @Override
    public void setMediaSource(MediaSource source, int width, int height) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public boolean hitTest(int x, int y) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public VisualM getNested() {
        throw new RuntimeException("Not support!");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
