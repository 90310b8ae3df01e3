/*
 * Fills a list where each row shows up to four photos, one for each slot of a DocumentDTO array.
 * getView inflates or reuses a row, then walks the four slots in order. Each slot with JSON is
 * passed to setImage, which makes the view visible, builds the photo URL and hands it to the
 * shared Universal Image Loader for asynchronous display. Each slot without JSON hides its view
 * instead. The display options built once in the constructor are reused for every image.
 */
package com.calledor.dongast.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.module.talk.DocumentDTO;
import com.calledor.dongast.util.JSONUtil;
import com.calledor.dongast.view.GImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class DocumentListAdapter extends BaseAdapter {
    DocumentListAdapter listAdapter;
    private Context context;
    Handler mHandler;
    ImageLoader imageLoader;
    ImageLoader imageLoader2;
    DisplayImageOptions options;
    /**
     * One element per row; each array is indexed 0 to 3, one index per image view in the row.
     */
    private ArrayList<DocumentDTO[]> moduleItems;
    private int mEventID = 0;
    private int mModuleID = 0;

    public DocumentListAdapter(Context context, ArrayList<DocumentDTO[]> moduleItems, Handler handler) {
        this.context = context;
        this.moduleItems = moduleItems;
        this.mHandler = handler;
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader2 = ImageLoader.getInstance();
        // Built once and shared by every load: images are cached both on disk and in memory and
        // scaled exactly to the view. RGB_565 stores each pixel in 2 bytes instead of ARGB_8888's
        // 4, halving bitmap memory. With reset disabled, a recycled view keeps its old bitmap
        // until the new one arrives.
        this.options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public int getCount() {
        // Counts rows, not photos; five arrays give five rows and up to twenty images.
        return this.moduleItems.size();
    }

    public DocumentDTO[] getItem(int position) {
        return this.moduleItems.get(position);
    }

    public long getItemId(int position) {
        // Positions double as ids, so ids are stable only while the list is not reordered.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses the recycled row when one is given, so every view below may still show a previous
        // position's image or visibility.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_photo_main, null);
        } else {
            view = convertView;
        }
        view.findViewById(R.id.baseImgContent);
        final DocumentDTO[] item = this.moduleItems.get(position);
        final GImageView imgContent0 = (GImageView) view.findViewById(R.id.img0);
        final GImageView imgContent1 = (GImageView) view.findViewById(R.id.img1);
        final GImageView imgContent2 = (GImageView) view.findViewById(R.id.img2);
        final GImageView imgContent3 = (GImageView) view.findViewById(R.id.img3);
        LinearLayout baseImgLayout2 = (LinearLayout) view.findViewById(R.id.baseContent);
        // Every array in moduleItems must hold at least four non-null DocumentDTOs, or this loop
        // throws. A slot whose JSON is null hides its image view, which may be a recycled row's.
        for (int i = 0; i < 4; i++) {
            JSONObject object = item[i].getJson();
            // Slot index i maps to image view img{i}, so the DTO order in the array decides the
            // left-to-right order.
            switch (i) {
                case 0:
                    if (object != null) {
                        setImage(imgContent0, object);
                    } else {
                        imgContent0.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:
                    if (object != null) {
                        setImage(imgContent1, object);
                    } else {
                        imgContent1.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    if (object != null) {
                        setImage(imgContent2, object);
                    } else {
                        imgContent2.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    if (object != null) {
                        setImage(imgContent3, object);
                    } else {
                        imgContent3.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
        return view;
    }

    public void setImage(GImageView image, JSONObject object) {
        // Needed because a recycled view may have been hidden by an earlier row whose slot was
        // empty.
        image.setVisibility(View.VISIBLE);
        String content_photo_url = "https://photo-server.example" + JSONUtil.getString(object, "photo_1", "", false);

        // Loads asynchronously; the view is filled later on success. Only failures are acted on,
        // and only by logging.
        imageLoader.displayImage(content_photo_url, image, options, new SimpleImageLoadingListener() {
            public void onLoadingStarted(String imageUri, View view) {
            }

            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Turns the loader's failure type into a readable message for the info log.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "Input/Output error";
                        break;
                    case DECODING_ERROR:
                        message = "Image can't be decoded";
                        break;
                    case NETWORK_DENIED:
                        message = "Downloads are denied";
                        break;
                    case OUT_OF_MEMORY:
                        message = "Out Of Memory error";
                        break;
                    case UNKNOWN:
                        message = "Unknown error";
                        break;
                }
                Log.i("이미지로딩결과 message", message);
            }

            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
        });
    }
}
