/*
 * Contract for a shader input that takes raw arguments and can be reset.
 */
package vdeg.aetp;

public interface ShaderParameter {
    void setParams(final Object [] params);

    void clear();
}
