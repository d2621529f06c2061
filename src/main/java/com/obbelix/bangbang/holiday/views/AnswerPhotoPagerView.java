/*
 * Shows one photo page of a pager: either the photo itself, loaded over a placeholder with a
 * progress bar, or a lock panel with a vote count read from preferences. The mode is chosen from
 * state when bindData runs, so setState must be called before bindData, because setState alone
 * does not redraw. Taps go to the OnPhotoActionListener with the page position: the vote button
 * through onItemViewClick, the photo through onPhotoAction.
 */
package com.obbelix.bangbang.holiday.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.holiday.listener.OnPhotoActionListener;
import com.obbelix.bangbang.web.ObbelixImageLoader;

/**
 * 类描述：图片查看viewpager中图片容器
 */
public class AnswerPhotoPagerView extends RelativeLayout implements View.OnClickListener {

    /**
     * Page index given to bindData and sent back in every listener call.
     */
    private int position;
    private String photoPath;

    // 模糊+锁
    private RelativeLayout lockLayout;
    private TextView voteNumView;
    private TextView stateView;
    private Button voteButton;
    // 图片
    private ImageView photoView;
    // 默认图
    private ImageView defaultView;
    // 图片加载中
    private ProgressBar loadingBar;

    /**
     * States 0 and 3 show the photo; any other value shows the lock panel. Only bindData reads it.
     */
    private int state = 0;
    private OnPhotoActionListener listener;

    public AnswerPhotoPagerView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.holiday_answer_photo_pager_view, this, true);

        // 图片锁定界面
        lockLayout = (RelativeLayout) findViewById(R.id.answer_photo_lock_layout);

        photoView = (ImageView) findViewById(R.id.answer_photo_iv);
        defaultView = (ImageView) findViewById(R.id.answer_photo_default);
        loadingBar = (ProgressBar) findViewById(R.id.answer_photo_loading);
        // Hidden until loadPhoto starts a load.
        loadingBar.setVisibility(View.GONE);
        photoView.setOnClickListener(this);

        voteButton = (Button) findViewById(R.id.answer_photo_vote_btn);
        voteButton.setOnClickListener(this);
        voteNumView = (TextView) findViewById(R.id.answer_photo_vote_num);
        stateView = (TextView) findViewById(R.id.answer_photo_state);

    }

    /**
     * 加载图片
     */
    public void loadPhoto() {
        //可访问，底层显示默认图片
        defaultView.setVisibility(View.VISIBLE);
        defaultView.setImageResource(R.mipmap.answer_preview_default);
        loadingBar.setVisibility(View.VISIBLE);
        // RGB_565 uses two bytes per pixel instead of four, which halves the memory of a full-size
        // page. The decoded bitmap is also kept in the memory cache, so a later display of the
        // same path can reuse it.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        ObbelixImageLoader.getInstance(getContext()).getImageLoader().displayImage(photoPath, photoView, options);
    }

    /**
     * 为ViewPager中每一页绑定数据，展示图片
     * <p/>
     *
     * @param position
     * @param path
     */
    public void bindData(int position, String path) {

        // Returns before position or path are stored, so the page keeps its previous data and
        // views.
        if (getContext() == null) {
            return;
        }

        this.position = position;
        photoPath = path;

        // Example: state 2 with a stored vote count of 3 shows the lock panel with the formatted
        // count and the vote button. With a count of 0, the button and count are hidden and
        // stateView shows the no-votes text instead.
        if (state == 3 || state == 0) {
            // 直接展示图片
            lockLayout.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            loadPhoto();
        } else {
            //显示隐藏图片
            int voteNum = PrefsMgr.getInt("common_prefs",
                    "holiday_vote_num",
                    0);
            // The count comes from preferences at bind time and is 0 when it was never written.
            if (voteNum == 0) {
                voteButton.setVisibility(View.GONE);
                voteNumView.setVisibility(View.GONE);
                stateView.setText(getResources().getString(R.string.holiday_vote_null));
            } else {
                voteButton.setVisibility(View.VISIBLE);
                voteNumView.setVisibility(View.VISIBLE);
                String text =
                        String.format(getResources().getString(R.string.holiday_vote_num),
                                voteNum);
                voteNumView.setText(text);
            }
            // Both image views are hidden so none of the photo shows behind the lock panel, and no
            // load is started.
            lockLayout.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
            defaultView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.answer_photo_vote_btn) {
            if (listener != null) {
                listener.onItemViewClick(v, position);
            }
        } else if (v.getId() == R.id.answer_photo_iv) {
            // 点击图片
            if (listener != null) {
                // The same path is passed as both original and thumbnail, since this page holds
                // only one path.
                listener.onPhotoAction(photoPath, photoPath, position);
            }
        }
    }

    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前的附件状态
     *
     * @param state
     */
    public void setState(int state) {
        // Only stored here; it takes effect on the next bindData call.
        this.state = state;

    }

}
