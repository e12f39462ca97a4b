/*
 * Holds one float array given to setParams until clear resets it to null.
 */
package vdeg.aetp;

public class FloatArrayParameter implements ShaderParameter {
    private float[] values = null;

    @Override
    public void setParams(final Object[] params) {
        // Other argument counts leave the stored array unchanged; a single non-float[] element
        // throws ClassCastException.
        if (params.length == 1) {
            values = ((float[])params[0]);
        }
    }

    public float[] getValues() {
        return values;
    }

    @Override
    public void clear() {
        values = null;
    }
}
