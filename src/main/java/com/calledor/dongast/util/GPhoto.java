/*
 * Starts the camera or the gallery picker from a host activity and turns the returned picture into
 * a file path, pixel size and rotation for a callback. takeCamera or takeGallery must be called
 * first. The host must then forward its onActivityResult to the same instance, because takeCamera
 * stores the output Uri in mImgOriginUri and the result handler reads it back. getScaleBitmap then
 * decodes the file at a reduced sample size, using the width and height the callback delivered.
 */
package com.calledor.dongast.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GPhoto
{
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the host
     * must not reuse them for its own requests.
     */
    public static final int TAKE_PICTURE	    = 6842;
    public static final int TAKE_FROM_GALLERY 	= 6843;

    private Activity mActivity 		= null;
    /**
     * Set by takeCamera before the camera starts, and replaced by the picked Uri in the gallery
     * branch.
     */
    private Uri      mImgOriginUri 	= null;

    public GPhoto(Activity activity)
    {
        mActivity = activity;
    }

    // Take Picture 를 불러온다.
    public void takeCamera()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date d = new Date(System.currentTimeMillis());
        // The timestamp has one-second resolution, so two captures within the same second get the
        // same name.
        String fileName = format.format(d) + ".png";

        // 캐시폴더에 날짜_시간.png 이름으로 저장된다.
        File fDir = mActivity.getExternalCacheDir();
        File photo  = new File(fDir.getAbsolutePath(), fileName);
        // Kept in the field because the camera result is not read for the path; onActivityResult
        // uses this Uri instead.
        mImgOriginUri = Uri.fromFile(photo);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 촬영한 사진이 저장될 위치를 지정한다.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImgOriginUri);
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
        // A cancelled or failed pick returns quietly, with no toast and no callback.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        // 선택한 사진의 경로, 크기, 방향을 구해서 콜백으로 넘겨준다.
        try
        {
            if (requestCode == TAKE_PICTURE)
            {
                // 가져온 이미지 파일(사실분 이미지가 저장된 경로)이 정상인지 체크한다.
                if (mImgOriginUri == null)
                {
                    // Caught below, so a missing Uri ends in the retry toast rather than a crash.
                    throw new Exception();
                }

                String imagePath = mImgOriginUri.getPath();
                LogUtil.d("TAKE_CROP_IMAGE imagePath : " + imagePath);

                // 비트맵을 리사이징 할 때 사이즈가 필요해서 구해둔다.
                int [] size = ImageUtil.getImageSize(imagePath);
                // A null size means the file could not be measured, which is treated like any
                // other failure.
                if (size == null)
                {
                    throw new Exception();
                }

                // 사진의 방향을 알아낸다.
                int degree = ImageUtil.getPhotoOrientationDegree(imagePath);

                LogUtil.d("TAKE_CROP_IMAGE imgWidth : " + size[0]);
                LogUtil.d("TAKE_CROP_IMAGE imgHeight: " + size[1]);
                LogUtil.d("TAKE_CROP_IMAGE degree: " + degree);

                if(callBack != null)
                {
                    callBack.onResult( imagePath, size[0], size[1], degree );
                }
            }
            else if (requestCode == TAKE_FROM_GALLERY)
            {
                // 가져온 이미지 파일(사실분 이미지가 저장된 경로)이 정상인지 체크한다.
                mImgOriginUri = data.getData();

                if (mImgOriginUri == null)
                {
                    throw new Exception();
                }

                // The picker returns a content Uri, which ImageUtil.getRealImagePath resolves to a
                // file path before it is measured.
                String imagePath = ImageUtil.getRealImagePath( mActivity, mImgOriginUri );
                LogUtil.d("TAKE_CROP_IMAGE imagePath : " + imagePath);

                // 비트맵을 리사이징 할 때 사이즈가 필요해서 구해둔다.
                int [] size = ImageUtil.getImageSize(imagePath);
                if (size == null)
                {
                    throw new Exception();
                }

                // 사진의 방향을 알아낸다.
                int degree = ImageUtil.getPhotoOrientationDegree(imagePath);

                LogUtil.d("TAKE_CROP_IMAGE imgWidth : " + size[0]);
                LogUtil.d("TAKE_CROP_IMAGE imgHeight: " + size[1]);
                LogUtil.d("TAKE_CROP_IMAGE degree: " + degree);

                if(callBack != null)
                {
                    callBack.onResult( imagePath, size[0], size[1], degree );
                }
            }
        }
        catch(Exception e)
        {
            Alert.toastShort(mActivity, "다시 시도해 주세요.");
            e.printStackTrace();
        }
    }

    public Bitmap getScaleBitmap(String imagePath, int imgWidth, int imgHeight, int orientation)
    {
        // 메모리와 사진 선명도에 따라서 Scale을 변경하려면 여기에 걸어 둬야 한다.
        // 적당한 Resize Scale을 구한다.
        float inSampleSize = 0;
        // The shorter side sets the scale: 4000x3000 gives 3000 / 300 = 10, and because the
        // division is on ints before the float assignment, 599 gives 1.
        if (imgWidth > imgHeight)
        {
            inSampleSize = imgHeight / 300;
        }
        else
        {
            inSampleSize = imgWidth / 300;
        }

        // A shorter side under 300 gives 0, which BitmapFactory treats like 1, meaning the image
        // is decoded at full size.
        if (inSampleSize < 0)
        {
            inSampleSize = 0;
        }

        // 원본 이미지를 비트맵으로 읽어들리되, 크기는 위에서 구한 Scale로 조절한다.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = Math.round(inSampleSize);

        // 비트맵을 읽었다.
        return BitmapFactory.decodeFile(imagePath, opt);
    }

    /**
     * Receives the path, the width and height in pixels and the rotation in degrees; it is called
     * only after all of them were obtained.
     */
    public interface ICropCallBack
    {
        public void onResult(String imagePath, int imgWidth, int imgHeight, int degree);
    }
}
