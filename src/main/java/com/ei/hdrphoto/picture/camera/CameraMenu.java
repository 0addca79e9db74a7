/*
 * A camera mode bar. One mode button is kept highlighted, and the default button takes over when
 * no other mode is chosen. Mode clicks become numeric codes sent to the listener's onSeek, and
 * tapping the selected mode again sends 0. The hdr toggle reports through onFocusChanged and the
 * second toggle through onFlashChanged. selectMode and setHdrOn change the highlight without
 * calling the listener.
 */
package com.ei.hdrphoto.picture.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ei.hdrphoto.R;

public class CameraMenu extends LinearLayout implements View.OnClickListener {

	/**
	 * The highlighted mode button. It starts as the default button.
	 */
	private View selectedButton;
	private CameraViewListener listener;
	private ImageButton defaultButton;
	private ImageButton hdrToggle;
	private ImageButton secondToggle;
	private ImageButton sceneButton;
	private ImageButton panoButton;
	private ImageButton burstButton;
	private ImageButton timerButton;
	/**
	 * When false, clicks on the hdr toggle are ignored.
	 */
	private boolean toggleEnabled = true;
	private ImageButton portraitButton;

	public CameraMenu(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.camera_menu, this, true);

		defaultButton = (ImageButton) findViewById(R.id.default_button);
		defaultButton.setOnClickListener(this);
		defaultButton.setSelected(true);
		selectedButton = defaultButton;
		hdrToggle = (ImageButton) findViewById(R.id.hdr_toggle);
		hdrToggle.setOnClickListener(this);
		hdrToggle.setSelected(true);
		secondToggle = (ImageButton) findViewById(R.id.second_toggle);
		secondToggle.setOnClickListener(this);
		sceneButton = (ImageButton) findViewById(R.id.scene_button);
		sceneButton.setOnClickListener(this);
		panoButton = (ImageButton) findViewById(R.id.pano_button);
		panoButton.setOnClickListener(this);
		burstButton = (ImageButton) findViewById(R.id.burst_button);
		burstButton.setOnClickListener(this);
		timerButton = (ImageButton) findViewById(R.id.timer_button);
		timerButton.setOnClickListener(this);
		portraitButton = (ImageButton) findViewById(R.id.portrait_button);
		portraitButton.setOnClickListener(this);
	}

	/**
	 * Mode numbers: 0 default, 2 portrait, 3 burst, 4 timer, 5 pano, 6 scene. Other values leave
	 * nothing selected.
	 */
	public final void selectMode(int mode) {
		// The old highlight is cleared first. For a code outside the switch, selectedButton keeps
		// pointing at the button just deselected.
		if (selectedButton != null) {
			selectedButton.setSelected(false);
		}
		switch (mode) {
		case 0:
			defaultButton.setSelected(true);
			selectedButton = defaultButton;
			break;
		case 2:
			portraitButton.setSelected(true);
			selectedButton = portraitButton;
			break;
		case 5:
			panoButton.setSelected(true);
			selectedButton = panoButton;
			break;
		case 4:
			timerButton.setSelected(true);
			selectedButton = timerButton;
			break;
		case 3:
			burstButton.setSelected(true);
			selectedButton = burstButton;
			break;
		case 6:
			sceneButton.setSelected(true);
			selectedButton = sceneButton;
			break;
		}
	}

	public final void setListener(CameraViewListener menuListener) {
		this.listener = menuListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hdr_toggle) {
			if (toggleEnabled) {
				hdrToggle.setSelected(!hdrToggle.isSelected());
				if (listener != null) {
					listener.onFocusChanged(hdrToggle.isSelected());
				}
			}
		} else if (v.getId() == R.id.second_toggle) {
			secondToggle.setSelected(!secondToggle.isSelected());
			if (listener != null) {
				listener.onFlashChanged(secondToggle.isSelected());
			}
		} else {
			// Holds a view id, not a mode number, and is compared with the clicked id to detect a
			// repeat tap. Example: with scene selected, tapping scene sends 0, then clears scene
			// and highlights default.
			int fromMode = selectedButton == null ? 0 : selectedButton.getId();
			// only one mode can be selected here
			switch (v.getId()) {
			case R.id.default_button:
				dispatchMode(0);
				break;
			case R.id.scene_button:
				dispatchMode(fromMode == v.getId() ? 0 : 6);
				break;
			case R.id.pano_button:
				dispatchMode(fromMode == v.getId() ? 0 : 5);
				break;
			case R.id.burst_button:
				dispatchMode(fromMode == v.getId() ? 0 : 3);
				break;
			case R.id.timer_button:
				dispatchMode(fromMode == v.getId() ? 0 : 4);
				break;
			case R.id.portrait_button:
				dispatchMode(fromMode == v.getId() ? 0 : 2);
				break;
			}

			// deselect current mode
			if (selectedButton != null && selectedButton.getId() != v.getId()) {
				selectedButton.setSelected(false);
			}

			if (fromMode == v.getId()) {
				// toggle mode
				v.setSelected(false);
				// When the default button itself is tapped again, it is deselected and reselected
				// here, so it stays highlighted.
				defaultButton.setSelected(true);
				selectedButton = defaultButton;
			} else {
				v.setSelected(true);
				selectedButton = v;
			}
		}
	}

	public final boolean isHdrOn() {
		return hdrToggle.isSelected();
	}

	/**
	 * Unlike a click, this does not notify the listener.
	 */
	public final void setHdrOn(boolean hdr) {
		hdrToggle.setSelected(hdr);
	}

	private void dispatchMode(int mode) {
		if (listener != null) {
			listener.onSeek(mode);
		}
	}

	/**
	 * Disabling also clears the toggle and reports false. Enabling it again does not restore the
	 * earlier state.
	 */
	public final void setToggleEnabled(boolean enabled) {
		this.toggleEnabled = enabled;
		hdrToggle.setEnabled(enabled);
		if (!enabled) {
			hdrToggle.setSelected(false);
			if (listener != null) {
				listener.onFocusChanged(false);
			}
		}
	}

	/**
	 * Notifies the listener even when the value does not change.
	 */
	public final void setSecondToggleOn(boolean on) {
		secondToggle.setSelected(on);
		if (listener != null) {
			listener.onFlashChanged(on);
		}
	}

	public final void setHdrVisible(boolean visible) {
		hdrToggle.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
