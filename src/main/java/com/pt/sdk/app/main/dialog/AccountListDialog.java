/*
 * Lists the saved accounts held in SDKProxy and lets the user pick one or delete one. The
 * constructor builds a CommonAdapter whose convert marks the selected entry and shows the name and
 * last-login date. It also wires row clicks to doSelected, and delete buttons to a confirmation
 * followed by doDelete. Results go to the CallbackListener from setListener: code 1 with the
 * account on selection, code 2 with null when the current account is deleted, and code 1 with null
 * when the list otherwise becomes empty. doDelete edits the shared SDKProxy list in place and
 * saves it through SDKUtils.setUserInfo.
 */
package com.pt.sdk.app.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.UIHelper;
import com.pt.sdk.lib.Logger;
import com.pt.sdk.lib.bean.UserInfo;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.core.SDKUtils;
import com.pt.sdk.lib.listener.CallbackListener;
import com.pt.sdk.lib.utils.AppContextHelper;
import com.pt.sdk.lib.utils.adapter.CommonAdapter;
import com.pt.sdk.lib.utils.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AccountListDialog extends Dialog {
    private static final String TAG = "AccountListDialog";
    private ListView el_account_list;
    private CommonAdapter<UserInfo> userInfoAdapter;
    /**
     * Optional: every callback site checks it for null, so without one the dialog still works but
     * reports nothing.
     */
    private CallbackListener<UserInfo> listener;

    public AccountListDialog(Context context) {
        this(context, 2030436363);
    }

    public AccountListDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.sdk_dialog_account_list);
        el_account_list = (ListView) findViewById(R.id.el_account_list);
        userInfoAdapter = new CommonAdapter<UserInfo>(context, AppContextHelper.getLayoutInflater(), R.layout.sdk_account_info) {
            @Override
            public void convert(ViewHolder vh, final int position, final UserInfo item) {
                // INVISIBLE rather than GONE keeps the marker's space in the row layout.
                if (item.isSelected()) {
                    vh.getView(R.id.el_userinfo_selected).setVisibility(View.VISIBLE);
                } else {
                    vh.getView(R.id.el_userinfo_selected).setVisibility(View.INVISIBLE);
                }
                vh.setText(R.id.el_userinfo_username, item.getUserName());
                vh.setText(R.id.el_userinfo_time, "\u6700\u540e\u767b\u5f55:" + item.getLoginDate());
                // Listeners are set again in each convert call, so each one acts on the item and
                // position passed in that call.
                vh.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doSelected(item);
                    }
                });
                vh.getView(R.id.el_btn_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.confirm(getContext(), getContext().getString(2030305283), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logger.d(TAG, "which = " + which);
                                // Only a which value of 1 deletes; any other button leaves the
                                // list untouched.
                                if (which == 1) {
                                    doDelete(position, item);
                                }
                            }
                        });
                    }
                });
            }
        };
        el_account_list.setAdapter(userInfoAdapter);
        // The adapter is filled here from the shared list, and later changes reach it through the
        // setData call in doDelete.
        userInfoAdapter.setData(SDKProxy.getInstance().getUserInfoList());
    }

    public void setListener(CallbackListener<UserInfo> listener) {
        this.listener = listener;
    }

    /**
     * Reports code 1 with the chosen account, then dismisses whether or not a listener is set.
     */
    private void doSelected(UserInfo item) {
        if (null != listener) {
            listener.callback(1, item);
        }
        dismiss();
    }

    private void doDelete(int position, UserInfo item) {
        Logger.d(TAG, "user = " + item.toJSON());
        // Looping over a copy lets matching entries be removed from the shared list during
        // iteration without a ConcurrentModificationException. Every entry equal to item goes,
        // duplicates included.
        List<UserInfo> list = new ArrayList<>();
        list.addAll(SDKProxy.getInstance().getUserInfoList());
        for (UserInfo info : list) {
            if (info.equals(item)) {
                SDKProxy.getInstance().getUserInfoList().remove(info);
            }
        }
        list.clear();
        // Saves the shorter list first, then rebinds the adapter so the deleted row disappears.
        SDKUtils.setUserInfo(SDKProxy.getInstance().getUserInfoList());
        userInfoAdapter.setData(SDKProxy.getInstance().getUserInfoList());
        // Deleting the active account sends code 2 and closes the dialog only if no accounts
        // remain. Deleting another account sends code 1 and closes only when the list is now
        // empty. For example, with A current and B saved, deleting B sends nothing and keeps the
        // dialog open; deleting A next sends 2 and closes it.
        if (SDKProxy.getInstance().getUserInfo().equals(item)) {
            if (null != listener) {
                listener.callback(2, null);
            }
            if (SDKProxy.getInstance().getUserInfoList().size() == 0) {
                dismiss();
            }
        } else {
            if (SDKProxy.getInstance().getUserInfoList().size() == 0) {
                if (null != listener) {
                    listener.callback(1, null);
                }
                dismiss();
            }
        }
    }
}
