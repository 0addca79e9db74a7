/*
 * A flash-mode picker: one toggle icon, when tapped, is swapped for a panel of auto, on, off and
 * torch icons. Picking one sets the toggle's icon, reports the mode string to the listener and
 * collapses the panel. setAvailableModes hides unsupported icons, or hides the whole view when
 * there is no real choice. Opening the panel posts message 8 to a FlashViewHandler three seconds
 * later. Every click first removes any pending message 8, and scheduleHide sends it at once.
 */
package com.ei.hdrphoto.picture.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ei.hdrphoto.R;

import java.util.List;

public class CameraFlashView extends LinearLayout implements View.OnClickListener {
	ImageView toggleButton;
	private ImageView autoIcon;
	private ImageView onIcon;
	private ImageView offIcon;
	private ImageView torchIcon;
	ViewGroup optionsPanel;
	private OnPathChangedListener listener;
	private Handler handler = new FlashViewHandler(this);

	public CameraFlashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.camera_flashview, this, true);

		toggleButton = (ImageView) findViewById(R.id.flash_toggle_button);
		toggleButton.setOnClickListener(this);
		optionsPanel = (ViewGroup) findViewById(R.id.flash_options_panel);

		autoIcon = (ImageView) findViewById(R.id.flash_auto_button);
		autoIcon.setOnClickListener(this);
		onIcon = (ImageView) findViewById(R.id.flash_on_button);
		onIcon.setOnClickListener(this);
		offIcon = (ImageView) findViewById(R.id.flash_off_button);
		offIcon.setOnClickListener(this);
		torchIcon = (ImageView) findViewById(R.id.flash_torch_button);
		torchIcon.setOnClickListener(this);
	}

	public final void setListener(OnPathChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Clears a pending message 8 so that an earlier delayed message cannot act on a panel the
		// user is still using.
		handler.removeMessages(8);

		if (v.getId() == R.id.flash_toggle_button) {
			toggleButton.setVisibility(View.GONE);
			optionsPanel.setVisibility(View.VISIBLE);
			// 3000 ms after the panel opens, message 8 is delivered unless another click removes
			// it first.
			handler.sendEmptyMessageDelayed(8, 3000);
		} else {
			// The listener is called twice per pick, first with off and then with the chosen mode.
			// An unrecognised view id leaves the mode as off.
			String path = Camera.Parameters.FLASH_MODE_OFF;
			if(listener != null) {
				listener.onPathChanged(path);
			}
			switch (v.getId()) {
			case R.id.flash_auto_button:
				path = Camera.Parameters.FLASH_MODE_AUTO;
				break;
			case R.id.flash_on_button:
				path = Camera.Parameters.FLASH_MODE_ON;
				break;
			case R.id.flash_off_button:
				path = Camera.Parameters.FLASH_MODE_OFF;
				break;
			case R.id.flash_torch_button:
				path = Camera.Parameters.FLASH_MODE_TORCH;
				break;
			}
			setMode(path);
			if (this.listener != null) {
				this.listener.onPathChanged(path);
			}
			toggleButton.setVisibility(View.VISIBLE);
			optionsPanel.setVisibility(View.GONE);
		}
	}

	public final void disableToggle() {
		toggleButton.setEnabled(false);
	}

	public final void enableToggle() {
		toggleButton.setEnabled(true);
	}

	public final void scheduleHide() {
		handler.sendEmptyMessage(8);
	}

	public final void setAvailableModes(List<String> flashModes) {
		// Null or empty support means no flash, so the whole control is hidden.
		if (flashModes == null || flashModes.isEmpty()) {
			setVisibility(View.GONE);
		} else if (flashModes.size() == 1
				&& flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
				onIcon.setVisibility(View.VISIBLE);
			} else {
				onIcon.setVisibility(View.GONE);
			}

			if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				offIcon.setVisibility(View.VISIBLE);
			} else {
				offIcon.setVisibility(View.GONE);
			}

			if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
				autoIcon.setVisibility(View.VISIBLE);
			} else {
				autoIcon.setVisibility(View.GONE);
			}
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				torchIcon.setVisibility(View.VISIBLE);
			} else {
				torchIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any string outside the four known modes hides the whole view instead of changing the icon.
	 */
	public final void setMode(String path) {
		if (Camera.Parameters.FLASH_MODE_AUTO.equals(path)) {
			toggleButton.setImageResource(R.drawable.icon_viewfinder_flash_auto);
		} else if (Camera.Parameters.FLASH_MODE_ON.equals(path)) {
			toggleButton.setImageResource(R.drawable.icon_viewfinder_flash_on);
		} else if (Camera.Parameters.FLASH_MODE_OFF.equals(path)) {
			toggleButton.setImageResource(R.drawable.icon_viewfinder_flash_off);
		} else if (Camera.Parameters.FLASH_MODE_TORCH.equals(path)) {
			toggleButton
					.setImageResource(R.drawable.icon_viewfinder_flash_torch);
		} else {
			setVisibility(View.GONE);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

}
