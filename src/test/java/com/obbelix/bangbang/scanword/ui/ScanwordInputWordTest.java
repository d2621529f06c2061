/*
 * Opens the word pages by name through the inherited open and checks what they show. For the
 * typed-word page this is the view after a search, which fills the meaning and the later server
 * result. For the word-map page it is the view built from a ScanWordTranslateBean handed in
 * directly.
 */
package com.obbelix.bangbang.scanword.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.camera.model.ScanWordTranslateBean;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.Test;

import java.util.Arrays;

public class ScanwordInputWordTest extends ActServerCase {

    /** The camera's translate mode opens this page by name; a word is looked up, then translated. */
    @Test
    public void typedWordShowsMeaningAndServerTranslation() throws Exception {
        CorePageActivity activity = open("ScanwordInputWordFragment", null);
        ((EditText) activity.findViewById(R.id.scanword_input_scan_edittext)).setText("Apple");
        activity.findViewById(R.id.scanword_input_search_btn).performClick();
        TextView american = (TextView) activity.findViewById(R.id.scanword_input_american_pronunciation_txt);
        // The server result arrives after the search, so this settles up to 25 times and stops
        // once the American pronunciation text is filled.
        for (int i = 0; i < 25 && american.getText().length() == 0; i++) {
            settle();
        }

        // The meaning is shown as part of speech, then the meaning.
        assertEquals("n. 苹果", ((TextView) activity.findViewById(R.id.scanword_input_shiyi)).getText().toString());
        assertEquals(View.VISIBLE, american.getVisibility());
        // The pronunciation is formatted as its label in square brackets, then the symbol, then a
        // trailing space.
        assertEquals("[美]ˈæpəl ", american.getText().toString());
        // one property header, then an example and its translation per result
        ViewGroup examples = (ViewGroup) activity.findViewById(R.id.scanword_input_tupu_layout);
        // Five children: one header, plus an example and its translation for each of two results.
        assertEquals(5, examples.getChildCount());
        // Child 1 is the first result's example sentence, right after the header.
        assertEquals("She ate an apple after lunch.", ((TextView) examples.getChildAt(1)).getText().toString());
    }

    /** A word the local lists don't hold shows the no-result view. */
    @Test
    public void unknownWordShowsNoResult() throws Exception {
        CorePageActivity activity = open("ScanwordInputWordFragment", null);
        ((EditText) activity.findViewById(R.id.scanword_input_scan_edittext)).setText("zebra");
        activity.findViewById(R.id.scanword_input_search_btn).performClick();
        settle();

        // An unknown word shows the no-result view and keeps the do-it-yourself layout hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanword_input_word_search_no_result).getVisibility());
        assertTrue(activity.findViewById(R.id.scanword_input_doityourself_layout).getVisibility() != View.VISIBLE);
    }

    /** The camera's "more" opens the word's map; a symbol the server gave no label is hidden. */
    @Test
    public void wordMapHidesASymbolWithoutLabel() throws Exception {
        ScanWordTranslateBean.Symbols british = new ScanWordTranslateBean.Symbols();
        british.setMuti("英");
        british.setSymbol("bʊk");
        ScanWordTranslateBean bean = new ScanWordTranslateBean();
        // The second symbol is left empty, with neither label nor symbol, and it is the one the
        // page must hide.
        bean.setSymbols(Arrays.asList(british, new ScanWordTranslateBean.Symbols()));
        Bundle args = new Bundle();
        args.putSerializable("data", bean);
        args.putString("right_now", "book");
        // right_now carries the word itself, alongside the bean under data.
        CorePageActivity activity = open("ScanwordTupuFragment", args);

        // The view's id says American, yet it shows the first symbol, the British one, with that
        // symbol's own label.
        TextView shown = (TextView) activity.findViewById(R.id.scanword_tupu_american_pronunciation_txt);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("[英]bʊk ", shown.getText().toString());
        // The second pronunciation view, for the symbol without a label, is GONE rather than shown
        // empty.
        assertEquals(View.GONE, activity.findViewById(R.id.scanword_tupu_english_pronunciation_txt).getVisibility());
    }
}
