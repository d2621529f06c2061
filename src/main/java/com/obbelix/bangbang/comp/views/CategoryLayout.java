/*
 * A category picker built from one inflated layout with two labelled grids, a confirm button and a
 * spacer view. Tapping a grid cell stores the chosen CategoryModel in the first or second slot of
 * selectedModel and marks the cell in that grid's adapter. setType picks the mode. Type 1 shows
 * only the first grid, without its label, the spacer or the confirm button, and reports
 * selectedModel on every first-grid tap. Any other type shows everything, and first-grid choices
 * are reported only via the confirm button. A second-grid tap reports right away in every mode.
 * The click handlers read the adapters, so setFirstcategoryGrid and setSecondcategoryGrid must run
 * before the grids are tapped.
 */
package com.obbelix.bangbang.comp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comp.adapter.CategoryAdapter;
import com.obbelix.bangbang.comp.model.CategoryModel;
import com.obbelix.bangbang.comp.model.CategorySelection;

public class CategoryLayout extends FrameLayout {
    private View firstContainer;
    private View secondContainer;
    private TextView firstTagLabel;
    private TextView secondTagLabel;
    private GridView firstGrid;
    private GridView secondGrid;
    CategoryAdapter firstAdapter, secondAdapter;
    private View confirmButton;
    private View spanOneView;
    /**
     * A single object reused for every choice. Each onConfirm gets this same instance, so a
     * listener that keeps it sees later taps change it.
     */
    CategoryModel selectedModel = new CategoryModel();
    ConfirmListener confirmListener;
    /**
     * Defaults to 0, which gives the two-grid click behaviour. Visibility and margins follow the
     * layout file until setType runs.
     */
    int type;

    public CategoryLayout(Context context) {
        super(context);
        initialize(context, null);
    }

    public CategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CategoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.comp_title_filter, this);
        firstContainer = findViewById(R.id.comp_filter_layout01);
        firstTagLabel = (TextView) findViewById(R.id.comp_tag01);
        firstGrid = (GridView) findViewById(R.id.comp_tag_grid_01);
        secondContainer = findViewById(R.id.comp_filter_layout02);
        secondTagLabel = (TextView) findViewById(R.id.comp_tag02);
        secondGrid = (GridView) findViewById(R.id.comp_tag_grid_02);
        confirmButton = findViewById(R.id.comp_confirm);
        spanOneView = findViewById(R.id.comp_span_one);

        confirmButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmListener != null){
                    confirmListener.onConfirm(selectedModel);
                }
            }
        });

        firstGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                CategoryModel model = (CategoryModel) firstAdapter.getItem(position);
                selectedModel.setFirst(model);
                firstAdapter.setSelection(position, -1);
                // Only type 1 reports on a first-grid tap. Otherwise the choice waits for the
                // confirm button or a second-grid tap.
                if (confirmListener != null && type == 1) {
                    confirmListener.onConfirm(selectedModel);
                }
            }
        });
        secondGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                CategoryModel model = (CategoryModel) secondAdapter.getItem(position);
                selectedModel.setSecond(model);
                secondAdapter.setSelection(-1, position);
                // A second-grid tap reports the whole selection at once, whatever the type.
                if (confirmListener != null) {
                    confirmListener.onConfirm(selectedModel);
                }
            }
        });
    }

    public ConfirmListener getConfirmListener() {
        return confirmListener;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
         void onConfirm(CategoryModel model);
    }

    /** The form CompListFragment listens in: the confirmed selection's positions. */
    public abstract static class SubjectConfirmListener implements ConfirmListener {
        @Override
        public void onConfirm(CategoryModel model) {
            onSubjectConfirmListener(model);
        }

        public abstract void onSubjectConfirmListener(CategorySelection subject);
    }

    public void setFirstTagName(String firstName) {
        this.firstTagLabel.setText(firstName);
    }

    public void setFirstcategoryGrid(CategoryAdapter adapter) {
        this.firstAdapter = adapter;
        this.firstGrid.setAdapter(adapter);
    }

    public void setFirstcategoryVisibility(int visibility) {
        this.firstContainer.setVisibility(visibility);
    }

    public void setSecondTagName(String firstName) {
        this.secondTagLabel.setText(firstName);
    }

    public void setSecondcategoryGrid(CategoryAdapter adapter) {
        this.secondAdapter = adapter;
        this.secondGrid.setAdapter(adapter);
    }

    public void setSecondcategoryVisibility(int visibility) {
        this.secondContainer.setVisibility(visibility);
    }

    public void setType(int type) {
        this.type = type;
        if (type == 1) {
            setFirstcategoryVisibility(View.VISIBLE);
            setSecondcategoryVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            firstTagLabel.setVisibility(View.GONE);
            spanOneView.setVisibility(View.GONE);
            // Requires the first grid's parent to be a LinearLayout, or the cast throws. The dp27
            // dimension is set above and below the grid in place of the hidden label and spacer.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) firstGrid
                    .getLayoutParams();
            lp.topMargin = (int) getResources().getDimension(
                    R.dimen.dp27);
            lp.bottomMargin = (int) getResources().getDimension(
                    R.dimen.dp27);
            firstGrid.setLayoutParams(lp);
        } else {
            // This branch restores visibility but not margins, so the dp27 margins from an earlier
            // type 1 call remain.
            setFirstcategoryVisibility(View.VISIBLE);
            setSecondcategoryVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            firstTagLabel.setVisibility(View.VISIBLE);
            spanOneView.setVisibility(View.VISIBLE);
        }
    }

}
