/*
 * Binds each Sccredit to a recycled or new row, mapping its status code to a label. Thumbnails are
 * loaded through a new ImageLoader made on each bind. All slots are cleared first. Each non-empty
 * image name in the row's list is then turned into a sized URL by its extension and loaded into
 * the slot matching its index.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.Soho_List_Activity;
import ai.garravex.seedtech.bean.Sccredit;
import ai.garravex.seedtech.bean.SccreditSkuimgs;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cache.image.ImageLoader;

import java.util.List;

/**
 * Adapter for Sccredit rows. Each row shows the name, added time, a status label (also in the
 * amount view) and up to five thumbnail slots from the row's own skuimgs.
 */
public class SccreditListAdapter2 extends BaseAdapter {
	private List<Sccredit> sccredits;

	/**
	 * Overwritten on every bind with the current row's list, so between calls it holds only the
	 * last bound row's images.
	 */
	private List<SccreditSkuimgs> skuImgs;

	/**
	 * Given to each ImageLoader created in getView.
	 */
	private Context context;
	private String userId;
	private String cookie;
	/**
	 * Holds the last URL built, across slots and rows. A name ending in neither jpg nor png leaves
	 * it unchanged, so that slot is given the URL already held, or null before any has been built.
	 */
	private String imageUrl;

	public SccreditListAdapter2(Soho_List_Activity context) {
		this.context = context;
	}

	/**
	 * Replaces all data in one call, then refreshes. Call this before the list is shown, because
	 * getCount reads sccredits directly.
	 */
	public void setSccredits(List<Sccredit> sccredits, String cookie,
			String userId) {
		this.sccredits = sccredits;
		this.cookie = cookie;
		this.userId = userId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sccredits.size();
	}

