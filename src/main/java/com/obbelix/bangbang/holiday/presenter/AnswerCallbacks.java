/*
 * Callback sets through which AnswerPresenter reports request progress. LoadCallback serves the
 * answer detail, answer id and complaint requests, and ListCallback serves the answer list.
 * ActionCallback serves answer and photo deletion, and UploadCallback serves the sequential photo
 * upload.
 */
package com.obbelix.bangbang.holiday.presenter;

import java.util.List;

public interface AnswerCallbacks {

    public interface LoadCallback<T> {

        void onRequestStart();

        void onSuccess(T object);

        void onError(String msg);

        void onFinish();
    }

    public interface ListCallback {
        void onLoadStart();

        void onEmpty();

        void onLoadSuccess(boolean shouldMiaoshou, List<String> answerListBeans);

        void onLoadError(String msg);
    }

    public interface ActionCallback {

        void onActionStart();

        /**
         * Receives the image URL that deletion was requested for.
         */
        void onSuccess(String imgUrl);

        void onError(String msg);

        void onFinish();

        void onDeleted();
    }

    public interface UploadCallback {

        void onUploadStart();

        void onUploadSuccess(int index, String rawPath, String uploadUrl);

        void onUploadError(int index, String rawPath, String compressedPath);

        void onUploadFinish();
    }
}
