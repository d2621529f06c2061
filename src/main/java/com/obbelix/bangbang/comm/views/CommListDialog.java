/*
 * A bottom sheet dialog that lists strings, reports the tapped row to one listener, and then
 * dismisses itself. The cancel text dismisses without a report. Rows come from a private copy of
 * the list passed to setDataList. The adapter is created on the first call and refreshed on later
 * ones. setOnItemClickListener and setOnListDialogItemClickListener share one listener slot, so
 * the last call wins.
 */
package com.obbelix.bangbang.comm.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.resources.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表选择弹出框
 *
 */
public class CommListDialog extends Dialog {

    private Context appContext;

    private ListView listView;
    private TextView cancelView;
    private ListAdapter adapter;

    private List<String> items;

    private OnListDialogItemClickListener itemClickListener;

    public CommListDialog(Context context) {
        super(context, R.style.ListDialog);
        // The root layout is inflated with the application context, while rows use the dialog's
        // own context.
        appContext = context.getApplicationContext();
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp;
        lp = new WindowManager.LayoutParams();

        Window window = getWindow(); // 得到对话框的窗口

        // Bottom gravity, zero decor padding and full width make the window span the bottom edge
        // of the screen. The current attributes are copied first, so only width and height change.
        window.setGravity(Gravity.BOTTOM);

        window.getDecorView().setPadding(0, 0, 0, 0);

        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度

        window.setAttributes(lp);

        View contentView = LayoutInflater.from(appContext).inflate(R.layout.comm_view_list_dialog_root, null);
        setContentView(contentView);

        listView = (ListView) contentView.findViewById(R.id.comm_lv_list_dialog);

        cancelView = (TextView) contentView.findViewById(R.id.comm_lv_list_dialog_tv);

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 设置显示的数据列表
     *
     * @param list
     */
    public void setDataList(List<String> list) {
        // A null list is ignored and the previous rows stay. Otherwise the rows are copied, so
        // later changes to the caller's list show only after another call.
        if (list != null) {
            if (this.items == null) {
                this.items = new ArrayList<String>();
            } else {
                this.items.clear();
            }
            this.items.addAll(list);
            // The first call attaches a new adapter. Later calls only refresh it.
            if (adapter == null) {
                adapter = new ListAdapter();
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setDataList(String[] list) {
        if (list != null) {

            // Arrays.asList wraps the array, and the copy in the list overload then detaches the
            // rows from it.
            setDataList(Arrays.asList(list));
        }
    }

    public void setOnListDialogItemClickListener(OnListDialogItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItems(String[] items) {
        setDataList(items);
    }

    /**
     * The listener gets the dialog and the tapped row.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Adapts the dialog-aware listener into the single internal slot, replacing any listener
        // set before. The dialog it receives is this one.
        setOnListDialogItemClickListener(new OnListDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                listener.onItemClick(CommListDialog.this, position);
            }
        });
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Listeners receive positions, not ids.
            return 0;
        }

        private class ViewHolder {
            TextView textView;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.comm_view_list_dialog_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.comm_tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(getItem(position));

            // The click listener is set again on each bind, so a recycled row reports its current
            // position. The report comes before dismiss.
            holder.textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (CommListDialog.this.itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                    dismiss();

                }
            });

            return convertView;
        }

    }

    public interface OnListDialogItemClickListener {

        void onItemClick(int position);
    }

    public interface OnItemClickListener {

        void onItemClick(DialogInterface dialog, int which);
    }
}
