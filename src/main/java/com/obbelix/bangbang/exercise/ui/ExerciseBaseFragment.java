/*
 * Shared base for the exercise question fragments: subclasses supply submit, refresh, showQuestion
 * and getAnsweredCount, and report to a host through the Callback given to setCallback. It also
 * reads the PassInfo handed over through ExtraMap. It sends the collect and favorite requests,
 * whose results go to CollectCallback and FavoriteCallback along with the star view to update.
 * Each notify method does nothing while no callback is set.
 */
package com.obbelix.bangbang.exercise.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.obbelix.bangbang.base.BaseLiveFragment;
import com.obbelix.bangbang.cache.CacheManager;
import com.obbelix.bangbang.comm.model.FeedCollect;
import com.obbelix.bangbang.comm.model.FeedDetail;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.exercise.model.PassInfo;
import com.obbelix.bangbang.exercise.model.QuestBean;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ExerciseBaseFragment extends BaseLiveFragment {

    protected ExerciseBaseFragment.Callback callback;

    protected List<QuestBean> questBeans;

    protected PassInfo passInfo;

    protected String title;

    protected boolean shouldRefresh = true;


    protected ViewPager viewPager;


    /**
     * Extras are keyed by class; returns null when no map exists for cls, or when its pass_info
     * entry is missing or is not a PassInfo.
     */
    protected PassInfo loadPassInfo(Class cls) {
        Map extras = ExtraMap.getExtras(cls);
        if (extras == null) {
            return null;
        }
        Object passInfoObj = extras.get("pass_info");
        return passInfoObj != null && passInfoObj instanceof PassInfo ? (PassInfo) passInfoObj : null;
    }


    public void notifyFinished() {
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * The type is sent as the subjectId parameter; the star view and the undo flag travel only to
     * CollectCallback, which receives the FeedCollect result.
     */
    protected void collect(QuestBean questBean, int type, boolean undo, View star) {
        HashMap<String, String> param = new HashMap<>();
        param.put("aid", questBean.getAid());
        param.put("subjectId", String.valueOf(type));
        String url = UrlConfig.getUrl("exer_10005");
        ApiRequest request = new ApiRequest(url, param, FeedCollect.class, new CollectCallback(this,
                star, questBean, type, undo));
        RequestManager.getInstance(getAppContext()).addRequest(request);
    }

    public void setCallback(ExerciseBaseFragment.Callback callback) {
        this.callback = callback;
    }

    protected void favorite(String aid, View star) {
        // A null aid sends no request at all.
        if (aid != null) {
            HashMap<String, String> param = new HashMap<>();
            param.put("favId", aid);
            String url = UrlConfig.getUrl("fav_10004");
            ApiRequest request = new ApiRequest(url, param, FeedDetail.class, new FavoriteCallback(this, star, aid));
            RequestManager.getInstance(getAppContext()).addRequest(request);
        }
    }

    public abstract boolean submit();

    public abstract void refresh();

    public abstract void showQuestion(int pos);

    public abstract int getAnsweredCount();


    public void notifyQuestionChanged(int position) {
        if (callback != null) {
            callback.onQuestionChanged(position);
        }
    }


    /**
     * True when CacheManager holds any entry for this aid.
     */
    public boolean isCached(String aid) {
        return CacheManager.getInstance().getCache(aid) != null;
    }


    public interface Callback {
        void onFinished();

        void onSubmit(PassInfo passInfo);

        void onQuestionChanged(int position);
    }
}
