/*
 * Asks whether to download a new version. 确定 starts an ACTION_VIEW intent on downPath so that
 * another app opens the link, and 取消 only closes the dialog. Unlike the other dialogs here, it
 * stays cancelable.
 */
package com.jx.check;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 版本升级提示
 */
public class UpdateDialog {

    public UpdateDialog(final String downPath, final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("版本升级")
                .setMessage("发现新版本，是否下载更新？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If no installed app handles the parsed Uri, startActivity throws
                        // ActivityNotFoundException.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downPath)));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
