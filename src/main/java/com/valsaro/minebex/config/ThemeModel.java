/*
 * The app theme part of the remote config ("theme").
 */
package com.valsaro.minebex.config;

import com.valsaro.minebex.model2.MineBexBaseModel;

public class ThemeModel extends MineBexBaseModel {
}
