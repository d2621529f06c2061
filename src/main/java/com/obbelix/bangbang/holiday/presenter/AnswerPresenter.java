/*
 * Runs the network requests behind the holiday answer screens. Each request builds a parameter
 * map, gets its URL from ClientConfig by key, starts through ObbelixWebLoader and forwards the
 * outcome to one of four callback objects. A shared destroyed flag, set by destroy, silences every
 * later response. Photo upload is a chain: loadPhotos stores the answer id and list, and
 * uploadNext sends one photo at a time, compressing it in CompressTask first when needed. Each
 * reply advances uploadIndex and calls uploadNext again, until the end of the list triggers
 * onUploadFinish.
 */
package com.obbelix.bangbang.holiday.presenter;

import android.graphics.Bitmap;

import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.holiday.image.ImageProcessor;
import com.obbelix.bangbang.holiday.model.AnswerAddBean;
import com.obbelix.bangbang.holiday.model.AnswerIdBean;
import com.obbelix.bangbang.holiday.model.AnswerListBean;
import com.obbelix.bangbang.holiday.model.AnswerPhotoBean;
import com.obbelix.bangbang.holiday.model.VoteBean;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.comm.web.core.ObbelixUploadResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnswerPresenter implements AnswerView {
    private static final String TAG = AnswerPresenter.class.getSimpleName();

    private AnswerCallbacks.UploadCallback uploadCallback;
    /**
     * Shared by fetchAnswer, submitComplaint and fetchAnswerId, and raw-typed. The object passed
     * to onSuccess, a BBObject or an AnswerIdBean, is the only thing that tells their replies
     * apart.
     */
    private AnswerCallbacks.LoadCallback detailCallback;
    private AnswerCallbacks.ListCallback listCallback;
    private AnswerCallbacks.ActionCallback actionCallback;

    /**
     * Set once by destroy and never cleared. Each response handler checks it before calling back.
     */
    private boolean destroyed = false;

    private String answerId;
    /**
     * Replaced by loadPhotos with the caller's own list reference, so the chain reads the same
     * bean objects the caller holds.
     */
    private List<AnswerPhotoBean> photos = new ArrayList<>();
    /**
     * Next list position the upload chain processes. loadPhotos resets it to 0, and it rises by
     * one after each skipped photo and after each upload reply.
     */
    private int uploadIndex = 0;
    /**
     * Starts false. When true, fetchAnswer turns failures into success and fetchAnswerList forces
     * shouldMiaoshou to true.
     */
    private boolean allowFallback = false;

    /**
     * Leaves every callback null, so detail requests never call back. loadPhotos uploads nothing,
     * because uploadCallback can only be given through its constructor.
     */
    public AnswerPresenter() {
    }

    public AnswerPresenter(AnswerCallbacks.LoadCallback callback) {
        detailCallback = callback;
    }

    public AnswerPresenter(AnswerCallbacks.UploadCallback callback) {
        uploadCallback = callback;

    }

    /**
     * 加载票数
     */
    @Override
    public void loadVoteCount() {
        HashMap<String, String> params = new HashMap<>();
        String url = ClientConfig.getFullUrl("holiday_10002");

        ObbelixRequest request = new ObbelixRequest(url, params, new ObbelixResponse<VoteBean>() {
            @Override
            public void onStart() {
            }

            public void handleResponse(VoteBean bean) {
                if (bean != null && bean.isSuccess()) {
                    // On success the vote count is cached in common_prefs under holiday_vote_num.
                    // No callback or destroyed check is involved, and a failed or null reply
                    // leaves the old value.
                    PrefsMgr.putInt("common_prefs", "holiday_vote_num", bean.getVnumber());
                }
            }

            @Override
            public void onResponse(VoteBean o) {
                handleResponse((VoteBean) o);
            }

            @Override
            public void onExcepetion(final String exceptionMsg) {
            }

            @Override
            public void onFinish() {
            }
        });
        ObbelixWebLoader.startHttpLoader(request);
    }

    // uploads the photos one after another, skipping those already uploaded
    public void uploadNext(int index) {
        // Past the end means every photo has been handled; the finish callback is skipped after
        // destroy.
        if (index >= photos.size()) {
            if (!destroyed && uploadCallback != null) {
                uploadCallback.onUploadFinish();
            }
        } else {
            // Example: imgState values [1, 1, 0] skip positions 0 and 1 and upload position 2. Its
            // reply raises uploadIndex to 3, and the next call reaches the end and finishes.
            AnswerPhotoBean photo = photos.get(index);
            // Photos with imgState 1 are skipped. The recursion continues from uploadIndex rather
            // than index+1, so callers must pass the current uploadIndex. A run of skipped photos
            // adds one level of recursion per skip.
            if (photo.getImgState() == 1) {
                uploadIndex++;
                uploadNext(uploadIndex);
            } else {
                final String rawPath = photo.getOriginalPath();
                // Photos with imgFrom 2 are sent unchanged, without the size check. Other photos
                // are compressed first only when ImageProcessor reports them as oversized.
                if (photo.getImgFrom() == 2) {
                    uploadImage(index, rawPath, rawPath);
                } else if (isLargeImage(rawPath)) {
                    // The argument array is created as a String[] so the cast in doInBackground
                    // succeeds. The upload itself starts later, from onCompressed.
                    new CompressTask(index).execute(new String[]{rawPath});
                } else {
                    uploadImage(index, rawPath, rawPath);
                }
            }
        }
    }

    /**
     * rawPath identifies the photo to the callback, while path is the file actually sent. The two
     * differ only after compression.
     */
    public void uploadImage(final int index, final String rawPath, final String path) {
        HashMap<String, String> params = new HashMap<>();
        String url = ClientConfig.getFullUrl("holiday_10001");
        // answerId comes from the latest loadPhotos call.
        params.put("aid", answerId);

        HashMap<String, String> files = new HashMap<>();
        files.put("file", path);

        ObbelixRequest request = new ObbelixRequest(url, params, files, new ObbelixUploadResponse<AnswerAddBean>() {
            @Override
            public void onCancle() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
            }

            public void handleResponse(AnswerAddBean bean) {
                if (!destroyed && uploadCallback != null) {
                    if (bean != null && bean.isSuccess()) {
                        // getImg fills the callback's uploadUrl and is reported together with the
                        // original path.
                        uploadCallback.onUploadSuccess(index, rawPath, bean.getImg());
                    } else {
                        uploadCallback.onUploadError(index, rawPath, path);
                    }

                    // Success and server failure both advance the chain, so a failed photo is
                    // reported once and not retried in this run. After destroy nothing advances,
                    // and the chain stops without onUploadFinish.
                    uploadIndex++;
                    uploadNext(uploadIndex);
                }
            }

            @Override
            public void onResponse(AnswerAddBean o) {
                handleResponse((AnswerAddBean) o);
            }

            @Override
            public void onExcepetion(String exceptionMsg) {
                if (!destroyed && uploadCallback != null) {
                    // A transport failure is handled like a server failure: it is reported, and
                    // the chain moves to the next photo.
                    uploadCallback.onUploadError(index, rawPath, path);

                    uploadIndex++;
                    uploadNext(uploadIndex);
                }
            }

            @Override
            public void onFinish() {
            }
        });
        ObbelixWebLoader.startHttpLoader(request);
    }

    @Override
    public void setActionCallback(AnswerCallbacks.ActionCallback callback) {
        actionCallback = callback;
    }

    @Override
    public void setListCallback(AnswerCallbacks.ListCallback callback) {
        listCallback = callback;
    }

    @Override
    public void fetchAnswer(String aid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("aid", aid);
        String url = ClientConfig.getFullUrl("holiday_10003");

        ObbelixRequest request = new ObbelixRequest(url, params, new ObbelixResponse<BBObject>() {
            @Override
            public void onStart() {
                if (!isInvalid()) {
                    detailCallback.onRequestStart();
                }
            }

            public void handleResponse(BBObject bean) {
                // A null reply is ignored here, so neither onSuccess nor onError is called for it.
                if (!isInvalid() && bean != null) {
                    if (bean.isSuccess()) {
                        detailCallback.onSuccess(bean);
                    } else {
                        // A server-side failure goes through onExcepetion with the server message,
                        // so both kinds of failure take one path.
                        onExcepetion(bean.getMsg());
                    }
                }
            }

            @Override
            public void onResponse(BBObject o) {
                handleResponse((BBObject) o);
            }

            @Override
            public void onExcepetion(String exceptionMsg) {
                if (!isInvalid()) {
                    // With fallback on, any failure, including a server failure routed here, is
                    // delivered as success with an empty BBObject.
                    if (allowFallback) {
                        // render an empty model
                        detailCallback.onSuccess(new BBObject());
                    } else {
                        detailCallback.onError(exceptionMsg);
                    }
                }
            }

            @Override
            public void onFinish() {
                if (!isInvalid()) {
                    detailCallback.onFinish();
                }
            }
        });
        ObbelixWebLoader.startHttpLoader(request);
    }

    @Override
    public void loadPhotos(String aid, List<AnswerPhotoBean> answerPhotoBeans) {
        // The list is kept by reference and uploadIndex restarts at 0. Without an upload callback,
        // nothing is sent.
        answerId = aid;
        photos = answerPhotoBeans;
        uploadIndex = 0;
        if (uploadCallback != null) {
            uploadCallback.onUploadStart();
            uploadNext(uploadIndex);
        }
    }

    @Override
    public void destroy() {
        // Cancels nothing already started; it only stops the handlers from calling back.
        destroyed = true;
    }

    @Override
    public void deleteAnswer(String aid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("aid", aid);
        String url = ClientConfig.getFullUrl("holiday_10007");

        ObbelixRequest request = new ObbelixRequest(url, params, new ObbelixResponse<BBObject>() {
            @Override
            public void onStart() {
                if (!destroyed && actionCallback != null) {
                    actionCallback.onActionStart();
                }
            }

            public void handleResponse(BBObject bean) {
                if (!destroyed && actionCallback != null && bean != null) {
                    if (bean.isSuccess()) {
                        // Success of deleteAnswer is reported through onDeleted, not onSuccess.
                        actionCallback.onDeleted();
                    } else {
                        onExcepetion(bean.getMsg());
                    }
                }
            }

            @Override
            public void onResponse(BBObject o) {
                handleResponse((BBObject) o);
            }

            @Override
            public void onExcepetion(String exceptionMsg) {
                if (!destroyed && actionCallback != null) {
                    actionCallback.onError(exceptionMsg);
                    // The toast is shown only when the callback is still present and the presenter
                    // is not destroyed.
                    APPUtil.showToast(exceptionMsg);
                }
            }

            @Override
            public void onFinish() {
                if (!destroyed && actionCallback != null) {
                    actionCallback.onFinish();
                }
            }
        });
        ObbelixWebLoader.startHttpLoader(request);
    }

    @Override
    public void deletePhoto(final String aid, final String imgUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("imgUrl", imgUrl);
        String url = ClientConfig.getFullUrl("holiday_10006");

        ObbelixRequest request = new ObbelixRequest(url, params, new ObbelixResponse<BBObject>() {
            @Override
            public void onStart() {
                if (!destroyed && actionCallback != null) {
                    actionCallback.onActionStart();
                }
            }

            public void handleResponse(BBObject bean) {
                if (!destroyed && actionCallback != null && bean != null) {
                    if (bean.isSuccess()) {
                        // Reports the imgUrl that was requested, not data from the reply.
                        actionCallback.onSuccess(imgUrl);
                    } else {
                        onExcepetion(bean.getMsg());
                    }
                }
            }

            @Override
            public void onResponse(BBObject o) {
                handleResponse((BBObject) o);
            }

            @Override
            public void onExcepetion(String exceptionMsg) {
                if (!destroyed && actionCallback != null) {
                    actionCallback.onError(exceptionMsg);
                    APPUtil.showToast(exceptionMsg);
                }
            }

            @Override
            public void onFinish() {
                if (!destroyed && actionCallback != null) {
                    actionCallback.onFinish();
                }
            }
        });
        ObbelixWebLoader.startHttpLoader(request);
    }

    @Override
    public void submitComplaint(String aid, String imgUrl, String reasonStr) {
        HashMap<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("imgUrl", imgUrl);
        // The reason text is sent under the key reasonsstr.
        params.put("reasonsstr", reasonStr);
        String url = ClientConfig.getFullUrl("holiday_10004");

        ObbelixRequest request = new ObbelixRequest(url, params, new ObbelixResponse<BBObject>() {
            @Override
            public void onStart() {
                if (!isInvalid()) {
                    detailCallback.onRequestStart();
                }
            }

            public void handleResponse(BBObject bean) {
                if (!isInvalid() && bean != null) {
                    if (bean.isSuccess()) {
                        detailCallback.onSuccess(bean);
                    } else {
                        onExcepetion(bean.getMsg());
                    }
                }
            }

            @Override
            public void onResponse(BBObject o) {
                handleResponse((BBObject) o);
            }

            @Override
            public void onExcepetion(String exceptionMsg) {
                // There is no fallback here, unlike fetchAnswer: a failure reaches onError.
                if (!isInvalid()) {
                    detailCallback.onError(exceptionMsg);
                }
            }

            @Override
            public void onFinish() {
                if (!isInvalid()) {
                    detailCallback.onFinish();
                }
            }
        });
        ObbelixWebLoader.startHttpLoader(request);
    }

    @Override
    public void fetchAnswerList(String bsid) {
        HashMap<String, String> params = new HashMap<>();
        // The bsid value is sent under the key aid.
        params.put("aid", bsid);
        String url = ClientConfig.getFullUrl("holiday_10008");

        ObbelixRequest request = new ObbelixRequest(url, params, new ObbelixResponse<AnswerListBean>() {
            @Override
            public void onStart() {
                if (!destroyed && listCallback != null) {
                    listCallback.onLoadStart();
                }
            }

            public void handleResponse(AnswerListBean result) {
                if (!destroyed && listCallback != null && result != null) {
                    if(result.isSuccess()){
                        // shouldMiaoshou is true when getIsUnLock returns 0, and always when
                        // allowFallback is set. Example: getIsUnLock returning 1 gives false
                        // unless fallback is on.
                        boolean shouldMiaoshou = result.getIsUnLock() == 0;
                        if(allowFallback){
                            shouldMiaoshou = true;
                        }
                        // A null or empty list is reported through onEmpty, not as a success with
                        // no items.
                        if (result.getList() != null && result.getList().size() > 0) {
                            listCallback.onLoadSuccess(shouldMiaoshou, result.getList());
                        } else {
                            listCallback.onEmpty();
                        }
                    } else {
                        onExcepetion(result.getMsg());
                    }
                }
            }

            @Override
            public void onResponse(AnswerListBean o) {
                handleResponse((AnswerListBean) o);
            }

            @Override
            public void onExcepetion(String msg) {
                if (!destroyed && listCallback != null) {
                    listCallback.onLoadError(msg);
                }
            }

            // ListCallback has no finish step, so nothing is forwarded here.
            @Override
            public void onFinish() {
            }
        });
        ObbelixWebLoader.startHttpLoader(request);
    }

    /**
     * True after destroy or when no LoadCallback was given. The three detail requests still run
     * but never call back.
     */
    public boolean isInvalid() {
        return destroyed || (detailCallback == null);
    }

    public void fetchAnswerId(String bId) {
        HashMap<String, String> params = new HashMap<>();
        // The id is sent under the key b_id.
        params.put("b_id", bId);
        String url = ClientConfig.getFullUrl("holiday_10005");

        ObbelixRequest request = new ObbelixRequest(url, params, new ObbelixResponse<AnswerIdBean>() {
            @Override
            public void onStart() {
                if (!isInvalid()) {
                    detailCallback.onRequestStart();
                }
            }

            public void handleResponse(AnswerIdBean bean) {
                if (!isInvalid() && bean != null) {
                    if (bean.isSuccess()) {
                        detailCallback.onSuccess(bean);
                    } else {
                        onExcepetion(bean.getMsg());
                    }
                }
            }

            @Override
            public void onResponse(AnswerIdBean o) {
                handleResponse((AnswerIdBean) o);
            }

            @Override
            public void onExcepetion(final String exceptionMsg) {
                if (!isInvalid()) {
                    detailCallback.onError(exceptionMsg);
                }
            }

            @Override
            public void onFinish() {
                if (!isInvalid()) {
                    detailCallback.onFinish();
                }
            }
        });
        ObbelixWebLoader.startHttpLoader(request);
    }

    /**
     * Any exception from the size check counts as not oversized, so the original file is uploaded
     * uncompressed.
     */
    public boolean isLargeImage(String imgPath) {
        boolean is = false;
        try {
            is = ImageProcessor.isOversized(imgPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    class CompressTask extends MultiThreadAsyncTask {
        int index;
        /**
         * Raw path of the photo being compressed, kept so onCompressed can report it beside the
         * compressed file.
         */
        String currentPath = "";

        public CompressTask(int index) {
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns the path from saveCompressed. It falls back to the raw path when the bitmap
         * cannot be loaded or saving throws, so the upload still goes ahead with the original.
         */
        protected String compressImage(String... paramArgs) {
            this.currentPath = paramArgs[0];
            String imgPath = this.currentPath;
            Bitmap bitmap = ImageProcessor.loadBitmap(currentPath);

            if (bitmap != null) {
                File tempFile = new File(ImageProcessor.createBurstImagePath());
                if (tempFile != null) {
                    try {
                        imgPath = ImageProcessor.saveCompressed(bitmap, tempFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The loaded bitmap is recycled after the save attempt, whether or not saving
                // succeeded.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            return imgPath;
        }

        protected void onCompressed(String result) {
            // After destroy the upload is skipped, so the chain ends without onUploadFinish.
            if (!destroyed) {
                uploadImage(index, currentPath, result);
            }
        }

        @Override
        protected Object doInBackground(Object[] os) {
            return compressImage((String[]) os);
        }

        @Override
        protected void onPostExecute(Object o) {
            onCompressed((String) o);
        }
    }
}
