package com.syvitia.video.framework.api.listener.matrix;

import android.content.Context;

/**
 * 形变绘制者，通过 FMatrix 对每一帧进行绘制
 */
public interface FMatrixDrawer {

    /** 初始化 */
    void onInit(Context context);

    /** 尺寸改变 */
    void onSizeChange(int world_width, int world_height);

    /** 绘制每一帧 */
    void onDrawFrame(FMatrix matrix, long positionMs, long startMs, long endMs);

    /** 释放资源 */
    void onRelease();

}
