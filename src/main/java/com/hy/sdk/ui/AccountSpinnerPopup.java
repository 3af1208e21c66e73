/*
 * Shows the accounts saved in HYUser as a drop-down ListView in a popup. The adapter holds no copy
 * of its own: getCount and getItem read HYUser's account list on every call, so after an account
 * is removed, notifyDataSetChanged is enough to refresh the rows. Callers construct the popup and
 * then call setListeners before the list is used; clicking a row reports its position and closes
 * the popup.
 */
package com.hy.sdk.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hy.mid.ResourceManager;
import com.hy.sdk.HYUser;

/**
 * 账号输入框下拉的历史账号列表，列出 HYUser 保存的账号。
 */
public class AccountSpinnerPopup extends PopupWindow {

    private ListView listView;
    private AccountAdapter adapter;

    /**
     * @param selection 打开时定位到的行
     */
    public AccountSpinnerPopup(Context context, ResourceManager resourceManager, int selection) {
        super(context);
        adapter = new AccountAdapter(context, resourceManager);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        // The given row is scrolled to the top of the list when the popup opens.
        listView.setSelection(selection);
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background is what lets a focusable, outside-touchable popup close on outside
        // touches on older Android versions.
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 选中一行时回调 positionListener 并收起；删除按钮回调 deleteListener。
     */
    public void setListeners(final RemovableListAdapter.OnPositionListener positionListener, RemovableListAdapter.OnDeleteListener deleteListener) {
        adapter.setOnDeleteListener(deleteListener);
        // Rebinds the rows so that they pick up the delete listener just set.
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                positionListener.onPosition(position);
                dismiss();
            }
        });
    }

    private static class AccountAdapter extends RemovableListAdapter<HYUser.UserItem> {

        AccountAdapter(Context context, ResourceManager resourceManager) {
            super(context, resourceManager);
        }

        @Override
        public int getCount() {
            return HYUser.getInstance().getAllUserItem().size();
        }

        @Override
        public Object getItem(int i) {
            // Each row shows only the account name; i must stay below getCount, which reads the
            // same list.
            return HYUser.getInstance().getAllUserItem().get(i).name;
        }
    }
}
