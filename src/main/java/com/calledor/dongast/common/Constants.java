package com.calledor.dongast.common;

public class Constants
{
	// 언어 설정 : 1 한국어(기본), 2 English. 시작 시 SPUtil.getLanguageType 값으로 바뀐다.
	public static int LANG_TYPE = 1;
}
