/*
 * Pairs an encoded script constant with its GLSL file name, so that ShaderScriptBase.getScript can
 * decrypt the text on request.
 */
package vdeg.filter;

public class BaseFragmentShader extends ShaderScriptBase {

    @Override
    public String getEncodedSource() {
        return "00oJCH3vyGUaBhl+L/0RWvVZrrFkVnK7LATfl31txpmegtyXGKtvonJDW2Q8KNejk/0VHB1WSBtARxKxoHE8xYWBdNQ9EBsuBkGrMwcAIXZXGfJvYkinKo5hufFBHQI6jlGA7pr2+3QA0M0L/b3WmZZk8eOOJv71YbGLIILBl43ycZ2hSsFcdi24qvb1ukeerhRkwbS7K4SoeTAo5IgZedDloOJSPxEwvR5uZf49NzdBJqAP62waMRIxQVqPYt1B";
    }

    @Override
    public String getFileName() {
        return "base_fragment.glsl";
    }
}
