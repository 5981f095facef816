/*
 * Reuses the whole market list flow with the lost-and-found list URL, detail screen, publish
 * screen and default title.
 */
package com.bravara.main.dating.swzl;

import com.bravara.main.dating.essc.YDHQ_ESSC;
import com.bravara.utils.Constants;

/**
 * 失物招领列表（已审核）：点击进详情（带同一 panduan），发布进 WY_SWZL
 */
public class YDHQ_SWZL extends YDHQ_ESSC {

	public YDHQ_SWZL() {
		super(Constants.ESSC_MAIN_LIST + "/", ShiWuZhaoLing_XX.class, WY_SWZL.class, "失物招领");
	}
}
