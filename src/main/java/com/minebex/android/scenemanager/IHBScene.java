package com.minebex.android.scenemanager;

/**
 * 场景接口
 */
public interface IHBScene {

    /**
     * 展示当前场景
     */
    void present();

    /**
     * 场景被取消，从队列里移除
     */
    void dismiss();

    /**
     * 判断当前场景是否应该展示
     */
    boolean shouldPresent();

    /**
     * 优先级数值越大，优先级越高
     *
     * 已知优先级定义
     * lowest: 0
     * low:250
     * default:500
     * hight:725
     * highest:1000
     */
    int getPriority();

    /**
     * 必须场景展示顺序，根据priority控制
     */
    boolean isRequired();

    /**
     * 展示时当前场景覆盖以前较低优先级的场景
     */
    boolean isCover();

    /**
     * 被高优先级场景覆盖时，当前场景消失
     */
    boolean isDismissWhenCovered();

    /**
     * 场景标签匹配
     */
    boolean matchesTag(String tag);

    /**
     * 场景名字
     */
    String getName();
}
