/*
 * Process-wide application object. On start it stores itself in a static field, deletes a
 * package-named folder on external storage and configures the shared image loader. After that it
 * holds values other screens set and read: the main event id, the colours, the title, the board
 * list and the contact module id.
 */
package com.calledor.dongast.atv;

import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.calledor.dongast.atv.module.talk.TabDTO;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;

public class MainApplication extends MultiDexApplication {

	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}

	public static class Extra {
		public static final String IMAGES = "com.calledor.dongast.IMAGES";
		public static final String IMAGE_POSITION = "com.calledor.dongast.IMAGE_POSITION";
	}
	
	public static MainApplication application ;
	private static File cacheDir;
	public int contact_module_id = 0;
	public ArrayList<TabDTO> boardList = new ArrayList<TabDTO>();
	@Override
	public void onCreate() {

		application = this;
		super.onCreate();

		// 외부 저장소에 존재하는 패키지 디렉토리를 삭제한다.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ getPackageName() + "/";
		
		File dir = new File(path);
		if (dir.exists()) {
			String[] list = dir.list();
			// dir.list() returns null when the directory cannot be listed, hence the check in the
			// loop condition. Only direct children are deleted, so the final dir.delete fails
			// quietly if a subdirectory is left.
			for (int i = 0; list != null && i < list.length; i++){
				File file = new File(path + list[i]);
				file.delete();
			}
			dir.delete();
		}
		
		Log.i("MainApp application path", path);
		
		initImageLoader(getApplicationContext());
	}

	/**
	 * Static, so any context can configure the loader. Memory holds one size per image and is
	 * capped at 2,000,000 bytes. The disc cache has no size limit, sits in a fixed folder under
	 * the external storage root and uses MD5-hashed file names. Queued loads run newest first
	 * (LIFO) on below-normal priority threads.
	 */
	public static void initImageLoader(Context context) {
		
		cacheDir = new File(Environment.getExternalStorageDirectory() , "UniversalImageLoader/Cache");
		
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.writeDebugLogs()
					.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000))
					.discCache(new UnlimitedDiscCache(cacheDir))
					.build();
		
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	private int mainEventId ;
	
	public int getMainEventId(){
		return mainEventId ;
	}
	
	public void setMainEventId(int v){
		mainEventId = v ;
	}
	
	/**
	 * These are static, so every instance shares the colours and title; each reads as an empty
	 * string until its setter runs.
	 */
	private static String design_maincolor = "";
	private static String design_subcolor = "";
	private static String app_name = "";


	public void setMainColor(String color){
		design_maincolor = color;
	}

	public void setSubColor(String color){
		design_subcolor = color;
	}
	
	public String getMainColor(){
		return design_maincolor;
	}
	
	public String getSubColor(){
		return design_subcolor;
	}
	
	public void setAppTitle(String title)
	{
		app_name = title;
	}
	
	public String getAppTitle()
	{
		return app_name;
	}
}
