/*
 * Square grid cell that shows one answer photo and picks the image source from the bean's imgFrom
 * value: a remote URL with a generated thumbnail URL, a local file, or a MediaStore thumbnail
 * looked up by image id. setState switches the cell's decorations: a delete icon in state 1, a
 * lock overlay in state 2, and neither in states 0 and 3. Taps on the cell go to the
 * OnPhotoActionListener with the position given through setPosition; in state 2 they are reported
 * as item clicks instead of photo actions. The paths stored by setPhotoPath are what the listener
 * later receives.
 */
package com.obbelix.bangbang.holiday.views;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.ResManager;
import com.obbelix.bangbang.comm.views.CommRoundAngleImageView;
import com.obbelix.bangbang.holiday.listener.OnPhotoActionListener;
import com.obbelix.bangbang.holiday.image.ImageProcessor;
import com.obbelix.bangbang.holiday.model.AnswerPhotoBean;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;

/**
 * 类描述：每张图片的容器
 */
public class AnswerPhotoView extends RelativeLayout implements View.OnClickListener {
    private CommRoundAngleImageView photoView;
    private ImageView deleteView;
    private ViewStub lockStub;
    /**
     * Starts at 0, which shows no delete icon and no lock. Read by applyState and onClick.
     */
    private int state = 0;
    private OnPhotoActionListener listener;
    private int position;
    private String photoPath;
    private String thumbnailPath;

    /**
     * Target decode size in pixels for local images and generated thumbnail URLs. setPhotoPath
     * replaces it with a quarter of the screen width, and it stays 200 if that lookup throws.
     */
    private int thumbSize = 200;

    private static final String TAG = AnswerPhotoView.class.getSimpleName();

    public AnswerPhotoView(Context context) {
        super(context);
        initView(context);
    }

