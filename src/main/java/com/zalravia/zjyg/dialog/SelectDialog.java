/*
 * Shows a non-cancelable wheel picker of shops fetched for the logged-in user and reports the
 * chosen row's MembId and MemberName to a listener. onCreateView inflates the layout into the view
 * field. onActivityCreated then reads the user id from MyApplication, wires the ensure and cancel
 * buttons, attaches MyAdapter to the wheel and starts the request through GetShopMemberService.
 * backOperation appends the returned rows to arrayList, which MyAdapter reads directly, and hides
 * the progress bar. judgeEnsure reads the same list at the wheel's current index and uses the
 * progress bar's visibility as its loading flag.
 */
package com.zalravia.zjyg.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.models.AreaMessage;
import com.zalravia.zjyg.service.GetShopMemberService;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.wheelview.WheelView;
import com.zalravia.zjyg.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectDialog extends DialogFragment {

    WheelView wheelView;
    ProgressBar progressBar;
    View view;
    /**
     * Rows shown by the wheel; each map is expected to hold a MembId Integer and a MemberName
     * value. Only backOperation fills it, and MyAdapter and judgeEnsure read it.
     */
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
    private OnSelectListener onSelectListener;
    private MyAdapter myAdapter;
    private HashMap<String, Object> ShopMap;
    private int UserId;


    /**
     * With cancel disabled, the back key and outside touches do not close the dialog; only the two
     * buttons call dismiss.
     */
    public SelectDialog() {
        setCancelable(false);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //设置没有title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置背景为空，透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.dialog_selectcity, container);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs login data in MyApplication, and the id read here is the only input to the shop
        // request below.
        UserId = ((MyApplication) getActivity().getApplication()).getLoginUserData().getUserId();
        view.findViewById(R.id.dialog_delect_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                judgeEnsure();
            }
        });
        view.findViewById(R.id.dialog_delect_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDialog.this.dismiss();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.dialog_progress);
        wheelView = (WheelView) view.findViewById(R.id.dialog_wheelview);

        myAdapter = new MyAdapter(getActivity());
        wheelView.setViewAdapter(myAdapter);
        // Runs after the adapter is set and the progress bar is found, since the reply path
        // updates both.
        getShopMember(UserId);
    }

    private void judgeEnsure() {
        // Taps are ignored while the progress bar shows, which is between getShopMember and its
        // reply. With no rows, confirm just closes without calling the listener. Example: with the
        // wheel on item 2, the listener gets arrayList.get(2)'s MembId and MemberName.
        // Concatenating with "" turns a missing name into the text "null".
        if (progressBar.getVisibility() == View.GONE) {
            if (arrayList.size() == 0) {
                dismiss();
            } else {
                ShopMap = arrayList.get(wheelView.getCurrentItem());
                if (onSelectListener != null) {
                    onSelectListener.OnFinish((Integer) ShopMap.get("MembId"), ShopMap.get("MemberName") + "");
                }
                dismiss();
            }
        }
    }

    //设置接口用来回调选择的店铺
    public interface OnSelectListener {
        void OnFinish(int MembId, String MemberName);
    }

    private void getShopMember(final int UserId) {
        // Shown before the request, so judgeEnsure ignores confirm until backOperation hides it
        // again.
        progressBar.setVisibility(View.VISIBLE);

        GetShopMemberService getShopMemberService = new GetShopMemberService();
        getShopMemberService.getWebServiceResult(UserId, new GetShopMemberService.OnGetShopMemberCallBack() {
            @Override
            public void callback(AreaMessage areaMessage) {
                backOperation(areaMessage);
            }
        });


    }

    private void backOperation(AreaMessage areaMessage) {
        // A null reply toasts the do_not_link_webservice string. Status 0 appends the rows,
        // refreshes the wheel and selects row 0, and any other status toasts the server's message.
        // The progress bar is hidden after each of these cases.
        if (areaMessage == null) {
            ToastUtil.show(view.getContext(), R.string.do_not_link_webservice);
        } else {
            if (areaMessage.getStatus() == 0) {
                arrayList.addAll(areaMessage.getArrayList());
                myAdapter.notifyDataChangedEvent();
                wheelView.setCurrentItem(0);
            } else {
                ToastUtil.show(view.getContext(), areaMessage.getMessage());
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 店铺列表适配器
     */
    private class MyAdapter extends AbstractWheelTextAdapter {

        protected MyAdapter(Context context) {
            super(context, R.layout.dialog_selectcity_item, R.id.dialog_wheelview_item);
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The label is MemberName's toString, and getItemsCount bounds the index to
            // arrayList's size.
            return arrayList.get(index).get("MemberName").toString();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            return arrayList.size();
        }

        @Override
        protected void notifyDataChangedEvent() {
            super.notifyDataChangedEvent();
        }

        @Override
        protected void notifyDataInvalidatedEvent() {
            super.notifyDataInvalidatedEvent();
        }
    }
}
