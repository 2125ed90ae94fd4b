/*
 * Provides a themed two-button dialog that is built through the nested Builder. The Builder
 * setters only store texts and listeners, taking each text either directly or from a string
 * resource through the stored Context. create then inflates the dialog layout and fills in the
 * title, message and button texts. It wires each button to its listener or, when none was set, to
 * dismissing the dialog.
 */
package com.evrotia.app.gzrffc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;

/**
 * 自定义对话框
 *
 */
public class RffcAlterDialog extends Dialog {

	public RffcAlterDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public RffcAlterDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public RffcAlterDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private String title;
		private String message;
		private String positiveTxt;
		private String negativeTxt;
		private Context context;
		DialogInterface.OnClickListener positiveBtnClickListener;
		DialogInterface.OnClickListener negativeBtnClickListener;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public Builder setTitle(int stringId) {
			// The cast needs the resource to be unstyled text; a styled string comes back as a
			// CharSequence that is not a String, and the cast then throws. The same holds for each
			// setter taking a string id.
			this.title = (String) context.getText(stringId);
			return this;
		}
		
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public Builder setMessage(int stringId) {
			this.message = (String) context.getText(stringId);
			return this;
		}
		
		public Builder setPositiveButton(String txt, DialogInterface.OnClickListener listener) {
			this.positiveTxt = txt;
			positiveBtnClickListener = listener;
			return this;
		}
		
		public Builder setPositiveButton(int stringId, DialogInterface.OnClickListener listener) {
			this.positiveTxt = (String) context.getText(stringId);
			positiveBtnClickListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(String txt, DialogInterface.OnClickListener listener) {
			this.negativeTxt = txt;
			negativeBtnClickListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(int stringId, DialogInterface.OnClickListener listener) {
			this.negativeTxt = (String) context.getText(stringId);
			negativeBtnClickListener = listener;
			return this;
		}
		
		/**
		 * Each call builds a new dialog from whatever was set so far. An unset text stays null,
		 * and TextView shows null as empty.
		 */
		public RffcAlterDialog create() {
			LayoutInflater inflater = 
					(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final RffcAlterDialog dialog = 
					new RffcAlterDialog(context, R.style.RffcAlterDialog);
			
			View layout = inflater.inflate(R.layout.dialog_rffc_alter, null);
			// The inflated layout fills the dialog's width and takes the height of its content.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView)layout.findViewById(R.id.dialog_title)).setText(title);
			((TextView)layout.findViewById(R.id.dialog_message)).setText(message);
			((Button)layout.findViewById(R.id.dialog_positive_btn)).setText(positiveTxt);
			((Button)layout.findViewById(R.id.dialog_negative_btn)).setText(negativeTxt);
			((Button)layout.findViewById(R.id.dialog_positive_btn)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A supplied listener replaces the default dismissal, so it must dismiss the
					// dialog itself if that is wanted; it receives the dialog and BUTTON_POSITIVE.
					if (positiveBtnClickListener != null) {
						positiveBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			((Button)layout.findViewById(R.id.dialog_negative_btn)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same rule as the positive button, with BUTTON_NEGATIVE passed to the
					// listener.
					if (negativeBtnClickListener != null) {
						negativeBtnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			// The dialog is returned without being shown, so the caller must call show.
			return dialog;
		}
	}
	
}