	@Override
	public Object getItem(int position) {
		return sccredits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the nine views of one inflated row so recycled rows skip the lookups.
	 */
	class SccreditViewHolder {
		TextView serviceName;
		TextView addedTime;
		TextView money;
		TextView state;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView image4;
		ImageView image5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SccreditViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.channel_list3_adapter, null);
			holder = new SccreditViewHolder();
			holder.serviceName = (TextView) convertView
					.findViewById(R.id.cchannel_List3_service);
			holder.addedTime = (TextView) convertView
					.findViewById(R.id.cchannel_List3_time);
			holder.money = (TextView) convertView
					.findViewById(R.id.cchannel_List3_money);
			holder.state = (TextView) convertView
					.findViewById(R.id.cchannel_List3_state);
			holder.image1 = (ImageView) convertView
					.findViewById(R.id.cchannel_List3_Image1);
			holder.image2 = (ImageView) convertView
					.findViewById(R.id.cchannel_List3_Image2);
			holder.image3 = (ImageView) convertView
					.findViewById(R.id.cchannel_List3_Image3);
			holder.image4 = (ImageView) convertView
					.findViewById(R.id.cchannel_List3_Image4);
			holder.image5 = (ImageView) convertView
					.findViewById(R.id.cchannel_List3_Image5);
			convertView.setTag(holder);
		} else {
			// Recycled rows reuse their cached views; their text and images are overwritten or
			// cleared below.
			holder = (SccreditViewHolder) convertView.getTag();
		}
		ImageLoader imageLoader = new ImageLoader(context);
		final Sccredit sccredit = sccredits.get(position);
		// The row's own skuImgs gives the image of each of the five slots.
		skuImgs = sccredit.getSkuimgs();
		holder.addedTime.setText(sccredit.getAddedTime());
		holder.serviceName.setText(sccredit.getName());
		// Codes "1", "2" and "3" map to the three labels. Any other code leaves the label's
		// current text, which on a recycled row is the earlier row's label.
		if ("1".equals(sccredit.getStatus())) {
			holder.state.setText("未提交");
		} else if ("2".equals(sccredit.getStatus())) {
			holder.state.setText("待审核");
		} else if ("3".equals(sccredit.getStatus())) {
			holder.state.setText("已审核");
		}
		// Copied after the status branch so the amount view shows whatever the label ended up
		// with.
		holder.money.setText(holder.state.getText());
		// A recycled row's slots are emptied first, so a row shows only its own thumbnails.
		for (ImageView slot : new ImageView[] { holder.image1, holder.image2, holder.image3,
				holder.image4, holder.image5 }) {
			imageLoader.displayImage(slot, null);
		}
		// Index i picks the slot: 0 is image1 through 4 is image5. Entries after the fifth are
		// read but drawn nowhere, and empty-string entries leave their slot empty.
		for (int i = 0; i < skuImgs.size(); i++) {
			// Each name must be non-null and, unless empty, at least three characters long, since
			// its last three characters are cut out with substring.
			SccreditSkuimgs skuimgs = skuImgs.get(i);
			if ("".equals(skuimgs.getImg())) {
				continue;
			} else {
				if (i == 0) {
					// The == test compares references, so the equals test decides. For a name
					// "p1.jpg" the suffix is "jpg" and the URL is the base address, then the name,
					// then ".110x110.jpg".
					if (skuimgs.getImg().substring(skuimgs.getImg().length() - 3) == "jpg"
							|| skuimgs.getImg()
									.substring(skuimgs.getImg().length() - 3)
									.equals("jpg")) {
						// Logs the three-character suffix before the URL is built.
						Log.i("TAG",
								"skuimgs------"
										+ skuimgs.getImg().substring(
												skuimgs.getImg().length() - 3));
						imageUrl = "http://img.shop.example/"
								+ skuimgs.getImg() + ".110x110.jpg";
					} else if (skuimgs
							.getImg()
							.substring(skuimgs.getImg().length() - 3) == "png"
							|| skuimgs.getImg()
									.substring(skuimgs.getImg().length() - 3)
									.equals("png")) {
						Log.i("TAG",
								"skuimgs------"
										+ skuimgs.getImg().substring(
												skuimgs.getImg().length() - 3));
						// A png name gets ".110x110.png" appended, so "p1.png" becomes the base
						// address, "p1.png" and ".110x110.png".
						imageUrl = "http://img.shop.example/"
								+ skuimgs.getImg() + ".110x110.png";
					}
					imageLoader.displayImage(holder.image1, imageUrl);
				} else if (i == 1) {
					// Index 1 repeats the same suffix test and URL rule, drawing into image2.
					if (skuimgs.getImg().substring(skuimgs.getImg().length() - 3) == "jpg"
							|| skuimgs.getImg()
									.substring(skuimgs.getImg().length() - 3)
									.equals("jpg")) {
						Log.i("TAG",
								"skuimgs------"
										+ skuimgs.getImg().substring(
												skuimgs.getImg().length() - 3));
						imageUrl = "http://img.shop.example/"
								+ skuimgs.getImg() + ".110x110.jpg";
					} else if (skuimgs
							.getImg()
							.substring(skuimgs.getImg().length() - 3) == "png"
							|| skuimgs.getImg()
									.substring(skuimgs.getImg().length() - 3)
									.equals("png")) {
						Log.i("TAG",
								"skuimgs------"
										+ skuimgs.getImg().substring(
												skuimgs.getImg().length() - 3));
						imageUrl = "http://img.shop.example/"
								+ skuimgs.getImg() + ".110x110.png";
					}
					imageLoader.displayImage(holder.image2, imageUrl);

				} else if (i == 2) {
					// Index 2 uses the same rule, drawing into image3.
					if (skuimgs.getImg().substring(skuimgs.getImg().length() - 3) == "jpg"
							|| skuimgs.getImg()
									.substring(skuimgs.getImg().length() - 3)
									.equals("jpg")) {
						Log.i("TAG",
								"skuimgs------"
										+ skuimgs.getImg().substring(
												skuimgs.getImg().length() - 3));
						imageUrl = "http://img.shop.example/"
								+ skuimgs.getImg() + ".110x110.jpg";
					} else if (skuimgs
							.getImg()
							.substring(skuimgs.getImg().length() - 3) == "png"
							|| skuimgs.getImg()
									.substring(skuimgs.getImg().length() - 3)
									.equals("png")) {
						Log.i("TAG",
								"skuimgs------"
										+ skuimgs.getImg().substring(
												skuimgs.getImg().length() - 3));
						imageUrl = "http://img.shop.example/"
								+ skuimgs.getImg() + ".110x110.png";
					}
					imageLoader.displayImage(holder.image3, imageUrl);
				} else if (i == 3) {
					// Index 3 uses the same rule, drawing into image4.
					if (skuimgs.getImg().substring(skuimgs.getImg().length() - 3) == "jpg"
							|| skuimgs.getImg()
									.substring(skuimgs.getImg().length() - 3)
									.equals("jpg")) {
						Log.i("TAG",
								"skuimgs------"
										+ skuimgs.getImg().substring(
												skuimgs.getImg().length() - 3));
						imageUrl = "http://img.shop.example/"
								+ skuimgs.getImg() + ".110x110.jpg";
					} else if (skuimgs
							.getImg()
							.substring(skuimgs.getImg().length() - 3) == "png"
							|| skuimgs.getImg()
									.substring(skuimgs.getImg().length() - 3)
									.equals("png")) {
						Log.i("TAG",
								"skuimgs------"
										+ skuimgs.getImg().substring(
												skuimgs.getImg().length() - 3));
						imageUrl = "http://img.shop.example/"
								+ skuimgs.getImg() + ".110x110.png";
					}
					imageLoader.displayImage(holder.image4, imageUrl);
				} else if (i == 4) {
					// Index 4 uses the same rule, drawing into image5; higher indexes match no
					// branch.
					if (skuimgs.getImg().substring(skuimgs.getImg().length() - 3) == "jpg"
							|| skuimgs.getImg()
									.substring(skuimgs.getImg().length() - 3)
									.equals("jpg")) {
						Log.i("TAG",
								"skuimgs------"
										+ skuimgs.getImg().substring(
												skuimgs.getImg().length() - 3));
						imageUrl = "http://img.shop.example/"
								+ skuimgs.getImg() + ".110x110.jpg";
					} else if (skuimgs
							.getImg()
							.substring(skuimgs.getImg().length() - 3) == "png"
							|| skuimgs.getImg()
									.substring(skuimgs.getImg().length() - 3)
									.equals("png")) {
						Log.i("TAG",
								"skuimgs------"
										+ skuimgs.getImg().substring(
												skuimgs.getImg().length() - 3));
						imageUrl = "http://img.shop.example/"
								+ skuimgs.getImg() + ".110x110.png";
					}
					imageLoader.displayImage(holder.image5, imageUrl);
				}
			}

		}
		// Logs the row's image list once all slots are set.
		Log.i("TAG", "imagelist-----------" + skuImgs);
		return convertView;
	}

}
