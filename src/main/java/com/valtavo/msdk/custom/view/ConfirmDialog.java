/*
 * Builds a styled confirmation dialog through a nested builder. The builder collects the title,
 * the message, the two button labels and listeners, the highlighted button and the cancelable
 * flag. create() inflates one layout and fills in only the texts that are non-empty. It hides any
 * button whose label is missing, turns one button white-on-red, and hooks click handlers that
 * forward to DialogInterface.OnClickListener callbacks with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE.
 */
package com.valtavo.msdk.custom.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;

public class ConfirmDialog extends Dialog{
	
	/**
	 * Passed to setHighlightStyle to colour the confirm button. Any value other than this or
	 * STYLE_CANCEL leaves both buttons with the layout's own look.
	 */
	public static final int STYLE_CONFIRM = 1;
	
	/**
	 * Default highlight; create() gives the cancel button white text on the red background.
	 */
	public static final int STYLE_CANCEL = 2;
	
	public ConfirmDialog(Context context) {
		super(context);
	}

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}
	
	protected ConfirmDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	/**
	 * 构建ConfirmDialog
	 *
	 */
	@SuppressLint("InflateParams")
	public static class Builder {
		/**
		 * Used for every resource lookup, for the inflater and as the dialog's context, so it must
		 * be able to show a dialog.
		 */
		private Context context;
		
		private String title;
		
		private String message;
		
		private String confirmText;
		
		private String cancelText;
		
		private OnClickListener confirmListener;
		
		private OnClickListener cancelListener;
		// 高亮的按钮，默认Cancel
		private int highlightBtn = STYLE_CANCEL;
		
		/**
		 * Copied to the dialog by create(); false stops back-press and outside-touch cancellation.
		 */
		private boolean cancelable = true;
		public Builder(Context context) {
			this.context = context;
			// The title defaults to a string resource, so a dialog without setTitle still shows a
			// title. Passing null or "" to setTitle keeps whatever text the layout file holds.
			this.title = SOCommonUtil.S(context, "xp_dialog_tip");
		}
		
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		/**
		 * 不调用setMessage，则说明不用显示message
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		/**
		 * 不调用setConfirmText，则说明不用显示Confirm按钮
		 * @param text
		 * @return
		 */
		public Builder setConfirmText(String text) {
			this.confirmText = text;
			return this;
		}
		
		/**
		 * 不调用setCancelText，则说明不用显示Cancel按钮
		 * @param text
		 * @return
		 */
		public Builder setCancelText(String text) {
			this.cancelText = text;
			return this;
		}
		
		public Builder setConfirmListener(OnClickListener listener) {
			this.confirmListener = listener;
			return this;
		}
		
		public Builder setCancelListener(OnClickListener listener) {
			this.cancelListener = listener;
			return this;
		}
		
		public Builder setHighlightStyle(int highlightBtn) {
			this.highlightBtn = highlightBtn;
			return this;
		}
		
		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
		
		/**
		 * Each call inflates a fresh layout and returns a new dialog, so one builder can produce
		 * several independent dialogs with the same settings.
		 */
		public ConfirmDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 实例对象一个自定义Style的dialog
			final ConfirmDialog dialog = new ConfirmDialog(context, SOCommonUtil.getRes4Sty(context, "XpDialog"));
			// 加载自定义dialog的layout
			View layout = inflater.inflate(SOCommonUtil.getRes4Lay(context, "xp_layout_dialog"), null);
			
			// set title
			if (title != null && !"".equals(title)) {
				((TextView)layout.findViewById(SOCommonUtil.getRes4Id(context, "xp_tv_dialog_title"))).setText(title);
				
			}
			
			// set message
			if (message != null && !"".equals(message)) {
				((TextView)layout.findViewById(SOCommonUtil.getRes4Id(context, "xp_tv_dialog_content"))).setText(message);
				
			}
			
			// set confirm button
			Button confirmBtn = (Button) layout.findViewById(SOCommonUtil.getRes4Id(context, "xp_btn_dialog_confirm"));
			// A null or empty label hides the button with GONE. The button is still styled below,
			// so highlighting a hidden button has no visible effect.
			if (confirmText != null && !"".equals(confirmText)) {
				confirmBtn.setText(confirmText);
			} else {
				// 未设置confirm则不显示
				confirmBtn.setVisibility(View.GONE);
			}
			
			// set cancel button
			Button cancelBtn = (Button) layout.findViewById(SOCommonUtil.getRes4Id(context, "xp_btn_dialog_cancel"));
			if (cancelText != null && !"".equals(cancelText)) {
				cancelBtn.setText(cancelText);
			} else {
				// 没设置cancel，则不显示
				cancelBtn.setVisibility(View.GONE);
			}
			
			// 设置按钮高亮方式
			if (highlightBtn == STYLE_CONFIRM) {
				// confirm按钮红色背景
				confirmBtn.setTextColor(context.getResources().getColor(android.R.color.white));
				// The highlight is applied after the label is set and overrides the layout's
				// background and text colour for that button only.
				confirmBtn.setBackgroundResource(SOCommonUtil.getRes4Dra(context, "xp_bg_tv_red"));
			} else if (highlightBtn == STYLE_CANCEL) {
				// cancel按钮红色背景
				cancelBtn.setTextColor(context.getResources().getColor(android.R.color.white));
				cancelBtn.setBackgroundResource(SOCommonUtil.getRes4Dra(context, "xp_bg_tv_red"));
			}
			
			// set the confirm button
			if (confirmListener != null) {
				((Button) layout.findViewById(SOCommonUtil.getRes4Id(context, "xp_btn_dialog_confirm")))
					.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Only forwards the click with the dialog built here and the positive
							// button id. Nothing here dismisses the dialog, so the listener must
							// call dismiss itself.
							confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
			} 
			
			// set the cancel button
			if (cancelListener != null) {
				((Button) layout.findViewById(SOCommonUtil.getRes4Id(context, "xp_btn_dialog_cancel"))).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same as the confirm handler, but with BUTTON_NEGATIVE. Without a
						// listener a click on this button does nothing.
						cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			
			// Setting this before the dialog is shown means it already applies to the first
			// back-press.
			dialog.setCancelable(cancelable);
			
			// 加载完了设置好内容的view到dialog类中
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(layout);
			
			return dialog;
			
			
		}
		
		
	}
	
	
}
