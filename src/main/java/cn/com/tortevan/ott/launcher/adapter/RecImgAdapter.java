/*
 * Adapter for a pickable list of images. Each ImgBean supplies a name and a drawable resource id,
 * and the entry at itemIndex, fixed in the constructor, shows a selection hint. Clicks are
 * forwarded with the holder's current adapter position, and key presses are forwarded with only
 * view, key code and event. The first row sends left-focus to btn_sel_img, so the D-pad can leave
 * the list toward that button.
 */
package cn.com.tortevan.ott.launcher.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortevan.ott.launcher.R;
import cn.com.tortevan.ott.launcher.bean.ImgBean;
import cn.com.tortevan.ott.launcher.callback.AdapterClickListenter;
import cn.com.tortevan.ott.launcher.callback.AdapterKeyListenter;

import java.util.ArrayList;

public class RecImgAdapter extends RecyclerView.Adapter<RecImgAdapter.GridViewHolder> {
    private int itemIndex = 0;
    private ArrayList<ImgBean> list;
    private AdapterClickListenter mOnItemClickLitener;
    private AdapterKeyListenter mOnItemKeyListener;
    /**
     * The list is kept by reference, and index marks the selected row for the life of the adapter.
     */
    public RecImgAdapter(ArrayList<ImgBean> list, int index) {
        this.list = list;
        this.itemIndex=index;
    }

    public void setOnItemClickLitener(AdapterClickListenter mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public void setOnItemKeyLitener(AdapterKeyListenter mOnItemKeyListener){
        this.mOnItemKeyListener = mOnItemKeyListener;
    }

    @Override
    public GridViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_rec_img_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        return new GridViewHolder(view);
    }

    /**
     * Only notifies; the caller must already have reordered the list.
     */
    public void moveData(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    //删除
    public void removeData(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }


    public ArrayList<ImgBean> getList() {
        return list;
    }


    @Override
    public void onBindViewHolder(final GridViewHolder holder, final int position) {
        holder.itemView.setBackgroundResource(R.drawable.selector_default);
        holder.recName.setText(list.get(position).getName());
        // getResId must return a valid drawable resource id, because setImageResource loads it
        // directly.
        holder.recLogo.setImageResource(list.get(position).getResId());

        // Both branches are needed because recycled holders keep their earlier visibility.
        if(itemIndex==position) {
            holder.selectHint.setVisibility(View.VISIBLE);
        }else {
            holder.selectHint.setVisibility(View.INVISIBLE);
        }
        // Pressing left on the first item moves focus to btn_sel_img instead of leaving the choice
        // to the default focus search. Other positions reset it, as recycled holders keep it.
        if(position==0) {
            holder.itemView.setNextFocusLeftId(R.id.btn_sel_img);
        }else {
            holder.itemView.setNextFocusLeftId(View.NO_ID);
        }

        holder.itemView.setFocusable(true);
        holder.itemView.setFocusableInTouchMode(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the live adapter position. A click listener must be set before any row is
                // clicked, because it is called directly.
                mOnItemClickLitener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // A key listener must be set before rows get key events. Its return value tells
                // the view whether the key was consumed.
                return mOnItemKeyListener.onKey(view, i, keyEvent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class GridViewHolder extends RecyclerView.ViewHolder {
        public TextView recName;
        public ImageView recLogo;
        public ImageView selectHint;
        public GridViewHolder(View itemView) {
            super(itemView);
            recName = itemView.findViewById(R.id.recName);
            recLogo = itemView.findViewById(R.id.recLogo);
            selectHint = itemView.findViewById(R.id.selectHint);
        }
    }
}
