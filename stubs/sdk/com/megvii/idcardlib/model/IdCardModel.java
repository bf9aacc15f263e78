/*
 * Stand-in for the Megvii ID-card library's scan options (a device-bound SDK that no registry serves):
 * the fields HybridActionIdCard reads after Gson parses the page's parameters into it.
 */
package com.megvii.idcardlib.model;

import java.util.HashMap;

public class IdCardModel {
    /** "front" (or empty) for the portrait side, anything else for the emblem side. */
    public String imageSide;
    public boolean showUploadPic;
    public boolean hideForgetIdcard;
    /** Passed through to the backend when the card is verified. */
    public HashMap<String, String> extra;
}
