/*
 * Builds a TV launcher home screen: two featured tiles (item1, item2), each bound to a saved
 * package and cover image, beside a horizontally scrolling app grid of three rows with a
 * reflection row beneath it. The app list comes from synApps, which orders installed apps by their
 * stored sequence on a worker thread and posts the result to handler. The handler's
 * MSG_ADD_ALL_VIEW case replaces mDatas and calls addAllView to size and bind the grid. MENU on a
 * grid app opens an edit popup for moving or uninstalling it, and in moving mode the D-pad
 * repositions the app until OK saves the order or BACK cancels it. MENU on a tile opens a popup
 * that rebinds the tile's app or cover, stored through Tools. Network results return through
 * handler and package changes through PackageReceiver, which registerPkgReceiver must register
 * before unRegisterPkgReceiver is called.
 */
package cn.com.tortevan.ott.launcher.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortevan.ott.launcher.R;
import cn.com.tortevan.ott.launcher.TCBOTTAPP;
import cn.com.tortevan.ott.launcher.adapter.AppsAdapter;
import cn.com.tortevan.ott.launcher.adapter.InverseAdapter;
import cn.com.tortevan.ott.launcher.adapter.RecAppAdapter;
import cn.com.tortevan.ott.launcher.adapter.RecImgAdapter;
import cn.com.tortevan.ott.launcher.anim.ScaleAnimEffect;
import cn.com.tortevan.ott.launcher.bean.ApkEvent;
import cn.com.tortevan.ott.launcher.bean.AppBean;
import cn.com.tortevan.ott.launcher.bean.AppNetBean;
import cn.com.tortevan.ott.launcher.bean.DbBean;
import cn.com.tortevan.ott.launcher.bean.ImgBean;
import cn.com.tortevan.ott.launcher.bean.NetReturnBean;
import cn.com.tortevan.ott.launcher.bean.RecommendBean;
import cn.com.tortevan.ott.launcher.bll.NetOps;
import cn.com.tortevan.ott.launcher.callback.AdapterClickListenter;
import cn.com.tortevan.ott.launcher.callback.AdapterKeyListenter;
import cn.com.tortevan.ott.launcher.callback.ScrollViewCallBack;
import cn.com.tortevan.ott.launcher.tools.Const;
import cn.com.tortevan.ott.launcher.tools.ImgTools;
import cn.com.tortevan.ott.launcher.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DesktopView extends LinearLayout {
    /**
     * Log tag for the network, click and event paths; the grid and database paths log under "DESK"
     * and "db" instead.
     */
    private String TAG = "launcherDesktop";
    private Context mContext;
    private EventBus eventBus = null;
    private RecyclerView mRecyclerView;
    private RecyclerView mInverseView;
    private ItemView item1;//电影
    private ItemView item2;//应用商店
    private ImageView invertItem1;
    private ImageView invertItem2;
    /**
     * Template view used only to draw reflections: it is filled with a tile's banner shape, icon
     * and name, turned into a bitmap and mirrored into invertItem1 or invertItem2 after a tile's
     * app changes.
     */
    private BannerView temp;
    private ImageView float1;
    private ImageView float2;
    private Button leftArrow;
    private Button rightArrow;
    /**
     * Used only to play the left and right navigation sounds from the scroll view callbacks.
     */
    private AudioManager mAudioMgr = null;
    private AppScrollView scrollView;
    /**
     * Scroll offset recorded at the last DPAD_LEFT key-up; onKeyUp compares the current offset
     * with it to tell whether the view scrolled back or forward. It is not updated on DPAD_RIGHT.
     */
    private int lastX = 0;
    /**
     * Grid index of the app MENU was last pressed on, or -1 until then. It is the move source, the
     * uninstall target and the focus fallback after installs and removals.
     */
    private int seletPos = -1;
    /**
     * Index the moved app was dropped on by OK in moving mode. It stays -1 until the first drop
     * and is not reset afterwards.
     */
    private int destPos = -1;

    /**
     * True from enableMovingMode until exitMovingMode; while set, grid D-pad keys are consumed and
     * MENU no longer opens the edit popup.
     */
    private boolean movingFlag = false;
    private LinearLayout layoutMovingHint;
    private PercentRelativeLayout appLayout;
    private ImageView iconHint;
    private TextView nameHint;

    /**
     * Written by the recommendation worker thread and read on the UI thread after
     * MSG_GET_RECOMMEND_SUCCESS arrives; a failure leaves the previous values in place.
     */
    private RecommendBean mRecBean1;
    private RecommendBean mRecBean2;
    /**
     * Written by the update-check worker thread and read by handler on MSG_GET_APP_DETAIL_SUCCESS
     * to decide whether to download each app.
     */
    private AppNetBean mAppBean1;
    private AppNetBean mAppBean2;
    /**
     * Grid contents, where list index equals adapter position. It is replaced whole by
     * MSG_ADD_ALL_VIEW with a list, and changed in place by saveApps and by package removal.
     */
    private ArrayList<AppBean> mDatas;
    /**
     * Every third entry of mDatas, the apps in the grid's bottom row, which the reflection row
     * mirrors.
     */
    private ArrayList<AppBean> mInverseDatas;
    /**
     * Cover images offered by the tile popup; each entry's resource id is what gets saved for a
     * tile.
     */
    private ArrayList<ImgBean> mCoverDatas;

    private AppsAdapter mAdapter;
    private InverseAdapter mInverseAdapter;
    /**
     * Both popups are set to null after each dismiss and rebuilt each time they are shown.
     */
    private PopupWindow mAppEditPopupWindow;
    private PopupWindow mRecEditPopupWindow;

    /**
     * Packages bound to the two tiles, loaded in initData with an empty default and changed by the
     * tile popup; tile clicks launch them.
     */
    private String item1_conn_pkgname;
    private String item2_conn_pkgname;
    /**
     * Read only at startup to set float1 and float2; a later cover choice writes the stored value
     * and the float view directly.
     */
    private int item1_conn_imgResId;
    private int item2_conn_imgResId;
    private PackageReceiver mPackageReceiver;

    /**
     * The order matters: initView finds the views that initConfig styles and wires, and initConfig
     * creates the adapters that addAllView binds once initData's message is handled.
     */
    public DesktopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initConfig();
        initData();
    }

    /**
     * Returns the index in mDatas whose package matches the stored package for tile 1 or 2 (the
     * field is only the fallback), or -1. The loop never stops early, so the last match wins; any
     * which other than 1 or 2 yields -1.
     */
    private int getAppFocusedIndex(int which) {
        int appIndex = -1;
        for (int i = 0; i < mDatas.size(); i++) {
            if (((which == 1) && mDatas.get(i).getPkgName()
                    .equals(Tools.getStringSP(mContext, Const.ITEM1_CONN_PKGNAME, item1_conn_pkgname))) || ((which == 2) && mDatas.get(i).getPkgName()
                    .equals(Tools.getStringSP(mContext, Const.ITEM2_CONN_PKGNAME, item2_conn_pkgname)))) {
                appIndex = i;
                continue;
            }
        }
        return appIndex;
    }

    /**
     * Same search over mCoverDatas, matching each resource id against the stored cover id for tile
     * 1 or 2; the last match wins and -1 means no cover matches.
     */
    private int getImgFocusedIndex(int which) {
        int imgIndex = -1;
        for (int i = 0; i < mCoverDatas.size(); i++) {
            if (((which == 1) && (mCoverDatas.get(i).getResId() == Tools.getIntSP(mContext, Const.ITEM1_CONN_IMGRID))) || ((which == 2) && (mCoverDatas.get(i).getResId() == Tools.getIntSP(mContext, Const.ITEM2_CONN_IMGRID)))) {
                imgIndex = i;
                continue;
            }
        }
        return imgIndex;
    }

    /**
     * Enters moving mode. The tiles lose focusability so the D-pad cannot leave the grid while an
     * app is being moved.
     */
    private void enableMovingMode() {
        movingFlag = true;
        item1.setFocusable(false);
        item2.setFocusable(false);
        // A scale between 100% and 101% around the centre, one second each way, reversing without
        // end, makes the grid pulse until exitMovingMode clears it.
        ScaleAnimation animation = new ScaleAnimation(1f, 1.01f, 1f, 1.01f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        // The reflection row is hidden because it would show the old order while the grid changes.
        mInverseView.setVisibility(INVISIBLE);
        layoutMovingHint.setVisibility(View.VISIBLE);
        layoutMovingHint.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
        appLayout.startAnimation(animation);
    }

    /**
     * Leaves moving mode; save=true commits the drop and save=false cancels it.
     */
    private void exitMovingMode(boolean save) {
        movingFlag = false;
        if (save) {
            // Rotates mDatas from seletPos to destPos, writes every app's new sequence on a worker
            // thread and rebuilds the reflection list to match the new bottom row.
            saveApps(seletPos, destPos);
            mAdapter.notifyDataSetChanged();
            updateDbApp(mDatas);
            getInverseDatas();
            mInverseAdapter.notifyDataSetChanged();
        } else
            addAllView();
        appLayout.clearAnimation();
        mInverseView.setVisibility(VISIBLE);
        layoutMovingHint.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out));
        layoutMovingHint.setVisibility(INVISIBLE);
        // Waits 300 ms so the rebound grid has laid out its children before getChildAt is used.
        // Focus is restored, and the tiles made focusable again, only when destPos is not past the
        // end of mDatas.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destPos <= mDatas.size() - 1) {
                    Log.d("DESK", "exitMovingMode dest pos:" + destPos);
                    Log.d("DESK", "exitMovingMode mDatas size:" + mDatas.size());
                    mRecyclerView.requestFocus();
                    // destPos is -1 only when no drop has happened yet, so focus goes back to the
                    // app the move started from.
                    if (destPos == -1)
                        mRecyclerView.getChildAt(seletPos).requestFocus();
                    else
                        mRecyclerView.getChildAt(destPos).requestFocus();
                    item1.setFocusable(true);
                    item2.setFocusable(true);
                }
            }
        }, 300);
    }

    /**
     * Null when no grid child holds focus, for example while a tile is focused.
     */
    private View getFocusedAppView() {
        return mRecyclerView.getFocusedChild();
    }


    /**
     * -----------------------------------------下边部分展示的SHOW区域------------------------------------------------
     */

    /**
     * 下部PopupWindow
     *
     * @param which
     */
    private void showRecBottomPopupWindow(final int which) {

        View popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.rec_bottom_popup_window, null);

        final RecyclerView recyclerViewApp = popupWindowView.findViewById(R.id.applist);
        final RecyclerView recyclerViewImg = popupWindowView.findViewById(R.id.imglist);
        Button btn_sel_app = popupWindowView.findViewById(R.id.btn_sel_app);
        Button btn_sel_img = popupWindowView.findViewById(R.id.btn_sel_img);

        // Each adapter gets the currently stored choice for this tile so it can mark it; -1 when
        // nothing stored matches.
        final RecAppAdapter recAppAdapter = new RecAppAdapter(mDatas, getAppFocusedIndex(which));
        final RecImgAdapter recImgAdapter = new RecImgAdapter(mCoverDatas, getImgFocusedIndex(which));

        popupWindowView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerViewApp.getVisibility() != View.VISIBLE)
                    recyclerViewApp.getVisibility();
                if (recyclerViewImg.getVisibility() != View.VISIBLE)
                    recyclerViewImg.getVisibility();
            }
        });

        // Span count 1 in horizontal orientation gives each list a single scrolling row.
        recyclerViewApp.setLayoutManager(new GridLayoutManager(mContext, 1, OrientationHelper.HORIZONTAL, false));
        recyclerViewImg.setLayoutManager(new GridLayoutManager(mContext, 1, OrientationHelper.HORIZONTAL, false));

        // Focusing one of the two buttons shows its list and removes the other from layout, so
        // only one row is visible at a time.
        btn_sel_app.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    recyclerViewApp.setVisibility(VISIBLE);
                    recyclerViewImg.setVisibility(GONE);
                }
            }
        });
        btn_sel_img.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    recyclerViewApp.setVisibility(GONE);
                    recyclerViewImg.setVisibility(VISIBLE);
                }
            }
        });


        // Shared by both lists. BACK dismisses the popup, DOWN shows the image row and UP the app
        // row; returning false lets the normal focus search still move between rows.
        final AdapterKeyListenter backKeyListener = new AdapterKeyListenter() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        mRecEditPopupWindow.dismiss();
                        mRecEditPopupWindow = null;
                    }
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.d("DESK", "dpad KEYCODE_DPAD_DOWN");
                        recyclerViewImg.setVisibility(View.VISIBLE);
                        recyclerViewApp.setVisibility(View.INVISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int imgIndex = getImgFocusedIndex(which);
                                Log.d("DESK", "imgIndex:" + imgIndex);
                            }
                        }, 200);
                    }
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.d("DESK", "dpad KEYCODE_DPAD_UP");
                        recyclerViewImg.setVisibility(View.INVISIBLE);
                        recyclerViewApp.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int appIndex = getAppFocusedIndex(which);
                                Log.d("DESK", "appIndex:" + appIndex);
                            }
                        }, 200);
                    }
                }
                return false;
            }
        };
        recAppAdapter.setOnItemKeyLitener(backKeyListener);
        recImgAdapter.setOnItemKeyLitener(backKeyListener);

        recAppAdapter.setOnItemClickLitener(new AdapterClickListenter() {

            @Override
            public void onItemClick(View view, int position) {

                // The tile to change is chosen by which tile currently holds focus, not by which;
                // if neither does, only the dismiss below happens.
                if (item1.hasFocus()) {
                    item1_conn_pkgname = mDatas.get(position).getPkgName();
                    Tools.saveStringSP(mContext, Const.ITEM1_CONN_PKGNAME, item1_conn_pkgname);//更新保存的数据
                    Tools.saveStringSP(mContext, Const.ITEM1_TEXT, mDatas.get(position).getName());//更新保存的数据
                    item1.setItem_logo(mDatas.get(position).getIcon());
                    item1.setItem_name(mDatas.get(position).getName());
                    // The template is drawn with the same banner colour as the tile (blue for tile
                    // 1, yellow for tile 2) before its bitmap is mirrored into the reflection.
                    temp.setBanner(R.drawable.banner_blue_shape);
                    temp.setItem_logo(mDatas.get(position).getIcon());
                    temp.setItem_name(mDatas.get(position).getName());
                    invertItem1.setImageBitmap(ImgTools.createReflectedImage(ImgTools.convertViewToBitmap(temp)));
                } else if (item2.hasFocus()) {
                    item2_conn_pkgname = mDatas.get(position).getPkgName();
                    Tools.saveStringSP(mContext, Const.ITEM2_CONN_PKGNAME, item2_conn_pkgname);//更新保存的数据
                    Tools.saveStringSP(mContext, Const.ITEM2_TEXT, mDatas.get(position).getName());//更新保存的数据
                    item2.setItem_logo(mDatas.get(position).getIcon());
                    item2.setItem_name(mDatas.get(position).getName());
                    temp.setBanner(R.drawable.banner_yellow_shape);
                    temp.setItem_logo(mDatas.get(position).getIcon());
                    temp.setItem_name(mDatas.get(position).getName());
                    invertItem2.setImageBitmap(ImgTools.createReflectedImage(ImgTools.convertViewToBitmap(temp)));
                }
                mRecEditPopupWindow.dismiss();
                mRecEditPopupWindow = null;
            }
        });
        recImgAdapter.setOnItemClickLitener(new AdapterClickListenter() {

            @Override
            public void onItemClick(View view, int position) {

                if (item1.hasFocus()) {
                    // Only the cover's resource id is stored, and the tile's float image is
                    // swapped at once.
                    Tools.saveIntSP(mContext, Const.ITEM1_CONN_IMGRID, mCoverDatas.get(position).getResId());//更新保存的数据
                    float1.setImageResource(mCoverDatas.get(position).getResId());
                } else if (item2.hasFocus()) {
                    Tools.saveIntSP(mContext, Const.ITEM2_CONN_IMGRID, mCoverDatas.get(position).getResId());//更新保存的数据
                    float2.setImageResource(mCoverDatas.get(position).getResId());
                }
                mRecEditPopupWindow.dismiss();
                mRecEditPopupWindow = null;
            }
        });


        recyclerViewApp.setAdapter(recAppAdapter);
        recyclerViewImg.setAdapter(recImgAdapter);
        // The saved app is scrolled into view first so that findViewByPosition can find it after
        // the delay below.
        recyclerViewApp.scrollToPosition(getAppFocusedIndex(which));

        // Waits 200 ms so the app row has laid out the saved app before it gets focus. Nothing is
        // focused when there is no saved match.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int appIndex = getAppFocusedIndex(which);
                Log.d("DESK", "appIndex:" + appIndex);
                if (appIndex != -1)
                    recyclerViewApp.getLayoutManager().findViewByPosition(appIndex).requestFocus();
            }
        }, 200);

        // BACK on either selector button dismisses the popup the same way as in the lists.
        btn_sel_app.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        mRecEditPopupWindow.dismiss();
                        mRecEditPopupWindow = null;
                    }
                }
                return false;
            }
        });


        btn_sel_img.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        mRecEditPopupWindow.dismiss();
                        mRecEditPopupWindow = null;
                    }
                }
                return false;
            }
        });


        // Full screen width and one fifth of its height; focusable so the popup receives the key
        // events its listeners handle.
        mRecEditPopupWindow = new PopupWindow(popupWindowView, TCBOTTAPP.screenWidth, TCBOTTAPP.screenHeight / 5);
        mRecEditPopupWindow.setFocusable(true);

        mRecEditPopupWindow.setAnimationStyle(R.style.bottom_popup_anim);
        // Anchored to the bottom of the window through scrollView.
        mRecEditPopupWindow.showAtLocation(this.scrollView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Edit popup for the app at seletPos, offering move and uninstall.
     */
    private void showEditBottomPopupWindow() {

        View popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.app_bottom_popup_window, null);

        LinearLayout ibt_move = popupWindowView.findViewById(R.id.ll_move);
        LinearLayout ibt_delete = popupWindowView.findViewById(R.id.ll_delete);

        // The app's icon and name are filled in only when a grid child has focus and MENU has set
        // seletPos; refreshHint also readies the moving-mode hint bar with the same app.
        if (getFocusedAppView() != null) {
            ImageView logo = popupWindowView.findViewById(R.id.menu_appLogo);
            TextView name = popupWindowView.findViewById(R.id.menu_appname);
            if (seletPos != -1) {
                logo.setImageDrawable(mDatas.get(seletPos).getIcon());
                name.setText(mDatas.get(seletPos).getName());
                refreshHint(mDatas.get(seletPos).getIcon(), mDatas.get(seletPos).getName());
                // System apps keep the delete entry in the layout but invisible, so they cannot be
                // uninstalled from here.
                if (mDatas.get(seletPos).isSysApp()) {
                    popupWindowView.findViewById(R.id.ll_delete).setVisibility(INVISIBLE);
                } else {
                    popupWindowView.findViewById(R.id.ll_delete).setVisibility(VISIBLE);
                }

            }
        }
        // BACK dismisses on any key action, not only ACTION_DOWN.
        ibt_move.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mAppEditPopupWindow.dismiss();
                    mAppEditPopupWindow = null;
                }
                return false;
            }
        });
        ibt_move.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving mode starts before the popup closes, so focus returns to a grid whose
                // tiles are already unfocusable.
                enableMovingMode();
                mAppEditPopupWindow.dismiss();
                mAppEditPopupWindow = null;
            }
        });

        ibt_delete.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mAppEditPopupWindow.dismiss();
                    mAppEditPopupWindow = null;
                }
                return false;
            }
        });


        // Only starts the uninstall. Removing the app from the grid is left to PackageReceiver,
        // which finds it by the removed package.
        ibt_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Tools.uninstallApk(mContext, mDatas.get(seletPos).getPkgName());
                mAppEditPopupWindow.dismiss();
                mAppEditPopupWindow = null;
            }
        });

        mAppEditPopupWindow = new PopupWindow(popupWindowView, TCBOTTAPP.screenWidth, TCBOTTAPP.screenHeight / 5);
        mAppEditPopupWindow.setFocusable(true);

        mAppEditPopupWindow.setAnimationStyle(R.style.bottom_popup_anim);
        mAppEditPopupWindow.showAtLocation(this.scrollView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Fills the hint bar shown during moving mode with the app being moved.
     */
    private void refreshHint(Drawable drawable, String name) {
        iconHint.setImageDrawable(drawable);
        nameHint.setText(name);
    }

    /**
     * Applies screen-size styling, registers for EventBus events and wires the grid adapter's key
     * and click handling.
     */
    private void initConfig() {
        // A 1280-wide screen gets the smaller selector backgrounds behind the reflections.
        if (TCBOTTAPP.screenWidth == 1280) {
            invertItem1.setBackgroundResource(R.drawable.item_selector_small);
            invertItem2.setBackgroundResource(R.drawable.item_selector_small);
        } else {
            invertItem1.setBackgroundResource(R.drawable.item_selector);
            invertItem2.setBackgroundResource(R.drawable.item_selector);
        }

        eventBus = EventBus.getDefault();
        // Registration lets onEvent receive ApkEvent posts.
        eventBus.register(this);

        mAudioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mAdapter = new AppsAdapter(mContext);
        mInverseAdapter = new InverseAdapter(mContext);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The grid fills columns top to bottom, so position pos sits in column pos/3, row pos%3.
        // Moves in moving mode follow this: with 10 apps, pos 4 goes UP to 3, DOWN to 5, LEFT to 1
        // and RIGHT to 7.
        mAdapter.setOnItemKeyLitener(new AppsAdapter.OnItemKeyListener() {
            @Override
            public boolean onKey(View view, int pos, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (movingFlag) {
                            // UP stays inside the column: row 0 (pos 0, 3, 6) has nothing above.
                            if (pos % 3 != 0) {
                                mAdapter.moveData(pos, pos - 1);
                            }
                            // Once in moving mode, the key is consumed even when no move is
                            // possible, so focus does not wander out of the grid.
                            handled = movingFlag;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (movingFlag) {
                            // DOWN needs a row below in the same column and an app after pos; with
                            // 10 apps, pos 9 cannot move down.
                            if (((pos + 1) % 3 != 0) && (pos < mDatas.size() - 1)) {
                                mAdapter.moveData(pos, pos + 1);
                            }
                            handled = movingFlag;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (movingFlag) {
                            // RIGHT needs an app three places on; with 10 apps, pos 6 moves to 9
                            // but pos 7 does not.
                            if (pos < mDatas.size() - 3) {
                                mAdapter.moveData(pos, pos + 3);
                            }
                            handled = movingFlag;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (movingFlag) {
                            // LEFT needs a column to the left, so pos must be at least 3.
                            if (pos >= 3) {
                                mAdapter.moveData(pos, pos - 3);
                            }
                            handled = movingFlag;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // seletPos is recorded even in moving mode, where MENU opens nothing.
                        seletPos = pos;
                        if (!movingFlag) {
                            showEditBottomPopupWindow();
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // BACK cancels the move without saving. handled stays false, so the key
                        // also reaches other handlers.
                        if (movingFlag) {
                            exitMovingMode(false);
                        }
                    }
                }

                return handled;
            }
        });


        // OK in moving mode drops the app at the clicked position and saves; otherwise it launches
        // the app's stored intent.
        mAdapter.setOnItemClickLitener(new AppsAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (movingFlag) {
                    destPos = position;
                    exitMovingMode(true);
                } else {
                    mContext.startActivity(mDatas.get(position).getIntent());
                }
            }
        });
    }

    /**
     * Listens for package added, removed and replaced broadcasts; REPLACED is in the filter but
     * onReceive acts only on the other two.
     */
    public void registerPkgReceiver() {
        mPackageReceiver = new PackageReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        mContext.registerReceiver(mPackageReceiver, filter);
    }

    /**
     * Must follow registerPkgReceiver; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void unRegisterPkgReceiver() {
        mContext.unregisterReceiver(mPackageReceiver);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can touch mDatas and
     * the views directly.
     */
    private class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // A removal that is part of an update is ignored. A real removal drops the removed
                // package's entry, if the grid shows it, and focus goes back to that slot.
                boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                Log.d("DESK", "replace:" + replace);
                int removedPos = -1;
                for (int i = 0; i < mDatas.size(); i++) {
                    if (mDatas.get(i).getPkgName().equals(intent.getData().getSchemeSpecificPart()))
                        removedPos = i;
                }
                if (!replace && removedPos != -1) {
                    seletPos = removedPos;
                    mDatas.remove(seletPos);
                    mAdapter.notifyDataSetChanged();
                    // The rest waits a second so the grid has rebound after the removal before
                    // widths and focus are recomputed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getInverseDatas();
                            mInverseAdapter.notifyDataSetChanged();
                            ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
                            ViewGroup.LayoutParams paramsInverse = mInverseView.getLayoutParams();
                            // Grid width is one column width per started column of 3 apps. At 1920
                            // a column is 306, so 10 apps give 4 columns and a width of 1224. As in
                            // addAllView, 1280 uses 204.
                            int base = TCBOTTAPP.screenWidth / 6;
                            if (TCBOTTAPP.screenWidth == 1920)
                                base = 306;
                            if (TCBOTTAPP.screenWidth == 1280)
                                base = 204;
                            float w;
                            if (mDatas.size() % 3 == 0)
                                w = (mDatas.size() / 3 * base);
                            else
                                w = ((mDatas.size() / 3) + 1) * base;

                            params.width = (int) w;
                            paramsInverse.width = (int) w;
                            mRecyclerView.setLayoutParams(params);
                            mInverseView.setLayoutParams(paramsInverse);

                            // Picks the slot to focus after the removal. With 7 apps, removing
                            // index 6 leaves 6 and clamps seletPos to 5; removing index 5 leaves
                            // seletPos equal to the new last index, which steps it back to 4.
                            mRecyclerView.requestFocus();
                            if (seletPos == mDatas.size() - 1)
                                seletPos--;
                            else if (seletPos > mDatas.size() - 1)
                                seletPos = mDatas.size() - 1;
                            else if (seletPos == 0)
                                seletPos = 0;
                            mRecyclerView.getChildAt(seletPos).requestFocus();
                        }
                    }, 1000);
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // The package name comes from the package: URI. A non-empty name triggers a full
                // resync, and focus returns after 500 ms to seletPos, or to the first child when
                // nothing was selected.
                String packageName = intent.getData().getSchemeSpecificPart();
                intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (!((packageName == null) || (packageName.length() == 0))) {
                    synApps();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (seletPos != -1)
                                mRecyclerView.getChildAt(seletPos).requestFocus();
                            else
                                mRecyclerView.getChildAt(0).requestFocus();
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Inflates the desktop layout into this view and finds every child view the other methods use.
     */
    private void initView() {

        LayoutInflater.from(mContext).inflate(R.layout.view_desktop, this);

        temp = findViewById(R.id.temp);
        leftArrow = findViewById(R.id.left_arrow);
        rightArrow = findViewById(R.id.right_arrow);

        scrollView = findViewById(R.id.scroll_view);
        mRecyclerView = findViewById(R.id.recycler_apps);
        mInverseView = findViewById(R.id.recycler_reflection);
        float1 = findViewById(R.id.float_movie);
        float2 = findViewById(R.id.float_store);
        item1 = findViewById(R.id.movie);
        appLayout = findViewById(R.id.layout_apps);
        // Each tile is given its floating cover image view to drive.
        item1.setFloating(float1);
        item2 = findViewById(R.id.store);
        item2.setFloating(float2);
        invertItem1 = findViewById(R.id.invert_movie);
        invertItem2 = findViewById(R.id.invert_store);
        layoutMovingHint = findViewById(R.id.layout_move_hint);
        mInverseView.setFocusable(false);
        mInverseView.setFocusableInTouchMode(false);

        iconHint = findViewById(R.id.icon_hint);
        nameHint = findViewById(R.id.icon_appname);
        // Each bringToFront raises its view above the earlier ones, so the grid sits over the
        // tiles and covers, and the move hint bar is on top of all.
        item2.bringToFront();
        item1.bringToFront();
        float1.bringToFront();
        float2.bringToFront();
        mRecyclerView.bringToFront();
        layoutMovingHint.bringToFront();
        // Empty popups so the fields are non-null before the first MENU press replaces them.
        mAppEditPopupWindow = new PopupWindow();
        mRecEditPopupWindow = new PopupWindow();
    }

    /**
     * Wires the tiles and scroll view, restores both tiles from stored values and starts the first
     * grid build.
     */
    private void initData() {
        mCoverDatas = TCBOTTAPP.imgManager.gets();
        item1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(item1_conn_pkgname);
            }
        });
        item2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(item2_conn_pkgname);
            }
        });
        // MENU on a tile opens its edit popup; returning false lets the key continue through
        // normal handling.
        item1.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        showRecBottomPopupWindow(1);
                    }
                }
                return false;
            }
        });
        item2.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        showRecBottomPopupWindow(2);
                    }
                }
                return false;
            }
        });

        // The navigation sound plays on LEFT unless item1 holds focus, and on RIGHT unless the
        // last laid-out grid child holds focus.
        scrollView.setCallBack(new ScrollViewCallBack() {
            @Override
            public void onKeyLeft() {
                if (!item1.hasFocus()) {
                    mAudioMgr.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_LEFT);
                }
            }

            @Override
            public void onKeyRight() {
                if (!isScrollToRight()) {
                    mAudioMgr.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
                }
            }
        });

        // On touch the arrows follow the scroll offset: left shows once scrolled, right hides at
        // the end, and right is shown only when more than 10 px remain; returning false keeps
        // scrolling working.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = scrollView.getScrollX();
                int max = scrollView.getChildAt(0).getWidth() - scrollView.getWidth();
                if (x == 0) {
                    hideLeftArrow();
                } else if (x > 0) {
                    showLeftArrow();
                }
                if (x >= max) {
                    hideRightArrow();
                } else if (x > 0 && x < max - 10) {
                    showRightArrow();
                }
                return false;
            }
        });

        // Empty package names and the two built-in covers are the defaults when nothing is stored.
        item1_conn_pkgname = Tools.getStringSP(mContext, Const.ITEM1_CONN_PKGNAME, "");
        item2_conn_pkgname = Tools.getStringSP(mContext, Const.ITEM2_CONN_PKGNAME, "");
        item1_conn_imgResId = Tools.getIntSP(mContext, Const.ITEM1_CONN_IMGRID, R.drawable.float_shenghuo);
        item2_conn_imgResId = Tools.getIntSP(mContext, Const.ITEM2_CONN_IMGRID, R.drawable.float_yuedu);
        PackageInfo packageInfo1 = null;
        PackageInfo packageInfo2 = null;
        float1.setImageResource(item1_conn_imgResId);
        float2.setImageResource(item2_conn_imgResId);
        // Any lookup failure is ignored and leaves the package info null, so that tile keeps its
        // layout defaults.
        try {
            packageInfo1 = Tools.getPackageInfo(mContext, item1_conn_pkgname);
            packageInfo2 = Tools.getPackageInfo(mContext, item2_conn_pkgname);
        } catch (Exception e) {
        }
        if (packageInfo1 != null) {
            // A stored title wins over the app's label; the label is only the fallback.
            String item1Name = Tools.getStringSP(mContext, Const.ITEM1_TEXT, (String) packageInfo1.applicationInfo.loadLabel(mContext.getPackageManager()));
            Drawable item1Drawable = Tools.getPackageInfo(mContext, item1_conn_pkgname).applicationInfo.loadIcon(mContext.getPackageManager());
            item1.setItem_logo(item1Drawable);
            item1.setItem_name(item1Name);
        }
        if (packageInfo2 != null) {
            String item2Name = Tools.getStringSP(mContext, Const.ITEM2_TEXT, (String) packageInfo2.applicationInfo.loadLabel(mContext.getPackageManager()));
            Drawable item2Drawable = Tools.getPackageInfo(mContext, item2_conn_pkgname).applicationInfo.loadIcon(mContext.getPackageManager());
            item2.setItem_logo(item2Drawable);
            item2.setItem_name(item2Name);
        }

        // The settings package is drawn with the built-in settings icon and name, overriding
        // anything set above.
        if (item1_conn_pkgname.equals(Const.SETTINGS_PKGNAME)) {
            item1.setItem_logo(getResources().getDrawable(R.drawable.setting_icon_usual));
            item1.setItem_name(getContext().getString(R.string.setting_name));
        }

        if (item2_conn_pkgname.equals(Const.SETTINGS_PKGNAME)) {
            item2.setItem_name(getContext().getString(R.string.setting_name));
            item2.setItem_logo(getResources().getDrawable(R.drawable.setting_icon_usual));
        }
        // Reflections are built last, after each tile has its final icon and name.
        showInvert(item1, invertItem1);
        showInvert(item2, invertItem2);

        // The unsorted device list is shown at once; synApps then replaces it with the stored
        // order through the same message.
        mDatas = TCBOTTAPP.appManager.gets();
        handler.sendEmptyMessage(MSG_ADD_ALL_VIEW);
        synApps();
    }

    /**
     * --------------------------------------------从服务器获取信息的部分------------------------------------------------
     */

    public void refreshServerInfo() {
        // Starts both network requests on their own threads; results arrive in any order through
        // handler.
        getRecommendInfo();
        getUpdateAppInfo();
    }


    /**
     * Fetches update information on a new thread; the result goes to mAppBean1 and mAppBean2 and
     * only a message id is sent back.
     */
    public void getUpdateAppInfo() {
        Log.d(TAG, "getUpdateAppInfo");

        new Thread(new Runnable() {
            @Override
            public void run() {

                NetReturnBean returnBean = NetOps.getAppDetail(mContext);
                if (returnBean != null) {
                    mAppBean1 = (AppNetBean) returnBean.cibnUpData;
                    mAppBean2 = (AppNetBean) returnBean.storeUpData;
                    Log.d(TAG, "mCIBNAppBean:" + mAppBean1);
                    Log.d(TAG, "mStoreAppBean:" + mAppBean2);
                    handler.sendEmptyMessage(MSG_GET_APP_DETAIL_SUCCESS);
                } else {
                    handler.sendEmptyMessage(MSG_GET_APP_DETAIL_FAIL);
                }
            }
        }).start();
    }

    /**
     * Created on the thread that builds the view, so every case runs on the UI thread. Worker
     * threads only send message ids, and synApps its new list.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_RECOMMEND_SUCCESS:
                    if (mRecBean1 != null) {
                        // Titles are cut to their first 20 characters before being stored and
                        // shown, so a tile never shows more.
                        if (mRecBean1.text.length() > 20) {
                            mRecBean1.text = mRecBean1.text.substring(0, 20);
                        }
                        Tools.saveStringSP(mContext, Const.ITEM1_TEXT, mRecBean1.text);
                        item1.setItem_name(mRecBean1.text);
                        // The reflection is rebuilt because the tile's name changed.
                        showInvert(item1, invertItem1);
                    }

                    if (mRecBean2 != null) {
                        if (mRecBean2.text.length() > 20) {
                            mRecBean2.text = mRecBean2.text.substring(0, 20);
                        }
                        Tools.saveStringSP(mContext, Const.ITEM2_TEXT, mRecBean2.text);
                        item2.setItem_name(mRecBean2.text);
                        showInvert(item2, invertItem2);
                    }
                    break;
                case MSG_GET_RECOMMEND_FAIL:
                    Log.d(TAG, "MSG_GET_RECOMMEND_FAIL");
                    break;
                case MSG_GET_APP_DETAIL_SUCCESS:
                    // Each download starts only when the server marks that app as needing an
                    // update.
                    if (mAppBean1 != null) {
                        if (mAppBean1.needUpdate) {
                            TCBOTTAPP.apkMgmt.downloadApp(mAppBean1.name, mAppBean1.url, mAppBean1.md5, mAppBean1.size);
                        }
                    }
                    if (mAppBean2 != null) {
                        if (mAppBean2.needUpdate) {
                            TCBOTTAPP.apkMgmt.downloadApp(mAppBean2.name, mAppBean2.url, mAppBean2.md5, mAppBean2.size);
                        }
                    }

                    break;
                case MSG_GET_APP_DETAIL_FAIL:
                    Log.d(TAG, "MSG_GET_APP_DETAIL_FAIL");
                    break;

                case MSG_ADD_ALL_VIEW:
                    // A message without a list keeps the current mDatas and only rebinds it.
                    if (msg.obj != null)
                        mDatas = (ArrayList<AppBean>) msg.obj;
                    addAllView();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * --------------------------------------------核心功能函数Methods部分-------------------------------------------
     */

    private void showInvert(ItemView item, ImageView img) {
        // Mirrors the tile's cached bitmap into its reflection view, then recycles the cache, so
        // the source bitmap must not be used after this call.
        Bitmap bm = item.getItemCache();
        Bitmap invert = ImgTools.createReflectedImage(bm);
        img.setImageBitmap(invert);
        if (!bm.isRecycled()) {
            bm.recycle();
        }
        System.gc();
    }

    /**
     * The settings package opens through its own action; any other package is launched only when
     * installed, and launch failures or missing packages show a toast.
     */
    private void itemClick(String pkg) {
        if (pkg.equals(Const.SETTINGS_PKGNAME)) {
            Intent intent = new Intent("cn.com.rulai.settings");
            mContext.startActivity(intent);
        } else {
            PackageInfo pkgInfo = Tools.getPackageInfo(mContext, pkg);
            if (pkgInfo != null) {
                Log.d(TAG, pkg + " installed");
                try {
                    Intent intent = Tools.getPackageIntent(mContext, pkg);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.desktop_no_item_hint), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets a 200 ms scale from 1.0 to 1.1 and starts it, then sets a 300 ms scale from 1.1 back to
     * 1.0 on the same effect and starts that; a null view skips both.
     */
    public void startAnimation(View view) {
        ScaleAnimEffect animEffect = new ScaleAnimEffect();
        animEffect.setAttributs(1.0F, 1.1F, 1.0F, 1.1F, 200);
        if (view != null)
            view.startAnimation(animEffect.createAnimation());
        animEffect.setAttributs(1.1F, 1.0F, 1.1F, 1.0F, 300);
        if (view != null)
            view.startAnimation(animEffect.createAnimation());
    }

    public int getAppCount() {
        // Zero before the first list is loaded.
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Rebinds the grid and reflection row to mDatas and sizes both to the same width so they
     * scroll together.
     */
    public synchronized void addAllView() {
        Log.d("DESK", "addAllView getAppCount:" + getAppCount());
        // More than 6 apps means more than two columns of three, so the grid can scroll and the
        // right arrow is shown.
        if (getAppCount() > 6) {
            showRightArrow();
        } else {
            hideRightArrow();
        }
        getInverseDatas();
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        ViewGroup.LayoutParams paramsInverse = mInverseView.getLayoutParams();
        // Width is one column width per started column of three. At 1280 with 9 apps that is 3
        // columns of 204, 612 in all; with 10 apps it is 4 columns, 816.
        int base = TCBOTTAPP.screenWidth / 6;
        if (TCBOTTAPP.screenWidth == 1920)
            base = 306;
        else if (TCBOTTAPP.screenWidth == 1280)
            base = 204;

        float w;
        if (mDatas.size() % 3 == 0) {
            w = (mDatas.size() / 3 * base);
        } else {
            w = ((mDatas.size() / 3) + 1) * base;
        }

        params.width = (int) w;
        paramsInverse.width = (int) w;
        mRecyclerView.setLayoutParams(params);
        mInverseView.setLayoutParams(paramsInverse);

        mAdapter.setDatas(mDatas);
        mInverseAdapter.setDatas(mInverseDatas);
        // Three spans in horizontal orientation give three rows; the reflection uses one row, one
        // entry per column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, OrientationHelper.HORIZONTAL, false));
        mInverseView.setLayoutManager(new GridLayoutManager(mContext, 1, OrientationHelper.HORIZONTAL, false));
        mInverseView.setAdapter(mInverseAdapter);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Refills mInverseDatas with the apps at indices 2, 5, 8 and so on; with 10 apps that is 3
     * entries, since the last column has no bottom-row app. The list is kept and cleared rather
     * than replaced.
     */
    private void getInverseDatas() {
        if (mInverseDatas == null) {
            mInverseDatas = new ArrayList<>();
        } else {
            mInverseDatas.clear();
        }
        for (int i = 0; i < mDatas.size(); i++) {
            if ((i + 1) % 3 == 0) {
                mInverseDatas.add(mDatas.get(i));
            }
        }
    }

    /**
     * Fetches recommendation titles on a new thread and reports success or failure to handler by
     * message id.
     */
    public void getRecommendInfo() {
        Log.d(TAG, "getRecommendInfo");
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetReturnBean returnBean = NetOps.getRecommendDetail(mContext);
                if (returnBean != null) {
                    mRecBean1 = (RecommendBean) returnBean.cibnRecData;
                    mRecBean2 = (RecommendBean) returnBean.storeRecData;
                    handler.sendEmptyMessage(MSG_GET_RECOMMEND_SUCCESS);
                } else {
                    handler.sendEmptyMessage(MSG_GET_RECOMMEND_FAIL);
                }
            }
        }).start();
    }

    /**
     * Only MSG_APK_UNINSTALL_FAIL acts, by uninstalling the app at seletPos. All other states are
     * ignored.
     */
    @Subscribe
    public void onEvent(ApkEvent entity) {
        if (entity == null)
            Log.d(TAG, "apk entity is null");
        else {
            switch (entity.getState()) {
                case Const.MSG_APK_UNINSTALL_FAIL:
                    Tools.uninstallApk(mContext, mDatas.get(seletPos).getPkgName());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks whether to install the downloaded file named after name; yes installs from the download
     * directory, no only closes the dialog.
     */
    public void showUpdateDialog(final String name) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dialog_update_msg)
                .setMessage("是否安装" + name)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tools.installApk(mContext, Const.DOWNLOAD_APK_PATH + name + ".apk");
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown only when the grid holds more than 6 apps.
     */
    public void showRightArrow() {
        if (rightArrow.getVisibility() != VISIBLE) {
            if (getAppCount() > 6) {
                rightArrow.setVisibility(VISIBLE);
            }
        }
    }

    public void hideRightArrow() {
        if (rightArrow.getVisibility() != INVISIBLE) {
            rightArrow.setVisibility(INVISIBLE);
        }
    }

    /**
     * Shown only when the grid holds more than 6 apps; the invalidate runs either way.
     */
    public void showLeftArrow() {
        if (getAppCount() > 6) {
            leftArrow.setVisibility(VISIBLE);
        }
        leftArrow.invalidate();
    }

    public void hideLeftArrow() {
        if (leftArrow.getVisibility() != INVISIBLE) {
            leftArrow.setVisibility(INVISIBLE);
        }
    }


    /**
     * Moves the app at selectPos to destPosition and shifts the ones between by one, in place in
     * mDatas. For [A,B,C,D,E], moving 1 to 3 gives [A,C,D,B,E]
     * and moving 3 to 1 gives [A,D,B,C,E]. Equal indices change nothing. Both indices must be
     * valid positions in mDatas.
     */
    @SuppressWarnings("unused")
    public synchronized void saveApps(int selectPos, int destPosition) {
        AppBean entity = mDatas.get(selectPos);
        // rotate(-1) on the inclusive range from selectPos to destPosition moves its first element
        // to the end and the others one place left; rotate(1) does the reverse.
        if (selectPos < destPosition) {
            Collections.rotate(mDatas.subList(selectPos, destPosition + 1), -1);
        }
        if (selectPos > destPosition) {
            Collections.rotate(mDatas.subList(destPosition, selectPos + 1), 1);
        }
    }


    /**
     * Updates the scroll arrows after left and right key presses, once the scroll view has moved.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            int x = scrollView.getScrollX();
            if (x > 0) {
                showLeftArrow();
            } else {
                hideLeftArrow();
            }
            // Scrolling back left leaves content to the right, so the right arrow returns.
            if (x > 0 && x < lastX) {
                showRightArrow();
            }
            // When item1 holds focus, the left arrow is hidden whatever the offset.
            if (item1.hasFocus()) {
                hideLeftArrow();
            }
            lastX = x;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            int x = scrollView.getScrollX();
            // At offset 0 there is content to the right; scrolling further right means content to
            // the left.
            if (x == 0) {
                showRightArrow();
            } else if (x > 0 && x > lastX) {
                showLeftArrow();
            }
            int appcount = getAppCount();

            // The last column holds appcount%3 apps, or 3 when that is 0; if any of them holds
            // focus, there is nothing further right. With 10 apps only index 9 counts.
            if (appcount>0){
                switch (appcount % 3) {
                    case 0:
                        if (mRecyclerView.getChildAt(appcount - 1).hasFocus() || mRecyclerView.getChildAt(appcount - 2).hasFocus() || mRecyclerView.getChildAt(appcount - 3).hasFocus()) {
                            hideRightArrow();
                        }
                        break;
                    case 1:
                        if (mRecyclerView.getChildAt(appcount - 1).hasFocus()) {
                            hideRightArrow();
                        }
                        break;
                    case 2:
                        if (mRecyclerView.getChildAt(appcount - 1).hasFocus() || mRecyclerView.getChildAt(appcount - 2).hasFocus()) {
                            hideRightArrow();
                        }
                        break;
                }
            }

        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Writes sequences 1, 2, 3 and so on in list order, one database update per package, on a
     * worker thread; [A, B, C] stores A=1, B=2, C=3. The synchronized lock covers only starting
     * the thread.
     */
    public synchronized void updateDbApp(final ArrayList<AppBean> appsList) {
        new Thread(new Runnable() {
            public void run() {
                Log.d("db", " apps now,size: " + appsList.size());
                int sequence = 1;
                for (AppBean app : appsList) {
                    DbBean app2db = TCBOTTAPP.appManager.toDbBean(app);
                    Log.d("db", " apps sequence: " + sequence);
                    app2db.setSequence(sequence++);
                    TCBOTTAPP.databaseManager.update(app2db.getPkgName(), app2db.getSequence());
                }

            }
        }).start();
    }

    /**
     * Reconciles the stored order with installed apps on a worker thread. It then hands the list
     * to the UI thread, which replaces mDatas and rebuilds.
     */
    public synchronized void synApps() {
        // The lock covers only starting the thread; the work runs outside it.
        new Thread(new Runnable() {
            public void run() {
                List<DbBean> dbList = TCBOTTAPP.databaseManager.gets();
                Log.d("db", " apps from db,size: " + dbList.size());
                ArrayList<AppBean> appsList = TCBOTTAPP.appManager.gets();
                Log.d("db", " apps from device,size: " + appsList.size());
                // first remove old uninstalled pkg name from db
                for (DbBean one : dbList) {
                    boolean exist = false;
                    for (AppBean app : appsList) {
                        if (one.getPkgName().equals(app.getPkgName())) {
                            // A stored row survives only when both package and name still match,
                            // so a relabelled app loses its row here and is added again below as
                            // new, after every existing row.
                            if (one.getName().equals(app.getName())) {
                                exist = true;
                                break;// already contained,break out
                            }
                        }
                    }

                    if (exist == false) {
                        Log.d("db", " remove old apps from db:" + one.toString());
                        TCBOTTAPP.databaseManager.remove(one.getId());
                    }
                }

                // second check if there is new installed pkg to db
                dbList = TCBOTTAPP.databaseManager.gets(); // need re-get to
                // check after remove
                Log.d("db", "db changed gets again dbList: " + dbList.size());
                // New apps are numbered after the highest stored sequence so they land at the end
                // of the grid.
                int maxSequence = TCBOTTAPP.databaseManager.getMaxSequence(dbList);
                Log.d("db", "db maxSequence: " + maxSequence);
                for (AppBean app : appsList) {
                    boolean exist = false;
                    for (DbBean one : dbList) {
                        if (app.getPkgName().equals(one.getPkgName())) {
                            // Known apps take their stored sequence and row id, which drives the
                            // sort below.
                            app.setSequence((int) one.getSequence());
                            app.setId(one.getId());
                            exist = true;
                            break; // already contained,break out
                        }
                    }

                    // A new settings package is stored with sequence 1; every other new app gets
                    // the next number, max+1, max+2 and so on.
                    if (exist == false) {
                        Log.d("DESK", "db not found: " + app.getName());
                        DbBean newOne = TCBOTTAPP.appManager.toDbBean(app);
                        int newSequence = ++maxSequence;
                        //设置应用固定排在第一位
                        if (app.getPkgName().equals(Const.SETTINGS_PKGNAME)){
                            app.setSequence(1);
                            newOne.setSequence(1);
                            TCBOTTAPP.databaseManager.add(newOne);
                            app.setId(newOne.getId());
                            Log.d("DESK", "appBean: " + app.getName());
                        }else {
                            app.setSequence(newSequence);
                            newOne.setSequence(newSequence);
                            TCBOTTAPP.databaseManager.add(newOne);
                            Log.d("DESK", "new dbBean id:" + newOne.getId());
                            app.setId(newOne.getId());
                        }
                    }
                }

                //调整显示顺序
                if (maxSequence != 0) {
                    Log.d("db", "sort list");
                    Collections.sort(dbList, new Comparator<DbBean>() {
                        @Override
                        public int compare(DbBean arg0, DbBean arg1) {
                            return (int) (arg0.getSequence() - arg1.getSequence());
                        }
                    });
                }
                int count = 1;
                Log.d("db", "db resort sequence");
                for (DbBean one : dbList) {
                    one.setSequence(count);
                    count++;
                }
                Iterator<DbBean> iter = dbList.iterator();
                // Any failed update ends the loop, leaving the later rows with their old
                // sequences.
                try {
                    while (iter.hasNext()) {
                        DbBean bean = iter.next();
                        TCBOTTAPP.databaseManager.update(bean);
                    }
                } catch (Exception e) {
                }


                // The device list is sorted by the sequences set above and renumbered 1..n, which
                // becomes the grid order.
                Collections.sort(appsList, new Comparator<AppBean>() {
                    @Override
                    public int compare(AppBean arg0, AppBean arg1) {
                        return arg0.getSequence()
                                - arg1.getSequence();
                    }
                });

                count = 1;
                for (AppBean one : appsList) {
                    one.setSequence(count);
                    count++;
                }
                // The UI thread takes the new list as mDatas when MSG_ADD_ALL_VIEW rebuilds the
                // adapters, so both keep showing the old list until then.
                handler.obtainMessage(MSG_ADD_ALL_VIEW, appsList).sendToTarget();
            }
        }).start();
    }


    /**
     * True only when the last laid-out grid child holds focus; false for an empty grid.
     */
    private boolean isScrollToRight() {
        int i = mRecyclerView.getChildCount();
        View v;
        if (i > 0) {
            v = mRecyclerView.getChildAt(i - 1);
            if (v != null) {
                if (v.hasFocus()) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Message ids for handler; each must stay distinct, including MSG_ADD_ALL_VIEW.
     */
    private static final int MSG_GET_RECOMMEND_SUCCESS = 100;
    private static final int MSG_GET_RECOMMEND_FAIL = 101;
    private static final int MSG_GET_APP_DETAIL_SUCCESS = 102;
    private static final int MSG_GET_APP_DETAIL_FAIL = 103;
    private static final int MSG_ADD_ALL_VIEW = 99;

}
