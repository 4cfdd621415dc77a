/*
 * Plain data holder for one contract product image, kept as a string in img.
 */
package ai.garravex.seedtech.bean;

/**
 * 合同商品图片
 * 
 * 
 */
public class SccreditSkuimgs {

	/** 图片 */
	private String img;

	public SccreditSkuimgs() {
		super();
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
