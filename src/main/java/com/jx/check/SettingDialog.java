/*
 * Shows a non-cancelable settings dialog. The address comes from the caller, device and voice come
 * from ShareCookie, and the check flag comes from SpFile. 确定 hands the three trimmed texts and the
 * checkbox state to callBack.onClick, and 取消 calls onCancle. The dialog only reads stored values
 * and writes none itself, so anything kept depends on what the callback does with them.
 */
package com.jx.check;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jx.util.SpFile;

/**
 * 检票地址、终端地址设置
 */
public class SettingDialog {

    public interface onHttpCallBack {
        void onClick(String address, String device, String voice, boolean check);

        void onCancle();
    }

    public SettingDialog(String address, Context context, final onHttpCallBack callBack) {
        View view = View.inflate(context, R.layout.dialog_setting, null);
        final EditText etAddress = view.findViewById(R.id.et_address);
        final EditText etDevice = view.findViewById(R.id.et_device);
        final EditText etVoice = view.findViewById(R.id.et_voice);
        final CheckBox cbCheck = view.findViewById(R.id.cb_check);
        etAddress.setText(address);
        // Device and voice are read from the ShareCookie preferences file, while the checkbox
        // below is read from SpFile, a separate file.
        etDevice.setText(ShareCookie.getDevice());
        etVoice.setText(ShareCookie.getVoice());
        // An unset check flag reads as false, so the box starts unticked on a fresh install.
        cbCheck.setChecked(SpFile.getBoolean("check"));
        new AlertDialog.Builder(context)
                .setTitle("设置")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onClick(etAddress.getText().toString().trim(), etDevice.getText().toString().trim(),
                                etVoice.getText().toString().trim(), cbCheck.isChecked());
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
