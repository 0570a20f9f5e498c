/*
 * Builds a full-width popup whose rows are TextViews made in code from BillingRecordMenuEntity
 * items. setData must run before the popup is shown and can run again to rebuild the rows. A row
 * click closes the popup, then passes the row's index and entity to the listener.
 */
package com.lc.yiquan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lc.yiquan.bean.BillingRecordMenuEntity;

import java.util.List;

/**
 * Drop-down list of the billing menus; the selected entry is marked. A click dismisses it, and the
 * dismissal takes back the dimming of the activity's window.
 */
public class RecordPopupWindow extends PopupWindow {
    private final Context context;
    private final LinearLayout list;
    private OnItemClickListener itemClickListener;

    public RecordPopupWindow(Context context) {
        // Full width, and as tall as its rows.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        setContentView(list);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable, so the popup takes input while it is shown, including the back key.
        setFocusable(true);
        setOnDismissListener(() -> {
            // Only an Activity has a window to restore; any other context skips the reset.
            if (context instanceof Activity) {
                WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                lp.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(lp);
            }
        });
    }

    public void setData(List<BillingRecordMenuEntity> data, int selected) {
        // Clears the old rows so that repeated calls do not stack them.
        list.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            // A copy of i for the click lambda, which can only capture an effectively final value.
            int position = i;
            BillingRecordMenuEntity entity = data.get(i);
            TextView item = new TextView(context);
            item.setPadding(48, 32, 48, 32);
            item.setTextSize(16);
            // Only the row whose index equals selected gets the check mark and accent colour; -1
            // marks none.
            item.setText(i == selected ? entity.getName() + "  ✓" : entity.getName());
            item.setTextColor(i == selected ? Color.rgb(0xE6, 0x5C, 0x2E) : Color.DKGRAY);
            item.setOnClickListener(v -> {
                // Dismissing first restores the window's dimming before the listener acts.
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, entity);
                }
            });
            list.addView(item);
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, BillingRecordMenuEntity entity);
    }
}
