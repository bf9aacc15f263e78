/*
 * Shows the card photo and the recognised card number passed in by the launching screen, and lets
 * the user correct the number before confirming. The image is decoded from the "filePath" extra,
 * and the number is pre-filled into the MoreEditView from "bankNum". Tapping the confirm button
 * reports a click event, then hands filePath, the edited number and the untouched confidence back
 * through setResult and closes the page. Tapping the root layout hides the soft keyboard.
 */
package com.megvii.bankcardlib;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.minebex.common.analyse.Analyser;
import com.calnerex.beidai.megvii.R;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.megvii.bankcardlib.util.KeyboardUtil;
import com.megvii.bankcardlib.util.MoreEditView;

import java.util.HashMap;

/**
 * 识别结果页
 */
public class ResultActivity extends AppCompatActivity implements View.OnClickListener {
    private String filePath;
    private String bankNum;
    private String confidence;

    private ImageView bankcardImage;
    private MoreEditView numberEditView;
    private boolean debugMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resutl);
        // The extra keys must match those used by the launcher and by the caller reading the
        // result; a missing string extra yields null.
        filePath = getIntent().getStringExtra("filePath");
        bankNum = getIntent().getStringExtra("bankNum");
        confidence = getIntent().getStringExtra("confidence");
        debugMode = getIntent().getBooleanExtra("key_isdebuge", false);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.resutl_layout_rootRel).setOnClickListener(this);
        bankcardImage = (ImageView) findViewById(R.id.result_bankcard_image);
        numberEditView = (MoreEditView) findViewById(R.id.result_bankcard_editText);
        numberEditView.setStr(bankNum);
        findViewById(R.id.btn_next_step).setOnClickListener(this);
        // BitmapFactory.decodeFile returns null when the path is null or the file cannot be
        // decoded, which leaves the image view empty rather than failing.
        bankcardImage.setImageBitmap(BitmapFactory.decodeFile(filePath));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_next_step) {
            trackClick("e_name","添加银行卡_拍摄卡号确认");
            returnResult();
        } else if (viewId == R.id.resutl_layout_rootRel) {
            KeyboardUtil.hideKeyboard(this);
        }
    }

    private void returnResult() {
        // The number is read back from the edit view instead of reusing bankNum, so the user's
        // corrections are what the caller receives.
        String str = numberEditView.getNumText();
        Intent intent = new Intent();
        intent.putExtra("filePath", filePath);
        intent.putExtra("bankNum", str);
        intent.putExtra("confidence", confidence);
        // setResult must come before finish for the caller's onActivityResult to see RESULT_OK;
        // leaving with back keeps the default RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 数据统计方法，上报点击事件
     *
     * @param keys 事件参数，按键值成对传入，可以是多对
     */
    public void trackClick(Object... keys) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        PageInfo currentPage = PageSessionTracker.getInstance().getCurrentPage();
        if (currentPage != null) {
            // Page fields go in first, so any explicit key with the same name overwrites them.
            params.putAll(currentPage.toMap());
        }
        // 设置参数
        for (int i = 0; i < keys.length; i += 2) {
            // A trailing key without a value is dropped, e.g. trackClick("a", 1, "b") reports only
            // a=1.
            if ((i + 1) < keys.length) {
                params.put(keys[i].toString(), keys[i + 1]);
            }
        }
        Analyser.peekInstance().onEventWithParams("event_click", params);
    }

}
