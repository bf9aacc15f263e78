/*
 * Fetches the settings screen data; the SettingModel reply is unpacked with getSettingList.
 */
package com.valsaro.beifanli.mine.settings.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.beifanli.mine.settings.model.SettingModel;

public class GetSettingInfoRequest extends BaseApiRequest<SettingModel> {

    public GetSettingInfoRequest() {
        setApiMethod("beifanli.setting.info.get");
    }
}
