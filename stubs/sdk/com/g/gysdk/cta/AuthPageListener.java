/* Stand-in for the Getui one-tap login SDK (com.g.gysdk), which no registry serves. */
package com.g.gysdk.cta;

import android.app.Activity;

public interface AuthPageListener {
    void onAuthActivityCreate(Activity activity);

    void onAuthWebActivityCreate(Activity activity);

    void onLoginButtonClick();

    void onPrivacyClick(String name, String url);

    void onPrivacyCheckBoxClick(boolean checked);
}
