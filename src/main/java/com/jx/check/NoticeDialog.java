/*
 * Shows a message dialog directly from its constructor. 确定 is reported to callBack.onClick and 取消
 * to callBack.onCancle. Each button also closes the dialog, as builder buttons do by default.
 */
package com.jx.check;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框
 */
public class NoticeDialog {

    public interface onHttpCallBack {
        void onClick();

        void onCancle();
    }

    public NoticeDialog(String message, Context context, final onHttpCallBack callBack) {
        // Not cancelable, so the back key and taps outside cannot close it. The user has to choose
        // one of the two buttons, and each of them reaches the callback.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onClick();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onCancle();
                    }
                })
                .show();
    }
}
