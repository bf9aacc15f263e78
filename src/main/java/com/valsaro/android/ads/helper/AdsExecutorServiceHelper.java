/*
 * Declares one accessor supplying the ExecutorService used for ad work.
 */
package com.valsaro.android.ads.helper;

import java.util.concurrent.ExecutorService;

public interface AdsExecutorServiceHelper {

    ExecutorService getExecutor();
}
