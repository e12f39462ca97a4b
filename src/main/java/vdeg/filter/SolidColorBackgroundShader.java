/*
 * Supplies ShaderScriptBase with a fixed .glsl file name and a constant encoded source string. The
 * class keeps no state.
 */
package vdeg.filter;

public class SolidColorBackgroundShader extends ShaderScriptBase {
    @Override
    public String getFileName() { return "f_background_soid_color.glsl"; }
    @Override
    public String getEncodedSource() {
        return "OzFf6Qi5K8aEjeEY+XZ/5JSCSqqFgO10ydq6TyH9/ob3jdVZbFCYuI/dAcSH1tLziusL12iZ08BGq69hQfYcgYn3ckBMhlxlYVwyJtYmrXc3wpsM6acIrfgtZPFf9l6ydfeJeTxiiZ/gR6TTnbDxikMcDul4RjzLs4IX76tB7CrT0+TR5b0PirNsDq04aHAFs5C55vQy9SphUii7dQcSsYkXOIgvRyd1k3ZZhuApAQ2XdrM3N64h1IhV7LtwvGEe";
    }
}
