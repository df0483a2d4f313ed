/*
 * Serializable value pairing an image path with a local-file flag; getImageByImageLoader turns the
 * pair into the address the image loader needs, and equals treats two instances as equal only when
 * both fields match.
 */
package com.zalravia.zjyg.data;

import java.io.Serializable;

public class ImageType implements Serializable{


	public ImageType(boolean isLocal,String imageUrl) {
		super();
		this.isLocal = isLocal;
		this.imageUrl = imageUrl;
	}

	boolean isLocal;
	String imageUrl;

	public boolean isLocal() {
		return isLocal;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Imageloader需要在本地图片前加"file://"
	 * 如果是网络图片则直接拉网络图片
	 * @return 图片地址
	 */
	public String getImageByImageLoader(){
		if(isLocal){
			return "file://" + imageUrl;
		}else{
			return imageUrl;
		}
	}


	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(!(o instanceof ImageType)){
			return false;
		}
		ImageType tmpImageType = (ImageType)o;
		// A null imageUrl on this object throws NullPointerException here, while a null imageUrl
		// on the other object only gives false.
		if(imageUrl.equals(tmpImageType.imageUrl) && isLocal == tmpImageType.isLocal){
			return true;
		}
		return false;
	}
}
