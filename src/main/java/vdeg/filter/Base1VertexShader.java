/*
 * Supplies ShaderScriptBase with an encoded script string and the GLSL file name that goes with
 * it. The inherited getScript decrypts that string with the key that every subclass shares.
 */
package vdeg.filter;

public class Base1VertexShader extends ShaderScriptBase {

    @Override
    public String getEncodedSource() {
        return "00oJCH3vyGUaBhl+L/0RWs9OQULDZt/PYTy5RkiFnRVyS/eReiVAKss6KBopsUHvdr9PZS30jGhT1rX7dmt5iKc+GpBnAiQN/hrCkRUJ9UNBQQHSDEZR0DbQEJACGjdBtCRfMMxK4JgAgR63T82A5gbWlXsekL43AO8VFJgaBZy228l05HiAbfQtbaOhzN6gMiJkOsApRxr1EOSrdX0c2ZaJPFapaPyDEogAh8h9QgmN5PwkXJZT8jBKgJLe22XKAAym9T0uP045JovQDDtUeAWkmU907BI/ezSQzyxKXX5hJyW+Sx9JxA5yjVGqG71hAV7JhW70q4l7MmyBQgKWyQ==";
    }

    @Override
    public String getFileName() {
        return "base1_vertex.glsl";
    }
}
