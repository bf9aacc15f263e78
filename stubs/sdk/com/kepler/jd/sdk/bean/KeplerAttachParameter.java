/*
 * Stand-in for the JD Kepler SDK (com.kepler.jd), which no registry serves: the extra parameters
 * attached to an opened page (none are set by the app).
 */
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
