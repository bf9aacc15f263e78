package com.valsaro.beifanli.base.config;

/**
 * App switches read from the remote configuration. isCompatMarkerEnabled: whether the app, coming
 * back to the foreground, fetches a pending rebate jump link (the hot-start jump switch).
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isCompatMarkerEnabled() {
        return ConfigManager.getInstance().isEnableHotStartFetchJump();
    }
}
