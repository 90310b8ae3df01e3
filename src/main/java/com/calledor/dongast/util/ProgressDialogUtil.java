/*
 * Shows a full-screen translucent loading overlay and hides it again. The caller keeps the
 * returned Dialog and passes it back on later calls. A non-null dialog is only re-shown if hidden,
 * while null makes a new overlay be built, so listeners take effect only at creation. show builds
 * a cancelable spinner on a transparent backdrop. showCustom builds a non-cancelable dimmed
 * overlay whose frame animation runs while it is visible. dismiss does nothing for a null or
 * hidden dialog.
 */
package com.calledor.dongast.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calledor.dongast.R;

/**
 * 안드로이드 프로그래스 바 로딩중(원형) 대체 유틸
 */
public class ProgressDialogUtil
{
	public ProgressDialogUtil() {}

	public static Dialog show(Context context, Dialog dialog)
	{
		return show(context, dialog, null, null);
	}

	/**
	 * Each shorter overload delegates to the four-argument show, passing null for any listener not
	 * given.
	 */
	public static Dialog show(Context context, Dialog dialog, DialogInterface.OnDismissListener listener)
	{
		return show(context, dialog, listener, null);
	}

	public static Dialog show(Context context, Dialog dialog, DialogInterface.OnCancelListener listener)
	{
		return show(context, dialog, null, listener);
	}

	public static Dialog show(Context context, Dialog dialog, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnCancelListener cancelListener)
	{
		try
		{
			if (dialog != null)
			{
				if (dialog.isShowing() == false)
					dialog.show();
			}
			else
			{
				dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

				LinearLayout ll = new LinearLayout(context);
				ProgressBar pb = new ProgressBar(context);
				pb.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_circle));
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setGravity(Gravity.CENTER);
				ll.setBackgroundColor(Color.TRANSPARENT);
				ll.addView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				dialog.addContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				dialog.setCancelable(true);
				if (cancelListener != null)
					dialog.setOnCancelListener(cancelListener);
				if (dismissListener != null)
					dialog.setOnDismissListener(dismissListener);
				dialog.show();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Returns the dialog that was shown or created. After a caught exception it may be only
		// partly set up, or still null if the Dialog constructor itself failed.
		return dialog;
	}

	/**
	 * 로딩 다이얼로그 제거 유틸<br>
	 * null 에 대한 처리를 유틸에서 해주므로 가능한 해당 메서드를 사용해서 다이얼로그를 제거
	 * @param dialog
	 */
	public static void dismiss(Dialog dialog)
	{
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static Dialog showCustom(Context context, Dialog dialog)
	{
		try
		{
			if (dialog != null)
			{
				if (dialog.isShowing() == false)
					dialog.show();
			}
			else
			{
				dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

				LinearLayout ll = new LinearLayout(context);
				final ImageView iv = new ImageView(context);
				iv.setBackgroundResource(R.drawable.progress_download);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setGravity(Gravity.CENTER);
				// The colour is ARGB: alpha 0x90 (144 of 255, about 56% opacity) over black,
				// dimming the screen behind the animation.
				ll.setBackgroundColor(0x90000000);
				ll.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				// The animation is started from the show callback and stopped from the dismiss
				// callback, which ties it to the dialog's visibility. Both casts require the
				// progress_download background to be an AnimationDrawable.
				dialog.setOnShowListener(new DialogInterface.OnShowListener()
				{
					@Override
					public void onShow(DialogInterface dialog)
					{
						((AnimationDrawable) iv.getBackground()).start();
					}
				});
				dialog.addContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				// Unlike show, this overlay cannot be closed by the user, so the caller must call
				// dismiss when the work finishes.
				dialog.setCancelable(false);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						((AnimationDrawable) iv.getBackground()).stop();
					}
				});
				dialog.show();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return dialog;
	}


}
