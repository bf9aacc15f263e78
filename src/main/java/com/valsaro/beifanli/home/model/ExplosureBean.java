/*
 * Holds a single success flag, which reads false unless set.
 */
package com.valsaro.beifanli.home.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

public class ExplosureBean extends MineBexBaseModel {

    public boolean success;
}
