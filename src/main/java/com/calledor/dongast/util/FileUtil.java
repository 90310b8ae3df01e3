package com.calledor.dongast.util;

import java.io.File;

public class FileUtil
{
	// 주소의 마지막 경로 조각 (이미지 캐시 파일 이름)
	public static String getFileName(String url)
	{
		if (FormatUtil.isNullorEmpty(url))
			return "";
		return url.substring(url.lastIndexOf('/') + 1);
	}

	// 폴더 안의 파일과 하위 폴더를 모두 지운다.
	public static void deleteDir(String path)
	{
		if (FormatUtil.isNullorEmpty(path))
			return;
		File[] files = new File(path).listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				deleteDir(file.getAbsolutePath());
			file.delete();
		}
	}
}
