/*
 * Adapter that draws a mirrored copy of each app tile. For every entry it builds an off-screen
 * AppView, renders it to a bitmap with ImgTools, and shows the reflected result in a plain
 * ImageView. The rows show only images, so no click or key listeners are attached. The list comes
 * from setDatas and must be set before the first layout.
 */
package cn.com.tortevan.ott.launcher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.tortevan.ott.launcher.R;
import cn.com.tortevan.ott.launcher.bean.AppBean;
import cn.com.tortevan.ott.launcher.tools.ImgTools;
import cn.com.tortevan.ott.launcher.view.AppView;

import java.util.List;

public class InverseAdapter extends RecyclerView.Adapter<InverseAdapter.InverseViewHolder> {


    private List<AppBean> list;
    private Context mContext;


    public InverseAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the list by reference and sends no notification.
     */
    public void setDatas(List<AppBean> list) {
        this.list = list;
    }

    @Override
    public InverseViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_inverse_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new InverseViewHolder(view);

    }

    public void addData(int position) {
        list.add(position, new AppBean());
        notifyItemInserted(position);

    }

    /**
     * Only notifies; the list itself must already be reordered by the caller.
     */
    public void moveData(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);

    }

    //删除
    public void removeData(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public void onBindViewHolder(final InverseViewHolder holder, final int position) {
        // A new AppView and two bitmaps are created on every bind, including rebinds of recycled
        // holders, and nothing here caches them.
        AppView appView = new AppView(mContext);
        appView.setBean(list.get(position));
        holder.inverseIv.setImageBitmap(ImgTools.createReflectedImage(ImgTools.convertViewToBitmap(appView)));
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    class InverseViewHolder extends RecyclerView.ViewHolder {

        public ImageView inverseIv;


        public InverseViewHolder(View itemView) {
            super(itemView);
            inverseIv = itemView.findViewById(R.id.inverseIv);
        }
    }


}
