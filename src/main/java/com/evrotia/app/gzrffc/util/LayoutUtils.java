/*
 * Reads display metrics in pixels and builds the app's dialogs from layout resources. The loading
 * dialog is returned for the caller to show and dismiss. The quit and upgrade dialogs show
 * themselves and wire their own buttons: quitting goes through GzrffcApplication.exit, and
 * upgrading hands the download address to whatever activity handles ACTION_VIEW.
 */
package com.evrotia.app.gzrffc.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Version;
import com.evrotia.app.gzrffc.view.RffcAlterDialog;

/**
 * 屏幕尺寸与常用对话框
 */
public class LayoutUtils {

    /**
     * Values come from the context's resource display metrics. Width and height are in pixels, and
     * density is the factor that converts dp to px.
     */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float screenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 加载框：转动的图标和一行提示文字，按返回键可取消
     */
    public static Dialog createLoadingDialog(Context context, int msgId) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        ImageView image = (ImageView) view.findViewById(R.id.loading_img);
        TextView text = (TextView) view.findViewById(R.id.loading_text);
        image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_anim));
        text.setText(msgId);
        // No cancel handling is added. The back key closes the dialog because a Dialog is
        // cancelable unless told otherwise.
        Dialog dialog = new Dialog(context, R.style.LoadingDialog);
        dialog.setContentView(view.findViewById(R.id.loading_container));
        return dialog;
    }

    /**
     * 退出确认框：确定则退出应用，取消则关闭对话框
     */
    public static void showQuitDialog(Activity activity) {
        // Declared final so both click listeners can capture it and dismiss it.
        final Dialog dialog = new Dialog(activity, R.style.NormalDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.exit_dialog, null);
        view.findViewById(R.id.dialog_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GzrffcApplication.exit();
            }
        });
        view.findViewById(R.id.dialog_negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 升级提示：标题是新版本号，内容是更新说明；升级按钮用浏览器打开下载地址
     */
    public static void showUpgradeDialog(final Context context, final Version version) {
        // Title and message are read from version.d when the dialog is built. The address is read
        // from version.d only when the upgrade button is pressed.
        new RffcAlterDialog.Builder(context)
                .setTitle(version.d.v)
                .setMessage(version.d.c)
                .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // No new-task flag is added to the intent, so this start relies on the
                        // context passed in being an Activity.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(version.d.u)));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
