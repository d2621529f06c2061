/*
 * Shows one item of a live session as a pager page: image items show a picture and their upload
 * state, and text items show HTML and their download state. The host must call setImage before the
 * view is created, because onCreateView calls refreshView, which reads the item right away. A
 * re-upload tap posts message 104 with the page position to the handler given through setHandler.
 * updateProgress lets the host drive the circular progress bar of the page whose position matches.
 * Tapping the page opens a full viewer, but only once the item has reached its success state.
 */
package com.obbelix.bangbang.activity.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.activity.CommSmoothImageActivity;
import com.obbelix.bangbang.model.LiveImage;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.views.CircleProgressBar;
import com.obbelix.bangbang.views.CommHtmlView;
import com.obbelix.util.BitmapUtils;
import com.obbelix.comm.StringUtils;

public class FeedTitleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root of the inflated page; updateProgress looks the progress bar up through it each time it
     * is called.
     */
    private View itemView;
    private CommHtmlView htmlView;
    private ImageView imageView;
    private TextView statusView;
    private View previewView;
    private Button reuploadButton;
    private View progressView;
    /**
     * When null, re-upload taps do nothing.
     */
    Handler handler;

    // status 6: downloaded, 4: downloading, 5: download failed
    private void updateDownloadState() {
        if (liveImage.getStatus() == LiveImage.DOWNLOAD_SUCCESS) {
            statusView.setText("下载成功");
            statusView.setVisibility(View.GONE);
            previewView.setVisibility(View.GONE);
            reuploadButton.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        } else if (liveImage.getStatus() == LiveImage.DOWNLOAD_ING) {
            statusView.setText("下载中");
            previewView.setVisibility(View.VISIBLE);
            reuploadButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        } else if (liveImage.getStatus() == LiveImage.DOWNLOAD_FAILE) {
            statusView.setText("下载失败");
            previewView.setVisibility(View.VISIBLE);
            reuploadButton.setVisibility(View.VISIBLE);
            reuploadButton.setText("重新下载");
            progressView.setVisibility(View.GONE);
        }
    }

    // status 0: uploaded, 2: uploading, 1 or 3: upload failed
    private void updateUploadState() {
        if (liveImage.getStatus() == LiveImage.UPLOAD_SUCCESS) {
            statusView.setText("上传成功");
            statusView.setVisibility(View.GONE);
            previewView.setVisibility(View.GONE);
            reuploadButton.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        } else if (liveImage.getStatus() == LiveImage.UPLOAD_ING) {
            statusView.setText("上传中");
            previewView.setVisibility(View.VISIBLE);
            reuploadButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        } else if (liveImage.getStatus() == LiveImage.UPLOAD_FAILE
                || liveImage.getStatus() == LiveImage.UPLOAD_EXCEPTION) {
            statusView.setText("上传失败");
            previewView.setVisibility(View.VISIBLE);
            reuploadButton.setVisibility(View.VISIBLE);
            reuploadButton.setText("重新上传");
            progressView.setVisibility(View.GONE);
        }
    }

    private LiveImage liveImage;
    /**
     * Page index. updateProgress compares it with incoming positions, and refreshView stores it as
     * the retry button's tag.
     */
    int position;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setImage(LiveImage image, int pos) {
        this.liveImage = image;
        position = pos;
    }

    /**
     * Acts only when the position matches and the fragment is attached, and returns whether it
     * did, so a caller can tell which page handled the update.
     */
    boolean updateProgress(int pos, int progress, int visibility) {
        boolean done = false;
        if (pos == position && isAdded()) {
            CircleProgressBar progressBar = (CircleProgressBar) itemView.findViewById(R.id.live_img_item_progress);
            progressBar.setVisibility(visibility);
            progressBar.setProgress(progress);
            done = true;
        }
        return done;
    }

    // type 11: image, type 10: text
    public void refreshView() {
        String imgPath = liveImage.getImgPath();
        int type = liveImage.getType();
        if (type == LiveImage.QUESTION_TYPE_IMG) {
            if (StringUtils.isNotEmpty(imgPath)) {
                if (StringUtils.isLocalFile(imgPath)) {
                    Bitmap bm = BitmapUtils.loadCachedBitmap(imgPath);
                    if (bm == null) {
                        try {
                            bm = BitmapFactory.decodeResource(getResources(), R.drawable.respage_img_empty);
                        } catch (OutOfMemoryError oom) {
                            oom.printStackTrace();
                        }
                    }
                    if (bm != null) {
                        imageView.setImageBitmap(bm);
                    }
                } else {
                    RequestManager.getInstance(getActivity()).loadImage(imageView, imgPath, RequestManager.DEFAULT_OPTIONS);
                }
                htmlView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                updateUploadState();
                reuploadButton.setTag(position);
            }
        } else if (type == LiveImage.QUESTION_TYPE_TEXT) {
            htmlView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            htmlView.loadUrl2(liveImage.getQuestion(), liveImage.getDomain());
            // Clears any size listener on the HTML view, so a height change of the page content
            // reports to no one.
            htmlView.setOnViewSizeChangedListener(null);
            updateDownloadState();
            reuploadButton.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_img_item_reupload:
                if (handler != null) {
                    // The tag is the page position set in refreshView, which lets the handler tell
                    // which item to retry.
                    int pos = (Integer) v.getTag();
                    // 104 asks the handler to upload the item again
                    Message msg = handler.obtainMessage(104);
                    msg.obj = pos;
                    handler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, which is why the lint check is suppressed; the pager attaches
        // the returned view itself.
        itemView = inflater.inflate(R.layout.view_live_img_item, null);
        htmlView = (CommHtmlView) itemView.findViewById(R.id.live_text_view);
        imageView = (ImageView) itemView.findViewById(R.id.live_img_item_imgview);
        statusView = (TextView) itemView.findViewById(R.id.live_img_item_status);
        previewView = itemView.findViewById(R.id.live_img_item_preview);
        reuploadButton = (Button) itemView.findViewById(R.id.live_img_item_reupload);
        progressView = itemView.findViewById(R.id.live_img_item_progress);

        reuploadButton.setOnClickListener(this);
        refreshView();
        itemView.setOnClickListener(new View.OnClickListener() {
            // Text items open in the web view screen with their url and domain only after a
            // successful download; image items open in the zoomable image screen only after a
            // successful upload. Taps in any other state do nothing.
            @Override
            public void onClick(View v) {
                if (liveImage.getType() == LiveImage.QUESTION_TYPE_TEXT) {
                    if (liveImage.getStatus() == LiveImage.DOWNLOAD_SUCCESS) {
                        Intent i = new Intent(getActivity(), WebViewActivity2.class);
                        i.putExtra("url", liveImage.getQuestion());
                        i.putExtra("domain", liveImage.getDomain());
                        startActivity(i);
                    }
                } else if (liveImage.getType() == LiveImage.QUESTION_TYPE_IMG) {
                    if (liveImage.getStatus() == LiveImage.UPLOAD_SUCCESS) {
                        Intent i = new Intent(getActivity(), CommSmoothImageActivity.class);
                        i.putExtra("image_url", liveImage.getImgPath());
                        startActivity(i);
                    }
                }
            }
        });
        return itemView;
    }
}
