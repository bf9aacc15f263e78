/*
 * Model for one shielded user, serialized through Gson by its uid. Two instances are equal exactly
 * when their uids are equal, and both null counts as equal. hashCode is built from the same uid,
 * so list lookups and hash-based collections agree with equals.
 */
package com.valsaro.minebex.im.immodel;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class IMShieldUser extends MineBexBaseModel {

    @Expose
    @SerializedName("uid")
    public String mUid;

    public IMShieldUser(String uid) {
        mUid = uid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so a subclass instance never equals an IMShieldUser with the
        // same uid.
        if (getClass() != obj.getClass()) {
            return false;
        }
        IMShieldUser other = (IMShieldUser) obj;
        if (mUid == null) {
            if (other.mUid != null) {
                return false;
            }
        } else if (!TextUtils.equals(mUid, other.mUid)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mUid == null) ? 0 : mUid.hashCode());
        return result;
    }
}
