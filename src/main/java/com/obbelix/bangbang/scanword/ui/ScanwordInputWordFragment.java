/*
 * Looks up a typed English word or phrase in a dictionary built from two bundled asset files and
 * shows its meaning. When the word is found, it also sends an online translation request whose
 * response listener holds this fragment. onCreateView binds the views, then onActivityCreated
 * fills wordMap and hands it to the search view for suggestions; the search button runs lookupWord
 * and then searchOnline. showExamples and showSymbols render example sentences and phonetic rows,
 * keeping each pronunciation string in a view tag that the click handlers pass to one shared
 * MediaPlayer. The back key and the back button both hide the keyboard, post a BackEvent and
 * finish the fragment.
 */
package com.obbelix.bangbang.scanword.ui;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.camera.model.ScanWordTranslateBean;
import com.obbelix.bangbang.scanword.views.ScanWordSearchTextView;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanwordInputWordFragment extends BaseFragment implements
        View.OnClickListener, ScanWordSearchTextView.SearchListener, ScanWordSearchTextView.OnTextChangedListener {
    /**
     * Search box that also receives wordMap for its drop-down; its text is the query the search
     * button reads.
     */
    ScanWordSearchTextView searchTextView;
    TextView searchButton;
    /**
     * Container that showExamples clears and refills with property, example and translation rows.
     */
    LinearLayout tupuLayout;
    LinearLayout tupuLineLayout;
    private TextView wordText;
    private TextView meaningText;
    private TextView americanPronunciationText;
    private TextView englishPronunciationText;
    private LinearLayout doItYourselfLayout;
    /**
     * The one active player; startPlayback replaces it, and stopPlayer or the error listener
     * releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Local dictionary keyed by word or two-word phrase, filled by loadDictionary in
     * onActivityCreated and shared with searchTextView.
     */
    private HashMap<String, String> wordMap = new HashMap<String, String>();
    private View noResultView;
    private CommBeatLoadingView loadingView;
    /**
     * Static, so the last searched text belongs to the class rather than to each fragment
     * instance.
     */
    private static String keyword;


    /**
     * Reads the whole asset as UTF-8 and adds one map entry per line of the expected shape: sep 1
     * means tab-separated word lines and sep 2 means space-separated phrase lines. A later line
     * with an existing key overwrites the earlier value, and lines of any other shape are skipped.
     * A detached fragment or an IOException while reading adds nothing from that file.
     */
    private void loadDictionary(String url, int sep) {
        try {
            InputStream is = null;
            if (getActivity() != null) {
                is = getActivity().getAssets().open(url);
                int lenght = is.available();
                byte[] buffer = new byte[lenght];
                is.read(buffer);
                is.close();
                String text = new String(buffer, "utf8");
                String[] lines = text.split("\n");
                String[] fields = null;
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    // 单词
                    if (sep == 1) {
                        // Example: "apple\tfruit" maps apple to fruit. A line with no tab maps the
                        // word to a single space so it still counts as found, and a line with
                        // three or more tab fields is dropped.
                        fields = line.split("\t");
                        if (fields.length == 2) {
                            wordMap.put(fields[0], fields[1]);
                        } else if (fields.length == 1) {
                            wordMap.put(fields[0], " ");
                        }
                    } else if (sep == 2) {
                        // 短语
                        fields = line.split(" ");
                        // Example: "look after sb" maps "look after" to "sb"; only the first three
                        // space-separated fields are used, so any words after the third are not
                        // kept.
                        if (fields.length >= 3) {
                            wordMap.put(fields[0] + " " + fields[1], fields[2]);
                        }
                    }
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Rebuilds tupuLayout from the results in list order, so results sorted by property get one
     * header per group. Text sizes follow meaningText, with the header 5 px smaller; a null list
     * leaves the layout untouched.
     */
    void showExamples(List<ScanWordTranslateBean.Results> results) {
        if (results != null) {
            tupuLayout.removeAllViews();
            for (int i = 0; i < results.size(); i++) {
                // 属性
                if (i == 0 || (i > 0 && !results.get(i).getProperty().equals(results.get(i - 1).getProperty()))) {
                    // A header row is added for the first result and whenever the property differs
                    // from the previous result's, e.g. properties n, n, v give headers before the
                    // first and third results.
                    TextView propertyText = new TextView(getHostContext());
                    propertyText.setTextColor(getResources().getColor(
                            R.color.te_text_hint));
                    propertyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            meaningText.getTextSize() - 5);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, ToastUtils.dipToPx(getHostContext(), 40),
                            0, ToastUtils.dipToPx(getHostContext(), 10));
                    propertyText.setLayoutParams(lp);
                    propertyText.setText(results.get(i).getProperty());
                    tupuLayout.addView(propertyText);
                }
                // 句子
                TextView exampleText = new TextView(getHostContext());
                exampleText.setTextColor(getResources().getColor(
                        R.color.te_text_section_1));
                exampleText
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, meaningText.getTextSize());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, ToastUtils.dipToPx(getHostContext(), 35),
                        0, ToastUtils.dipToPx(getHostContext(), 5));
                exampleText.setLayoutParams(lp);
                // highlightKeywords removes the marker pairs from the example and colors the words
                // they enclosed.
                exampleText
                        .setText(highlightKeywords(results.get(i).getExample()));
                tupuLayout.addView(exampleText);
                // 释义
                TextView translationText = new TextView(getHostContext());
                translationText.setTextColor(getResources().getColor(
                        R.color.te_text_note_1));
                translationText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        meaningText.getTextSize());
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

    // 标音
    void showSymbols(List<ScanWordTranslateBean.Symbols> symbolses) {
        // Acts only when exactly two symbol entries arrive; with any other count the rows and
        // doItYourselfLayout keep their earlier state.
        if (symbolses != null && symbolses.size() == 2) {
            ScanWordTranslateBean.Symbols symbols1 = symbolses.get(0);
            ScanWordTranslateBean.Symbols symbols2 = symbolses.get(1);
            // If the second entry is not labeled 美 the pair is swapped, so the American row gets
            // the 美 entry when it is first; if neither entry is labeled 美, the American row shows
            // the first entry.
            if (!"美".equals(symbols2.getMuti())) {
                ScanWordTranslateBean.Symbols temp = symbols1;
                symbols1 = symbols2;
                symbols2 = temp;
            }
            americanPronunciationText.setText("[" + symbols2.getMuti() + "]"
                    + symbols2.getSymbol() + " ");
            // The tag carries the pronunciation string that onClick later passes to playback.
            americanPronunciationText.setTag(symbols2.getPronunciation());
            englishPronunciationText.setText("[" + symbols1.getMuti() + "]"
                    + symbols1.getSymbol() + " ");
            englishPronunciationText.setTag(symbols1.getPronunciation());
            doItYourselfLayout.setVisibility(View.VISIBLE);
            americanPronunciationText.setVisibility(View.VISIBLE);
            englishPronunciationText.setVisibility(View.VISIBLE);
        }
    }

    private void playPronunciation(String pronunciation) {
        startPlayback(pronunciation);

    }

    /**
     * Trims the word, looks it up in wordMap and returns whether it was found. On a hit it shows
     * the word and its meaning and hides the no-result view. On a miss it hides the phonetic
     * layout and shows the failure message in loadingView.
     */
    final boolean lookupWord(String mWord) {
        boolean hasResult = false;
        String meaning = null;
        if (wordMap.get(mWord.trim()) != null) {
            noResultView.setVisibility(View.GONE);
            wordText.setText(mWord);
            meaning = wordMap.get(mWord.trim()).trim();
            // Turns each stored backslash-n followed by a space into a real line break, so a value
            // written as one\n two in the asset shows "one" and "two" on separate lines.
            meaning = meaning.replace("\\n ", "\n");
            meaningText.setText(meaning);
            hasResult = true;
        } else {
            doItYourselfLayout.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            loadingView.showFailure(R.drawable.comm_location_fail, "没找到，换个关键词再试试吧");
        }
        return hasResult;
    }

    /**
     * Queues a request to the scan_10001 endpoint with the word as given; the response is parsed
     * into ScanWordTranslateBean and handed to a TranslateResponseListener that holds this
     * fragment.
     */
    private void searchOnline(String word) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("word", word);
        ApiRequest appRequest = new ApiRequest(UrlConfig.getUrl("scan_10001"),
                params, ScanWordTranslateBean.class,
                new TranslateResponseListener(this));
        RequestManager.getInstance(getHostContext()).addRequest(appRequest);
    }


    /**
     * Removes the 7-character start and end markers and colors the text between each pair.
     * Example: "a#h#o#t#bc#t#o#h#d" has a start marker at 1 and an end marker at 10, which gives
     * the span 1 to 10-7=3 on "abcd", i.e. "bc"; a second pair would have 14 more subtracted from
     * both positions. A start without a matching end, or a range outside the text, throws
     * IndexOutOfBoundsException, which is caught so that span is skipped.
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

    /**
     * Releases any earlier player, then prepares a new one asynchronously, so playback begins in
     * onPrepared without blocking the UI thread. If setup throws, stopPlayer releases the new
     * player.
     */
    private void startPlayback(String mFilePath) {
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
                    // The field is cleared only if it still points at the failing player, so a
                    // newer player stored there is left in place.
                    if (mp == mediaPlayer) {
                        mediaPlayer = null;
                    }
                    return true;
                }
            });
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            stopPlayer();
        }
    }

    /**
     * Stops the player only if it is playing, then releases it and clears the field; does nothing
     * when no player exists.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the fragment, unless it is already finishing, in which case false passes the
        // key on; every other key code also returns true.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (isPageFinishing()) {
                return false;
            }
            closeFragment();
        }
        return true;
    }

    /**
     * Posted on the default EventBus with handled set to true whenever this fragment closes.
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

    private void closeFragment() {
        // Hides the soft keyboard from whichever view has focus before the fragment finishes;
        // getActivity() must be non-null here.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        BackEvent event = new BackEvent();
        event.setHandled(true);
        de.greenrobot.event.EventBus.getDefault().post(event);
        finishFragment();
    }

    /**
     * Loads the word file and then the phrase file into the same map, so a phrase key equal to a
     * word key replaces the word's value, and then gives the map to the search view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDictionary("scan/Dir_utf81.txt", 1);
        loadDictionary("scan/words_phrase1.txt", 2);
        searchTextView.setWordMap(wordMap);
        // WordItemClickListener receives this fragment to handle picks from the drop-down.
        searchTextView.setOnItemClickListener(new WordItemClickListener(this));
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanword_input_scan_btn_back:
                closeFragment();
                break;
            case R.id.scanword_input_search_btn:
                // An empty query does nothing.
                if (searchTextView.getText().toString() == null
                        || searchTextView.getText().toString().equals("")) {
                } else {
                    keyword = searchTextView.getText().toString();
                    // The local lookup uses the lowercase form, while the online request gets the
                    // text as typed and is sent only when the local lookup succeeded.
                    if (lookupWord(keyword.toLowerCase()))
                        searchOnline(keyword);
                    searchTextView.dismissDropDown();
                    // The click is reported both to the app's own tracker and to the Umeng
                    // analytics agent.
                    EventTracker.track(new UserEvent("translate_input_click"));
                    MobclickAgent.onEvent(getHostContext(), "translate_input_click");

                }
                break;
            case R.id.scanword_input_american_pronunciation_txt:
                // isFastClick filters rapid repeat taps; a missing or empty tag means showSymbols
                // has not stored a pronunciation for this row.
                if (!ClickUtils.isFastClick()) {
                    Object tag = americanPronunciationText.getTag();
                    if (tag == null || TextUtils.isEmpty(tag.toString())) {

                    } else {
                        playPronunciation(tag.toString());
                    }
                }
                break;
            case R.id.scanword_input_english_pronunciation_txt:
                if (!ClickUtils.isFastClick()) {
                    Object tag = englishPronunciationText.getTag();
                    if (tag == null || TextUtils.isEmpty(tag.toString())) {

                    } else {
                        playPronunciation(tag.toString());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Pan mode moves the window so the focused search box stays visible above the
            // keyboard, instead of resizing the layout.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        rootView = inflater.inflate(R.layout.scanword_input_word, null);
        americanPronunciationText = (TextView) rootView
                .findViewById(R.id.scanword_input_american_pronunciation_txt);
        englishPronunciationText = (TextView) rootView
                .findViewById(R.id.scanword_input_english_pronunciation_txt);
        searchTextView = (ScanWordSearchTextView) rootView
                .findViewById(R.id.scanword_input_scan_edittext);
        searchButton = (TextView) rootView
                .findViewById(R.id.scanword_input_search_btn);
        wordText = (TextView) rootView.findViewById(R.id.scanword_input_danci);
        meaningText = (TextView) rootView
                .findViewById(R.id.scanword_input_shiyi);
        tupuLayout = (LinearLayout) rootView
                .findViewById(R.id.scanword_input_tupu_layout);
        tupuLineLayout = (LinearLayout) rootView
                .findViewById(R.id.scanword_input_tupu_line_layout);
        doItYourselfLayout = (LinearLayout) rootView
                .findViewById(R.id.scanword_input_doityourself_layout);
        // The phonetic rows stay hidden until showSymbols receives a two-entry list.
        doItYourselfLayout.setVisibility(View.GONE);
        searchTextView.setDropDownAnchor(R.id.scanword_input_scan_search_box);
        searchTextView.setSearchListener(this);
        searchTextView.setOnTextChangedLinster(this);

        americanPronunciationText.setOnClickListener(this);
        englishPronunciationText.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        rootView.findViewById(R.id.scanword_input_scan_btn_back)
                .setOnClickListener(this);
        noResultView = rootView
                .findViewById(R.id.scanword_input_word_search_no_result);
        loadingView = (CommBeatLoadingView) rootView
                .findViewById(R.id.scanword_input_beat_loading);
        searchTextView.requestFocus();
        // Focus is requested now, and a SearchFocusRunnable holding this fragment runs after 300
        // ms.
        searchTextView.postDelayed(new SearchFocusRunnable(this),
                300);
        // The clear button's behavior comes from a ClearTouchListener that receives this fragment.
        rootView.findViewById(R.id.scanword_input_btn_clear).setOnTouchListener(new ClearTouchListener(this));
        return rootView;
    }

    @Override
    public void onSearch(String word) {
        // 点击搜索时，关闭软键盘
        searchTextView.hideSoftInput();
    }

    /**
     * Any edit hides loadingView, which lookupWord uses to show the not-found message.
     */
    @Override
    public void onTextChanged(String keyword) {
        loadingView.setVisibility(View.GONE);
    }
}
