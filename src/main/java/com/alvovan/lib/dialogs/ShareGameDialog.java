package com.alvovan.lib.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.alvovan.lib.R;
import com.alvovan.lib.enums.AnalyticsEvent;
import com.alvovan.lib.listeners.ShareInnerListener;
import com.alvovan.lib.managers.AnalyticsManager;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.utils.DeviceUtils;

/**
 * Dialog offering an SMS invite, an update and the system share. Every choice goes to the
 * listener, and the dialog then closes.
 */
public class ShareGameDialog extends DialogFragment implements View.OnClickListener {

	private ShareInnerListener mShareInnerListener;
	private Boolean mShowInviteBySms = true;
	private Boolean mShowUpdate = false;
	
	/**
	 * The framework recreates fragments through this constructor. The listener and flags set by
	 * the other constructor are not restored here: the update is not offered, and with no
	 * listener the dialog closes in onResume.
	 */
	public ShareGameDialog() {
		
	}
	
	@SuppressLint("ValidFragment")
	public ShareGameDialog(ShareInnerListener shareInnerListener, boolean showUpdate, boolean showInviteBySms) {
		super();
		mShareInnerListener = shareInnerListener;
		mShowUpdate = showUpdate;
		mShowInviteBySms = showInviteBySms;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// sending event
		AnalyticsManager.getInstance().sendScreenEvent(AnalyticsEvent.SHARE_GAME_DIALOG);
		
		// creating builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View rootView = inflater.inflate(R.layout.share_game_dialog_layout, null);
		builder.setView(rootView);
				
		// declaring buttons
		Button inviteBySmsBtn = (Button) rootView.findViewById(R.id.inviteBySmsBtn);
		inviteBySmsBtn.setOnClickListener(this);
		
		// verify if can send sms and hide button
		if (! DeviceUtils.canSendSms(getActivity())) {
			// The device's SMS ability overrides the caller's request. onResume also reads this
			// flag.
			mShowInviteBySms = false;
		}
		
		// remove invite by sms button
		if (! mShowInviteBySms) {
			inviteBySmsBtn.setVisibility(View.GONE);
		}
		
		// creating variables
		Button updateBtn = (Button) rootView.findViewById(R.id.updateBtn);
		
		// if not logged in
		if (!LoginManager.getInstance().isLoggedIn()) {
			// Either being logged out or not being asked for the update hides the button on its
			// own.
			updateBtn.setVisibility(View.GONE);
		}
		
		// remove update button if not requested
		if (!mShowUpdate) {
			updateBtn.setVisibility(View.GONE);
		}
		
		ImageButton shareBtn = (ImageButton) rootView.findViewById(R.id.shareBtn);
		
		updateBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		
		// creating dialog
		AlertDialog dialog = builder.create();
		// Zero padding lets the custom layout reach the dialog edges.
		dialog.setView(rootView, 0, 0, 0, 0);
		return dialog;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Recreated without a listener, the dialog closes. With neither SMS nor update requested,
		// it skips itself and goes straight to the system share.
		if (mShareInnerListener == null) {
			dismiss();
		} else if (! mShowInviteBySms && ! mShowUpdate) {
			mShareInnerListener.onSystemShare();
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		
		// Any view other than the update and SMS buttons counts as the system share. The update
		// choice sends no analytics event.
		if (v.getId() == R.id.updateBtn) {
			mShareInnerListener.onUpdate();
		} else {
			if (v.getId() == R.id.inviteBySmsBtn) {
				mShareInnerListener.onInviteBySms();
				AnalyticsManager.getInstance().sendEvent(AnalyticsEvent.SHARE_GAME_BY_SMS_PRESSED);
			} else {
				mShareInnerListener.onSystemShare();
				AnalyticsManager.getInstance().sendEvent(AnalyticsEvent.SHARE_GAME_BY_NATIVE_PRESSED);
			}
		}
		
		dismiss();
	}

}
