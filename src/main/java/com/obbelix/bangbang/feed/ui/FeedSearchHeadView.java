/*
 * Builds and drives the head area of a search result page: either a text head or an image head
 * inside the seed frame, plus a loading indicator that starts animating during construction. The
 * int type picks the variant, and only the matching one of textView or imageView is ever set, so
 * the image methods need a type other than 1. Images arrive through applyBitmap or loadHeadImage,
 * which size the view with computeImageHeight and report the height through SizeCallback;
 * setHeadText sizes the text variant. headHeight holds the last size applied, and the loading view
 * is later stopped, removed or switched to an error hint.
 */
package com.obbelix.bangbang.feed.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.comm.utils.BitmapUtil;
import com.obbelix.bangbang.comm.views.CommSmoothParentImageView;
import com.obbelix.bangbang.feed.R;
import com.obbelix.bangbang.feed.views.FeedLoadingView;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;

/**
 * Class Note:显示主图和主文字的类
 */
public class FeedSearchHeadView {
    private ImageView imageView;
    private TextView textView;
    /**
     * Height last applied to the head view; 0 until setHeadText, or an image applied to the image
     * variant, sets it.
     */
    private int headHeight;
    private ViewGroup parent;
    private Context context;
    private FeedLoadingView loadingView;

    public FeedSearchHeadView(ViewGroup parent, Context context, int type) {
        this.context = context;
        this.parent = parent;

        FrameLayout dataView = (FrameLayout) this.parent.findViewById(R.id.feed_search_seed);
        // Type 1 inflates the text layout and any other value inflates the image layout, leaving
        // the other view field null.
        if (type == 1) {
            LayoutInflater.from(context).inflate(R.layout.feed_search_head_text_layout, dataView);
            textView = (TextView) this.parent.findViewById(R.id.feed_search_head_text_body);
        } else {
            LayoutInflater.from(context).inflate(R.layout.feed_search_head_image_layout, dataView);
            imageView = (ImageView) this.parent.findViewById(R.id.feed_search_head_image_body);
        }

        loadingView = (FeedLoadingView) this.parent.findViewById(R.id.feed_search_loading);
        loadingView.startSlideAnimation(this.context);
    }

    public interface SizeCallback {
        /**
         * Called when the height of the head has been determined.
         *
         * @param bitmap     the bitmap shown in the head
         * @param headHeight the computed head height
         */
        public void onSizeReady(Bitmap bitmap, int headHeight);
    }

