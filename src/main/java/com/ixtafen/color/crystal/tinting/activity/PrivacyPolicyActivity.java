/*
 * Displays the privacy policy from an HTML file bundled in assets inside a WebView, under a title
 * bar whose close button plays a sound and finishes the activity. The WebView is looked up and
 * loaded in onInitView and torn down in onDestroy.
 */
package com.ixtafen.color.crystal.tinting.activity;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.activity.EWBaseActivity;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.zaldelia.utils.WindowUtil;

public class PrivacyPolicyActivity extends EWBaseActivity {
    private WebView webView;

    @Override
    public int getLayoutId() {
        WindowUtil.INSTANCE.fixWindow(getWindow(), 0, true, false, false);
        return R.layout.activity_private_cypolicy;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading stops before destroy, so no page work goes on against a destroyed view.
        webView.stopLoading();
        webView.destroy();
    }

    @Override
    protected void onInitView() {
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.ll_top));
        webView = findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/policy_html/privacypolicy.html");
        AppCompatTextView webTitle = findViewById(R.id.web_title);
        webTitle.setText(R.string.index_menu_left_clause);
        findViewById(R.id.aiv_web_close).setOnClickListener(v ->{
            MusicUtil.INSTANCE.playClose();
            finish();
        });
    }
}
