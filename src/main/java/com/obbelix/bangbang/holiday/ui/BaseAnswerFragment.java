/*
 * Gives answer pages a shared title bar style: white title, holiday main color background, hidden
 * bottom line, report-colored menu text and a common back icon.
 */
package com.obbelix.bangbang.holiday.ui;

import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.ResManager;
import com.obbelix.bangbang.base.BaseTitleBarFragment;

public class BaseAnswerFragment extends BaseTitleBarFragment {

  @Override
  protected void initTitleBar() {
    super.initTitleBar();
    // When the title bar field is null, no styling is applied.
    if (obbelixTitleBarView != null) {
      obbelixTitleBarView.setTitleTextColor(getResources().getColor(R.color.white));
      obbelixTitleBarView.setBackgroundColor(getResources().getColor(R.color.holiday_main_color));
      obbelixTitleBarView.getBottomLine().setVisibility(View.GONE);
      obbelixTitleBarView.setMenuTextColor(getResources().getColor(R.color.holiday_text_report_color));
      obbelixTitleBarView.setBackIcon(ResManager.drawable.comm_back_selector);
    }
  }

  @Override
  protected String getPageCode() {
    return null;
  }
}
