/*
 * Collects one shader effect's settings through chained setters that return this: name, strength,
 * texture resources, vertex and fragment shader scripts, and named uniform arrays. Shader setters
 * store a lambda over the captured source string. Each time that FShaderScript is invoked with a
 * Context, the lambda passes the string through a resolve method that returns it unchanged. Shader
 * getters fall back to a new base shader object when no script was set.
 */
package com.syvitia.video.premiere.parse.model;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderScript;

import java.util.LinkedHashMap;

import vdeg.filter.BaseFragmentShader;
import vdeg.filter.BaseVertexShader;

public class EffectConfig {
    /**
     * Insertion-ordered, so uniforms come back in the order first put; putting an existing name
     * replaces its array but keeps its place.
     */
    private final LinkedHashMap<String, UniformValue[]> uniforms = new LinkedHashMap<>();
    private ETextureResource[] textures;
    private String name;
    private FShaderScript vertexShader;
    private FShaderScript fragmentShader;
    /**
     * Stays 0 until setStrength is called.
     */
    private float strength;

    private static String resolveVertexSource(String source, Context context) {
        return source;
    }

    private static String resolveFragmentSource(String source, Context context) {
        return source;
    }

    public float getStrength() {
        return strength;
    }

    public EffectConfig setStrength(float strength) {
        this.strength = strength;
        return this;
    }

    public EffectConfig putUniform(String name, UniformValue[] value) {
        return putUniform(name, value, false);
    }

    public EffectConfig putUniform(String name, UniformValue[] value, boolean isVertex) {
        uniforms.put(name, value);
        return this;
    }

    public EffectConfig setTextures(ETextureResource[] textures) {
        this.textures = textures;
        return this;
    }

    /**
     * Returns null for a name never put.
     */
    public UniformValue[] getUniform(String name) {
        return uniforms.get(name);
    }

    public FShaderScript getVertexShader() {
        return vertexShader != null ? vertexShader : new BaseFragmentShader();
    }

    public EffectConfig setVertexShader(final String script) {
        vertexShader = (FShaderScript) context -> resolveVertexSource(script, context);
        return this;
    }

    public EffectConfig setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public EffectConfig setFragmentShader(final String script) {
        fragmentShader = (FShaderScript) context -> resolveFragmentSource(script, context);
        return this;
    }

    public ETextureResource[] getTextures() {
        return textures;
    }

    public FShaderScript getFragmentShader() {
        return fragmentShader != null ? fragmentShader : new BaseVertexShader();
    }

    /**
     * Returns the stored map itself, so changes made through it affect this config.
     */
    public LinkedHashMap<String, UniformValue[]> getUniforms() {
        return uniforms;
    }
}
