/*
 * Renders one row per order with id, date, amount, buyer type, a status label chosen by status
 * code, and up to five thumbnail slots with quantities for the order's lines. updateData must run
 * first, since it supplies the orders, the map from order id to lines and the context that
 * bindItem needs. For each row, getView stores that order's lines in the shared field
 * currentItems, and bindViews and then bindItem read it, so these three calls must keep that order
 * within one getView. bindViews resizes the row's image container to the line count and collects
 * its slots; bindItem fills those slots.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.OrderAllList;
import ai.garravex.seedtech.bean.Orderitemlist;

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

import java.util.HashMap;
import java.util.List;

/**
 * 订单列表显示
 */
public class OrderListAdapter extends BaseAdapter{

    private List<OrderAllList> orders;
    /**
     * Lines of the order now being bound; getView sets it, then bindViews and bindItem read it.
     */
    private List<Orderitemlist> currentItems;
    private HashMap<String,List<Orderitemlist>> itemsByOrderId;
    private Context context;
    private String imageUrl;


    /**
     * itemsByOrderId maps an order id to that order's lines. The context is kept for the
     * ImageLoader in bindItem.
     */
    public void updateData(List<OrderAllList> orders,HashMap<String,List<Orderitemlist>> itemsByOrderId,FragmentActivity activity){
        this.orders = orders;
        this.itemsByOrderId = itemsByOrderId;
        context = activity;
        // Makes the list view call getCount and getView again with the new orders.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        OrderAllList order = orders.get(position);

        // Every order id must have an entry in itemsByOrderId, because its size is read right
        // below.
        currentItems = itemsByOrderId.get(order.getId());

        OrderListViewHolder holder = null;

        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order__list_adatper,null);
            // The holder's arrays are sized to this order's line count, one slot per line.
            holder = new OrderListViewHolder(currentItems.size());
            bindViews(convertView,parent,holder);
            convertView.setTag(holder);
        } else {
            // A new holder sized for this order is built and the views are looked up again,
            // instead of reading the tag. The tagged holder's arrays were sized for the order this
            // row showed before.
            holder = new OrderListViewHolder(currentItems.size());
            bindViews(convertView,parent,holder);
        }

        bindItem(order,holder);

        return convertView;
    }

    /**
     * Status codes are tested one by one against fixed strings and are all distinct, so at most
     * one label is set. For example, status "21" sets the paid label. A code that matches none
     * leaves the status text as it was.
     */
    private void bindItem(OrderAllList order,OrderListViewHolder holder){
        //线上订单列表的显示
        holder.orderId.setText(order.getId()); //订单编号
        holder.addedTime.setText(order.getAddedTime());// 日期显示
        if ("1".equals(order.getStatus())){
            holder.status.setText("待业务审核");
        }
        if ("2".equals(order.getStatus())){
            holder.status.setText("待区域审核");
        }
        if ("10".equals(order.getStatus())){
            holder.status.setText("待付预售款");
        }
        if ("12".equals(order.getStatus())){
            holder.status.setText("待付预售款付款中");
        }
        if ("13".equals(order.getStatus())){
            holder.status.setText("待付预售款付款异常");
        }
        if ("11".equals(order.getStatus())){
            holder.status.setText("已付预售款");
        }

        if ("15".equals(order.getStatus())){
            holder.status.setText("待付预售余款");
        }
        if ("17".equals(order.getStatus())){
            holder.status.setText("待付预售余款付款中");
        }
        if ("18".equals(order.getStatus())){
            holder.status.setText("待付预售余款付款异常");
        }
        if ("16".equals(order.getStatus())){
            holder.status.setText("已付预售余款");
        }
        if ("20".equals(order.getStatus())){
            holder.status.setText("待付款");
        }
        if ("22".equals(order.getStatus())){
            holder.status.setText("付款中");
        }
        if ("23".equals(order.getStatus())){
            holder.status.setText("付款异常");
        }
        if ("21".equals(order.getStatus())){
            holder.status.setText("已付款");
        }
        if ("30".equals(order.getStatus())){
            holder.status.setText("待发货");
        }
        if ("31".equals(order.getStatus())){
            holder.status.setText("缺货备货中");
        }
        if ("40".equals(order.getStatus())){
            holder.status.setText("配送中");
        }
        if ("100".equals(order.getStatus())){
            holder.status.setText("已签收");
        }
        if ("-1".equals(order.getStatus())){
            holder.status.setText("已取消");
        }
        if ("-2".equals(order.getStatus())){
            holder.status.setText("业务拒绝");
        }
        if ("-3".equals(order.getStatus())) {
            holder.status.setText("区域拒绝");
        }

        holder.orderId.setText(order.getId());   //订单编号
        holder.amount.setText(order.getAmount());  //订单金额
        // Buyer type "2" shows dealer and "3" shows retailer. Any other value leaves the text
        // unchanged.
        if ("2".equals(order.getBuyerTypes())){
            holder.buyerType.setText("经销商");
        }else if ("3".equals(order.getBuyerTypes())){
            holder.buyerType.setText("零售商");
        }


        //加载商品图片
        ImageLoader imageLoader = new ImageLoader(context);
        if (currentItems != null || !"".equals(currentItems) || currentItems.size() != 0){
            if (currentItems.size() < 5){
                for (int i = 0; i < currentItems.size(); i++) {
                    Orderitemlist orderitemlist = currentItems.get(i);
                    // A line with an empty image name is skipped, and its slot keeps whatever
                    // quantity and image it already held.
                    if (!TextUtils.isEmpty(orderitemlist.getImg())){
                        // The suffix is the last three characters of the image name. For a name
                        // ending in "jpg", ".110x110.jpg" is appended to the name after the fixed
                        // image host to request the 110x110 thumbnail.
                        if (orderitemlist.getImg().substring(orderitemlist.getImg().length()-3) == "jpg" || orderitemlist.getImg().substring(orderitemlist.getImg().length()-3).equals("jpg")){
                            Log.i("TAG","orderitemlist------"+orderitemlist.getImg().substring(orderitemlist.getImg().length()-3));
                            imageUrl = "http://img.shop.example/"+orderitemlist.getImg()+".110x110.jpg";
                        }else if (orderitemlist.getImg().substring(orderitemlist.getImg().length()-3) == "png" || orderitemlist.getImg().substring(orderitemlist.getImg().length()-3).equals("png")){
                            Log.i("TAG","orderitemlist------"+orderitemlist.getImg().substring(orderitemlist.getImg().length()-3));
                            imageUrl = "http://img.shop.example/"+orderitemlist.getImg()+".110x110.png";
                        }
                        // Slot i was collected by bindViews from child i of order_linear, so line
                        // i shows in the i-th image view.
                        holder.quantities[i].setText(orderitemlist.getQty());
                        imageLoader.displayImage(holder.images[i],imageUrl);
                    }
                }
            }else {
                for (int i = 0; i < 5; i++) {
                    Orderitemlist orderitemlist = currentItems.get(i);
                    if (!TextUtils.isEmpty(orderitemlist.getImg())){

                        if (orderitemlist.getImg().substring(orderitemlist.getImg().length()-3) == "jpg" || orderitemlist.getImg().substring(orderitemlist.getImg().length()-3).equals("jpg")){
                            Log.i("TAG","orderitemlist------"+orderitemlist.getImg().substring(orderitemlist.getImg().length()-3));
                            imageUrl = "http://img.shop.example/"+orderitemlist.getImg()+".110x110.jpg";
                        }else if (orderitemlist.getImg().substring(orderitemlist.getImg().length()-3) == "png" || orderitemlist.getImg().substring(orderitemlist.getImg().length()-3).equals("png")){
                            Log.i("TAG","orderitemlist------"+orderitemlist.getImg().substring(orderitemlist.getImg().length()-3));
                            imageUrl = "http://img.shop.example/"+orderitemlist.getImg()+".110x110.png";
                        }
                        holder.quantities[i].setText(orderitemlist.getQty());
                        imageLoader.displayImage(holder.images[i],imageUrl);
                    }
                }
            }
        }

    }
    /**
     * Arrays are sized to the full line count, which can be more than five, but bindViews and
     * bindItem use at most the first five slots.
     */
    class OrderListViewHolder{
        TextView orderId;
        TextView status;
        ImageView[] images;
        TextView[] quantities;
        TextView addedTime, buyerType, amount;//添加日期，商铺类型，订单金额

        public OrderListViewHolder(int count){
            this.images = new ImageView[count];
            this.quantities = new TextView[count];
        }
    }
    /**
     * Looks up the fixed text views, then makes the order_linear container match the current
     * order's line count and collects each child's image and quantity views into the holder.
     */
    private void bindViews(View convertView,ViewGroup parent,OrderListViewHolder holder){
        holder.orderId = (TextView)convertView.findViewById(R.id.order_id);
        holder.buyerType = (TextView)convertView.findViewById(R.id.order_type);
        holder.addedTime = (TextView)convertView.findViewById(R.id.order_list_Time);
        holder.amount = (TextView)convertView.findViewById(R.id.order_list_money);
        holder.status = (TextView)convertView.findViewById(R.id.order_list_state);

        // For an order with no lines, the container keeps the children from its previous use and
        // no slots are collected.
        if (currentItems.size() != 0) {

            LinearLayout orderListLayout = (LinearLayout)convertView.findViewById(R.id.order_linear);

            int curViewCount = orderListLayout.getChildCount();
            int targetViewCount = currentItems.size();

            if(targetViewCount != curViewCount){
                // Grows by inflating order_list_image copies that take child 0's layout params, so
                // child 0 must exist, until there are min(lines, 5) children. Example: 1 child and
                // 3 lines adds 2, giving 3.
                if(currentItems.size() > orderListLayout.getChildCount()){
                    //向orderListLayout中添加图片条目布局
                    for (int i = orderListLayout.getChildCount(); i < Math.min(currentItems.size(), 5); i++) {
                        LinearLayout imageViewLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_image,null);
                        imageViewLayout.setLayoutParams(orderListLayout.getChildAt(0).getLayoutParams());
                        orderListLayout.addView(imageViewLayout);
                    }
                }else{
                    // Shrinks by removing every child from index size to the end. Example: 4
                    // children and 2 lines removes indices 2 and 3.
                    orderListLayout.removeViews(currentItems.size(),orderListLayout.getChildCount() - currentItems.size());
                }
            }

            // After growing, the row holds one child per item, at most five. When there are more
            // items than that, only those five slots are bound.
            if (currentItems.size() > orderListLayout.getChildCount()) {
                // Example: 8 lines and 1 starting child grows to 5 children; 8 is more than 5, so
                // slots 0 to 4 are collected.
                for (int j = 0; j < 5; j++) {
                    holder.images[j] = (ImageView) orderListLayout.getChildAt(j).findViewById(R.id.order_imageview);
                    holder.quantities[j] = (TextView) orderListLayout.getChildAt(j).findViewById(R.id.order_linnum);
                }
            }else{
                // Here the child count equals the line count, so each line gets the child at its
                // own index.
                for (int j = 0; j <currentItems.size() ; j++) {
                    holder.images[j] = (ImageView) orderListLayout.getChildAt(j).findViewById(R.id.order_imageview);
                    holder.quantities[j] = (TextView) orderListLayout.getChildAt(j).findViewById(R.id.order_linnum);
                }
            }

        }

    }
}
