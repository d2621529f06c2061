package com.obbelix.bangbang.activity.feed;

import android.view.View;

import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.views.FeedRedEnvelopeView;
import com.obbelix.bangbang.views.RedEnvelopeAnimationView;

import java.util.HashMap;
import java.util.Map;

/**
 * The red envelope beside a photo search's answers: its tab opens the envelope, whose share
 * button shares the answer on screen with the classmates (the menu's "分享"); back closes an open
 * envelope first.
 */
class RedEnvelopeController implements View.OnClickListener, RedEnvelopeAnimationView.OnEnvelopeClickListener {

    private final FeedSearchActivity activity;
    private final FeedRedEnvelopeView tab;
    private final RedEnvelopeAnimationView envelope;
    private final String source;
    private String feedId;

    RedEnvelopeController(FeedSearchActivity activity, FeedRedEnvelopeView tab,
            RedEnvelopeAnimationView envelope, String source) {
        this.activity = activity;
        this.tab = tab;
        this.envelope = envelope;
        this.source = source;
        tab.setVisibility(View.GONE);
        tab.setShareClickListener(this);
        envelope.setOnEnvelopeClickListener(this);
    }

    /** Offers the envelope for the feed. */
    void show(String fid) {
        feedId = fid;
        tab.reset();
        tab.setVisibility(View.VISIBLE);
    }

    void hide() {
        tab.cancelScheduled();
        tab.setVisibility(View.GONE);
        envelope.setVisibility(View.GONE);
    }

    /** Closes an open envelope; true when back was used for that. */
    boolean handleBack() {
        if (envelope.getVisibility() == View.VISIBLE) {
            envelope.fadeOut();
            return true;
        }
        return false;
    }

    void release() {
        tab.cancelScheduled();
        envelope.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        envelope.setVisibility(View.VISIBLE);
        envelope.animateOpen(true);
    }

    @Override
    public void onShareClick() {
        StatisticsUtil.onEvent(activity.getApplicationContext(), "100249", event());
        activity.onMenuItemClick(0, "分享");
    }

    @Override
    public void onCancelClick() {
        StatisticsUtil.onEvent(activity.getApplicationContext(), "100250", event());
    }

    private Map<String, String> event() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("v1", source);
        params.put("fid", feedId);
        return params;
    }
}
