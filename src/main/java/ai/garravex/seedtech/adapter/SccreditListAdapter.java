/*
 * Shows a list of credit records, each row with name, added time, a status text and up to five
 * thumbnail images. Thumbnails come from a map from record id to image list given to setData,
 * which refreshes the list at once. Each row holds exactly five image slots, which bindImageViews
 * creates or trims in the row layout and copies into the holder before getView loads images into
 * them through an image loader.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.Sccredit;
import ai.garravex.seedtech.bean.SccreditSkuimgs;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cache.image.ImageLoader;

import java.util.List;
import java.util.Map;

public class SccreditListAdapter extends BaseAdapter {

    private List<Sccredit> sccredits;
    private Context context;
    private String searchKey;
    private String searchValue;
    private List<SccreditSkuimgs> skuImages;
    /**
     * Image list of the record being bound; getView reassigns it from the id map on every call.
     */
    private List<SccreditSkuimgs> currentImages;
    private List<SccreditSkuimgs> imageList;
    /**
     * Kept as a field, so its value carries over from the previous row as well as from the
     * previous item in the same row.
     */
    private String imageUrl;
    private Map<String, List<SccreditSkuimgs>> imagesById;

    public SccreditListAdapter(FragmentActivity activity) {
        context = activity;
    }

    public void setData(List<Sccredit> sccredits, String searchKey, String searchValue, List<SccreditSkuimgs> skuImages, Map<String, List<SccreditSkuimgs>> imagesById) {
        this.sccredits = sccredits;
        this.imagesById = imagesById;
        this.searchKey = searchKey;
        this.searchValue = searchValue;
        this.skuImages = skuImages;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SccreditViewHolder holder;
        Sccredit sccredit = sccredits.get(position);
        // A record id with no map entry leaves this null, which skips both image loops below and
        // leaves all five slots cleared.
        currentImages = imagesById.get(sccredit.getId());
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list2_adapter, null);
            // The holder is built for five slots, matching the fixed count of 5 used in
            // bindImageViews and in the loops below.
            holder = new SccreditViewHolder(5);
            holder.serviceView = (TextView) convertView.findViewById(R.id.cchannel_List_service);
            holder.timeView = (TextView) convertView.findViewById(R.id.cchannel_List_time);
            holder.moneyView = (TextView) convertView.findViewById(R.id.cchannel_List_money);
            holder.stateView = (TextView) convertView.findViewById(R.id.cchannel_List_state);
            bindImageViews(convertView, parent, holder);
            convertView.setTag(holder);
        } else {
            holder = (SccreditViewHolder) convertView.getTag();
            // Slots are looked up again for recycled rows too, since bindImageViews also brings
            // the row's image strip back to five children.
            bindImageViews(convertView, parent, holder);
        }
        ImageLoader loader = new ImageLoader(context);
        // A recycled row's slots are emptied first, so a row shows only its own thumbnails.
        for (ImageView slot : holder.images) {
            loader.displayImage(slot, null);
        }

        holder.timeView.setText(sccredit.getAddedTime());
        holder.serviceView.setText(sccredit.getName());
        // Status codes "1", "2" and "3" map to not submitted, pending review and reviewed, shown
        // in both the state and money views; any other status leaves both texts unchanged.
        if ("1".equals(sccredit.getStatus())) {
            holder.stateView.setText("未提交");
            holder.moneyView.setText("未提交");
        } else if ("2".equals(sccredit.getStatus())) {
            holder.stateView.setText("待审核");
            holder.moneyView.setText("待审核");
        } else if ("3".equals(sccredit.getStatus())) {
            holder.stateView.setText("已审核");
            holder.moneyView.setText("已审核");

        }
        // At most five images are shown: a list of five or more uses its first five, while a
        // shorter one fills slots from the left and the rest stay empty.
        if (currentImages != null && currentImages.size() >= 5) {
            for (int i = 0; i < 5; i++) {
                SccreditSkuimgs skuimgs = currentImages.get(i);
                if (!TextUtils.isEmpty(skuimgs.getImg())) {
                    // The last three characters of the name pick the suffix, so each name needs at
                    // least three characters; e.g. "ab12.jpg" becomes the fixed host prefix plus
                    // "ab12.jpg.110x110.jpg".
                    if (skuimgs.getImg().substring(skuimgs.getImg().length() - 3) == "jpg" || skuimgs.getImg().substring(skuimgs.getImg().length() - 3).equals("jpg")) {
                        Log.i("TAG", "skuimgs------" + skuimgs.getImg().substring(skuimgs.getImg().length() - 3));
                        imageUrl = "http://img.catalog.example/" + skuimgs.getImg() + ".110x110.jpg";
                    } else if (skuimgs.getImg().substring(skuimgs.getImg().length() - 3) == "png" || skuimgs.getImg().substring(skuimgs.getImg().length() - 3).equals("png")) {
                        Log.i("TAG", "skuimgs------" + skuimgs.getImg().substring(skuimgs.getImg().length() - 3));
                        imageUrl = "http://img.catalog.example/" + skuimgs.getImg() + ".110x110.png";
                    }
                    // other extensions reuse the previously built URL
                    loader.displayImage(holder.images[i], imageUrl);
                }

            }
        } else if (currentImages != null && currentImages.size() < 5) {
            for (int i = 0; i < currentImages.size(); i++) {
                SccreditSkuimgs skuimgs = currentImages.get(i);
                if (!TextUtils.isEmpty(skuimgs.getImg())) {
                    if (skuimgs.getImg().substring(skuimgs.getImg().length() - 3) == "jpg" || skuimgs.getImg().substring(skuimgs.getImg().length() - 3).equals("jpg")) {
                        Log.i("TAG", "skuimgs------" + skuimgs.getImg().substring(skuimgs.getImg().length() - 3));
                        imageUrl = "http://img.catalog.example/" + skuimgs.getImg() + ".110x110.jpg";
                    } else if (skuimgs.getImg().substring(skuimgs.getImg().length() - 3) == "png" || skuimgs.getImg().substring(skuimgs.getImg().length() - 3).equals("png")) {
                        Log.i("TAG", "skuimgs------" + skuimgs.getImg().substring(skuimgs.getImg().length() - 3));
                        imageUrl = "http://img.catalog.example/" + skuimgs.getImg() + ".110x110.png";
                    }
                    loader.displayImage(holder.images[i], imageUrl);
                }

            }
        }
        Log.i("TAG", "imagelist-----------" + imageList);

        return convertView;
    }

    /**
     * Keeps exactly five children in the image strip: missing ones are inflated with the first
     * child's layout params, and extra ones from index 5 on are removed, so two children gain
     * three and seven lose two. It needs at least one child already present, whose params it
     * copies.
     */
    private void bindImageViews(View convertView, ViewGroup parent, SccreditViewHolder holder) {
        LinearLayout imageLayout = (LinearLayout) convertView.findViewById(R.id.chanel_lay);
        if (5 != imageLayout.getChildCount()) {
            if (5 > imageLayout.getChildCount()) {
                for (int i = imageLayout.getChildCount(); i < 5; i++) {
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.chann_lay, null);
                    layout.setLayoutParams(imageLayout.getChildAt(0).getLayoutParams());
                    imageLayout.addView(layout);
                }
            } else {
                imageLayout.removeViews(5, imageLayout.getChildCount() - 5);
            }
        }

        // Each child's image view is found by the same id inside that child, so slot i always maps
        // to child i.
        for (int i = 0; i < 5; i++) {
            holder.images[i] = (ImageView) imageLayout.getChildAt(i).findViewById(R.id.cchannel_List_Image1);

        }
    }

    class SccreditViewHolder {
        TextView serviceView;
        TextView timeView;
        TextView moneyView;
        TextView stateView;

        /**
         * Fixed-size slot array filled by bindImageViews; slot order follows the order of the
         * record's image list.
         */
        ImageView[] images;

        SccreditViewHolder(int imageCount) {
            images = new ImageView[imageCount];
        }
    }
}
