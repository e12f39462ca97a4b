/*
 * Setters through which a frame drawer supplies transform matrices, alpha, and vertex and texture
 * coordinates for drawing.
 */
package com.syvitia.video.framework.api.listener.matrix;

/**
 * 绘制时可设置的矩阵、透明度以及顶点和纹理坐标
 */
public interface FMatrix {

    void setSkMatrix(float[] mtx, float cx, float cy);

    void setSkMatrix(float[] mtx);

    void setMatrix44(float[] mtx);

    void setAlpha(float alpha);

    void setVertexCoord(float[] coords);

    void setTextureCoord(float[] coords);

}
