/*
 * Builds and shows a check-in dialog for one ticket: the ticket text, an optional head image
 * loaded through xUtils, and a count field prefilled with allowed. The positive button's listener
 * is swapped in after show(), so a bad count only shows a toast and leaves the dialog open. Only a
 * count from 1 to allowed dismisses the dialog and reaches callBack.onClick. 取消 goes to onCancle.
 */
package com.jx.check;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.x;

/**
 * 检票信息与入园人数（1 至可入人数）
 */
public class CheckNumberDialog2 {

    public interface onHttpCallBack {
        void onClick(String count);

        void onCancle();
    }

    public CheckNumberDialog2(final int allowed, String text, String headPath, final Context context, final onHttpCallBack callBack) {
        View view = View.inflate(context, R.layout.dialog_check_number, null);
        ((TextView) view.findViewById(R.id.tv_text)).setText(text);
        final EditText etCount = view.findViewById(R.id.et_count);
        // Prefilled with the maximum, so confirming at once admits everyone the ticket allows.
        etCount.setText(allowed + "");
        if (!TextUtils.isEmpty(headPath)) {
            ImageView ivHead = view.findViewById(R.id.iv_head);
            ivHead.setVisibility(View.VISIBLE);
            x.image().bind(ivHead, headPath);
        }
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("检票")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onCancle();
                    }
                })
                .show();
        // getButton only returns the button after show(), which is why this comes after the
        // builder chain.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String count = etCount.getText().toString().trim();
                // At most nine digits keeps Integer.valueOf below the int limit. Empty or
                // non-numeric text becomes 0 and is rejected. Example with allowed 3: "4" gives
                // the toast 入园人数应为1至3, "2" is accepted. If allowed is below 1, every count is
                // refused.
                int number = count.matches("\\d{1,9}") ? Integer.valueOf(count) : 0;
                if (number < 1 || number > allowed) {
                    Toast.makeText(context, "入园人数应为1至" + allowed, Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                // The trimmed text, not the parsed number, is passed on, so "02" arrives as "02".
                callBack.onClick(count);
            }
        });
    }
}
