/*
 * Shows a swipeable set of photos whose paths arrive in the launching Intent, and offers two
 * top-bar buttons that share the current photo through ACTION_SEND. getBundle fills the list and
 * extras that init needs, and init also needs the pager found by findView. The image button sends
 * a file already in the internal cache, copying it into the external cache first if needed. The
 * text button redraws the displayed image into a bitmap, saves it to the internal cache, copies it
 * to the external cache, and sends it through a chooser with the message text and an optional
 * recipient address. Every failure on either share path is caught and only logged.
 */
package com.calledor.dongast.atv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.calledor.dongast.R;
import com.calledor.dongast.adapter.PhotoViewPagerAdapter;
import com.calledor.dongast.util.FileUtil;
import com.calledor.dongast.util.FormatUtil;
import com.calledor.dongast.util.ImageUtil;
import com.calledor.dongast.util.LangUtil;
import com.calledor.dongast.util.LogUtil;
import com.calledor.dongast.view.HackyViewPager;
import com.calledor.dongast.view.ZoomGImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 사진 상세화면
 */
public class AtvShowPhoto extends AtvBase {
    PhotoViewPagerAdapter mAdapter = null;
    ViewPager mPager = null;
    /**
     * Starts empty but is replaced by the Intent extra in getBundle, which may be null when the
     * extra is absent.
     */
    private ArrayList<String> mUrlList = new ArrayList<>();
    private String title = "";
    /**
     * Stays null, not empty, when the Intent lacks the extra, because getStringExtra then returns
     * null; the share code passes it on as is.
     */
    private String message = "";
    private String send_email = "";

    @Override
    protected boolean getBundle() {
        // The activity counts as usable only when a non-empty list arrives; title, message and
        // email may each be null.
        mUrlList = getIntent().getStringArrayListExtra("EXTRAS_DATA");
        title = getIntent().getStringExtra("EXTRAS_TITLE");
        message = getIntent().getStringExtra("EXTRAS_DATA_message");
        send_email = getIntent().getStringExtra("EXTRAS_USER_EMAIL");
        Log.i("AtvShowPhoto getBundle ", Integer.toString(mUrlList != null ? mUrlList.size() : 0));
        if (mUrlList != null && mUrlList.size() > 0) {
            LogUtil.i("mUrlList 0번째 " + mUrlList.get(0));
        }
        return (mUrlList != null && mUrlList.size() > 0);
    }


    @Override
    protected void setView() {
        setView(R.layout.atv_photo_detail);
    }

    @Override
    protected void findView() {
        mPager = (HackyViewPager) findViewById(R.id.pager);
    }


    @Override
    protected void init() {
        //탑타이틀
        mTxtTopTitle.setVisibility(View.VISIBLE);
        //탑버튼좌측
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        // With this local flag at 0 the branch runs, so the back button's background is removed.
        int back_button_bg_yn = 0;
        if (back_button_bg_yn == 0) {
            mBtnTopLeftImg.setBackground(null);
        }


        //탑버튼우측1
        mBtnTopRightImg3.setVisibility(View.GONE);
        mBtnTopRightImg3.setImageResource(R.drawable.btn_top_link);
        //탑버튼우측2
        mBtnTopRightTxt2.setVisibility(View.VISIBLE);
        mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);
        mBtnTopRightTxt2.setText("보내기");


        // The adapter gets the same list object that getBundle set, so mUrlList.size() in
        // setTopTitle matches the pager's page count.
        mAdapter = new PhotoViewPagerAdapter(this, mUrlList);
        mPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mPager.setCurrentItem(0);

