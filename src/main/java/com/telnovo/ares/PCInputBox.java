/*
 * Collects the settings for a text-input dialog through setters; show then builds an AlertDialog
 * with an EditText on the UI thread. Buttons are used in the order they were added, as positive,
 * neutral and negative. Each button passes the current text to
 * ares.nativeExecuteFunctionByHandlerWithString when its handler id is positive.
 */
package com.telnovo.ares;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import java.util.Vector;

public class PCInputBox {
	private String m_title;
	private String m_message;
	private int m_style;
	private int m_keyboard_type;
	private int m_font_size;
	private int m_text_alignment;
	private String m_placeholder;
	private String m_text;
	/**
	 * Kept parallel to m_handlers by addButton, so index i of each belongs to the same button.
	 * Only indices 0 to 2 are shown; any extra buttons are ignored.
	 */
	private Vector<String> m_labels;
	private Vector<Integer> m_handlers;
	
	/**
	 * Style and alignment codes are plain ints. show treats any unknown style as single-line and
	 * any unknown alignment as left.
	 */
	public static final int STYLE_SINGLE_LINE_TEXT = 1;
	public static final int STYLE_PASSWORD = 2;
	public static final int STYLE_MULTI_LINE_TEXT = 3;
	public static final int KEYBOARD_NORMAL = 1;
	public static final int KEYBOARD_EMAIL = 2;
	public static final int KEYBOARD_URL = 3;
	public static final int KEYBOARD_NUMBER = 4;
	public static final int ALIGNMENT_LEFT = 1;
	public static final int ALIGNMENT_RIGHT = 2;
	public static final int ALIGNMENT_CENTER = 3;
	
	
	/**
	 * Font size 0 keeps the EditText's default size. Title, message, placeholder and text start as
	 * null.
	 */
	public PCInputBox() {
		m_style = STYLE_SINGLE_LINE_TEXT;
		m_keyboard_type = KEYBOARD_NORMAL;
		m_font_size = 0;
		m_text_alignment = ALIGNMENT_LEFT;
		m_labels = new Vector<String>();
		m_handlers = new Vector<Integer>();
	}
	void setTitle(String title) {
		m_title = String.copyValueOf(title.toCharArray());
	}
	
	void setMessage(String msg) {
		m_message = String.copyValueOf(msg.toCharArray());
	}
	
	/**
	 * The label must not be null. A handler id of 0 or below makes the button only close the
	 * dialog.
	 */
	void addButton(String label, int handler) {
		m_labels.add(String.copyValueOf(label.toCharArray()));
		m_handlers.add(handler);
	}
	
	void setStyle(int style) {
		m_style = style;
	}
	
	void setKeyboardType(int type) {
		m_keyboard_type = type;
	}
	
	void setTextAlignment(int alignment) {
		m_text_alignment = alignment;
	}
	
	void setFontSize(int size) {
		m_font_size = size;
	}
	
	void setPlaceHolder(String place) {
		m_placeholder = String.copyValueOf(place.toCharArray());
	}
	
	void setText(String text) {
		m_text = String.copyValueOf(text.toCharArray());
	}
	
	void show() {
		ares.getSharedAres().runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ares.getSharedAres());
				builder.setTitle(m_title);
				builder.setMessage(m_message);
				final EditText input = new EditText(ares.getSharedAres());
				input.setText(m_text);
				input.setHint(m_placeholder);
				if (m_text_alignment == ALIGNMENT_RIGHT) {
					input.setGravity(Gravity.RIGHT);
				} else if (m_text_alignment == ALIGNMENT_CENTER) {
					input.setGravity(Gravity.CENTER_HORIZONTAL);
				} else {
					input.setGravity(Gravity.LEFT);
				}
				
				// Password style adds the password variation, which masks the characters.
				// Multi-line style adds the multi-line flag and turns off single-line mode.
				if (m_style == STYLE_PASSWORD) {
					input.setSingleLine(true);
					input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else if (m_style == STYLE_MULTI_LINE_TEXT) {
					input.setSingleLine(false);
					input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				} else {
					input.setSingleLine(true);
				}
				
				// Positive sizes go to setTextSize, which reads them as scaled pixels, e.g. 18
				// means 18sp.
				if (m_font_size > 0) {
					input.setTextSize(m_font_size);
				}
			    builder.setView(input);
			    if (m_labels.size() >= 1) {
				    builder.setPositiveButton(m_labels.get(0), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int whichButton) {
					            	  // The text is read when the button is clicked, so the
					            	  // handler gets what the user typed. If the field is empty,
					            	  // an empty string is passed, not the placeholder.
					            	  String inputText = input.getText().toString();
					            	  if (m_handlers.get(0) > 0) {
					            		  ares.nativeExecuteFunctionByHandlerWithString(m_handlers.get(0), inputText);
					            	  }
					              
					            }
					        });
			    }
			    
			    if (m_labels.size() >= 2) {
				    builder.setNeutralButton(m_labels.get(1), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int whichButton) {
							    	  String inputText = input.getText().toString();
							    	  
							    	  if (m_handlers.get(1) > 0) {
							    		  ares.nativeExecuteFunctionByHandlerWithString(m_handlers.get(1), inputText);
							    	  }
					           }
					        });
			    }
			    
			    if (m_labels.size() >= 3) {
				    builder.setNegativeButton(m_labels.get(2), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int whichButton) {
							    	  String inputText = input.getText().toString();
							    	  if (m_handlers.get(2) > 0) {
							    		  ares.nativeExecuteFunctionByHandlerWithString(m_handlers.get(2), inputText);
							    	  }
					           }
					        });
			    }
			    builder.show();
			    // Focus is requested after the dialog is shown so the field starts focused.
			    input.requestFocus();
			}
		});			
	}
}
