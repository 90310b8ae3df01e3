package com.calledor.dongast.atv.module;

import com.calledor.dongast.R;

/**
 * 이벤트 하나의 모듈 메뉴 (일반모드 메인)
 * AtvModuleMainFragment 가 모듈을 한 줄에 3개씩 배치하므로 화면은 AtvModuleMain 과 같다.
 */
public class AtvModuleMainGrid extends AtvModuleMain {

	public static AtvModuleMainGrid moduleMainGridActivity = null;

	@Override
	protected void setView() {
		setView(R.layout.atv_module_main_one);

		moduleMainGridActivity = this;
	}
}
