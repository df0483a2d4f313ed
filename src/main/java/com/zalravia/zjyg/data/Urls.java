/*
 * Holds fixed sample data: a public static array of 33 http image addresses, indexes 0 to 32, and
 * one test web address. Callers stepping through the array by position should bound by
 * testImageUrls.length rather than a literal count.
 */
package com.zalravia.zjyg.data;

/**
 * Only static members, so callers reach the data through the class without creating an instance.
 * The array reference is final but its elements are not, so an assignment such as testImageUrls[0]
 * = x changes that entry for every later reader in the process.
 */
public class Urls {
	
	/**
	 * 测试用图片网址
	 */
	public static final String[] testImageUrls = new String[]{
		"http://img5q.duitang.com/uploads/item/201208/27/20120827233728_5LA5C.png",
		"http://img1.imgtn.bdimg.com/it/u=2771849466,1786032041&fm=21&gp=0.jpg",
		"http://img4.duitang.com/uploads/item/201307/18/20130718135500_WwUsr.jpeg",
		"http://img4.duitang.com/uploads/item/201208/27/20120827234755_KW8wv.jpeg",
		"http://img4.duitang.com/uploads/item/201208/27/20120827234613_immud.jpeg",
		"http://img4.duitang.com/uploads/item/201208/28/20120828000839_VA3mQ.jpeg",
		"http://img4.duitang.com/uploads/item/201207/22/20120722121655_PNcRk.jpeg",
		"http://cdn.duitang.com/uploads/item/201311/09/20131109112144_zQmwr.jpeg",
		"http://www.17yy.com/mobile/d/a/xiuxianyizhi/new/4af769dce89b2ed3d5a071c89bf1d0d3.png",
		"http://img5.duitang.com/uploads/item/201311/09/20131109181422_V3rNH.jpeg",
		"http://img4.duitang.com/uploads/item/201403/15/20140315131715_ThM2Z.thumb.600_0.jpeg",
		"http://img4.duitang.com/uploads/item/201207/22/20120722131115_Vra5f.jpeg",
		"http://img4.duitang.com/uploads/item/201302/19/20130219002458_XajYN.jpeg",
		"http://d.hiphotos.baidu.com/zhidao/pic/item/f7246b600c338744b070f5ea510fd9f9d62aa0eb.jpg",
		"http://img4.duitang.com/uploads/item/201408/25/20140825231450_NTdRK.jpeg",
		"http://img4.duitang.com/uploads/blog/201403/26/20140326201634_Gdtyj.thumb.600_0.jpeg",
		"http://img2.duitang.com/uploads/item/201202/05/20120205000314_5PTBY.jpg",
		"http://img4.duitang.com/uploads/item/201408/05/20140805160540_ZV5SW.png",
		"http://img4q.duitang.com/uploads/item/201407/26/20140726161306_NGTTv.png",
		"http://img4.duitang.com/uploads/blog/201403/28/20140328191144_NH8cz.jpeg",
		"http://img4.duitang.com/uploads/item/201401/17/20140117130224_rukfT.thumb.600_0.jpeg",
		"http://img4.duitang.com/uploads/item/201208/27/20120827233600_3NXdS.jpeg",
		"http://cdn.duitang.com/uploads/item/201203/28/20120328234150_fRhHn.jpeg",
		"http://img4.duitang.com/uploads/item/201208/27/20120827234641_c2H8S.jpeg",
		"http://f6.topit.me/6/ef/dd/1175320436919ddef6o.jpg",
		"http://img5.duitang.com/uploads/item/201407/04/20140704042810_VxhJr.thumb.700_0.jpeg",
		"http://img5.duitang.com/uploads/item/201407/03/20140703100252_cvnxU.jpeg",
		"http://img4.duitang.com/uploads/item/201208/27/20120827233910_ALLYe.jpeg",
		"http://img4.duitang.com/uploads/item/201208/27/20120827234314_AvHJz.thumb.600_0.jpeg",
		"http://img4.duitang.com/uploads/item/201208/28/20120828000826_HiHkf.jpeg",
		"http://img4.duitang.com/uploads/item/201207/31/20120731235203_R8GAn.thumb.700_0.jpeg",
		"http://f0.topit.me/0/f3/be/11490933359c4bef30o.jpg",
		"http://img4.duitang.com/uploads/item/201208/27/20120827234454_EFr5W.jpeg"
	};
	
	/**
	 * A plain String, so unlike the array entries it cannot be changed after class loading; it is
	 * not part of testImageUrls and adds nothing to its count.
	 */
	public static final String TEST_URL = "http://www.demo.example";

}
