/*
 * Helpers for display metrics, server image URLs, saving bitmaps, reading image bounds and EXIF
 * rotation, and turning a gallery Uri into a readable file path. getRealImagePath first asks the
 * content provider for a file path. If there is none or it cannot be read, it copies the content
 * into the cache directory. Failures are logged and give null, 0 or no file rather than
 * exceptions.
 */
package com.calledor.dongast.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil
{
	// 서버에 저장된 이미지 경로 앞에 붙는 주소
	private static final String IMG_HOST = "https://events.example";

	public static float dipToPixel(Context context, float dp)
	{
		// Multiplies dp by the display density; 10dp at density 2.0 gives 20.0px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	// {가로, 세로} px
	public static int[] getDisplaySize(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	// 서버 경로("/data/uploaded/...")에 주소를 붙인다. size 는 서버가 따로 받지 않는다.
	public static String wrapImgUrl(String url, String size)
	{
		// Empty values and URLs that already start with a scheme are returned unchanged; size is
		// never used.
		if (FormatUtil.isNullorEmpty(url) || url.startsWith("http://") || url.startsWith("https://"))
			return url;
		// Adds a slash only when needed: both "a/b.jpg" and "/a/b.jpg" become IMG_HOST +
		// "/a/b.jpg".
		return IMG_HOST + (url.startsWith("/") ? "" : "/") + url;
	}

	public static File toFile(String path)
	{
		return new File(path);
	}

	public static void SaveBitmapToFileCache(Bitmap bitmap, String path)
	{
		// The format is chosen by extension only: .jpg or .jpeg gives JPEG, anything else PNG. PNG
		// ignores the quality of 100.
		String lower = path.toLowerCase();
		Bitmap.CompressFormat format = (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(format, 100, out);
		} catch (IOException e) {
			LogUtil.w(e);
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				LogUtil.w(e);
			}
		}
	}

	// {가로, 세로}, 읽을 수 없으면 null
	public static int[] getImageSize(String path)
	{
		if (FormatUtil.isNullorEmpty(path))
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is decoded: decodeFile returns no bitmap but fills outWidth and
		// outHeight, which stay non-positive when the file cannot be read.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		return new int[] { options.outWidth, options.outHeight };
	}

	// EXIF 방향 (0, 90, 180, 270)
	public static int getPhotoOrientationDegree(String path)
	{
		try {
			ExifInterface exif = new ExifInterface(path);
			// Flip, transpose and unknown orientations all fall through to 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:  return 90;
				case ExifInterface.ORIENTATION_ROTATE_180: return 180;
				case ExifInterface.ORIENTATION_ROTATE_270: return 270;
			}
		} catch (IOException e) {
			LogUtil.w(e);
		}
		return 0;
	}

	// 갤러리 Uri 의 파일 경로. 경로를 알 수 없으면 캐시 폴더에 복사한 파일의 경로.
	public static String getRealImagePath(Context context, Uri uri)
	{
		if ("file".equals(uri.getScheme()))
			return uri.getPath();

		String path = null;
		Cursor cursor = null;
		try {
			// The provider may refuse the DATA column or throw, so any exception only leaves path
			// null and leads to the copy fallback.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (idx >= 0)
					path = cursor.getString(idx);
			}
		} catch (Exception e) {
			LogUtil.w(e);
		} finally {
			if (cursor != null) cursor.close();
		}
		// A path that exists in the media store but cannot be read also falls through to copying.
		if (path != null && new File(path).canRead())
			return path;

		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null)
				return null;
			// The name is unique by current time and always ends in .jpg whatever the content;
			// this method never deletes the copy.
			File file = new File(context.getCacheDir(), "gallery_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtil.w(e);
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				LogUtil.w(e);
			}
		}
	}
}
