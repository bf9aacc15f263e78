/*
 * An ad drawn from an Autumn template: the biz list's Autumn row (template name, id and data) under the
 * name the ad views use.
 */
package com.valsaro.minebex.hbautumn.ad;

import com.valsaro.minebex.bizview.model.AutumnItemModel;

public class AutumnAdItemModel extends AutumnItemModel {
}
