package com.valsaro.android.update;

import com.valsaro.android.update.model.UpdateResponse;

/**
 * 检查更新结果监听
 */
public interface UpdateListener {
    /**
     * @param status   0 有更新，11 必须更新，1 无可用更新，10 今天已提示过，-1 不更新，3 检查失败
     * @param response 服务端返回，无更新或失败时为 null
     */
    void onUpdateReturned(int status, UpdateResponse response);
}
