/*
 * Update-check callback for the home screen. It shows the update dialog with the returned info
 * only for status 0; every other status is ignored.
 */
package com.ei.hdrphoto;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 版本更新
 */
final class UpdateListener implements UmengUpdateListener {
	
	final HomeActivity activity;
	
	UpdateListener(HomeActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        switch (updateStatus) {
        case 0: // has update
            UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
            break;
        }
    }
}
