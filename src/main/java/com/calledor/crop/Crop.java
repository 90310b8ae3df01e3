/*
 * Launches the camera, which writes into a timestamped PNG in the external cache exposed through
 * FileProvider, or the gallery picker. From onActivityResult it sends the chosen image to a 1:1
 * crop activity sized mSize x mSize. It then reports the image path, width, height and ImageUtil's
 * orientation degree through ICropCallBack. State passes between calls in fields: takeCamera sets
 * mCameraFile for the TAKE_PICTURE result, and startCrop sets mCropFile and mSourcePath for the
 * TAKE_CROP result, so the host must forward its results to the same Crop instance. getScaleBitmap
 * separately decodes a subsampled, rotated bitmap.
 */
package com.calledor.crop;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.calledor.dongast.util.Alert;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 카메라/갤러리에서 사진을 가져와 정사각형(size x size)으로 자른 뒤 경로, 크기, 방향을 콜백으로 넘긴다.
 * 자르기 앱이 없으면 가져온 사진을 그대로 넘긴다.
 */
public class Crop
{
    /**
     * Request codes passed to startActivityForResult; onActivityResult returns at once for any
     * other code, so a host can forward every result here.
     */
    public static final int TAKE_PICTURE        = 6852;
    public static final int TAKE_FROM_GALLERY   = 6853;
    public static final int TAKE_CROP           = 6854;

    /**
     * Authority used for every FileProvider.getUriForFile call on the camera and crop cache files.
     */
    private static final String AUTHORITY = "com.calledor.dongast.provider";

    private Activity mActivity      = null;
    /**
     * Edge length in pixels of the square crop output and the target short side in getScaleBitmap,
     * where 0 is treated as 1.
     */
    private int      mSize          = 0;
    private File     mCameraFile    = null;     // 촬영한 사진이 저장될 파일
    private File     mCropFile      = null;     // 자른 사진이 저장될 파일
    private String   mSourcePath    = null;     // 자르기 전 사진의 경로

    public Crop(Activity activity, int size)
    {
        mActivity = activity;
        mSize = size;
    }

    // 캐시폴더의 날짜_시간 이름 파일
    private File newCacheFile(String prefix)
    {
        // Names have one-second resolution, so two calls with the same prefix within one second
        // give the same name: the prefix, then yyyyMMdd_HHmmss, then .png.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = prefix + format.format(new Date(System.currentTimeMillis())) + ".png";
        return new File(mActivity.getExternalCacheDir(), fileName);
    }

