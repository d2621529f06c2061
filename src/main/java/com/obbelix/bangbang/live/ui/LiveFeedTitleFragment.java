/*
 * Shows one item of a live question: either a picture being uploaded or a text question being
 * downloaded, with a status overlay and a retry button. The owner binds the data through
 * setImageItem(item, position); both fields are saved with the fragment, and if the image is
 * missing, refreshView looks it up in LiveImageCache.images by position. refreshView picks the
 * picture or the HTML view and the matching status set. updateProgress only moves the progress bar
 * of the matching position. The retry button posts message 104 to the handler, which uploads the
 * picture again or asks the parent LiveFragment to fetch the text question again.
 */
package com.obbelix.bangbang.live.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.common.ImageUploadManager;
import com.obbelix.bangbang.comm.views.CommHtmlView;
import com.obbelix.pluginbase.corepage.CorePageFragment;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.live.common.LiveImageCache;
import com.obbelix.bangbang.live.model.LiveImage;
import com.obbelix.bangbang.live.views.CircleProgressBar;
import com.obbelix.bangbang.net.ImageLoader;
import com.obbelix.comm.StringUtils;

/**
 * 
 * 上传、下载图片item fragment 
 */
public class LiveFeedTitleFragment extends BaseFragment implements View.OnClickListener
{
    //存储在SaveInstance中
	@CorePageFragment.SaveWithFragment
	private LiveImage image;

	/**
	 * Key into LiveImageCache.images and the filter applied in updateProgress.
	 */
	@CorePageFragment.SaveWithFragment
	int position;

	private TextView statusText;

	private CommHtmlView htmlView;

	private ImageView imageView;

	private Button reuploadButton;

