/*
 * Shows a non-cancelable wheel picker of shops looked up for a member account and reports the
 * chosen row's MembId and MemberName to a listener. newInstance stores the account in the
 * arguments Bundle, and onCreateView inflates the layout and reads the account back.
 * onActivityCreated wires the buttons, attaches MyAdapter and starts the request through
 * GetShopService, but only when an account was given. backOperation appends the reply rows to
 * arrayList, which MyAdapter and judgeEnsure both read, and hides the progress bar that
 * judgeEnsure uses as its loading flag.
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
import com.zalravia.zjyg.models.AreaMessage;
import com.zalravia.zjyg.service.GetShopMemberService;
import com.zalravia.zjyg.service.GetShopService;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.wheelview.WheelView;
import com.zalravia.zjyg.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopMemberDialog extends DialogFragment {

    WheelView wheelView;
    ProgressBar progressBar;
    View view;
    private String HuiYuan;
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
    private ShopMemberDialog.OnSelectShopListener onSelectListener;
    private MyAdapter myAdapter;
    private HashMap<String, Object> shopMessage;


    public ShopMemberDialog() {
        setCancelable(false);
    }


    /**
     * Keeping the account in the arguments Bundle rather than only in a field lets the framework
     * hand it back when it recreates the fragment.
     */
    public static ShopMemberDialog newInstance(String HuiYuan) {
        ShopMemberDialog f = new ShopMemberDialog();
        Bundle args = new Bundle();
        args.putString("HuiYuan", HuiYuan);
        f.setArguments(args);
        return f;
    }

    public void setOnSelectListener(ShopMemberDialog.OnSelectShopListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //设置没有title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置背景为空，透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.dialog_selectcity, container);
        // Read here so the account is set before onActivityCreated decides whether to make the
        // request.
        HuiYuan = getArguments().getString("HuiYuan");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        view.findViewById(R.id.dialog_delect_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                judgeEnsure();
            }
        });
        view.findViewById(R.id.dialog_delect_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopMemberDialog.this.dismiss();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.dialog_progress);
        wheelView = (WheelView) view.findViewById(R.id.dialog_wheelview);

        myAdapter = new MyAdapter(getActivity());
        wheelView.setViewAdapter(myAdapter);
        // With no account, no request is made and the list stays empty, so a confirm that passes
        // the progress check just dismisses.
        if (HuiYuan != null) {
            getShopMember(HuiYuan);
        }
    }

    private void judgeEnsure() {
        // Taps are ignored while loading. Example: with three rows and the wheel on item 1, the
        // listener gets arrayList.get(1)'s MembId as an int and its MemberName as a string, and
        // then the dialog closes.
        if (progressBar.getVisibility() == View.GONE) {
            if (arrayList.size() == 0) {
                dismiss();
            } else {
                shopMessage = arrayList.get(wheelView.getCurrentItem());
                if (onSelectListener != null) {
                    onSelectListener.onFinish((Integer) shopMessage.get("MembId"), shopMessage.get("MemberName") + "");
                }
                dismiss();
            }
        }
    }

    //设置接口用来回调选择的店铺
    public interface OnSelectShopListener {
        /**
         * The first argument receives the row's MembId and the second receives its MemberName.
         */
        void onFinish(int size, String position);
    }

    private void getShopMember(final String HuiYuan) {
        progressBar.setVisibility(View.VISIBLE);

        GetShopService getShopService = new GetShopService();
        // The request goes through GetShopService, but its reply comes back through
        // GetShopMemberService's callback type, the same one SelectDialog uses.
        getShopService.getWebServiceResult(HuiYuan, new GetShopMemberService.OnGetShopMemberCallBack() {
            @Override
            public void callback(AreaMessage areaMessage) {
                backOperation(areaMessage);
            }
        });

    }

    private void backOperation(AreaMessage areaMessage) {
        // A null reply toasts do_not_link_webservice. Status 0 appends the rows, refreshes the
        // wheel and selects row 0, and any other status toasts the server's message. The progress
        // bar is hidden in every case.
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
            // Each label is the row's MemberName. The count comes from arrayList, so the wheel
            // shows nothing until backOperation adds rows.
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
