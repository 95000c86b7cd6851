/*
 * RecyclerView adapter that shows app entries as focusable tiles, each with a name, an icon and a
 * background picked from the entry's id or sequence. Clicks and key presses go to two listener
 * interfaces that the host sets, together with the holder's current adapter position. The host
 * must call setDatas before the first layout, because getItemCount reads the list directly.
 * addData and removeData change that shared list and notify the view, while moveData only
 * notifies.
 */
package cn.com.tortevan.ott.launcher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortevan.ott.launcher.R;
import cn.com.tortevan.ott.launcher.TCBOTTAPP;
import cn.com.tortevan.ott.launcher.bean.AppBean;
import cn.com.tortevan.ott.launcher.tools.ImgTools;

import java.util.ArrayList;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.GridViewHolder> {

    private ArrayList<AppBean> list;
    private Context mContext;
    private AppsAdapter.OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnItemKeyLitener(OnItemKeyListener mOnItemKeyListener) {
        this.mOnItemKeyListener = mOnItemKeyListener;
    }

    private AppsAdapter.OnItemKeyListener mOnItemKeyListener;

    public AppsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list by reference and sends no notification, so replacing the list after
     * the first layout needs a separate notify call.
     */
    public void setDatas(ArrayList<AppBean> list) {
        this.list = list;
    }


    @Override
    public AppsAdapter.GridViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_app_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new GridViewHolder(view);
    }

    /**
     * Inserts an empty AppBean placeholder. position must be in 0..size, otherwise ArrayList.add
     * throws IndexOutOfBoundsException.
     */
    public void addData(int position) {
        list.add(position, new AppBean());
        notifyItemInserted(position);
    }

    /**
     * Only tells the RecyclerView about the move; the caller must already have reordered the list
     * (for example through getList), or bound tiles will not match their data.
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
    public void onBindViewHolder(final AppsAdapter.GridViewHolder holder, final int position) {
        holder.appName.setText(list.get(position).getName());
        holder.appLogo.setImageDrawable(list.get(position).getIcon());
        holder.itemView.setFocusable(true);
        holder.itemView.setFocusableInTouchMode(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getAdapterPosition is used instead of the captured position, so the callback
                // gets the current index after inserts or removals. A click listener must be set
                // before any tile is clicked, because it is called directly.
                mOnItemClickLitener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // The key listener also gets the live position, and its return value tells the
                // view whether the key was consumed. It must be set before a tile gets key events.
                return mOnItemKeyListener.onKey(view, holder.getAdapterPosition(), i, keyEvent);
            }
        });
        //view状态下：默认背景图
        if (list.get(position).getId() == 0) {
            holder.appBg.setBackground(ImgTools.getBgDrawable(list.get(position).getSequence()));
        } else {
            holder.appBg.setBackground(ImgTools.getBgDrawable((int) list.get(position).getId()));
        }
        holder.appName.setBackgroundResource(R.drawable.text_shadow_shape);
        // Screens exactly 1280 pixels wide get the smaller selector background, and all other
        // widths get the standard one.
        if (TCBOTTAPP.screenWidth == 1280) {
            holder.itemView.setBackgroundResource(R.drawable.item_selector_small);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.item_selector);
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    class GridViewHolder extends RecyclerView.ViewHolder {
        public TextView appName;
        public ImageView appLogo;
        public ImageView appBg;

        public GridViewHolder(View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.appName);
            appLogo = itemView.findViewById(R.id.appLogo);
            appBg = itemView.findViewById(R.id.appBg);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int postion);
    }

    public interface OnItemKeyListener {
        boolean onKey(View v, int position, int keyCode, KeyEvent event);
    }
}
