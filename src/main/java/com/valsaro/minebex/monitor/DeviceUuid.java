/*
 * Holds one random UUID per process, created on first request and returned unchanged afterwards;
 * generation is synchronized so first callers that race still store a single value.
 */
package com.valsaro.minebex.monitor;

import android.text.TextUtils;

import java.util.UUID;

public final class DeviceUuid
{

    /**
     * 进程内生成的随机UUID
     */
    private static String uuid;

    private DeviceUuid()
    {
    }

    /**
     * 生成UUID，已生成则不再重新生成
     */
    public synchronized static void generateUuid()
    {
        if (TextUtils.isEmpty(uuid))
        {
            uuid = UUID.randomUUID().toString();
        }

    }

    public static String getUuid()
    {
        if (TextUtils.isEmpty(uuid))
        {
            generateUuid();
        }
        return uuid;
    }

}
