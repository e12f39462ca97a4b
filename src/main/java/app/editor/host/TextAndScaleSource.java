/*
 * Supplies a list of text strings and a list of float size ratios.
 */
package app.editor.host;

import java.util.List;

public interface TextAndScaleSource {
    /**
     *  获取需要的文字内容列表
     * */
    List<String> getTexts();
    /**
     *  获取需要的文字大小比例
     * */
    List<Float> getScales();
}
