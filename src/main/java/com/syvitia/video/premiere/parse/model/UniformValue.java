/*
 * Holds one shader uniform: a location, a count and a value kept as an Object that is null, an
 * Integer or a float array. Setters overwrite fields and return this for chaining. Typed getters
 * check the stored type and return null or 0 when it does not match. Constructors given only a
 * value leave location and count at 0.
 */
package com.syvitia.video.premiere.parse.model;

import android.renderscript.Matrix4f;

public class UniformValue {
    private int location;
    private Object value;
    private int count;

    public UniformValue(int value) {
        this.value = value;
    }

    public UniformValue(int location, int count) {
        this.location = location;
        this.count = count;
    }

    public UniformValue(int location, int count, int value) {
        this.location = location;
        this.count = count;
        this.value = value;
    }

    public UniformValue(int location, int count, float[] value) {
        this.location = location;
        this.count = count;
        this.value = value;
    }

    public UniformValue(float[] value) {
        this.value = value;
    }

    public UniformValue setIntValue(int value) {
        this.value = value;
        return this;
    }

    public UniformValue setLocationAndCount(int location, int count) {
        this.location = location;
        this.count = count;
        return this;
    }

    /**
     * Stores the matrix's float array, which getMatrix later turns back into a Matrix4f because it
     * has 16 entries.
     */
    public UniformValue setMatrix(Matrix4f matrix) {
        this.value = matrix.getArray();
        return this;
    }

    public UniformValue setFloats(float[] floats) {
        this.value = floats;
        return this;
    }

    public float[] getFloats() {
        return this.value instanceof float[] ? (float[]) this.value : null;
    }

    public int getIntValue() {
        return this.value instanceof Integer ? (int) this.value : 0;
    }

    /**
     * Returns a new Matrix4f only when the value is a float array of exactly 16 entries; a 9-entry
     * array or an Integer gives null.
     */
    public Matrix4f getMatrix() {
        if (this.value instanceof float[]) {
            float[] floatValue = (float[]) this.value;
            if (floatValue.length == 16) {
                return new Matrix4f(floatValue);
            }
        }
        return null;
    }

    public int getLocation() {
        return location;
    }

    public Object getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }
}
