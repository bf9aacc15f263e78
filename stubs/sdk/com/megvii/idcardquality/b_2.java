/*
 * Stand-in for the Megvii ID-card quality SDK's licence manager (obfuscated name b_2; a device-bound
 * SDK that no registry serves). It only takes part in the always-refused licence request.
 */
package com.megvii.idcardquality;

import android.content.Context;

public class b_2 {

    public b_2(Context context) {
    }
}
