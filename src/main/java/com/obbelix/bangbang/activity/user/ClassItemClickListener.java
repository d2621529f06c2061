/*
 * Handles taps in ClassActivity's class grid, where any cell after the loaded classes acts as an
 * entry for adding a class. Both a picked class and a newly named one go back to the calling page
 * through returnClass, as a name and a member count, and the page closes.
 */
package com.obbelix.bangbang.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.obbelix.bangbang.model.ClassBean;
import com.obbelix.comm.StringUtils;

/**
 * A class cell returns that class; the last cell asks for the name of a new class, which starts
 * with one member.
 */
class ClassItemClickListener implements AdapterView.OnItemClickListener {

    private final ClassActivity activity;

    ClassItemClickListener(ClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the size of the loaded list map to a class; any position at or past it,
        // such as 3 in a grid holding 3 classes, opens the dialog for a new class.
        if (position < activity.classes.size()) {
            ClassBean bean = activity.classes.get(position);
            returnClass(bean.getName(), bean.getNum());
        } else {
            askNewClass();
        }
    }

    private void askNewClass() {
        final EditText input = new EditText(activity);
        input.setHint("请输入班级名称，如：三班");
        input.setSingleLine(true);
        // A color of 0 means the page set none, so the field keeps its default text color; a null
        // line drawable likewise keeps the default background.
        if (activity.inputTextColor != 0) {
            input.setTextColor(activity.inputTextColor);
        }
        if (activity.inputLineDrawable != null) {
            input.setBackgroundDrawable(activity.inputLineDrawable);
        }
        new AlertDialog.Builder(activity).setTitle("添加班级").setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        // A name that is empty after trimming closes the dialog without returning
                        // anything.
                        if (StringUtils.isNotEmpty(name)) {
                            returnClass(name, "1");
                        }
                    }
                }).show();
    }

    /**
     * Both values go back as strings, under the extras class_name and class_mate_num.
     */
    private void returnClass(String name, String mateNum) {
        Intent data = new Intent();
        data.putExtra("class_name", name);
        data.putExtra("class_mate_num", mateNum);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
