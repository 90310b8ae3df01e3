package com.calledor.dongast.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.calledor.dongast.R;
import com.calledor.dongast.common.Constants;

/**
 * 알림창, 선택창, 토스트.<br/>
 * 창이 닫힐 때 OnCloseListener 를 한 번 부른다 (닫히는 순간의 리스너를 읽으므로 show 뒤에 설정해도 된다).
 * <ul>
 * <li>showAlert : 누른 버튼의 순서 1, 2, ... (버튼 없이 닫히면 0)</li>
 * <li>showSelet : 고른 항목의 index 0, 1, ... (취소하면 -1)</li>
 * <li>showSeletPhoto : 1 카메라, 2 앨범, 3 사진 삭제 (취소하면 0)</li>
 * </ul>
 */
public class Alert
{
	public interface OnCloseListener
	{
		void onClose(DialogInterface dialog, int which);
	}

	private OnCloseListener mListener = null;

	public void setOnCloseListener(OnCloseListener listener)
	{
		mListener = listener;
	}

	// 닫힐 때 result[0] 를 리스너에 넘긴다.
	private void show(AlertDialog.Builder builder, final int[] result)
	{
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null)
					mListener.onClose(dialog, result[0]);
			}
		});
		builder.show();
	}

	public void showAlert(Context context, String message)
	{
		showAlert(context, message, true, new String[] { LangUtil.getStringFromRes(context, R.string.confirm) });
	}

	// buttons : 1~3개. flag : 버튼 밖(뒤로가기)으로 닫을 수 있는지
	public void showAlert(Context context, String message, boolean flag, String[] buttons)
	{
		final int[] result = { 0 };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(flag);

		for (int i = 0; i < buttons.length && i < 3; i++) {
			final int which = i + 1;
			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int w) {
					result[0] = which;
				}
			};
			if (i == 0)
				builder.setPositiveButton(buttons[i], click);
			else if (i == 1)
				builder.setNegativeButton(buttons[i], click);
			else
				builder.setNeutralButton(buttons[i], click);
		}
		show(builder, result);
	}

	// 하나를 고르는 목록. checkedIndex 가 -1 이면 선택 없음
	public void showSelet(Context context, String title, int checkedIndex, String[] items)
	{
		final int[] result = { -1 };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		builder.setSingleChoiceItems(items, checkedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result[0] = which;
				dialog.dismiss();
			}
		});
		show(builder, result);
	}

	// 사진 가져오기 : 카메라, 앨범, (사진이 있으면) 삭제
	public void showSeletPhoto(Context context, boolean hasPhoto)
	{
		final int[] result = { 0 };
		boolean en = Constants.LANG_TYPE == 2;
		String camera = en ? "Take a photo" : "사진 촬영";
		String gallery = en ? "Choose from album" : "앨범에서 선택";
		String[] items = hasPhoto
				? new String[] { camera, gallery, LangUtil.getStringFromRes(context, R.string.delete) }
				: new String[] { camera, gallery };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result[0] = which + 1;
			}
		});
		show(builder, result);
	}

	public static void toastLong(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void toastShort(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void toastShort(Context context, int resId)
	{
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
