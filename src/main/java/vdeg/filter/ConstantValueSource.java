/*
 * Supplies the fixed value 10 through ValueSource on every call.
 */
package vdeg.filter;

public class ConstantValueSource implements ValueSource {
    @Override
    public int getValue() {
        return 10;
    }
}
