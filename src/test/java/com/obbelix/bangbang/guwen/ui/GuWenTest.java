package com.obbelix.bangbang.guwen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.guwen.manager.WordType;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The classical text pages as the app opens them, on the stand-in server. */
public class GuWenTest extends ActServerCase {

    private static String webText(View view, int id) {
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) view.findViewById(id)).getLastLoadDataWithBaseURL();
        return loaded == null ? null : loaded.data;
    }

    @Before
    public void signedInPupil() {
        UserProfile pupil = new UserProfile();
        pupil.setUid("10001");
        pupil.setGrade("5");
        UserManager.saveUserProfile(pupil);
    }

    @After
    public void signOut() {
        UserManager.deleteCurUserInfo();
    }

    /** The page on top once the page's requests have answered. */
    private static Fragment top(CorePageActivity activity, Class<?> type) throws InterruptedException {
        for (int i = 0; i < 50 && !type.isInstance(activity.getTopFragment()); i++) {
            settle();
        }
        return activity.getTopFragment();
    }

    @Test
    public void mainListOpensATextWithItsDecodedTranslationAndSearchMatchesTheAuthor() throws Exception {
        CorePageActivity activity = open("GuWenMainFragment", null);
        GuWenMainFragment main = (GuWenMainFragment) activity.getTopFragment();
        ListView list = (ListView) main.getView().findViewById(R.id.guwen_content_listview);
        for (int i = 0; i < 50 && list.getCount() == list.getHeaderViewsCount(); i++) {
            settle();
        }
        ViewUtil.clearLastClickTime();
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        GuWenDetailFragment detail = (GuWenDetailFragment) top(activity, GuWenDetailFragment.class);
        for (int i = 0; i < 50 && detail.classicDetail == null; i++) {
            settle();
        }
        assertEquals("床前明月光，疑是地上霜。举头望明月，低头思故乡。", detail.classicDetail.getContent());
        assertEquals(2, detail.classicDetail.getExercise());

        Bundle args = new Bundle();
        args.putInt("grade", 2);
        CorePageActivity search = open("GuWenSearchFragment", args);
        ViewUtil.clearLastClickTime();
        ((GuWenSearchFragment) search.getTopFragment()).onHistoryItemClick(2, "陶渊明", 1, "桃花源记");
        GuWenDetailFragment found = (GuWenDetailFragment) top(search, GuWenDetailFragment.class);
        for (int i = 0; i < 50 && found.classicDetail == null; i++) {
            settle();
        }
        assertEquals("陶渊明", found.classicDetail.getAuthor());
    }

    @Test
    public void wordsAreListedAndExplained() throws Exception {
        CorePageActivity activity = open("GuWenMainFragment", null);
        GuWenMainFragment main = (GuWenMainFragment) activity.getTopFragment();
        main.openWordList(WordType.FUNCTION_WORD);
        assertTrue(top(activity, GuWenWordListFragment.class) instanceof GuWenWordListFragment);

        Bundle args = new Bundle();
        args.putInt("word", 3);
        View word = open("GuWenWordDetailFragment", args).getTopFragment().getView();
        for (int i = 0; i < 50 && webText(word, R.id.guwen_word_detail_webview) == null; i++) {
            settle();
        }
        assertTrue(webText(word, R.id.guwen_word_detail_webview).contains("学而时习之"));
    }

    @Test
    public void exercisesArePagedFromTheText() throws Exception {
        Bundle args = new Bundle();
        args.putString(GuWenExerciseMainFragment.exerciseIdKey, "1");
        GuWenExerciseMainFragment page = (GuWenExerciseMainFragment) open("GuWenExerciseMainFragment", args)
                .getTopFragment();
        for (int i = 0; i < 50 && page.exercises == null; i++) {
            settle();
        }
        assertEquals(2, page.exercises.size());
        assertEquals("低头思故乡", page.exercises.get(0).getAnswer());
    }
}
