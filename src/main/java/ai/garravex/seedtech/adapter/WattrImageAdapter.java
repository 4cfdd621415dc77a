/*
 * Shows a grid of small spec images, one per Wattr, each loaded into its cell's image view by a
 * com.cache.image.ImageLoader. For each cell, the thumbnail address comes from the Wattr's path
 * and its last three characters. Paths ending in "jpg" or "png" get a ".110x110" suffix with that
 * extension. setWattrs stores the list and a label but does not notify the view, so it must run
 * before the grid is shown.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.Wattr;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 商品图片列表适配器-规格图片
 */
public class WattrImageAdapter extends BaseAdapter {

	private ArrayList<Wattr> wattrs; //商品列表规格图片数据列表
	private String label; //规格标识
	/**
	 * Holds the last thumbnail address built by getView.
	 */
	private String url; //规格图片链接
	private Context context; //上下文环境

	/**
	 * 构造方法
	 * @param context 上下文环境
	 */
	public WattrImageAdapter(FragmentActivity context) {
		this.context = context;
	}

	/**
	 * 设置数据列表
	 * @param wattrs 规格图片数据列表
	 * @param label 规格标识
	 */
	public void setWattrs(ArrayList<Wattr> wattrs, String label) {
		this.wattrs = wattrs;
		// Does not call notifyDataSetChanged. If the list changes after display, the caller must
		// refresh the grid.
		this.label = label;
	}

	/**
	 * 获取列表数据长度
	 * @return 列表数据长度
	 */
	@Override
	public int getCount() {
		return wattrs.size();
	}

	/**
	 * 获取指定的列表数据项
	 * @return 指定的列表数据项
	 */
	@Override
	public Object getItem(int position) {
		return wattrs.get(position);
	}

	/**
	 * 获取指定的列表数据项ID
	 * @return 指定的列表数据项ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 渲染列表样式
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageItemHolder imageItemHolder = null;
		if (convertView == null) {
			imageItemHolder = new ImageItemHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_details_grid, null);
			imageItemHolder.image = (ImageView) convertView
					.findViewById(R.id.item_details_gridimage);

			
			convertView.setTag(imageItemHolder);

		} else {
			// Recycled cells reuse their holder, and displayImage below replaces the picture.
			imageItemHolder = (ImageItemHolder) convertView.getTag();
		}

		final Wattr wattr = wattrs.get(position);
		// A new loader is created at every cell bind, using the context passed to the constructor.
		com.cache.image.ImageLoader imageLoader = new com.cache.image.ImageLoader(context); 
		
		// 按图片格式拼接缩略图链接
		if (wattr.getUrl().substring(wattr.getUrl().length()-3) == "jpg" || wattr.getUrl().substring(wattr.getUrl().length()-3).equals("jpg")) {
			Log.i("TAG", "skuimgs------" + wattr.getUrl().substring(wattr.getUrl().length()-3));
			url = "http://img.shop.example/" + wattr.getUrl() + ".110x110.jpg";
		} else if (wattr.getUrl().substring(wattr.getUrl().length()-3) == "png" || wattr.getUrl().substring(wattr.getUrl().length()-3).equals("png")) {
			Log.i("TAG", "skuimgs------" + wattr.getUrl().substring(wattr.getUrl().length()-3));
			url = "http://img.shop.example/" + wattr.getUrl() + ".110x110.png";
		}
		imageLoader.displayImage(imageItemHolder.image, url); 
		

		return convertView;
	}

	/**
	 * 表格列表数据项样式
	 */
	class ImageItemHolder {
		ImageView image;
	}

}
