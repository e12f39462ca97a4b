/*
 * Drives an effect shader from an EffectConfig, with time-based uniforms and textures. parseParams
 * turns each configured uniform into an action. bindTextures creates the effect's textures and
 * turns each into an action. Both must run before drawing, or the action lists stay empty. For
 * each frame, getProgress gives the position within the effect duration, and drawTextures and
 * applyUniforms run their actions in list order. releaseTextures deletes every texture id that
 * bindTextures created.
 */
package vdeg.filter;

import android.renderscript.Matrix4f;
import android.text.TextUtils;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.parse.model.EffectConfig;
import com.syvitia.video.premiere.parse.model.ETextureResource;
import com.syvitia.video.premiere.parse.model.UniformValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class KeyframeShader extends FCommonShader {

    /**
     * Filled by parseParams in config order and replayed on each applyUniforms call. Each call to
     * parseParams appends more actions.
     */
    private final ArrayList<FloatParamApplier> uniformActions = new ArrayList<>();
    /**
     * Maps a texture name to the ids created for it. A later texture with the same name replaces
     * the earlier entry. Only releaseTextures reads this map.
     */
    private final HashMap<String, ArrayList<Integer>> textureIds = new HashMap<>();
    public final ArrayList<FloatParamApplier> textureActions = new ArrayList<>();
    public final EffectConfig config;
    private final long durationMs;

    public KeyframeShader(EffectConfig config) {
        super(config.getFragmentShader(), config.getVertexShader());
        this.config = config;
        // Strength is taken as seconds. For example, 2.5 becomes 2500 ms, and the cast drops any
        // fraction of a millisecond.
        this.durationMs = (long) (config.getStrength() * 1000f);
    }

    // Picks the keyframe value by the position within the cycle given by the last keyframe.
    private void addAnimatedUniform(String key, final UniformValue[] values) {
        // Only the last keyframe's count sets the cycle. Keyframes are then spread evenly across
        // it, whatever their own counts. A cycle of 0 makes the long modulo below throw
        // ArithmeticException.
        final long cycle = values[values.length - 1].getCount();
        uniformActions.add(new FloatParamApplier() {
            @Override
            public void applyParam(FShaderHelper shaderHelper, int samplerId, long timeMs, float prog) {
                // Java's % keeps the sign of the dividend, so elapsed must not be negative or the
                // index goes below zero.
                long elapsed = timeMs - getTimelineFrom();
                float v = (float) (elapsed % cycle) / cycle;
                // For example, with 4 keyframes, a cycle of 1000 and elapsed of 1750, v is 0.75
                // and the index is 3.
                int index = (int) (v * values.length);
                // Guards against float rounding that would push v * length up to length.
                if (index >= values.length) {
                    index = values.length - 1;
                }
                Object value = values[index].getValue();
                // The type is checked again on every frame. Other types, and empty float arrays,
                // set no uniform.
                if (value instanceof Integer) {
                    shaderHelper.setInteger(key, (int) value);
                } else if (value instanceof Float) {
                    shaderHelper.setFloat(key, (float) value);
                } else if (value instanceof float[]) {
                    if (((float[]) value).length == 1) {
                        shaderHelper.setFloat(key, ((float[]) value)[0]);
                    } else if (((float[]) value).length == 2) {
                        shaderHelper.setFloatVec2(key, ((float[]) value));
                    } else if (((float[]) value).length == 3) {
                        shaderHelper.setFloatVec3(key, ((float[]) value));
                    } else if (((float[]) value).length >= 4) {
                        shaderHelper.setFloatArray(key, ((float[]) value));
                    }
                } else if (value instanceof Matrix4f) {
                    float[] array = ((Matrix4f) value).getArray();
                    shaderHelper.setUniformMatrix4f(key, array);
                }
            }
        });
    }

    private void addStaticUniform(String key, final UniformValue[] values) {
        // A single value never changes, so its type is resolved once here and the cast value is
        // captured by the action.
        Object value = values[0].getValue();
        if (value instanceof Integer) {
            uniformActions.add(new FloatParamApplier() {
                @Override
                public void applyParam(FShaderHelper shaderHelper, int samplerId, long timeMs, float prog) {
                    shaderHelper.setInteger(key, (int) value);
                }
            });
        } else if (value instanceof Float) {
            uniformActions.add(new FloatParamApplier() {
                @Override
                public void applyParam(FShaderHelper shaderHelper, int samplerId, long timeMs, float prog) {
                    shaderHelper.setFloat(key, (float) value);
                }
            });
        } else if (value instanceof float[]) {
            float[] fs = (float[]) value;
            if (fs.length == 1) {
                uniformActions.add(new FloatParamApplier() {
                    @Override
                    public void applyParam(FShaderHelper shaderHelper, int samplerId, long timeMs, float prog) {
                        shaderHelper.setFloat(key, fs[0]);
                    }
                });
            } else if (fs.length == 2) {
                uniformActions.add(new FloatParamApplier() {
                    @Override
                    public void applyParam(FShaderHelper shaderHelper, int samplerId, long timeMs, float prog) {
                        shaderHelper.setFloatVec2(key, fs);
                    }
                });
            } else if (fs.length == 3) {
                uniformActions.add(new FloatParamApplier() {
                    @Override
                    public void applyParam(FShaderHelper shaderHelper, int samplerId, long timeMs, float prog) {
                        shaderHelper.setFloatVec3(key, fs);
                    }
                });
            } else if (fs.length >= 4) {
                uniformActions.add(new FloatParamApplier() {
                    @Override
                    public void applyParam(FShaderHelper shaderHelper, int samplerId, long timeMs, float prog) {
                        shaderHelper.setFloatArray(key, fs);
                    }
                });
            }
        } else if (value instanceof Matrix4f) {
            // The matrix is flattened once at parse time, and every frame reuses the same array.
            float[] array = ((Matrix4f) value).getArray();
            uniformActions.add(new FloatParamApplier() {
                @Override
                public void applyParam(FShaderHelper shaderHelper, int samplerId, long timeMs, float prog) {
                    shaderHelper.setUniformMatrix4f(key, array);
                }
            });
        }
    }

    public float getProgress(long timeMs) {
        // A duration of zero or less, from a non-positive strength, keeps progress at 0.
        if (durationMs <= 0) {
            return 0;
        }
        long elapsed = timeMs - getTimelineFrom();
        // For example, with durationMs 2000 and elapsed 4500, the remainder is 500 and progress is
        // 0.25.
        float v = elapsed % durationMs;
        return v / durationMs;
    }

    public void bindTextures(FShaderHelper ptr) {
        ETextureResource[] textures = config.getTextures();
        if (textures == null || textures.length == 0) {
            return;
        }
        // The texture unit is the array index. A texture that matches no branch still uses up its
        // unit number.
        for (int i = 0; i < textures.length; i++) {
            ETextureResource texture = textures[i];
            String name = texture.getName();
            int textureType = texture.getTextureType();
            String alias = texture.getAlias();
            ArrayList<ETextureResource.TextureSubResource> subResources = texture.getSubResources();
            final int unit = i;
            if (textureType == 1) {
                // Type 1 binds the incoming frame texture
                textureActions.add(new FloatParamApplier() {
                    @Override
                    public void applyParam(FShaderHelper shader, int id, long timeMs, float prog) {
                        // The id here is the frame texture passed into drawTextures, not one
                        // created by this class.
                        shader.activateTexture2D(id, unit, name);
                    }
                });
            } else if (!TextUtils.isEmpty(alias)) {
                ArrayList<Integer> ids = new ArrayList<>();
                // The texture is created once, at bind time, and the action reuses the same id on
                // every frame.
                int nid = ptr.createTextureFromPath(alias);
                ids.add(nid);
                textureIds.put(name, ids);
                final int textureId = nid;
                textureActions.add(new FloatParamApplier() {
                    @Override
                    public void applyParam(FShaderHelper shader, int id, long timeMs, float prog) {
                        shader.activateTexture2D(textureId, unit, name);
                    }
                });
            } else if (subResources.size() > 0) {
                final ArrayList<Integer> ids = new ArrayList<>();
                for (ETextureResource.TextureSubResource subRes : subResources) {
                    int nid = ptr.createTextureFromPath(subRes.getName());
                    ids.add(nid);
                }
                textureIds.put(name, ids);
                // Texture sequence: frame chosen by progress
                textureActions.add(new FloatParamApplier() {
                    @Override
                    public void applyParam(FShaderHelper shader, int id, long timeMs, float prog) {
                        // For example, with 5 frames and progress 0.5 the index is 2. Progress 1.0
                        // would give 5, so it is clamped to 4.
                        int index = (int) (prog * ids.size());
                        if (index >= ids.size()) {
                            index = ids.size() - 1;
                        }
                        int texId = ids.get(index);
                        shader.activateTexture2D(texId, unit, name);
                    }
                });
            }
        }
    }

    public void drawTextures(FShaderHelper ptr, int id, long timeMs, float progress) {
        // With no configured textures, the incoming frame is bound to unit 0 under the
        // "inputImageTexture" sampler name.
        if (textureActions.size() == 0) {
            ptr.activateTexture2D(id, 0, "inputImageTexture");
        } else {
            for (FloatParamApplier action : textureActions) {
                action.applyParam(ptr, id, timeMs, progress);
            }
        }
    }

    public void releaseTextures(FShaderHelper ptr) {
        // Only textures created in bindTextures are listed here, so the incoming frame texture is
        // never deleted.
        for (Map.Entry<String, ArrayList<Integer>> entry : textureIds.entrySet()) {
            // The boxed list is copied into an int[] because deleteTextureIds takes a primitive
            // array.
            int[] ids = new int[entry.getValue().size()];
            for (int i = 0; i < entry.getValue().size(); i++) {
                ids[i] = entry.getValue().get(i);
            }
            ptr.deleteTextureIds(ids);
        }
    }

    public void applyUniforms(FShaderHelper ptr, int id, long timeMs, float progress) {
        // Every action gets the same time and progress, so all uniforms reflect the same frame.
        for (FloatParamApplier action : uniformActions) {
            action.applyParam(ptr, id, timeMs, progress);
        }
    }

    public void parseParams() {
        // A LinkedHashMap keeps the config's key order, so the actions are built, and later
        // applied, in that order.
        LinkedHashMap<String, UniformValue[]> map = config.getUniforms();
        if (map == null || map.size() == 0) {
            return;
        }
        for (Map.Entry<String, UniformValue[]> entry : map.entrySet()) {
            String key = entry.getKey();
            UniformValue[] values = entry.getValue();
            // An empty array adds no action. One value makes a static uniform. Two or more make a
            // keyframed one.
            if (values.length == 0) {
                continue;
            }
            if (values.length <= 1) {
                addStaticUniform(key, values);
            } else {
                addAnimatedUniform(key, values);
            }
        }
    }
}
