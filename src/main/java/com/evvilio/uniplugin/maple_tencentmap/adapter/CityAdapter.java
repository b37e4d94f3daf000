/*
 * Binds a list of city names to rows and reports a tap on a row's inner item layout, with the row
 * position, to this adapter's own listener.
 */
package com.evvilio.uniplugin.maple_tencentmap.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvilio.uniplugin.maple_tencentmap.R;
import com.evvilio.uniplugin.maple_tencentmap.adapter.viewholder.RecyclerViewHolder;

import java.util.List;

public class CityAdapter extends BaseRecyclerViewAdapter<String> {
    Context mContext;
    public CityAdapter(Context context, List<String> data) {
        super(context, data, R.layout.item_city);
        mContext = context;
    }
    @Override
    protected void onBindData(RecyclerViewHolder holder, String data, int position) {
        View layout = holder.getView(R.id.item_layout);
        // The position is also set on the inner layout, because that layout handles its own clicks
        // while the base adapter's tag is on the outer item view.
        layout.setTag(position);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null) {
                    itemClickListener.onItemClick(v,(int) v.getTag());
                }
            }
        });
        holder.<TextView>getView(R.id.city_name).setText(data);
    }
    private CityAdapter.OnItemClickListener itemClickListener;

    /**
     * This overloads the base setter rather than overriding it, because its parameter is this
     * class's own interface, which passes only the view and the position.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.itemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

}
