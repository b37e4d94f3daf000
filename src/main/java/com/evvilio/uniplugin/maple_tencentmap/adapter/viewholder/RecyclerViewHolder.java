/*
 * Holds one RecyclerView row and caches its child views by id, so each findViewById lookup runs
 * once per row rather than on every bind.
 */
package com.evvilio.uniplugin.maple_tencentmap.adapter.viewholder;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        mViews = new SparseArray<View>();
    }

    /**
     * 获取view
     * @param id 视图id
     * @return View
     */
    public <T extends View> T getView(int id){
        View view = mViews.get(id);
        if(view == null){
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong T fails with ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

}