    /**
     * Fits the bitmap to the screen width, then caps the result at a quarter of the screen height
     * on screens up to 480 px tall and at a third otherwise. For a 1080x1920 screen and a 540x300
     * bitmap the cap is 640 and the scale 0.5, so the scaled height 600 is returned; a 1080x2000
     * bitmap scales to 2000 and is capped to 640. A null bitmap, or one with a zero side, yields
     * 0.
     */
    private static int computeImageHeight(Bitmap bitmap, int screeWidth, int screeHeight) {
        int defaultHeight = 0;
        if (null != bitmap) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth != 0 && bitmapHeight != 0) {
                if (screeHeight <= 480) { // 种子大小
                    defaultHeight = screeHeight / 4;
                } else {
                    defaultHeight = screeHeight / 3;
                }

                float scale = (float) bitmapWidth / (float) screeWidth;

                int adjustHeight = (int) (bitmapHeight / scale);// 调整后的种子大小
                if (adjustHeight <= defaultHeight) {
                    defaultHeight = adjustHeight;
                }
            }
        }

        return defaultHeight;
    }


    /**
     * 设置主图并返回计算出的高度
     */
    private int applyHeadImage(String key, Bitmap bitmap) {
        // Returns the computed height even when imageView is null (text variant), but stores it in
        // headHeight and resizes the view only for the image variant; a null bitmap returns 0 and
        // changes nothing.
        int headHeight = 0;
        if (null != bitmap) { // 获取视图的大小
            int imgWidth = ScreenUtils.getScreenWidth(context);
            int imgHeight = ScreenUtils.getScreenHeight(context);

            int adjustHeight = computeImageHeight(bitmap, imgWidth, imgHeight);

            headHeight = adjustHeight;

            if (null != imageView) { // 如果主图需要显示
                if (null != key) { // 赋予一个标签，在上下滑动的时候，进行数据源的释放
                    imageView.setTag(imageView.getId(), key);
                }
                imageView.setImageBitmap(bitmap);
                this.headHeight = headHeight;
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = adjustHeight;
                imageView.setLayoutParams(layoutParams);
                // postInvalidate queues a redraw and may be called from threads other than the UI
                // thread.
                imageView.postInvalidate();
            }
        }
        return headHeight;
    }

    private void showLoadingError(int drawableId, String errorText) {
        if (null != loadingView) {
            loadingView.showHintLoading(drawableId, errorText);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void removeLoading() {
        stopLoading();
        // The animation stops at once, while removal and cancelLoading wait in the parent's
        // message queue; removeViewInLayout takes the view out without requesting a new layout
        // pass.
        parent.post(new Runnable() {

            @Override
            public void run() {
                parent.removeViewInLayout(loadingView);
                loadingView.cancelLoading();
            }
        });

    }

    public void startLoading() {
        if (null != loadingView) {
            loadingView.startSlideAnimation(context);
        }
    }

    public void stopLoading() {
        if (null != loadingView) {
            loadingView.stopAnimation();
        }
    }

    /**
     * 播放主图飞入的动画
     */
    public void playFlyAnimation(Bitmap bitmap, final int size, int direction,
                                 float bitmapWidht1, float bitmapHeight1,
                                 float bitmapWidht2, float bitmapHeight2) {
        // Needs the image variant, because imageView is used without a null check, and can run at
        // most once per head, because the ViewStub is gone from the hierarchy after its first
        // inflate. The real image stays invisible while a copy, set to the given height, flies in
        // over it.
        imageView.setVisibility(View.INVISIBLE);
        ViewStub showLayout = (ViewStub) parent.findViewById(R.id.feed_search_image_anim_layout);
        showLayout.inflate();
        final CommSmoothParentImageView animImage = (CommSmoothParentImageView) parent.findViewById(R.id.feed_search_image_anim);

        animImage.setImageBitmap(bitmap);

        ViewGroup.LayoutParams layoutParams = animImage.getLayoutParams();
        layoutParams.height = size;
        animImage.setLayoutParams(layoutParams);

        float toDeltaX = 0; // 偏移的X
        float toDeltaY = 0; // 偏移的Y

        float toDeltaZ = 1; // 放大的系数
        float toDeltaA = 0; // 角度
        int screeWidth = ScreenUtils.getScreenWidth(context);

        // Each case sets the starting offset, scale and angle, and all three animate back to no
        // offset, scale 1 and 0 degrees, so the copy ends at its laid-out place. For direction 2
        // on a 1080 px wide screen with rectSize 144, bitmapHeight1 300 and bitmapHeight2 840, the
        // copy starts at x bitmapWidht2, y 156, scale 0.5, turned 90 degrees. Any other direction
        // value starts with no offset, full scale and no rotation.
        int rectSize = context.getResources().getDimensionPixelSize(R.dimen.dp48);
        switch (direction) {
            case 2: // 在右面，需要从右滑动过来
                toDeltaX = bitmapWidht2;
                toDeltaY = bitmapHeight1 - rectSize;
                toDeltaZ = (bitmapHeight2 - bitmapHeight1) / (float) screeWidth;
                toDeltaA = 90;
                break;
            case 3: // 在左面，需要从左滑动进来
                toDeltaX = bitmapWidht1;
                toDeltaY = bitmapHeight2 - rectSize;
                toDeltaZ = (bitmapHeight2 - bitmapHeight1) / (float) screeWidth;
                toDeltaA = -90;
                break;
            case 1:
                toDeltaX = bitmapWidht1;
                toDeltaY = bitmapHeight1 - rectSize;
                toDeltaZ = (bitmapWidht2 - bitmapWidht1) / (float) screeWidth;
                break;
            default:
                break;
        }

        // Passing true shares one interpolator across scale, rotation and translation; all three
        // pivot or measure from the top-left corner (ABSOLUTE 0, 0) and run together for 600 ms.
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation myTranslate = new TranslateAnimation(Animation.ABSOLUTE, toDeltaX,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toDeltaY, Animation.ABSOLUTE, 0);

        RotateAnimation rotateAnimation = new RotateAnimation(toDeltaA, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                toDeltaZ, 1, toDeltaZ, 1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        set.addAnimation(scaleAnimation);
        set.addAnimation(rotateAnimation);
        set.addAnimation(myTranslate);

        set.setDuration(600);// 动画持续时间
        Animation.AnimationListener listen = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The copy is removed in a posted runnable so the hierarchy is not changed inside
                // the animation callback, and the real image is then shown in its place.
                if (null != animImage) {
                    animImage.clearAnimation();
                    if (null != parent) {
                        parent.post(new Runnable() {

                            @Override
                            public void run() {
                                parent.removeViewInLayout(animImage);
                            }
                        });
                    }
                }

                if (null != imageView) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        };

        set.setAnimationListener(listen);
        animImage.startAnimation(set);
    }


    // /////////////////////////////////////////////////////////处理图文的显示问题///////////////////////////////////////////////////////////////////////////////////////////

    public void applyBitmap(Bitmap bitmap, SizeCallback sizeCallback) {
        // A null bitmap does nothing and never calls back; otherwise the height comes from
        // applyHeadImage with no tag key.
        if (null != bitmap) { // 获取视图的大小
            int headHeight = applyHeadImage(null, bitmap);
            sizeCallback.onSizeReady(bitmap, headHeight);
        }
    }

    /**
     * 设置主图的文字
     *
     * @param content
     */
    public void setHeadText(String content) {
        if (StringUtil.isBlank(content)) {
            return; // 文字为空，不进行处理
        }

        // Only the text variant is measured, at most the screen width wide and with unconstrained
        // height; past five lines the height is capped at five line heights plus 16 dp, so a 40 px
        // line height at 2x density gives 200 + 32 = 232 px.
        if (textView != null) {
            textView.setText(content);
            int width = ScreenUtils.getScreenWidth(context);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            textView.measure(widthMeasureSpec, heightMeasureSpec);

            int height = textView.getMeasuredHeight();
            int lineCount = textView.getLineCount();
            if (lineCount > 5) {
                height = textView.getLineHeight() * 5 + APPUtil.dpToPx(context, 16f);
            }
            headHeight = height;
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            layoutParams.height = height;
            textView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 下载主图，并求取它的size
     *
     * @param imageUrl
     * @param sizeCallback
     */
    public void loadHeadImage(final String imageUrl, final SizeCallback sizeCallback) {
        // Both outcomes fall back to a bundled placeholder drawable: a failed load applies it
        // untagged, while a completed load with a null bitmap applies it tagged with imageUrl. If
        // the placeholder cannot be read, or the load is cancelled, sizeCallback is never called.
        ObbelixImageLoader imageLoader = ObbelixImageLoader.getInstance(context);
        imageLoader.loadImage(imageUrl, new ObbelixImageLoader.ObbelixImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
                //解析失败的时候，需要读本地占位图
                Bitmap mErrorImage = BitmapUtil.getBitmap(context, R.drawable.comm_respage_img_empty);
                if (null != mErrorImage) {
                    int headHeight = applyHeadImage(null, mErrorImage);
                    sizeCallback.onSizeReady(mErrorImage, headHeight);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (null == loadedImage) {
                    loadedImage = BitmapUtil.getBitmap(context, R.drawable.comm_respage_img_empty);
                }

                if (null != loadedImage) {
                    int headHeight = applyHeadImage(imageUrl, loadedImage);
                    sizeCallback.onSizeReady(loadedImage, headHeight);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Shows the error hint at once, whereas showRetry first plays a loading animation and shows
     * the same hint when it ends.
     */
    public void showErrorText(String failMsg) {
        showLoadingError(R.drawable.comm_respage_lose_6, failMsg);
    }

    public int getHeadHeight() {
        return headHeight;
    }

    public void showRetry(final String failMsg) {
        if (null != loadingView) {
            loadingView.showAnimationLoading(R.drawable.feed_respage_lose, new FeedLoadingView.AnimationEndListener() {

                @Override
                public void onAnimationEnd() {
                    showLoadingError(R.drawable.comm_respage_lose_6, failMsg);
                }
            });
        }
    }
}
