/*
 * Build information screen (route bfl/base/build_info): the installed version name and code, the
 * channel, and the contents of the build notes file that a build may put into the assets
 * (build.txt), when there is one.
 */
package com.valsaro.beifanli.mine.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.mine.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

@PageTag("构建信息")
public class BuildInfoActivity extends BaseBeigouActivity {

    static final String BUILD_FILE_NAME = "build.txt";

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_build_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle("构建信息");
        StringBuilder info = new StringBuilder();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            info.append("version: ").append(packageInfo.versionName)
                    .append(" (").append(packageInfo.versionCode).append(")\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.append("channel: ").append(DeviceInfo.getChannel(this)).append('\n');
        try (InputStream in = getAssets().open(BUILD_FILE_NAME)) {
            info.append('\n').append(IOUtils.toString(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // No build notes in this build.
        }
        ((TextView) findViewById(R.id.tv_build_info)).setText(info);
    }
}
