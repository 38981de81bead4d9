/*
 * Syncs the radio tabs to the pager. The radio_button_concerned id maps to page 1 and any other
 * checked id maps to page 0.
 */
package com.netease.qiannvhelper;

import android.widget.RadioGroup;

class TreeHoleTabCheckListener implements RadioGroup.OnCheckedChangeListener {

    final MyTreeHoleActivity activity;

    TreeHoleTabCheckListener(MyTreeHoleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int tab = checkedId == R.id.radio_button_concerned ? 1 : 0;
        // Acting only on a change keeps currentTab in step with the pager and avoids redundant
        // setCurrentItem calls.
        if (activity.currentTab != tab) {
            activity.currentTab = tab;
            activity.pager.setCurrentItem(tab);
        }
    }
}
