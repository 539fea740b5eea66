/*
 * Builds a bottom-anchored dialog in code, with one full-width button per map entry and a cancel
 * button last. The one open instance is kept in a static field. startDialog always closes any
 * earlier sheet first. Item buttons do not dismiss the sheet themselves, so their listeners call
 * stopDialog before doing their work.
 */
package com.fenvolio.wts.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * 屏幕底部弹出的选项菜单：每个选项一个按钮，最后是"取消"。
 */
public class ActionSheetDialog {

    /**
     * Only one sheet is tracked at a time; it stays referenced until stopDialog clears it.
     */
    private static Dialog sDialog;

    /**
     * @param items 按 Map 的顺序显示，按钮文字为 key，点击执行对应的 listener
     * @param title 不为 null 时显示在选项上方
     */
    public static void startDialog(Context context, Map<String, View.OnClickListener> items, String title) {
        // Dismisses any sheet that is still open so two never stack.
        stopDialog();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            content.addView(titleView, params);
        }
        // Entry order decides button order, so callers pass a LinkedHashMap to keep their order.
        for (Map.Entry<String, View.OnClickListener> item : items.entrySet()) {
            Button button = new Button(context);
            button.setText(item.getKey());
            button.setOnClickListener(item.getValue());
            content.addView(button, params);
        }
        Button cancel = new Button(context);
        cancel.setText("取消");
        // Cancel dismisses the dialog directly and leaves sDialog set; a later stopDialog finds it
        // not showing and only clears the field.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.addView(cancel, params);

        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // Bottom gravity plus a match-parent width makes the window span the full width along the
        // bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sDialog = dialog;
        dialog.show();
    }

    public static void stopDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
    }
}
