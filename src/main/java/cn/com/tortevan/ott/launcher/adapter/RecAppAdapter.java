/*
 * Adapter for a pickable list of apps. The entry at itemIndex, fixed in the constructor, shows a
 * visible selection hint, and every other entry hides it. Clicks go through AdapterClickListenter
 * with the holder's current adapter position. Key presses go through AdapterKeyListenter with only
 * the view, key code and event, so a key handler must identify the item from the view.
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
import cn.com.tortevan.ott.launcher.bean.AppBean;
import cn.com.tortevan.ott.launcher.callback.AdapterClickListenter;
import cn.com.tortevan.ott.launcher.callback.AdapterKeyListenter;

import java.util.ArrayList;

public class RecAppAdapter extends RecyclerView.Adapter<RecAppAdapter.GridViewHolder> {
    /**
     * Set only by the constructor, so moving the selection hint needs a new adapter.
     */
    private int itemIndex = 0;
    private ArrayList<AppBean> list;
    private AdapterClickListenter mOnItemClickLitener;
    private AdapterKeyListenter mOnItemKeyListener;

    public RecAppAdapter(ArrayList<AppBean> list, int index) {
        this.list = list;
        this.itemIndex = index;
    }

    public void setOnItemClickLitener(AdapterClickListenter mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnItemKeyLitener(AdapterKeyListenter mOnItemKeyListener) {
        this.mOnItemKeyListener = mOnItemKeyListener;
    }

    @Override
    public GridViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_rec_app_item, null);
        // Each row fills its parent in both dimensions.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        return new GridViewHolder(view);
    }


    /**
     * Inserts an empty placeholder but leaves itemIndex unchanged. For example, with itemIndex 1,
     * inserting at 0 moves the hint onto the entry that used to be at 0.
     */
    public void addData(int position) {
        list.add(position, new AppBean());
        notifyItemInserted(position);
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


    public ArrayList<AppBean> getList() {
        return list;
    }


    @Override
    public void onBindViewHolder(final GridViewHolder holder, final int position) {
        holder.itemView.setBackgroundResource(R.drawable.selector_default);
        holder.recName.setText(list.get(position).getName());
        holder.recLogo.setImageDrawable(list.get(position).getIcon());
        // Both branches set visibility because recycled holders keep their earlier state.
        // INVISIBLE keeps the hint's layout space, so rows do not change size.
        if (itemIndex == position) {
            holder.selectHint.setVisibility(View.VISIBLE);
        } else {
            holder.selectHint.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setFocusable(true);
        holder.itemView.setFocusableInTouchMode(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickLitener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Forwards no position, unlike the click path.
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
