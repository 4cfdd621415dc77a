/*
 * Holds one contract goods line, with wholesale prices, region, skus and a count field named
 * couns, all as strings, and makes it Parcelable. The eleven-argument constructor, writeToParcel
 * and createFromParcel all use the same field order. Adding a field therefore means updating all
 * three consistently.
 */
package ai.garravex.seedtech.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 合同商品
 * 
 * 
 */
public class ContractAdd implements Parcelable {

	private String id;
	/** 图片 */
	private String defaultImg;

	/** 产品商品名 */
	private String itemname;

	/** 数量 */
	private String couns;

	/** 规格 */
	private String skunorm;

	/** 批发价格 */
	private String wholesalePrice;
	/** 批发促销价格 */
	private String wholesalePromotionPrice;

	/**
	 * Stored and parcelled as an opaque string. Nothing in this class parses or checks it.
	 */
	private String region;

	/**
	 * Like region, this is an opaque string that is only stored, returned and parcelled.
	 */
	private String skus;

	/** 合同商品名 */
	private String skuname;

	/** 单位 */
	private String units;

	public String getSkus() {
		return skus;
	}

	public void setSkus(String skus) {
		this.skus = skus;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCouns() {
		return couns;
	}

	public void setCouns(String couns) {
		this.couns = couns;
	}

	/**
	 * Leaves every field null. The caller fills them through the setters.
	 */
	public ContractAdd() {
		super();
	}

	/**
	 * Sets all eleven fields in the same order that writeToParcel writes them. That makes it easy
	 * to check a new field against the parcel layout.
	 */
	public ContractAdd(String id, String defaultImg, String itemname, String wholesalePrice, String wholesalePromotionPrice, String skuname,
			String skunorm, String units, String couns, String region, String skus) {
		super();
		this.id = id;
		this.defaultImg = defaultImg;
		this.itemname = itemname;
		this.wholesalePrice = wholesalePrice;
		this.wholesalePromotionPrice = wholesalePromotionPrice;
		this.skuname = skuname;
		this.skunorm = skunorm;
		this.units = units;
		this.couns = couns;
		this.region = region;
		this.skus = skus;

	}

	public String getWholesalePrice() {
		return wholesalePrice;
	}

	public void setWholesalePrice(String wholesalePrice) {
		this.wholesalePrice = wholesalePrice;
	}

	public String getWholesalePromotionPrice() {
		return wholesalePromotionPrice;
	}

	public void setWholesalePromotionPrice(String wholesalePromotionPrice) {
		this.wholesalePromotionPrice = wholesalePromotionPrice;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefaultImg() {
		return defaultImg;
	}

	public void setDefaultImg(String defaultImg) {
		this.defaultImg = defaultImg;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public String getSkuname() {
		return skuname;
	}

	public void setSkuname(String skuname) {
		this.skuname = skuname;
	}

	public String getSkunorm() {
		return skunorm;
	}

	public void setSkunorm(String skunorm) {
		this.skunorm = skunorm;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	/**
	 * Always 0, because only strings are written and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is the parcel format. Because every field is a string, reading in any other
	 * order puts values into the wrong fields without raising an error.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		parcel.writeString(this.id);
		parcel.writeString(this.defaultImg);
		parcel.writeString(this.itemname);
		parcel.writeString(this.wholesalePrice);
		parcel.writeString(this.wholesalePromotionPrice);
		parcel.writeString(this.skuname);
		parcel.writeString(this.skunorm);
		parcel.writeString(this.units);
		parcel.writeString(this.couns);
		parcel.writeString(this.region);
		parcel.writeString(this.skus);

	}

	/**
	 * This public static CREATOR field is how Android unparcels ContractAdd instances.
	 */
	public static final Parcelable.Creator<ContractAdd> CREATOR = new Parcelable.Creator<ContractAdd>() {

		@Override
		public ContractAdd createFromParcel(Parcel parcel) {
			// Every placeholder empty string is replaced by a value read below. A field that was
			// null when written comes back as null, not as an empty string.
			ContractAdd contractAdd = new ContractAdd("", "", "", "", "", "", "", "", "", "", "");

			contractAdd.id = parcel.readString();
			contractAdd.defaultImg = parcel.readString();
			contractAdd.itemname = parcel.readString();
			contractAdd.wholesalePrice = parcel.readString();
			contractAdd.wholesalePromotionPrice = parcel.readString();
			contractAdd.skuname = parcel.readString();
			contractAdd.skunorm = parcel.readString();
			contractAdd.units = parcel.readString();
			contractAdd.couns = parcel.readString();
			contractAdd.region = parcel.readString();
			contractAdd.skus = parcel.readString();

			return contractAdd;
		}

		@Override
		public ContractAdd[] newArray(int size) {
			return new ContractAdd[size];
		}

	};
}
