// Stands in for Android's managed dialogs in Activity.showDialog(int, Bundle): Android creates the
// dialog with onCreateDialog(id, args) (whose default calls onCreateDialog(id)), while
// Robolectric's ShadowActivity calls only onCreateDialog(id), so activities that override the
// two-argument form got no dialog and dismissDialog(id) threw.
package com.ei.hdrphoto.shadows;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

@Implements(Activity.class)
public class ShadowDialogActivity extends ShadowActivity {

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
		if (!dialogs.containsKey(id)) {
			Dialog dialog = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
			if (dialog == null) {
				return false;
			}
			// Stored here so that ShadowActivity.showDialog reuses this dialog and does not call
			// onCreateDialog(id).
			dialogs.put(id, dialog);
		}
		return super.showDialog(id, args);
	}
}
