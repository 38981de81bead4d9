/*
 * Entry screen that shows a guidance fragment on first run. When guidance finishes, or if it was
 * already shown, it opens TabHostActivity, records that guidance was shown and finishes itself.
 * After recreation nothing new is added, because the fragment manager restores the guidance
 * fragment.
 */
package com.netease.qiannvhelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.netease.mylibrary.prefs.AppPrefs;
import com.netease.mylibrary.ui.GuidanceFragment;
import com.netease.mylibrary.ui.GuidanceListener;

public class SplashyActivity extends FragmentActivity implements GuidanceListener {

    /**
     * The shown flag is set only here, so guidance appears again until a run reaches this point.
     */
    private void goToTabHost() {
        startActivity(new Intent(this, TabHostActivity.class));
        AppPrefs.setGuidanceShown(this);
        finish();
    }

    @Override
    public void onGuidanceFinished() {
        goToTabHost();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            if (!AppPrefs.isGuidanceShown(this)) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, GuidanceFragment.newInstance()).commit();
            } else {
                goToTabHost();
            }
        }
    }

}
