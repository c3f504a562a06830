/*
 * Builds a dialog with a text and up to two buttons. It is configured through setString, setEnsure
 * and setUndo, which only store fields. onCreate reads those fields once when it builds the
 * layout. For each button, a null label hides it and an empty label uses the default string. A
 * null listener falls back to one that cancels the dialog.
 */
package com.edu.api;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.edu.child.ebook.R;

public class PayDialog extends AlertDialog {
	private String ensureStr;
	private String undoStr;
	private View.OnClickListener ensureListener;
	private View.OnClickListener undoListener;
	private CharSequence text;

	public PayDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		this.setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payinfo_dialog);
		init();
	}

	private void init() {
		this.getWindow().setBackgroundDrawableResource(R.drawable.shape_black_corners);

		TextView dialogText = (TextView) findViewById(R.id.dialog_text);
		dialogText.setText(text);

		// This is the fallback for a button whose listener was null; it only cancels the dialog.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		};
		Button dialogBtn1 = (Button) findViewById(R.id.play_ensure);
		// Null and empty are handled differently: null removes the button, while "" keeps it with
		// the default confirm label.
		if (ensureStr == null) {
			dialogBtn1.setVisibility(View.GONE);
		} else {
			dialogBtn1.setText(ensureStr.equals("") ? this.getContext().getString(R.string.btn_confirm)
					: ensureStr);
			dialogBtn1.setOnClickListener(ensureListener != null ? ensureListener : listener);
		}

		Button dialogBtn2 = (Button) findViewById(R.id.play_undo);
		if (undoStr == null) {
			dialogBtn2.setVisibility(View.GONE);
		} else {
			dialogBtn2.setText(undoStr.equals("") ? this.getContext().getString(R.string.btn_cancel)
					: undoStr);
			dialogBtn2.setOnClickListener(undoListener != null ? undoListener : listener);
		}
	}

	/**
	 * The text is applied only in init, during onCreate, so this must be called before the dialog
	 * is first shown.
	 */
	public void setString(CharSequence text) {
		this.text = text;
	}

	/**
	 * The label rules are the same for both buttons: null hides the button and "" means the
	 * default label; the same holds for setUndo.
	 */
	public void setEnsure(String btn1Text, View.OnClickListener listener) {
		this.ensureStr = btn1Text;
		this.ensureListener = listener;
	}

	public void setUndo(String btn2Text, View.OnClickListener listener) {
		this.undoStr = btn2Text;
		this.undoListener = listener;
	}
}