    // Take Picture 를 불러온다.
    public void takeCamera()
    {
        // Stored before launching so the TAKE_PICTURE branch of onActivityResult knows which file
        // the camera wrote.
        mCameraFile = newCacheFile("");
        Uri uri = FileProvider.getUriForFile(mActivity, AUTHORITY, mCameraFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 촬영한 사진이 저장될 위치를 지정한다.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivityForResult(intent, TAKE_PICTURE);
    }

    // 갤러리에서 사진을 선택하기 위한 Intent를 생성한다.
    public void takeGallery()
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        mActivity.startActivityForResult(intent, TAKE_FROM_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ICropCallBack callBack)
    {
        // 여기서 보낸 요청이 아니면 무시한다.
        if (requestCode != TAKE_PICTURE && requestCode != TAKE_FROM_GALLERY && requestCode != TAKE_CROP)
        {
            return;
        }
        // Cancelled results return silently: no toast, no callback, and the stored files stay as
        // they are.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        try
        {
            if (requestCode == TAKE_PICTURE)
            {
                // Null when takeCamera was never called on this instance; the throw lands in the
                // catch below and shows the retry toast.
                if (mCameraFile == null)
                {
                    throw new Exception();
                }
                // A content Uri for the same file is made again so the crop activity can read it
                // through the grants set in startCrop.
                startCrop(mCameraFile.getAbsolutePath(), FileProvider.getUriForFile(mActivity, AUTHORITY, mCameraFile), callBack);
            }
            else if (requestCode == TAKE_FROM_GALLERY)
            {
                // A null data Intent makes this call throw NullPointerException, which the same
                // catch turns into the retry toast.
                Uri uri = data.getData();
                if (uri == null)
                {
                    throw new Exception();
                }
                // ImageUtil turns the Uri into a file path, which is kept as the fallback result
                // and later read for size and orientation.
                startCrop(ImageUtil.getRealImagePath(mActivity, uri), uri, callBack);
            }
            else
            {
                // 자른 파일이 비어 있으면 원본을 쓴다.
                if (mCropFile != null && mCropFile.length() > 0)
                {
                    // length() is 0 for a file that was never written, so a crop app that returns
                    // OK without output falls to the source path.
                    sendResult(mCropFile.getAbsolutePath(), callBack);
                }
                else
                {
                    sendResult(mSourcePath, callBack);
                }
            }
        }
        catch(Exception e)
        {
            // Every failure above, including an unmeasurable image in sendResult, ends here and
            // the callback is not called.
            Alert.toastShort(mActivity, "다시 시도해 주세요.");
            e.printStackTrace();
        }
    }

    // 자르기 앱에 size x size 로 잘라 달라고 한다. 받을 앱이 없으면 원본을 그대로 넘긴다.
    private void startCrop(String sourcePath, Uri sourceUri, ICropCallBack callBack) throws Exception
    {
        // Kept so the TAKE_CROP result can fall back to the uncropped image.
        mSourcePath = sourcePath;
        mCropFile = newCacheFile("crop_");
        Uri outUri = FileProvider.getUriForFile(mActivity, AUTHORITY, mCropFile);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX/aspectY 1:1 and outputX/outputY of mSize ask the crop app for a mSize x mSize
        // square.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", mSize);
        intent.putExtra("outputY", mSize);
        intent.putExtra("scale", true);
        // return-data false asks for the result in the EXTRA_OUTPUT file instead of a bitmap
        // inside the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // 원본 읽기와 결과 쓰기 권한을 함께 넘긴다.
        ClipData clip = ClipData.newRawUri("crop", sourceUri);
        clip.addItem(new ClipData.Item(outUri));
        intent.setClipData(clip);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // With no crop activity the TAKE_CROP result never comes, so the source path is reported
        // right away.
        if (intent.resolveActivity(mActivity.getPackageManager()) == null)
        {
            LogUtil.d("Crop no crop activity, use source : " + sourcePath);
            sendResult(sourcePath, callBack);
            return;
        }
        mActivity.startActivityForResult(intent, TAKE_CROP);
    }

    // 사진의 경로, 크기, 방향을 구해서 콜백으로 넘겨준다.
    private void sendResult(String imagePath, ICropCallBack callBack) throws Exception
    {
        LogUtil.d("TAKE_CROP_IMAGE imagePath : " + imagePath);

        // size[0] is passed as width and size[1] as height; a null array aborts through the catch
        // in onActivityResult.
        int [] size = ImageUtil.getImageSize(imagePath);
        if (size == null)
        {
            throw new Exception();
        }
        int degree = ImageUtil.getPhotoOrientationDegree(imagePath);

        // A null callback still measures the image, and can still throw, but reports nothing.
        if (callBack != null)
        {
            callBack.onResult(imagePath, size[0], size[1], degree);
        }
    }

    /**
     * 짧은 변이 size 이상 남도록 줄여 읽고, rotate 만큼 돌려서 돌려준다.
     */
    public Bitmap getScaleBitmap(String imagePath, int imgWidth, int imgHeight, int rotate)
    {
        // 예: 3000x4000, size 200 이면 1/15 로 읽어 200x266
        int inSampleSize = Math.min(imgWidth, imgHeight) / Math.max(mSize, 1);

        // A quotient below 1, when the short side is smaller than mSize, is raised to 1 for a
        // full-size decode.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = Math.max(inSampleSize, 1);
        Bitmap bm = null;
        try
        {
            // The stream is closed in finally even if decoding throws; an IOException such as a
            // missing file is only logged and leaves bm null, so null is returned.
            FileInputStream in = new FileInputStream(imagePath);
            try
            {
                bm = BitmapFactory.decodeStream(in, null, opt);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            LogUtil.w(e);
        }

        // Rotation is skipped when rotate is a multiple of 360, including 0 and -360.
        if (bm != null && rotate % 360 != 0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            // createBitmap can hand back the same instance when nothing changes, so the source is
            // recycled only when a new bitmap was made.
            if (rotated != bm)
            {
                bm.recycle();
            }
            bm = rotated;
        }
        return bm;
    }

    /**
     * Receives the final path (cropped file or source), pixel width and height, and the
     * orientation degree.
     */
    public interface ICropCallBack
    {
        public void onResult(String imgPath, int width, int height, int rotate);
    }
}
