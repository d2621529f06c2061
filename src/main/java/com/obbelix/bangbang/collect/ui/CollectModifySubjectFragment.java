/*
 * Lists ten fixed subject ids, in the same order as the collect filter but without 0, and closes
 * when one is tapped. Choosing the subject the current collect already has just closes the page.
 * Any other choice returns RESULT_OK with the chosen id under "dataIndex".
 */
package com.obbelix.bangbang.collect.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.collect.adapter.CollectModifySubjectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改科目
 */
public class CollectModifySubjectFragment extends BaseTitleBarFragment {

	private ListView subjectListView;

	List<Integer> subjects = new ArrayList<Integer>();

	private void initSubjects() {
		subjects.add(1);
		subjects.add(10);
		subjects.add(2);
		subjects.add(9);
		subjects.add(8);
		subjects.add(7);
		subjects.add(3);
		subjects.add(4);
		subjects.add(5);
		subjects.add(6);
	}

	/**
	 * The argument is the subject id taken from subjects, not the row number. For example, tapping
	 * row 1 gives 10, and if the current collect's subject is "10" the page closes with no result.
	 * A subject string that is not an integer makes parseInt throw.
	 */
	private void onSubjectSelected(int position) {
		if(Integer.parseInt(CollectDetailFragment.currentCollect.getSubject()) == position) {
			finishFragment();
		} else if (subjects != null && subjects.size() > 0) {
			Intent intent = new Intent();
			intent.putExtra("dataIndex", position);
			setResult(Activity.RESULT_OK, intent);
			finishFragment();
		}
	}

	@Override
	protected String getPageCode() {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initSubjects();
		CollectModifySubjectAdapter adapter = new CollectModifySubjectAdapter(
				getHostContext(),subjects);
		// subjectListView was found in onCreateView, which runs before this.
		subjectListView.setAdapter(adapter);
		subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onSubjectSelected(subjects.get(position));
			}
		});
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.collect_modify_subject_layout, null);
		initTitleBar();
		obbelixTitleBarView.setTitleBarText("修改科目");
		subjectListView = (ListView) rootView
				.findViewById(R.id.collect_subject_lv);
		return rootView;
	}
}
