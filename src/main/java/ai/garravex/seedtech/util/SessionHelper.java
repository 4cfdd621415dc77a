/*
 * Shows a login-expired dialog. Confirming calls ExitApplication.getInstance().finishAll() and
 * then opens LoginActivity; cancelling only dismisses the dialog.
 */
package ai.garravex.seedtech.util;

import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.activity.LoginActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class SessionHelper {

	/**
	 * 登录过期弹框的提示
	 */
	public static void showExpiredDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("您的密码已过期，请重新登录！");

		builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ExitApplication.getInstance().finishAll();
				// The same context both builds the dialog and starts LoginActivity, so it must be
				// an Activity. Starting an activity from a non-Activity context would require
				// FLAG_ACTIVITY_NEW_TASK.
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		builder.create().show();
	}

}
