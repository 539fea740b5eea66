/*
 * Builds a plain-text share intent and opens the system chooser, with the description and link
 * joined into one text body.
 */
package com.fenvolio.wts.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 通过系统分享面板分享网页。
 */
public class SendShare {

    /**
     * 分享标题、描述和链接。picture 是网络图片地址，系统文本分享无法附带，不发送。
     */
    public static void send(Context context, String title, String desc, String picture, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (StringUtils.isNotEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        // Example: desc "Sale" and url "u" give "Sale\nu"; with no desc the text is just "u", and
        // with neither it is empty.
        StringBuilder text = new StringBuilder();
        if (StringUtils.isNotEmpty(desc)) {
            text.append(desc);
        }
        if (StringUtils.isNotEmpty(url)) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(url);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());

        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or the
        // platform throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
