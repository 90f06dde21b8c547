/*
 * Shows a debug dialog with a short error text and a button that switches between that text and a
 * longer call-stack text. showDialog inflates the layout named layout_adlocal_debug from the host
 * app's resources, finds its views by name, points both buttons at this object, and keeps the
 * shown dialog. onClick then uses those stored views, so it only works after showDialog has
 * succeeded.
 */
package com.dorvira.adlocal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class DebugAlertDialog implements View.OnClickListener {
	private String msg = null;
	private String detailMsg = null;
	private Context context = null;
	private AlertDialog dialog = null;
	private TextView viewMessage = null;
	private Button btnClose = null;
	private Button btnCallStack = null;
	
	/**
	 * True while the call-stack text is on screen; each click on the call-stack button flips it.
	 */
	private boolean isViewCallStack = false;
	
	public DebugAlertDialog(Context context, String msg, String detailMessage) {
		this.msg = msg;
		this.detailMsg = detailMessage;
		this.context = context;
	}
	
	public void showDialog() {
		try {
			AlertDialog.Builder adb = new AlertDialog.Builder(this.context);
			adb.setTitle("Exception!!");

			String resourcePakage = this.context.getApplicationContext().getPackageName();
			Resources res = this.context.getApplicationContext().getResources();
			// Layouts and ids are looked up by name at run time; a name the app does not define
			// gives 0.
			int idLayoutXml = res.getIdentifier("layout_adlocal_debug", "layout", resourcePakage);
			int idMessage = res.getIdentifier("id_adlocal_debug_message", "id", resourcePakage);
			int idClose = res.getIdentifier("id_adlocal_debug_close", "id", resourcePakage);
			int idCallStack = res.getIdentifier("id_adlocal_debug_callstack", "id", resourcePakage);
			
			View root 			= LayoutInflater.from(this.context).inflate(idLayoutXml, null);
			viewMessage 		= root.findViewById(idMessage);
			btnClose 			= root.findViewById(idClose);
			btnCallStack 		= root.findViewById(idCallStack);
			
			btnClose.setOnClickListener(this);
			btnCallStack.setOnClickListener(this);
			
			viewMessage.setText(this.msg);
			btnCallStack.setText("show callstack");
			viewMessage.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			adb.setView(root);
			
			// show() builds and displays the dialog in one step; the returned dialog is kept so
			// the close button can cancel it. Any exception before this point is dropped, so no
			// dialog appears and nothing reaches the caller.
			dialog = adb.show();
			
		} catch (Exception e) {

		}
	}


	@Override
	public void onClick(View view) {
		try {
			// The two checks are independent; since a view matches at most one button, at most one
			// branch runs per click.
			if (view.equals(btnClose)) {
				dialog.cancel();
			}
			
			if (view.equals(btnCallStack)) {
				this.isViewCallStack = !this.isViewCallStack;
				
				if (this.isViewCallStack) {
					viewMessage.setText(this.detailMsg);
					btnCallStack.setText("show error");
				} else {
					viewMessage.setText(this.msg);
					btnCallStack.setText("show callstack");
				}
			}
		} catch (Exception e) {

		}
	}
	
}
