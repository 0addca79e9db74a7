/*
 * Letter index strip that fills a container with one equally weighted label per entry of LETTERS.
 * On touch it maps the vertical position to an entry and reports that entry through a
 * StringCallback, but only when it differs from the last one reported. Touches still reach other
 * handlers because onTouch returns false.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ei.hdrphoto.R;

public class LetterBar extends LinearLayout implements View.OnTouchListener {
	private LinearLayout letterContainer;
	private StringCallback listener;
	private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G",
		"H", "I", "J", "K", "L", "M", "N", "O",
		"P", "Q", "R", "S", "T", "U", "V", "W", "X",
		"Y", "Z" };
	/**
	 * Last entry reported, so repeated touch events over the same slice do not call the listener
	 * again.
	 */
	private String currentLetter;
	
	public LetterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// letter_bar is inflated with this view as its parent and attached to it, which is why
		// letter_container can then be found inside this view.
		inflater.inflate(R.layout.letter_bar, this, true);
		letterContainer = (LinearLayout)findViewById(R.id.letter_container);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 on every label splits the container evenly among the entries, matching the
		// equal slices that onTouch computes.
		lp.weight = 1;
		
		for (int i = 0; i < LETTERS.length; i++) {
			TextView letter = (TextView)inflater.inflate(R.layout.letter_bar_item, null);
			letter.setText(LETTERS[i]);
			letterContainer.addView(letter, i, lp);
		}
		
		letterContainer.setOnTouchListener(this);
	}
	
	public final void setLetterChangeListener(StringCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Y divided by this view's height gives a fraction, which is scaled to 27 slices: with a
		// height of 540 and y = 100, 100 / 540 * 27 = 5.0, which selects "E". The int cast
		// truncates toward zero, so a touch just above the top, with a fraction between -1/27 and
		// 0, still yields index 0.
		int selectedIndex = (int)(event.getY() / (float) this.getHeight() * LETTERS.length);
		if (selectedIndex >= 0 && selectedIndex < LETTERS.length) {
			String letter = LETTERS[selectedIndex];
			if (!letter.equals(currentLetter)) {
				currentLetter = letter;
				if (listener != null) {
					listener.onValueChanged(currentLetter);
				}
			}
		}

		return false;
	}

}
