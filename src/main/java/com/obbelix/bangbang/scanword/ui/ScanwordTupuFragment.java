/*
 * Shows a detail page for a translated word, built from the fragment arguments: a synonyms block,
 * two phonetic rows and grouped example sentences. onCreateView binds the views and
 * onActivityCreated fills them, so the arguments are read only after the views exist. Clicking a
 * phonetic row plays the pronunciation string stored in its tag through one shared MediaPlayer,
 * and the playing flag is checked before starting. The back key and the title bar back button both
 * post a BackEvent and finish the fragment.
 */
package com.obbelix.bangbang.scanword.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.camera.model.ScanWordTranslateBean;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanwordTupuFragment extends BaseTitleBarFragment implements
        View.OnClickListener {
    /**
     * Body of the synonyms block; its text size is also the base size for the example rows.
     */
    private TextView synonymsText;
    private TextView synonymsTitleText;
    private TextView americanPronunciationText;
    private TextView englishPronunciationText;
    private LinearLayout tupuLayout;
    private MediaPlayer mediaPlayer;
    /**
     * True only during the synchronous body of startPlayback, and also cleared by stopPlayer;
     * onClick skips playback while it is set.
     */
    private boolean playing;

    private void playAudio(String audioUrl) {
        startPlayback(audioUrl);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects a ScanWordTranslateBean under "data" and a non-null "right_now" string; without
        // arguments no view is filled.
        Bundle arguments = getArguments();
        if (arguments != null) {
            ScanWordTranslateBean bean = (ScanWordTranslateBean) arguments.getSerializable("data");
            String rightNowSynonyms = arguments.getString("right_now");
            // The first line becomes the title and each following line is trimmed and ended with a
            // newline, e.g. "Title\n a \n b" gives the title "Title" and the body "a\nb\n".
            String[] splitSynonyms = rightNowSynonyms.split("\n");
            synonymsTitleText.setText(splitSynonyms[0]);
            StringBuilder synoyms = new StringBuilder();
            for (int i = 1; i < splitSynonyms.length; i++) {
                synoyms.append(splitSynonyms[i].trim() + "\n");
            }
            synonymsText.setText(synoyms.toString());
            // A null bean, or a null or empty symbol list, hides both phonetic rows; otherwise
            // showSymbols decides.
            if (bean == null || (bean != null && bean.getSymbols() == null) || (bean != null && bean.getSymbols() != null && bean.getSymbols().size() == 0)) {
                englishPronunciationText.setVisibility(View.GONE);
                americanPronunciationText.setVisibility(View.GONE);
            } else {
                showSymbols(bean.getSymbols());
            }
            // Results are shown for any non-null bean, even when its symbols were missing.
            if (bean != null) {
                showResults(bean.getResult());
            }
        }

    }

    /**
     * Acts only with exactly two entries and leaves the rows as they are for any other count.
     * Unless the second entry is labeled 美, the two are swapped, so the American row gets the 美
     * entry when it is first; each row's tag keeps the pronunciation string for onClick.
     */
    private void showSymbols(List<ScanWordTranslateBean.Symbols> symbolses) {
        if (symbolses != null && symbolses.size() == 2) {
            ScanWordTranslateBean.Symbols symbols1 = symbolses.get(0);
            ScanWordTranslateBean.Symbols symbols2 = symbolses.get(1);
            if (!"美".equals(symbols2.getMuti())) {
                ScanWordTranslateBean.Symbols temp = symbols1;
                symbols1 = symbols2;
                symbols2 = temp;
            }
            americanPronunciationText.setText("[" + symbols2.getMuti() + "]"
                    + symbols2.getSymbol() + " ");
            americanPronunciationText.setTag(symbols2.getPronunciation());
            englishPronunciationText.setText("[" + symbols1.getMuti() + "]"
                    + symbols1.getSymbol() + " ");
            englishPronunciationText.setTag(symbols1.getPronunciation());
            americanPronunciationText.setVisibility(View.VISIBLE);
            englishPronunciationText.setVisibility(View.VISIBLE);
            // Both rows are shown first, then each is hidden again when StringUtils.isEmpty
            // reports its label as empty.
            if (StringUtils.isEmpty(symbols1.getMuti())) {
                englishPronunciationText.setVisibility(View.GONE);
            }
            if (StringUtils.isEmpty(symbols2.getMuti())) {
                americanPronunciationText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void backListener(View v) {
        closeFragment();
    }

    /**
     * Posts a BackEvent with handled set to true on the default EventBus, then finishes the
     * fragment; the soft keyboard is not touched here.
     */
    private void closeFragment() {
        BackEvent event = new BackEvent();
        event.setHandled(true);
        de.greenrobot.event.EventBus.getDefault().post(event);
        finishFragment();
    }

    /**
     * Replaces any earlier player with a new one prepared asynchronously, so playback begins in
     * onPrepared; if setup throws, stopPlayer releases the new player.
     */
    private void startPlayback(String mFilePath) {
        // stopPlayer clears this flag again when an earlier player exists. The finally block
        // clears it in every case once prepareAsync() returns or fails.
        playing = true;
        stopPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getHostContext(), Uri.parse(mFilePath));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.release();
                    // The field is cleared only if it still refers to the failing player, so a
                    // newer player stored there is kept.
                    if (mp == mediaPlayer) {
                        mediaPlayer = null;
                    }
                    return true;
                }
            });
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            stopPlayer();
        } finally {
            // 最终在出现异常或者正常播放时设置为false
            playing = false;
        }
    }

    /**
     * For each result, adds a header row when the property changes from the previous result, then
     * an example row and a translation row. The layout is not cleared first, so each call appends
     * to what is already there. Sizes come from synonymsText, with the header 5 px smaller.
     */
    private void showResults(List<ScanWordTranslateBean.Results> results) {
        if (results != null) {
            for (int i = 0; i < results.size(); i++) {
                // 属性
                if (i == 0 || (i > 0 && !results.get(i).getProperty().equals(results.get(i - 1).getProperty()))) {
                    TextView propertyText = new TextView(getHostContext());
                    propertyText.setTextColor(getResources().getColor(
                            R.color.te_text_hint));

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, ToastUtils.dipToPx(getHostContext(), 40),
                            0, ToastUtils.dipToPx(getHostContext(), 10));
                    propertyText.setLayoutParams(lp);
                    propertyText.setText(results.get(i).getProperty());
                    propertyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            synonymsText.getTextSize() - 5);
                    tupuLayout.addView(propertyText);
                }
                // 句子
                TextView exampleText = new TextView(getHostContext());
                exampleText.setTextColor(getResources().getColor(
                        R.color.te_text_section_1));
                exampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        synonymsText.getTextSize());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, ToastUtils.dipToPx(getHostContext(), 35),
                        0, ToastUtils.dipToPx(getHostContext(), 5));
                exampleText.setLayoutParams(lp);

                exampleText
                        .setText(highlightKeywords(results.get(i).getExample()));
                tupuLayout.addView(exampleText);
                // 释义
                TextView translationText = new TextView(getHostContext());
                translationText.setTextColor(getResources().getColor(
                        R.color.te_text_note_1));
                translationText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        synonymsText.getTextSize());
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp1.setMargins(0, ToastUtils.dipToPx(getHostContext(), 20),
                        0, ToastUtils.dipToPx(getHostContext(), 15));
                translationText.setLayoutParams(lp1);
                translationText.setText(results.get(i).getTranslation());
                tupuLayout.addView(translationText);
            }
        }

    }

    /**
     * Removes the 7-character markers and colors each enclosed range. Example: "x#h#o#t#ab#t#o#h#"
     * has a start marker at 1 and an end marker at 10, giving the span 1 to 3 on "xab". A start
     * with no end, or an invalid range, throws IndexOutOfBoundsException, which is caught so that
     * span is skipped.
     */
    private SpannableString highlightKeywords(String source) {
        List<Integer> startList = new ArrayList<Integer>();
        List<Integer> endList = new ArrayList<Integer>();
        Pattern pattern = Pattern.compile("#h#o#t#");
        Matcher matcher = pattern.matcher(source);
        while (matcher.find()) {
            // 去掉前面各对标记（每对共14个字符）后的位置
            startList.add(matcher.start() - startList.size() * 14);
        }
        pattern = Pattern.compile("#t#o#h#");
        matcher = pattern.matcher(source);
        while (matcher.find()) {
            // 还需减去本对开始标记的7个字符
            endList.add(matcher.start() - 7 - endList.size() * 14);
        }
        source = source.replace("#h#o#t#", "");
        source = source.replace("#t#o#h#", "");
        SpannableString style = new SpannableString(source);
        for (int i = 0; i < startList.size(); i++) {
            try {
                style.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.exer_text)),
                        startList.get(i), endList.get(i),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IndexOutOfBoundsException e) {

            }
        }
        return style;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.scanword_tupu_word, null);
        initTitleBar();
        synonymsText = (TextView) rootView
                .findViewById(R.id.scanword_tupu_jinyici);
        synonymsTitleText = (TextView) rootView
                .findViewById(R.id.scanword_tupu_jinyiciTitle);
        tupuLayout = (LinearLayout) rootView
                .findViewById(R.id.scanword_tupu_tupu_layout);
        americanPronunciationText = (TextView) rootView
                .findViewById(R.id.scanword_tupu_american_pronunciation_txt);
        englishPronunciationText = (TextView) rootView
                .findViewById(R.id.scanword_tupu_english_pronunciation_txt);
        // Only the phonetic rows take clicks here; back is handled by backListener and onKeyDown.
        americanPronunciationText.setOnClickListener(this);
        englishPronunciationText.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanword_tupu_american_pronunciation_txt:
                if (!ClickUtils.isFastClick()) {
                    // A missing or empty tag means no pronunciation string was stored for this
                    // row.
                    if (!playing) {
                        Object tag = americanPronunciationText.getTag();
                        if (tag == null || TextUtils.isEmpty(tag.toString())) {
                        } else {
                            playAudio(tag.toString());
                        }
                    }
                }
                break;
            case R.id.scanword_tupu_english_pronunciation_txt:
                if (!ClickUtils.isFastClick()) {
                    if (!playing) {
                        Object tag = englishPronunciationText.getTag();
                        if (tag == null || TextUtils.isEmpty(tag.toString())) {
                        } else {
                            playAudio(tag.toString());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the fragment unless it is already finishing, when false passes the key on;
        // any other key code also returns true.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (isPageFinishing()) {
                return false;
            }
            closeFragment();
        }
        return true;
    }

    /**
     * Stops only a playing player, then releases it and clears both the field and the playing
     * flag; with no player, the flag is left unchanged.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            playing = false;
        }
    }

    /**
     * Posted by closeFragment with handled set to true; it is a separate class from the input
     * screen's BackEvent of the same name.
     */
    public class BackEvent {
        private boolean handled;

        public void setHandled(boolean handled) {
            this.handled = handled;
        }

        public boolean isHandled() {
            return handled;
        }
    }
}