        setTopTitle();
    }

    private void setTopTitle() {
        // A non-empty title from the Intent is fixed; otherwise the title shows a counter that is
        // rebuilt on each page change. For example, page index 2 of 5 photos gives the resource
        // string followed by "(3/5)".
        if (title != null && title.length() > 0)
            mTxtTopTitle.setText(title);
        else
            mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.photo_detail) + "(" + (mPager.getCurrentItem() + 1) + "/" + mUrlList.size() + ")");
    }

    @Override
    protected void configureListener() {
        //탑버튼좌측  클릭이벤트
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AtvShowPhoto.this.finish();
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Keeps the position counter in the title in step with the page shown.
                setTopTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mBtnTopRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The file name comes from the current page's URL and is looked up as-is in
                    // both cache directories.
                    String url = mAdapter.getItemUrl(mPager.getCurrentItem());
                    String fileName = FileUtil.getFileName(url);
                    Log.i("클릭 url", url);
                    Log.i("클릭 fileName", fileName);


                    if (FormatUtil.isNullorEmpty(fileName))
                        throw new Exception("파일명 없음");

                    String dirPath = getContext().getCacheDir().getAbsolutePath();
                    // getExternalCacheDir returns null when external storage is unavailable; the
                    // resulting exception ends in the catch below with only a log line.
                    String sdDirPath = getContext().getExternalCacheDir().getAbsolutePath();

                    String imgLocalPath = dirPath + "/" + fileName;
                    String sdCardLocalPath = sdDirPath + "/" + fileName;

                    File file = new File(dirPath);

                    if (!file.isDirectory()) {
                        file.mkdir();
                    }


                    File sdCardFile = new File(sdCardLocalPath);

                    // When an external copy with this name already exists, it is sent without
                    // recopying. Otherwise the internal file must exist, or copyFile returns false
                    // and the failure is thrown and logged.
                    if (!sdCardFile.isFile()) {
                        if (copyFile(new File(imgLocalPath), sdCardLocalPath)) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // This path sends a plain file URI, unlike the text button, which
                            // switches to a FileProvider URI on newer platforms.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sdCardFile));
                            intent.setType("image/*");
                            startActivity(intent);
                        } else {
                            if (!sdCardFile.isFile())
                                throw new Exception("파일복사실패");
                        }

                    } else {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sdCardFile));
                        intent.setType("image/*");
                        startActivity(intent);
                    }


                } catch (Exception e) {
                    Log.i("파일 공유 실패", e.toString());
                }
            }
        });

        //탑버튼우측2 클릭
        mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // The page shown: PhotoViewPagerAdapter tags each page's image with its URL.
                    PhotoView iv = (PhotoView) mPager.findViewWithTag(mAdapter.getItemUrl(mPager.getCurrentItem()));

                    // A null PhotoView or drawable, or a drawable without an intrinsic size,
                    // throws here, and the click ends in the catch below.
                    Bitmap bmp = drawableToBitmap(iv.getDrawable());

                    String url = mAdapter.getItemUrl(mPager.getCurrentItem());
                    String fileName = FileUtil.getFileName(url);
                    Log.i("클릭 url", url);
                    Log.i("클릭 fileName", fileName);

                    if (FormatUtil.isNullorEmpty(fileName))
                        throw new Exception("파일명 없음");


                    String dirPath = getContext().getCacheDir().getAbsolutePath();
                    String sdDirPath = getContext().getExternalCacheDir().getAbsolutePath();

                    String imgLocalPath = dirPath + "/" + fileName;
                    String sdCardLocalPath = sdDirPath + "/" + fileName;

                    // The bitmap is written to the internal cache first; the isFile check below is
                    // the only confirmation that this save produced a file.
                    ImageUtil.SaveBitmapToFileCache(bmp, imgLocalPath);

                    File file = new File(dirPath);

                    // The cache directory check runs after the save above, so it only matters for
                    // later steps that expect the directory.
                    if (!file.isDirectory()) {
                        file.mkdir();
                    }


                    File imgFile = new File(imgLocalPath);


                    LogUtil.e("imgLocalPath " + imgLocalPath);

                    if (!imgFile.isFile())
                        throw new Exception("파일아님");


                    File sdCardFile = new File(sdCardLocalPath);
                    Uri fileuri = Uri.fromFile(sdCardFile);

                    // On API 24 and up the shared URI comes from the FileProvider authority
                    // "com.calledor.dongast.provider"; below that the file URI from the line above is
                    // kept. The URI is built before the copy below, so it names the external-cache
                    // path whether or not that file exists yet.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileuri = FileProvider.getUriForFile(AtvShowPhoto.this.getApplicationContext(),
                                "com.calledor.dongast.provider",
                                sdCardFile);
                    }

                    // The copy to the external cache happens only when no file with this name is
                    // there yet. If one exists from an earlier share, that older file is sent, not
                    // the bitmap just saved.
                    if (!sdCardFile.isFile()) {
                        if (copyFile(new File(imgLocalPath), sdCardLocalPath)) {
                            LogUtil.e("!file.isFile() in");

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra(Intent.EXTRA_STREAM, fileuri);
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                            // The recipient is added only for a non-empty address; EXTRA_EMAIL
                            // takes an array, so the single address is wrapped.
                            if (send_email != null && send_email.length() > 0) {
                                String[] address = new String[1];
                                address[0] = send_email;
                                intent.putExtra(Intent.EXTRA_EMAIL, address);
                            }
                            intent.setType("plain/text");

                            // The chooser lets the user pick the target app each time instead of
                            // any default handler.
                            startActivity(Intent.createChooser(intent, "Choose App"));
                        } else {
                            if (!sdCardFile.isFile())
                                throw new Exception("파일복사실패");
                        }

                    } else {
                        LogUtil.e("file.isFile() in");
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra(Intent.EXTRA_STREAM, fileuri);
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        if (send_email != null && send_email.length() > 0) {
                            String[] address = new String[1];
                            address[0] = send_email;
                            intent.putExtra(Intent.EXTRA_EMAIL, address);
                        }
                        intent.setType("plain/text");
                        startActivity(Intent.createChooser(intent, "Choose App"));
                    }
                } catch (Exception e) {
                    Log.i("파일 공유 실패", e.toString());
                }

            }
        });


    }


    /**
     * 캐싱된 이미지를 로딩하여 이미지 뷰에 표시
     */
    private void setImageView(final ZoomGImageView imageView, final String url) {
        // The old callback is removed and the tag is cleared before the new callback is attached.
        // This way the view carries the url tag only once a bitmap for that url has been
        // delivered.
        imageView.setCallback(null);
        String fileName = FileUtil.getFileName(url);
        imageView.setTag(null);
        imageView.setCallback(new ZoomGImageView.Callback() {
            @Override
            public void callback(int flag, Object tag, Bitmap bmp) {
                // A null bitmap leaves both the image and the tag unchanged, so a failed load
                // leaves the tag null.
                if (bmp != null) {
                    imageView.setImageBitmap(bmp);
                    imageView.setTag(url);
                }
            }
        });
        // The full address is a fixed host prefix joined with the page URL; the file name is the
        // cache key used for the local copy.
        imageView.setImageURLCache("https://media.example" + url, fileName);
    }

    /**
     * Streams the source to save_file in 1024-byte chunks, replacing any file at that path.
     * Returns false when the source is null or does not exist, or when the copy fails; a partial
     * copy is then removed.
     */
    private boolean copyFile(File file, String save_file) {
        boolean result;
        // A missing source returns false before any output file is opened, so nothing at save_file
        // is touched or truncated.
        if (file != null && file.exists()) {
            // Try-with-resources closes both streams even when the copy throws; the output is
            // closed before the catch deletes the partial file.
            try (FileInputStream fis = new FileInputStream(file);
                 FileOutputStream newfos = new FileOutputStream(save_file)) {
                byte[] buffer = new byte[1024];
                int readcount = 0;
                // Each read may fill less than the buffer, so only readcount bytes are written.
                // For example, 2500 bytes arrive as 1024, 1024 and 452, then -1 ends the loop.
                while ((readcount = fis.read(buffer, 0, 1024)) != -1) {
                    newfos.write(buffer, 0, readcount);
                }
            } catch (Exception e) {
                e.printStackTrace();
                new File(save_file).delete();
                return false;
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns a Bitmap for any drawable. A BitmapDrawable hands back its own bitmap. Any other
     * drawable is rendered at its intrinsic size onto a new ARGB_8888 bitmap, which fails when
     * that size is not positive.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // Bounds must match the canvas before draw, or the drawable would paint into its
            // previous bounds instead of filling the new bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }
}
