/*
 * Reads the per-vendor push switches from the app's remote config, so PushManager can decide
 * which channels to register. Each switch is an int that counts as on only when it equals 1.
 */
package com.valsaro.beifanli.base.push;

import com.google.gson.annotations.SerializedName;
import com.valsaro.beifanli.base.config.ConfigManager;

/**
 * 推送开关配置
 */
public class PushConfig {

    @SerializedName("push_switch_setting")
    private PushSwitch switchSetting;

    /**
     * Reads the config again on every call. If there is no manager, no PushConfig or no
     * push_switch_setting, it returns a new PushSwitch whose fields default to 0, so every vendor
     * reads as disabled.
     */
    public static PushSwitch getSwitchSetting() {
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager != null) {
            PushConfig pushConfig = configManager.getConfig(PushConfig.class);
            if (pushConfig != null && pushConfig.switchSetting != null) {
                return pushConfig.switchSetting;
            }

        }
        return new PushSwitch();
    }

    public static class PushSwitch {
        @SerializedName("op")
        public int oppoSwitch;
        @SerializedName("vv")
        public int vivoSwitch;
        @SerializedName("hw")
        public int hwSwitch;
        @SerializedName("xm")
        public int xmSwitch;

        public boolean isOppoEnabled() {
            // Only exactly 1 enables a vendor; 0, 2 or -1 all mean off. The other three checks
            // follow the same rule.
            return oppoSwitch == 1;
        }

        public boolean isVivoEnabled() {
            return vivoSwitch == 1;
        }

        public boolean isHwEnabled() {
            return hwSwitch == 1;
        }


        public boolean isXmEnabled() {
            return xmSwitch == 1;
        }
    }
}
