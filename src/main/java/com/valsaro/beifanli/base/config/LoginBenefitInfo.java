/*
 * Model for the login_benefit_info config entry: an icon, a description and a hidden flag.
 */
package com.valsaro.beifanli.base.config;

import com.valsaro.minebex.model2.MineBexBaseModel;

public class LoginBenefitInfo extends MineBexBaseModel {
    public String benefitIcon;
    public String benefitDesc;
    public boolean hidden;

}
