/*
 * ItemListener that also receives template events (applied, selected, removed, changed and reset),
 * each passing the affected AETemplateInfo.
 */
package app.editor.host;

import com.cylerix.function.template.model.AETemplateInfo;

public interface TemplateListener<T> extends ItemListener<T> {

    void onTemplateApplied(AETemplateInfo info);

    void onTemplateSelected(AETemplateInfo info);

    void onTemplateRemoved(AETemplateInfo info);

    void onTemplateChanged(AETemplateInfo info);

    void onTemplateReset(AETemplateInfo info);
}
