/*
 * The upload package's name for the UpYun parameters of model2.
 */
package com.valsaro.minebex.upload.model;

public class UpyunParam extends com.valsaro.minebex.model2.UpyunParam {
}
