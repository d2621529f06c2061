/*
 * Operations that AnswerPresenter implements. destroy stops callbacks from requests still running.
 * Set the list and action callbacks before the matching requests, or their results are not
 * delivered.
 */
package com.obbelix.bangbang.holiday.presenter;

import com.obbelix.bangbang.holiday.model.AnswerPhotoBean;

import java.util.List;

public interface AnswerView {
    void loadVoteCount();

    void fetchAnswer(String aid);

    void loadPhotos(String aid, List<AnswerPhotoBean> answerPhotoBeans);

    void destroy();

    void deleteAnswer(String aid);

    void deletePhoto(String aid, String imgUrl);

    void submitComplaint(String aid, String imgUrl, String reasonStr);

    void fetchAnswerList(String bsid);

    void setListCallback(AnswerCallbacks.ListCallback callback);

    void setActionCallback(AnswerCallbacks.ActionCallback callback);
}
