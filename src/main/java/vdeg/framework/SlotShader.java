/*
 * Holds a fixed slot number and, at construction, builds its SlotRenderer through
 * ShaderRendererFactory, passing itself.
 */
package vdeg.framework;

import com.syvitia.video.framework.api.shader.FShader;

public class SlotShader extends FShader<SlotRenderer> {

    private final int slot;

    public SlotShader(int slot) {
        this.slot = slot;
        SlotRenderer vsr = ShaderRendererFactory.createRenderer(this);
        setTarget(vsr);
    }

    public int getSlot() {
        return slot;
    }

}
