/*
 * This is a base list adapter: it inflates one layout per row, tags each row view with its
 * position and leaves binding to subclasses. A click on a whole row goes to the registered
 * listener with that tag as the position. Next to the data it keeps a selection map keyed by
 * position. Select-all, invert, toggle and the selected-data queries all read or rewrite this map,
 * and each change redraws the whole list.
 */
package com.evvilio.uniplugin.maple_tencentmap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvilio.uniplugin.maple_tencentmap.adapter.viewholder.RecyclerViewHolder;
import com.evvilio.uniplugin.maple_tencentmap.utils.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder>
        implements View.OnClickListener {
    private Context mContext;
    private List<T> mData;
    private int mLayoutId;
    private OnItemClickListener mListener;
    /**
     * Keys are positions. initMap sets every key below the current size to false. setmData first
     * clears the map, so no key outlives the list it was set for.
     */
    public HashMap<Integer, Boolean> selectMaps = new HashMap<Integer, Boolean>();

    protected BaseRecyclerViewAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        mData = data;
        mLayoutId = layoutId;
        // If DataUtil reports the list as empty, the selection map stays empty, and every
        // selection method then works on no entries.
        if (!DataUtil.isEmpty(mData)) {
            initMap();
        }
    }

    private void initMap() {
        for (int i = 0; i < mData.size(); i++) {
            selectMaps.put(i, false);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.Adapter adapter, View v, int position);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        itemView.setOnClickListener(this);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // The position is stored on the view for onClick. It is set again on every bind because
        // recycled views move between positions.
        holder.itemView.setTag(position);
        T modelView = mData.get(position);
        onBindData(holder, modelView, position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The tag holds a boxed Integer set in onBindViewHolder, which the cast unboxes into
            // the position.
            mListener.onItemClick(this, v, (int) v.getTag());
        }
    }

    public List<T> getmData() {
        return mData;
    }

    public void setmData(List<T> mData) {
        this.mData = mData;
        selectMaps.clear();
        if (!DataUtil.isEmpty(mData)) {
            initMap();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    protected abstract void onBindData(RecyclerViewHolder holder, T modelView, int position);

    /**
     * 全选or全不选
     */
    public void selectAll() {
        // If any entry is false, every entry becomes true. Only when all entries are already true,
        // or the map is empty, does every entry become false. For example, {0:true,1:false}
        // becomes {0:true,1:true}, and a second call gives {0:false,1:false}.
        Set<Map.Entry<Integer,Boolean>> set = selectMaps.entrySet();
        boolean select = false;
        Iterator<Map.Entry<Integer,Boolean>> it = set.iterator();
        while(it.hasNext()) {
            //遍历到未选择的了，说明选择不是全选了，重置为全选
            if(!it.next().getValue()) {
                select = true;
                break;
            }
        }
        for (Map.Entry<Integer, Boolean> entry : selectMaps.entrySet()) {
            entry.setValue(select);
        }
        notifyDataSetChanged();
    }
    /**
     * 反选
     */
    public void neverAll() {
        // This flips each entry on its own, so {0:true,1:false} becomes {0:false,1:true}.
        for (Map.Entry<Integer, Boolean> entry : selectMaps.entrySet()) {
            entry.setValue(!entry.getValue());
        }
        notifyDataSetChanged();
    }

    /**
     * 返回选中数据
     */
    public List<T> getSelectData() {
        // The result follows the map's iteration order, and keys index straight into mData. This
        // holds because setmData rebuilds the map whenever the list changes.
        List<T> data = new ArrayList<T>();
        for (Map.Entry<Integer, Boolean> entry : selectMaps.entrySet()) {
            if (entry.getValue()) {
                data.add(mData.get(entry.getKey()));
            }
        }
        return data;
    }

    /**
     * 选中了几条数据
     */
    public int getSelectDataSize() {
        return getSelectData().size();
    }

    /**
     * The position must already be a key in the map, that is, below the size of the current data.
     * Unboxing a missing key's null value would throw.
     */
    public void setSelectionPosition(int selectionPosition) {
        if (selectMaps.get(selectionPosition)){
            selectMaps.put(selectionPosition, false);
        }else{
            selectMaps.put(selectionPosition, true);
        }
        notifyDataSetChanged();
    }
}
