/*
 * Gathers shared constants: string keys named for image caching, titles, QR results, positions,
 * URL lists, web addresses and page numbers; two broadcast action strings; one integer code; the
 * server base URL; and Area, the only field that is not final, so any code can overwrite this
 * process-wide value.
 */
package com.zalravia.zjyg.data;

/**
 * 常量类
 */
public class Constants {

	/**图片缓存键*/
	public static final String IMAGE_CACHE_KEY = "imageCacheKey";
	/**查看图片的标题*/
	public static final String VIEW_IMAGE_ACTIVITY_TITLE = "viewImageActivityTitle";
	/**二维码结果*/
	public static final String QR_CODE_RESULT = "qrCodeResult";
	/**当前下标*/
	public static final String POSITION = "position";
	/**图片数组*/
	public static final String URL_ARRAY = "urlArray";
	/**图片*/
	public static final String URL = "url";
	/**网址*/
	public static final String WEB_URL = "webUrl";
	/**分页页码*/
	public static final String PAGE_NUM = "pageNum";

	public static final String MODIFYPASSWORDMARK = "ModifyPasswordMark";

	/**
	 * 图片加载广播
	 */
	public final static String IMAGE_BROADCAST_ACTION = "com.zalravia.zjyg.image.broadcast";

	/**
	 * 退出发送广播
	 */
	public final static String EXIT_BROADCAST_ACTION = "com.zalravia.zjyg.exit.broadcast";


	/**首次打开*/
	public static final int FORST_OPEN_MAIN = 1074;

	/**服务器网址ip*/
	public static final String URL_WEB ="http://203.0.113.1:8800/";

	/**全局地区*/
	public static String Area ;
}
