/* Stand-in for the China Mobile SSO SDK (com.cmic.sso), which no registry serves. */
package com.cmic.sso.sdk.utils.rglistener;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
