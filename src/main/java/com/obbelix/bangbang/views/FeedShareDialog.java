/*
 * Dialog in which the user types a message, picks from a grid of subjects, then confirms or
 * cancels. onCreate builds the layout and a SubjectAdapter from the package fields subjects and
 * content, so both must be assigned before the dialog is first shown. onAttachedToWindow then
 * sizes the window. When a ShareCallback is set, both buttons report to it and leave dismissal to
 * it; without one they just dismiss.
 */
package com.obbelix.bangbang.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.adapter.SubjectAdapter;
import com.obbelix.util.ScreenUtil;
import com.obbelix.comm.StringUtils;

import java.util.List;

public class FeedShareDialog extends Dialog implements View.OnClickListener {
	private Activity activity;

	private TextView titleView;
	private EditText messageEdit;
	private Button confirmButton;
	private Button cancelButton;
	SubjectAdapter adapter;
	private GridView subjectGrid;

	private String title;

	private ShareCallback callback;

	public interface ShareCallback {
		void onCancel(Dialog dialog);

		void onConfirm(Dialog dialog, String titleText, String subject);
	}

	/**
	 * Protected, so only this package or subclasses create it; the activity is kept for the
	 * adapter.
	 */
	protected FeedShareDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@TargetApi(11)
	@Override
	public void onAttachedToWindow() {
		// Runs when the window is added, after onCreate, so the ADJUST_NOTHING set here replaces
		// the ADJUST_PAN set there.
		super.onAttachedToWindow();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copies the current attributes so that only width, height and gravity change.
		lp.copyFrom(getWindow().getAttributes());
		// In landscape the dialog takes the width ScreenUtil gives.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			lp.width = (ScreenUtil.getDialogWidth(getContext()));
		else {
			lp.width = (WindowManager.LayoutParams.FILL_PARENT);
		}
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error_confirm_btn: {
			if (callback != null) {
				// The typed message goes out as titleText and the content field as subject; the
				// dialog stays open, so the callback has to dismiss it.
				String title = messageEdit.getText().toString();
				callback.onConfirm(this, title, content);
			} else {
				this.dismiss();
			}
			break;
		}
		case R.id.error_cancel_btn: {
			if (callback != null) {
				callback.onCancel(this);
			} else {
				this.dismiss();
			}
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must precede setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it, while
		// WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.setContentView(R.layout.view_feed_share_dialog);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		titleView = (TextView) this.findViewById(R.id.feed_share_title);
		messageEdit = (EditText) this.findViewById(R.id.feed_share_message);
		subjectGrid = (GridView) this.findViewById(R.id.feed_share_subjects);

		confirmButton = (Button) this.findViewById(R.id.error_confirm_btn);
		confirmButton.setOnClickListener(this);
		cancelButton = (Button) this.findViewById(R.id.error_cancel_btn);
		cancelButton.setOnClickListener(this);

		// The title view keeps its layout text unless StringUtils.isNotEmpty accepts title.
		if (StringUtils.isNotEmpty(this.title)) {
			titleView.setText(this.title);
		}

		// Item clicks and selections go to listener classes that are given this dialog.
		adapter = new SubjectAdapter(activity, subjects, content);
		subjectGrid.setAdapter(adapter);
		subjectGrid.setOnItemClickListener(new ShareSubjectItemClickListener(this));
		subjectGrid.setOnItemSelectedListener(new ShareSubjectItemSelectedListener(this));
	}

	public void setShareCallback(ShareCallback callback) {
		this.callback = callback;
	}

	/**
	 * content is read on every confirm, whereas subjects is only read when onCreate builds the
	 * adapter.
	 */
	String content;
	List<String> subjects;
}
