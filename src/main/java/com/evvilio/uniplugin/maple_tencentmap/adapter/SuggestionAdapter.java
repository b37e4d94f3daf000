/*
 * Shows place suggestions held as maps. Each row's title and address come from the "title" and
 * "address" keys, and a tap on a row's inner item layout is reported, with its position, to this
 * adapter's own listener.
 */
package com.evvilio.uniplugin.maple_tencentmap.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvilio.uniplugin.maple_tencentmap.R;
import com.evvilio.uniplugin.maple_tencentmap.adapter.viewholder.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuggestionAdapter extends BaseRecyclerViewAdapter<Map<String, Object>> {
    Context mContext;
    public SuggestionAdapter(Context context) {
        // Starting from an empty list gives no rows and an empty selection map until data is set
        // through setmData.
        super(context,new ArrayList<Map<String, Object>>(),R.layout.item_suggestion);
        mContext = context;
    }

    public SuggestionAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data, R.layout.item_suggestion);
        mContext = context;
    }
    @Override
    protected void onBindData(RecyclerViewHolder holder, Map<String, Object> data, int position) {
        View layout = holder.getView(R.id.item_layout);
        // The position goes on the inner layout because that layout handles its own clicks, apart
        // from the base adapter's tag on the outer item view.
        layout.setTag(position);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null) {
                    itemClickListener.onItemClick(v,(int) v.getTag());
                }

            }
        });
        TextView suggestionTitle = holder.<TextView>getView(R.id.suggestion_title);
        TextView suggestionAddress = holder.<TextView>getView(R.id.suggestion_address);
        // String concatenation turns any value into text, so a missing key or a null value shows
        // as the word null.
        suggestionTitle.setText(data.get("title")+"");
        suggestionAddress.setText(data.get("address")+"");
    }
    private SuggestionAdapter.OnItemClickListener itemClickListener;

    /**
     * This overloads the base setter with this class's own listener type, which receives only the
     * tapped view and its position.
     */
    public void setOnItemClickListener(SuggestionAdapter.OnItemClickListener onItemClickListener){
        this.itemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }
}
