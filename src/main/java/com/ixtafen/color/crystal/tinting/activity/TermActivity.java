/*
 * Shows the terms-of-service HTML page bundled in the app assets inside a WebView. A close button
 * plays the close sound and finishes the activity.
 */
package com.ixtafen.color.crystal.tinting.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.activity.EWBaseActivity;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.zaldelia.utils.WindowUtil;

public class TermActivity extends EWBaseActivity {

    private WebView webView;

    @Override
    public int getLayoutId() {
        WindowUtil.INSTANCE.fixWindow(getWindow(), 0, true, false, false);
        return R.layout.activity_private_cypolicy;
    }

    @Override
    protected void onFindView() {
        webView = findViewById(R.id.webView);
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        // The page is read from the APK assets, so loading it needs no network.
        webView.loadUrl("file:///android_asset/policy_html/termsofservice.html");
    }

    @Override
    protected void onInitListener() {
        super.onInitListener();
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.ll_top));
        ((AppCompatTextView)findViewById(R.id.web_title)).setText(R.string.index_menu_left_privacy);
        findViewById(R.id.aiv_web_close).setOnClickListener(v -> {
            MusicUtil.INSTANCE.playClose();
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any load still running is stopped before the WebView is destroyed. After destroy the
        // WebView must not be used again.
        webView.stopLoading();
        webView.destroy();
    }
}
