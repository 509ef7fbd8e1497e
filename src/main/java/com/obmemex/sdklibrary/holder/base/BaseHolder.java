/*
 * Base RecyclerView row holder that makes the whole item view the click target and passes each
 * click, with the holder's position, to one optional listener. Subclasses bind rows through
 * setData and may override onRelease.
 */
package com.obmemex.sdklibrary.holder.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected OnViewClickListener mOnViewClickListener = null;
    protected final String TAG = getClass().getSimpleName();

    public BaseHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks on the row are ignored.
        if (mOnViewClickListener != null) {
            mOnViewClickListener.onViewClick(v, getPosition());
        }

    }

    public abstract void setData(T data, int position);

    public void onRelease() {
    }

    public interface OnViewClickListener {
        void onViewClick(View view, int position);
    }

    /**
     * Setting a listener replaces the previous one, and passing null turns click forwarding off.
     */
    public void setOnItemClickListener(OnViewClickListener listener) {
        this.mOnViewClickListener = listener;
    }
}
