/*
 * Lets the user pick one Rllb entry from a wheel: the entries load once from RllbResultService
 * when the dialog starts, and ensure reports the highlighted entry's RllbId and RllbName to the
 * listener before closing. The progress bar's visibility is the only busy flag, set before the
 * request and cleared in backOperation, and ensure is ignored while it shows.
 */
package com.zalravia.zjyg.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.models.AreaMessage;
import com.zalravia.zjyg.service.RllbResultService;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.wheelview.WheelView;
import com.zalravia.zjyg.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类别选择界面
 *
 */
public class RllbDialog extends DialogFragment {

    View view;
    WheelView wheelView;
    /**
     * Rows from the service, read by the adapter for labels and by judgeEnsure for the pick; empty
     * after a failed load.
     */
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList();
    private MyAdapter myAdapter;

    /**
     * 返回选择类别的监听回调
     */
    private OnRllbListener onRllbListener;

    /**
     * setCancelable(false) means only the two buttons can close the dialog.
     */
    public RllbDialog() {
        this.setCancelable(false);
    }

    /**
     * 设置回调
     *
     * @param onRllbListener
     */
    public void setOnSelectListener(
            OnRllbListener onRllbListener) {
        this.onRllbListener = onRllbListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.dialog_selectcity, container);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        view.findViewById(R.id.dialog_delect_ensure).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        judgeEnsure();
                    }
                });
        view.findViewById(R.id.dialog_delect_cancle).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_progress);
        wheelView = (WheelView) view.findViewById(R.id.dialog_wheelview);
        myAdapter = new MyAdapter(getActivity());
        wheelView.setViewAdapter(myAdapter);
        // Starts the request last, after the bar, wheel and adapter that backOperation relies on
        // are in place.
        getRllb();
    }

    /**
     * 点击确定
     */
    private void judgeEnsure() {
        // A press while the bar is VISIBLE does nothing, so the user must wait for the reply or
        // cancel.
        if (progressBar.getVisibility() == View.GONE) {
            // An empty list, from a failed request or no rows, just closes the dialog and skips
            // the listener.
            if(arrayList.size() == 0){
                dismiss();
            }else{
                RllbMap = arrayList.get(wheelView.getCurrentItem());
                if (onRllbListener != null){
                    // The RllbId value must be an Integer or the cast throws ClassCastException;
                    // prefixing "" turns a null RllbName into the string null.
                    onRllbListener.OnFinish((Integer) RllbMap.get("RllbId"),
                            ""+RllbMap.get("RllbName"));
                }
                dismiss();
            }
        }
    }

    private ProgressBar progressBar;

    /**
     * 获得类别名称
     */
    private void getRllb() {
        progressBar.setVisibility(View.VISIBLE);
        new RllbResultService().getServiceResult(new RllbResultService.OnRllbResultCallBack() {
            @Override
            public void callback(AreaMessage areaMessage) {
                backOperation(areaMessage);
            }
        });
    }

    private HashMap<String, Object> RllbMap;

    /**
     * Null means the service could not be reached and a fixed string resource is shown; status 0
     * appends the rows and moves the wheel to row 0; other statuses show the returned message.
     * Hiding the bar at the end runs on every branch.
     */
    private void backOperation(AreaMessage areaMessage) {
        if (areaMessage == null) {
            ToastUtil.show(view.getContext(), R.string.do_not_link_webservice);
        }else {
            if (areaMessage.getStatus() == 0) {
                // The list is only appended to, so it holds just this one reply as long as the
                // request runs once per instance.
                arrayList.addAll(areaMessage.getArrayList());
                myAdapter.notifyDataInvalidatedEvent();
                wheelView.setCurrentItem(0);
            } else {
                ToastUtil.show(view.getContext(), areaMessage.getMessage());
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    private class MyAdapter extends AbstractWheelTextAdapter {
        protected MyAdapter(Context context) {
            super(context, R.layout.dialog_selectcity_item,
                    R.id.dialog_wheelview_item);
        }

        @Override
        protected CharSequence getItemText(int i) {
            // Each wheel label is the row's RllbName, so a row lacking that key throws
            // NullPointerException here.
            return arrayList.get(i).get("RllbName").toString();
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

    /**
     * Receives the picked id and name; it is called only if set before ensure is pressed.
     */
    public interface OnRllbListener{

        /**
         * 完成回调
         * @param rllbId
         * @param rllbName
         */
        void OnFinish(int rllbId,String rllbName);
    }

}