    public AnswerPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AnswerPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Looks up the thumbnail file path that MediaStore holds for the image whose id is index. If
     * several rows match, the last one is used. No match or a null cursor gives null, which makes
     * setPhotoPath fall back to the original file.
     */
    private String queryThumbnailPath(int index) {
        ContentResolver cr = getContext().getContentResolver();
        String[] thumbColumns = {
                MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID};
        String imageIds[] = new String[1];
        imageIds[0] = String.valueOf(index);

        String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
        Cursor cursor = cr.query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                selection, imageIds, null);
        String thumbPath = null;
        if (cursor != null) {
            // moveToNext only tests that a row exists; moveToLast then selects the final row.
            if (cursor.moveToNext()) {
                cursor.moveToLast();
                thumbPath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return thumbPath;
    }

    /**
     * Applies the current state to the delete icon and the lock stub. Values outside 0–3 leave
     * both as they were.
     */
    public void applyState() {
        switch (state) {
            case 0:
                deleteView.setVisibility(View.GONE);
                lockStub.setVisibility(View.GONE);
                break;
            case 1:
                deleteView.setVisibility(View.VISIBLE);
                lockStub.setVisibility(View.GONE);
                // Replaced on every call with state 1. A delete tap goes to onItemViewClick with
                // the current position, the same callback a locked cell uses.
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemViewClick(v, position);
                        }
                    }
                });
                break;
            case 2:
                deleteView.setVisibility(View.GONE);
                // Setting a ViewStub visible inflates its layout the first time. Later calls
                // change the visibility of the inflated view.
                lockStub.setVisibility(View.VISIBLE);
                break;
            case 3:
                deleteView.setVisibility(View.GONE);
                lockStub.setVisibility(View.GONE);
                break;
        }
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.holiday_answer_photo_view, this, true);
        // The whole cell is clickable, and onClick decides from the state what a tap means.
        setOnClickListener(this);
        photoView = (CommRoundAngleImageView) findViewById(R.id.answer_photo_iv);
        // Rounds the corners with a 4dp radius and no spacing.
        photoView.setRadiusAndSpaceSize(getResources().getDimension(R.dimen.dp4), 0);
        deleteView = (ImageView) findViewById(R.id.answer_del_iv);

        // The lock overlay stays uninflated until state 2 is applied.
        lockStub = (ViewStub) findViewById(R.id.answer_photo_lock);
    }

    /**
     * 向imageView设置图片
     *
     * @param imagePath
     * @param imageView
     */
    public void loadImage(String imagePath, ImageView imageView) {
        if (imagePath != null && imagePath.startsWith("/")) {
            imagePath = ImageDownloader.Scheme.FILE.wrap(imagePath);
        }
        // The view's tag holds the last URI requested for it, so binding the same path again does
        // not restart the load. The path must not be null at this point.
        if (!imagePath.equals(imageView.getTag())) {
            imageView.setTag(imagePath);
            if (imagePath.startsWith("http")) {
                ObbelixImageLoader.getInstance(
                        getContext()).displayImage(
                        imagePath, imageView,
                        ResManager.mipmap.comm_answer_no_picture);
            } else {
                ImageSize imageSize = new ImageSize(
                        thumbSize, thumbSize);
                imageView.setImageResource(ResManager.mipmap.comm_answer_no_picture);
                ImageLoader.getInstance().displayImage(imagePath, imageView, imageSize);
            }
        }
    }

    /**
     * Loads a MediaStore thumbnail path through the app loader. It skips the tag check that
     * loadImage uses, so the tag keeps its earlier value.
     */
    public void loadThumbnail(String imagePath, ImageView imageView) {
        ObbelixImageLoader.getInstance(imageView.getContext()).displayImage(imagePath,
                imageView,
                ResManager.mipmap.comm_answer_no_picture);
    }

    @Override
    public void onClick(View v) {
        // A locked cell reports a tap through onItemViewClick instead of opening the photo.
        if (state == 2) {
            if (listener != null) {
                listener.onItemViewClick(v, position);
            }
        } else {
            if (listener != null) {
                // thumbnailPath is only set to a path for imgFrom 3, and for imgFrom 0 when MediaStore
                // has a thumbnail.
                listener.onPhotoAction(photoPath, thumbnailPath, position);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs passed to super are the width as EXACTLY, so the cell is always square: a
        // 270px-wide slot measures 270×270, whatever height the parent offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 高度等于宽度
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the paths the listener will receive and starts loading the image. Example: on a
     * 1080px-wide screen thumbSize becomes 270. For imgFrom 3 with no thumbnail, a thumbnail URL
     * is built from imgUrl and 270 and written back into the bean, so later binds of the same bean
     * reuse it. A null bean, or an imgFrom outside 0–3, leaves the previous paths and image.
     */
    public void setPhotoPath(AnswerPhotoBean photoData) {
        if (photoData != null) {
            try {
                thumbSize = ScreenUtils.getScreenWidth(getContext()) / 4;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (photoData.getImgFrom() == 3) {
                photoPath = photoData.getImgUrl();
                if (StringUtil.isEmpty(photoData.getThumbnail())) {
                    photoData.setThumbnail(ImageProcessor.buildThumbnailUrl(photoPath, thumbSize));
                }
                thumbnailPath = photoData.getThumbnail();
                loadImage(photoData.getThumbnail(), photoView);
            } else if (photoData.getImgFrom() == 2) {
                photoPath = photoData.getOriginalPath();
                thumbnailPath = null;
                loadImage(photoPath, photoView);
            } else if (photoData.getImgFrom() == 1) {
                photoPath = photoData.getOriginalPath();
                thumbnailPath = null;
                loadImage(photoPath, photoView);
            } else if (photoData.getImgFrom() == 0) {
                photoPath = photoData.getOriginalPath();
                String thumbnaill = queryThumbnailPath(photoData.getIndex());
                if (StringUtil.isNotEmpty(thumbnaill)) {
                    thumbnailPath = thumbnaill;
                    loadThumbnail(thumbnaill, photoView);
                } else {
                    thumbnailPath = null;
                    loadImage(photoPath, photoView);
                }
            }
        }
    }

    /**
     * Needs to be set on each bind, since every listener call reports this value.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 设置当前的附件状态
     *
     * @param state int
     */
    public void setState(int state) {
        // Unlike the pager page, the state is applied to the views at once.
        this.state = state;
        applyState();
    }

}
