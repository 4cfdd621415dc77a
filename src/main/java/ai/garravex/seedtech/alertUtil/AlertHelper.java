/*
 * Builds and shows a platform AlertDialog from values collected through chained setters, each of
 * which returns the same helper. Nothing reaches the dialog until show() runs, so setters called
 * afterwards only affect the next show(). The helper keeps the last dialog it built, so dismiss()
 * can close it, and the button callbacks receive the helper itself.
 */
package ai.garravex.seedtech.alertUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框：先设置标题、内容和按钮，再调用 show() 显示
 * 默认只有一个“确定”按钮，点击后关闭；showCancelButton(true) 时再加一个取消按钮
 */
public class AlertHelper {

	/**
	 * 按钮点击回调，参数是当前的 AlertHelper，可以在回调里 dismiss()
	 */
	public interface DialogClickListener {
		void onClick(AlertHelper alert);
	}

	private Context context;
	private String title; // 标题
	private String message; // 内容
	private String confirmText = "确定"; // 确定按钮文字
	private String cancelText = "取消"; // 取消按钮文字
	private boolean showCancel = false; // 是否显示取消按钮
	private DialogClickListener confirmListener;
	private DialogClickListener cancelListener;
	/**
	 * This is null until show() runs, and each show() replaces it with a newly built dialog.
	 */
	private AlertDialog dialog;

	public AlertHelper(Context context) {
		this.context = context;
	}

	public AlertHelper setTitle(String title) {
		this.title = title;
		return this;
	}

	public AlertHelper setMessage(String message) {
		this.message = message;
		return this;
	}

	public AlertHelper setConfirmText(String confirmText) {
		this.confirmText = confirmText;
		return this;
	}

	public AlertHelper setCancelText(String cancelText) {
		this.cancelText = cancelText;
		return this;
	}

	public AlertHelper showCancelButton(boolean showCancel) {
		this.showCancel = showCancel;
		return this;
	}

	public AlertHelper setConfirmClickListener(DialogClickListener listener) {
		this.confirmListener = listener;
		return this;
	}

	public AlertHelper setCancelClickListener(DialogClickListener listener) {
		this.cancelListener = listener;
		return this;
	}

	/**
	 * 按已设置的内容生成对话框并显示
	 */
	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title or message is left off the builder, so the dialog shows nothing for that
		// part.
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		// 点击按钮后对话框会自动关闭，回调里再 dismiss() 也没有问题
		builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// Without a listener, a press does nothing beyond the automatic close.
				if (confirmListener != null) {
					confirmListener.onClick(AlertHelper.this);
				}
			}
		});
		// The negative button is added only after showCancelButton(true). Setting cancelText alone
		// never makes it appear.
		if (showCancel) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					if (cancelListener != null) {
						cancelListener.onClick(AlertHelper.this);
					}
				}
			});
		}
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * 关闭对话框
	 */
	public void dismiss() {
		// This does nothing before show() or once the dialog is closed, so a second call has no
		// effect.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
