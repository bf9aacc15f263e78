/*
 * Base of the upload package's result models.
 */
package com.valsaro.minebex.upload.net.model;

public class BaseModel {
}
