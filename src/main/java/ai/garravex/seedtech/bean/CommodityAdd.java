/*
 * Holds one goods line of an order as string fields with getters and setters, and makes it
 * Parcelable so it can be passed through a Parcel. writeToParcel flattens all eleven fields in a
 * fixed order, and CREATOR rebuilds an instance by reading them back in exactly that order. Prices
 * and counts are kept as text, so any numeric parsing is left to the callers.
 */
package ai.garravex.seedtech.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 种子
 * 
 * 
 */
public class CommodityAdd implements Parcelable {

	/**
	 * The nine-argument constructor sets neither id nor categoryName. Both stay null until their
	 * setters run or a parcel is read.
	 */
	private String id;
	/** 图片 */
	private String defaultImg;

	/** 产品商品名 */
	private String name;

	/** 规格 */
	private String norm;

	/** 数量 */
	private String counts;

	/** 零售价 */
	private String retailPrice;

	/** 零售促销价 */
	private String retailPromotionPrice;

	/** 规格id */
	private String skuId;

	/** 合同商品名 */
	private String skuName;

	/** 单位 */
	private String skuUnits;

	// 分类
	private String categoryName;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public CommodityAdd() {
		super();
	}

	/**
	 * The arguments come in a different order from both the field declarations and the parcel
	 * layout, and counts is last. Match them by name, not by position.
	 */
	public CommodityAdd(String defaultImg, String name, String norm, String retailPrice, String retailPromotionPrice, String skuId, String skuName,
			String skuUnits, String counts) {
		super();
		this.defaultImg = defaultImg;
		this.name = name;
		this.norm = norm;
		this.retailPrice = retailPrice;
		this.retailPromotionPrice = retailPromotionPrice;
		this.skuId = skuId;
		this.skuName = skuName;
		this.skuUnits = skuUnits;
		this.counts = counts;

	}

	public String getDefaultImg() {
		return defaultImg;
	}

	public void setDefaultImg(String defaultImg) {
		this.defaultImg = defaultImg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNorm() {
		return norm;
	}

	public void setNorm(String norm) {
		this.norm = norm;
	}

	public String getRetailPrice() {
		return retailPrice;
	}

	public void setRetailPrice(String retailPrice) {
		this.retailPrice = retailPrice;
	}

	public String getRetailPromotionPrice() {
		return retailPromotionPrice;
	}

	public void setRetailPromotionPrice(String retailPromotionPrice) {
		this.retailPromotionPrice = retailPromotionPrice;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public String getSkuUnits() {
		return skuUnits;
	}

	public void setSkuUnits(String skuUnits) {
		this.skuUnits = skuUnits;
	}

	/**
	 * Always 0, because the parcel carries only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This sequence is the parcel format. createFromParcel must read the same eleven strings in
	 * the same order; otherwise every later field silently shifts by one. Null fields are written
	 * as null strings and come back as null.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.skuId);
		parcel.writeString(this.defaultImg);
		parcel.writeString(this.name);
		parcel.writeString(this.retailPrice);
		parcel.writeString(this.retailPromotionPrice);
		parcel.writeString(this.skuName);
		parcel.writeString(this.norm);
		parcel.writeString(this.skuUnits);
		parcel.writeString(this.counts);
		parcel.writeString(this.id);
		parcel.writeString(this.categoryName);

	}

	/**
	 * Android uses this field to rebuild instances. It must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<CommodityAdd> CREATOR = new Parcelable.Creator<CommodityAdd>() {

		@Override
		public CommodityAdd createFromParcel(Parcel parcel) {
			// Each empty string passed here is overwritten by a read below, so the returned object
			// reflects only the parcel contents.
			CommodityAdd commodityAdd = new CommodityAdd("", "", "", "", "", "", "", "", "");

			commodityAdd.skuId = parcel.readString();
			commodityAdd.defaultImg = parcel.readString();
			commodityAdd.name = parcel.readString();
			commodityAdd.retailPrice = parcel.readString();
			commodityAdd.retailPromotionPrice = parcel.readString();
			commodityAdd.skuName = parcel.readString();
			commodityAdd.norm = parcel.readString();
			commodityAdd.skuUnits = parcel.readString();
			commodityAdd.counts = parcel.readString();
			commodityAdd.id = parcel.readString();
			commodityAdd.categoryName = parcel.readString();

			return commodityAdd;
		}

		@Override
		public CommodityAdd[] newArray(int size) {
			return new CommodityAdd[size];
		}

	};
}