	/**
	 * Bound to the main looper. onReuploadClicked posts what=104 with the item position: a
	 * picture is sent again, a text question is fetched again by the session page.
	 */
	Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback()
	{
		// handleMessage reads neither msg.what nor msg.obj; it always acts on this fragment's own
		// image. For a text question, the parent fragment must be a LiveFragment, or the cast
		// throws.
		@Override
		public boolean handleMessage(Message msg)
		{
			if (image.getType() == LiveImage.QUESTION_TYPE_TEXT)
			{
				((LiveFragment) getParentFragment()).fetchStem();
			}
			else
			{
				ImageUploadManager.uploadLiveImage(getPageActivity(), image.getUploadTask());
			}
			return true;
		}
	});

	/**
	 * The same view that updateProgress casts to CircleProgressBar.
	 */
	private View progressView;

	private View previewView;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.live_img_item_reupload:
				onReuploadClicked(v);
				break;

			default:
				break;
		}

	}

	/**
	 * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(
				R.layout.live_img_item_fragment, null);
		htmlView = (CommHtmlView) rootView
				.findViewById(R.id.live_text_view);
		imageView = (ImageView) rootView
				.findViewById(R.id.live_img_item_imgview);
		statusText = (TextView) rootView.findViewById(R.id.live_img_item_status);
		previewView = rootView.findViewById(R.id.live_img_item_preview);
		reuploadButton = (Button) rootView.findViewById(R.id.live_img_item_reupload);
		progressView = rootView.findViewById(R.id.live_img_item_progress);
		reuploadButton.setOnClickListener(this);

        // Saved fields are restored before the first refreshView, so an item recreated after a
        // state save is drawn with its image and position.
        if (savedInstanceState != null)
        {
            restoreAnnotatedFields(savedInstanceState);
        }

		// refreshView runs again in onActivityCreated; calling it twice only redraws the same
		// state.
		refreshView();

		// The empty listener makes the root clickable, so touches on the item stop at it.
		rootView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
			}
		});
		return rootView;
	}

	/**
	 * @see Fragment#onActivityCreated(Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		refreshView();
	}

	/**
	 * @see Fragment#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		// The HTML view is removed from its parent before destroy, and nulling the field makes a
		// second onDestroy skip this block.
		if (htmlView != null)
		{
			((ViewGroup) htmlView.getParent()).removeView(htmlView);
			htmlView.destroy();
			htmlView = null;
		}
		super.onDestroy();
	}

    // 只处理当前position的进度更新
	public boolean updateProgress(int updatePosition, int rate, int visibility) {
		boolean handled = false;
		if (updatePosition == position && isAdded()) {
			CircleProgressBar progressBar = (CircleProgressBar) rootView
					.findViewById(R.id.live_img_item_progress);
			progressBar.setVisibility(visibility);
			progressBar.setProgress(rate);
			handled = true;
		}
		return handled;
	}

	/**
	 * Does nothing unless the fragment is added, or if the image is neither bound nor cached. A
	 * picture item with an empty path is left as it was, and types other than picture or text are
	 * ignored.
	 */
	public void refreshView()
	{
		if (isAdded())
		{
            // image为空时尝试从缓存获取
            if (image == null)
            {
                if (LiveImageCache.images.containsKey(position))
                {
                    image = LiveImageCache.images.get(position);
                }
                else
                {
                    return;
                }
                
            }
			String path = image.getImgPath();
			int type = image.getType();
			if (type == LiveImage.QUESTION_TYPE_IMG)
			{
				if (StringUtils.isNotEmpty(path))
				{
					ImageLoader.getInstance(getPageActivity()).displayImage(path, imageView);
					htmlView.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					showUploadStatus();
					// The position stored on the retry button is what onReuploadClicked reads
					// back.
					reuploadButton.setTag(Integer.valueOf(position));
				}
			}
            else if (type == LiveImage.QUESTION_TYPE_TEXT)
			{
				htmlView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				htmlView.loadContent(image.getQuestion(), image.getDomain());
				// The size listener is cleared, so layout changes of the text view are not
				// reported anywhere.
				htmlView.setOnViewSizeChangedListener(null);
				showDownloadStatus();
				reuploadButton.setTag(Integer.valueOf(position));
			}
		}
	}

	/**
	 * Success hides the whole overlay. Uploading shows the preview and progress without retry.
	 * Failure or exception shows the preview and a retry button labelled for upload. Any other
	 * status leaves the views untouched.
	 */
	private void showUploadStatus()
	{
		// 上传图片
		if (image.getStatus() == LiveImage.UPLOAD_SUCCESS)
		{
			statusText.setText(getString(R.string.live_upload_success));
			statusText.setVisibility(View.GONE);
			previewView.setVisibility(View.GONE);
			reuploadButton.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
		}

		else if (image.getStatus() == LiveImage.UPLOAD_ING)
		{
			statusText.setText(getString(R.string.live_uploading));
			previewView.setVisibility(View.VISIBLE);
			reuploadButton.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		}
		else if (image.getStatus() == LiveImage.UPLOAD_FAILE || image.getStatus() == LiveImage.UPLOAD_EXCEPTION)
		{
			statusText.setText(getString(R.string.live_upload_fail));
			previewView.setVisibility(View.VISIBLE);
			reuploadButton.setVisibility(View.VISIBLE);
			reuploadButton.setText(getString(R.string.live_reupload));
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same layout rules as showUploadStatus, but for the download states of a text question, with
	 * the retry button labelled for download.
	 */
	private void showDownloadStatus()
	{
		// 下载文本
		if (image.getStatus() == LiveImage.DOWNLOAD_SUCCESS)
		{
			statusText.setText(getString(R.string.live_download_success));
			statusText.setVisibility(View.GONE);
			previewView.setVisibility(View.GONE);
			reuploadButton.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
		}
		else if (image.getStatus() == LiveImage.DOWNLOAD_ING)
		{
			statusText.setText(getString(R.string.live_downloading));
			previewView.setVisibility(View.VISIBLE);
			reuploadButton.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		}
		else if (image.getStatus() == LiveImage.DOWNLOAD_FAILE)
		{
			statusText.setText(getString(R.string.live_download_fail));
			previewView.setVisibility(View.VISIBLE);
			reuploadButton.setVisibility(View.VISIBLE);
			reuploadButton.setText(getString(R.string.live_redownload));
			progressView.setVisibility(View.GONE);
		}
	}

	@Override
	protected String getPageCode()
	{
		// This item fragment reports no page code.
		return null;
	}

    /**
     * 设置绑定的ImageItem
     */

	public void setImageItem(LiveImage item,int position)
    {
		// Only stores the values; the view is redrawn on the next refreshView, not here.
		this.image = item;
		this.position = position;

    }

    /**
     * 重新上传/下载Item图片
     */

	private void onReuploadClicked(View v)
	{
		if (handler != null)
		{
			EventTracker.track(new UserEvent("live_image_reupload_click"));
			// Read from the button tag set in refreshView; this local hides the field of the same
			// name.
			int position = (Integer) v.getTag();
			Message message = handler.obtainMessage(104);
			message.obj = position;
			handler.sendMessage(message);
		}
	}



}
