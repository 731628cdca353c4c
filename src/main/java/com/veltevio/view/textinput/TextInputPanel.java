/*
 * A dialog with one edit field and an OK button for the game's text entry. The constructor applies
 * input type 0 and return type 0 as defaults, which the game can change afterwards through the two
 * setters. Both the OK button and the keyboard's action key go through confirm, which reads the
 * text on the UI thread, queues it to native code on the GL thread at most once and closes the
 * dialog.
 */
package com.veltevio.view.textinput;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's text input: a dialog with one edit field and a confirm button. The confirmed text is
 * handed to the game on the GL thread.
 */
public class TextInputPanel extends Dialog {

	/**
	 * orignalText may be null; a maxLength of 0 or less means no limit; isMultiLine is read only
	 * by input type 0 and unknown input types.
	 */
	public static class TextInputAttribute {
		public String orignalText;
		public String hintText;
		public int maxLength;
		public boolean isMultiLine;

		public TextInputAttribute(String orignalText, String hintText, int maxLength, boolean isMultiLine) {
			this.orignalText = orignalText;
			this.hintText = hintText;
			this.maxLength = maxLength;
			this.isMultiLine = isMultiLine;
		}
	}

	private final TextInputAttribute mAttribute;
	private final EditText mEditText;
	/**
	 * Holds the code as passed, not the IME action, so after setKeyBoardReturnType(7) this returns
	 * 7 while DONE is applied.
	 */
	private int mReturnType = 0;
	/**
	 * Guards confirm so the button and the action key together still deliver the text only once.
	 */
	private boolean mFinished = false;

	private static native void nativeTextInputFinished(String text);

	public TextInputPanel(Context context, TextInputAttribute attribute) {
		super(context);
		// Must be set before setKeyBoardInputType(0) below, whose default branch reads
		// isMultiLine.
		mAttribute = attribute;
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		mEditText = new EditText(context);
		mEditText.setText(attribute.orignalText);
		mEditText.setHint(attribute.hintText);
		if (attribute.maxLength > 0) {
			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(attribute.maxLength) });
		}
		setKeyBoardInputType(0);
		setKeyBoardReturnType(0);
		// Puts the cursor after the initial text; with no initial text there is nothing to skip
		// past.
		if (attribute.orignalText != null) {
			mEditText.setSelection(mEditText.getText().length());
		}
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any real action id (done, send, search, go) confirms; IME_NULL arrives for a
				// hardware Enter key, which confirms only on key-down so the matching key-up is
				// not handled; returning false leaves other events to the default handling.
				if (actionId != EditorInfo.IME_NULL
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					confirm();
					return true;
				}
				return false;
			}
		});
		// Zero width with weight 1 makes the field take all width the button leaves.
		layout.addView(mEditText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		Button button = new Button(context);
		button.setText(android.R.string.ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
		// Shows the soft keyboard as soon as the dialog opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Return key: 0 default and 1 done -> IME_ACTION_DONE, 2 -> SEND, 3 -> SEARCH, 4 -> GO.
	 */
	public void setKeyBoardReturnType(int returnType) {
		mReturnType = returnType;
		int action;
		switch (returnType) {
		case 2:
			action = EditorInfo.IME_ACTION_SEND;
			break;
		case 3:
			action = EditorInfo.IME_ACTION_SEARCH;
			break;
		case 4:
			action = EditorInfo.IME_ACTION_GO;
			break;
		default:
			action = EditorInfo.IME_ACTION_DONE;
			break;
		}
		// IME_FLAG_NO_EXTRACT_UI stops the keyboard from replacing the dialog with its full-screen
		// editor in landscape.
		mEditText.setImeOptions(action | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}

	public int getKeyBoardReturnType() {
		return mReturnType;
	}

	/**
	 * Input type: 0 any text (multi-line when the attribute asks for it), 1 e-mail, 2 numeric,
	 * 3 phone, 4 URL, 5 signed decimal, 6 single-line text; any other value counts as 0.
	 */
	public void setKeyBoardInputType(int inputType) {
		int type;
		switch (inputType) {
		case 1:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case 2:
			type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case 3:
			type = InputType.TYPE_CLASS_PHONE;
			break;
		case 4:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case 5:
			type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		case 6:
			type = InputType.TYPE_CLASS_TEXT;
			break;
		default:
			type = InputType.TYPE_CLASS_TEXT;
			// Only this branch adds multi-line, so type 6 stays single-line even when isMultiLine
			// is true.
			if (mAttribute.isMultiLine) {
				type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			}
			break;
		}
		mEditText.setInputType(type);
	}

	/**
	 * Sends the text once, then closes the panel.
	 */
	private void confirm() {
		if (mFinished) {
			return;
		}
		mFinished = true;
		// Read on the UI thread before queuing, since the runnable later runs on the GL thread.
		final String text = mEditText.getText().toString();
		Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeTextInputFinished(text);
			}
		});
		dismiss();
	}
}
