/*
 * Builds a themed dialog from an inflated layout with a title, an optional message with an
 * optional text size, up to two buttons and an optional checkbox. The Builder gathers values
 * through chained setters that each return the same Builder, and no view is touched until
 * create(). create() inflates the layout, fills or hides each part depending on which fields are
 * non-null, wires the click handlers, and returns the dialog unshown. Each button handler calls
 * the stored listener with the dialog and the matching button constant, then dismisses the dialog.
 */
package com.meldelix.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meldelix.android.R;

/**
 * Adds no behaviour of its own; the themed constructor lets create() apply the custom style.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Every text and listener field starts null, so a part of the dialog is shown only if its
	 * setter was called.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private Float messageFontSize;
		private String positiveButtonText;
		private String negativeButtonText;
		private String checkBoxText;
		/**
		 * Starts true, so the back key and outside touches keep Dialog's default handling unless
		 * setCancelable(false) is called.
		 */
		private boolean isCancelable = true;
		/**
		 * The click handlers built in create() read these fields when clicked, not when created,
		 * so a later setter call on the same Builder changes what an existing dialog's buttons
		 * invoke.
		 */
		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;
		CompoundButton.OnCheckedChangeListener checkBoxClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// Resource overloads resolve the text through the Builder's context at call time, not
			// in create().
			this.message = (String) context.getText(message);
			return this;
		}
		
		/**
		 * The size reaches TextView.setTextSize(float), which reads it as scaled pixels (sp).
		 */
		public Builder setMessage(String message, Float fontSize) {
			this.message = message;
			this.messageFontSize = fontSize;
			return this;
		}

		public Builder setMessage(int message, Float fontSize) {
			this.message = (String) context.getText(message);
			this.messageFontSize = fontSize;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * A null listener still shows the checkbox with its text but attaches nothing to it.
		 */
		public Builder setCheckBoxView(int content, CompoundButton.OnCheckedChangeListener listener) {
			this.checkBoxText = (String) context.getText(content);
			this.checkBoxClickListener = listener;
			return this;
		}

		public Builder setCheckBoxView(String content, CompoundButton.OnCheckedChangeListener listener) {
			this.checkBoxText = content;
			this.checkBoxClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			// With a null listener the button is shown with its text, but create() attaches no
			// click handler, so a tap does not dismiss the dialog.
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			// With a null listener, create() still attaches a handler that only dismisses the
			// dialog.
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Whether the dialog may be canceled with the back key or a touch outside
		 * 
		 * @param isCancelable false:not canceled true:canceled
		 * @return
		 */
		public Builder setCancelable(boolean isCancelable) {
			this.isCancelable = isCancelable;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomDialog create() {
			// Order matters: the layout is inflated and attached before any view is looked up and
			// filled.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context, R.style.mst_custom_dialog);
			View layout = inflater.inflate(R.layout.mst_custom_dialog_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			// set the title
			((TextView) layout.findViewById(R.id.mst_custom_dialog_textview_title)).setText(title);
			// set the positive button and it's listener
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.mst_custom_dialog_positiveButton)).setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(R.id.mst_custom_dialog_positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The listener runs before dismiss(), so it sees the dialog
									// still showing.
									positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
									dialog.dismiss();
								}
							});
				}
			} else {
				// if no positive button set simply hide it
				layout.findViewById(R.id.mst_custom_dialog_positiveButton).setVisibility(View.GONE);
			}
			// set the negative button and it's listener
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.mst_custom_dialog_negativeButton)).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.mst_custom_dialog_negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
									dialog.dismiss();
								}
							});
				} else {
					((Button) layout.findViewById(R.id.mst_custom_dialog_negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				}
			} else {
				// if no negative button set simply hide it
				layout.findViewById(R.id.mst_custom_dialog_negativeButton).setVisibility(View.GONE);
			}
			// The size is applied only when a message is also set; a size without a message is
			// ignored, and with no message the layout's own text stays.
			if (message != null && messageFontSize != null) {
				((TextView) layout.findViewById(R.id.mst_custom_dialog_textview_message)).setText(message);
				((TextView) layout.findViewById(R.id.mst_custom_dialog_textview_message)).setTextSize(messageFontSize);
			} else {
				if (message != null) {
					((TextView) layout.findViewById(R.id.mst_custom_dialog_textview_message)).setText(message);
				} 
			}
			
			// With no checkbox text, the whole checkbox container is hidden, not just the
			// checkbox.
			if (checkBoxText != null) {
				((CheckBox) layout.findViewById(R.id.mst_custom_dialog_checkbox)).setText(checkBoxText);
				if (checkBoxClickListener != null) {
					((CheckBox) layout.findViewById(R.id.mst_custom_dialog_checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Forwards the view and state unchanged to the caller's listener.
							checkBoxClickListener.onCheckedChanged(buttonView, isChecked);
						}
					});
				}
			} else {
				layout.findViewById(R.id.mst_custom_dialog_linearlayout_checkbox).setVisibility(View.GONE);
			}
			
			// A freshly built dialog is not showing yet, so in the cancelable case Dialog's
			// default cancel behaviour is left as is.
			if (isCancelable) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} else {
				// swallow the back key so the dialog cannot be canceled
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Returning true consumes only the back key's down event; every other key
						// returns false and keeps normal handling.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							return true;
						} else {
							return false;
						}
					}
				});
				// Together with the key listener, this blocks both ways of cancelling.
				dialog.setCanceledOnTouchOutside(false);
			}
			// set the content view
			dialog.setContentView(layout);
			// The dialog is returned unshown; the caller must call show().
			return dialog;
		}
	}
}
