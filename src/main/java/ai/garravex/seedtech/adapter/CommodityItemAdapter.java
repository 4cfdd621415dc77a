/*
 * Shows one of three lists, chosen on each call by priority: commodities when non-empty, otherwise
 * commodityAdds when non-empty, otherwise contracts. Commodity rows show only a title. Rows of the
 * other two lists also show a gz or gz1 icon taken from the position-keyed selection map.
 * setCommodities must run before display. commodities must be non-null, and so must commodityAdds
 * when commodities is empty, because their size is read before any null test.
 */
package ai.garravex.seedtech.adapter;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.bean.Commodity;
import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.bean.ContractAdd;
import ai.garravex.seedtech.util.HttpRequestTask;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommodityItemAdapter extends BaseAdapter{
	      public final class ItemViewHolder{
			  public TextView titleView;
			  public ImageView imageView;
	      }

    private List<Commodity> commodities;
    private List<ContractAdd> contracts;
    private List<CommodityAdd> commodityAdds;
    
    private HttpRequestTask requestTask;
    
    private List<String> labels = new ArrayList<String>();

    /**
     * Position to checked flag: true draws gz, false draws gz1. Commodity rows never read it.
     */
    private Map<Integer, Boolean> selectionStates;
    
    private String cookie;
    
    public CommodityItemAdapter(HttpRequestTask requestTask, String cookie) {
		this.requestTask = requestTask;
		this.cookie = cookie;
	}

	/**
	 * The three lists are replaced together; which one is shown follows from their sizes, not from
	 * a separate flag.
	 */
	public void setCommodities(List<Commodity> commodities, List<ContractAdd> contracts,List<CommodityAdd> commodityAdds) {
        this.commodities = commodities;
        this.contracts = contracts;
        this.commodityAdds = commodityAdds;
        notifyDataSetChanged();
    }
        /**
         * Maps position to checked flag. It is read for every non-commodity row.
         */
        public void setSelectionStates(Map<Integer, Boolean> map) {
        	selectionStates = map;
        	notifyDataSetChanged();
		}
	

	@Override
    public int getCount() {
    	// With commodities empty and 3 commodityAdds the count is 3; with both empty it is the
    	// contracts size, or 0 when contracts is null.
    	int len = 0;
    	if(commodities.size() != 0){
    		if(null != commodities){
    			len = commodities.size();
    		}
    	}else if(commodityAdds.size() != 0){
    		if(null != commodityAdds){
    			len =commodityAdds.size();
    		} 
    	}else{
    		if(null != contracts) len = contracts.size();
    	} 
        return len;
    }

    @Override
    public Object getItem(int position) {
    	// Uses the same priority as getCount so positions line up with the counted list.
    	if(commodities.size() != 0){
    		return commodities.get(position);
    	}else if(commodityAdds.size() != 0){
    		return commodityAdds.get(position);
    	}else{
    		return contracts.get(position);
    	}
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ItemViewHolder holder = null;
		    if (convertView == null) {
		    	holder = new ItemViewHolder();
		    	convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_commodity1, null);
		    	holder.titleView = (TextView)convertView.findViewById(R.id.acommod_text_grid);
		    	holder.imageView = (ImageView)convertView.findViewById(R.id.alv_item_image1);
		    	convertView.setTag(holder);
		    	
		    	// Commodity rows hide the icon and never consult the selection map; fresh rows of
		    	// the other lists set their icon here because the recycled branch below does not
		    	// run for them.
		    	if (commodities.size() != 0) {
		    		holder.imageView.setVisibility(View.GONE);
				}else{
					holder.imageView.setVisibility(View.VISIBLE);
					holder.imageView.setImageResource(selectionStates.get(position) ? R.drawable.gz : R.drawable.gz1);
				}
		    }else{
		    	 holder=(ItemViewHolder)convertView.getTag();
		    	 if (commodities.size() != 0) {
				     holder.imageView.setVisibility(View.GONE);
				} else {
					holder.imageView.setVisibility(View.VISIBLE);
					// A row shows gz when checked and gz1 otherwise, whether recycled or freshly
					// inflated. Every shown position needs an entry, because a missing one unboxes
					// null and throws.
					if (selectionStates.get(position)) {
						holder.imageView.setImageResource(R.drawable.gz);
					} else {
						holder.imageView.setImageResource(R.drawable.gz1);
					}
				}
		    }
		    // The title comes from the same list the count used; contracts supply it through
		    // getItemname.
		    if(commodities.size() != 0){
		    	Commodity commodity = commodities.get(position);
		    	holder.titleView.setText(commodity.getName());
		    }else if(commodityAdds.size() != 0){
		    	CommodityAdd commodityAdd = commodityAdds.get(position);
		    	holder.titleView.setText(commodityAdd.getName());
		    }else{
		    	ContractAdd contract = contracts.get(position);
		    	holder.titleView.setText(contract.getItemname());
		    }

		    return convertView;
	}
}
