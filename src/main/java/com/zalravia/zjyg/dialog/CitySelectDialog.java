/*
 * Walks the user through a three-level area choice in one wheel: provinces load when the dialog
 * starts, each ensure press with the list idle fetches the next level for the highlighted row, and
 * the third press reports the chosen ids and a joined name. The wheel, adapter and every level
 * share one list that each successful load replaces, while localindex counts successful loads and
 * so picks what ensure does next. The progress bar doubles as a busy flag that blocks ensure until
 * a service callback finishes.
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
import com.zalravia.zjyg.service.CityService;
import com.zalravia.zjyg.service.CountryService;
import com.zalravia.zjyg.service.ProvinceService;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.wheelview.WheelView;
import com.zalravia.zjyg.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 城市选择界面
 *
 */
public class CitySelectDialog extends DialogFragment {

    View view;
    WheelView wheelView;
    /**
     * Backing list for the adapter; it holds only the current level, so a picked row must be
     * copied into ProvinceMap or CityMap before the next load clears it.
     */
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList();
    private MyAdapter myAdapter;

    /**
     * 是哪个服务调用过的
     */
    private int localindex = 0;

    /**
     * 返回选择省市的监听回调
     */
    private OnSelectFiniahListener onSelectFiniahListener;

    /**
     * Not cancelable, so back presses and outside touches leave it open; the cancel button's
     * dismiss call is the only way out before a final pick.
     */
    public CitySelectDialog() {
        this.setCancelable(false);
    }

    /**
     * 设置回调
     *
     * @param onSelectFiniahListener
     */
    public void setOnSelectFiniahListener(
            OnSelectFiniahListener onSelectFiniahListener) {
        this.onSelectFiniahListener = onSelectFiniahListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.dialog_selectcity, container);
        // Restarts the count for a new view; the first successful province load moves it to 1.
        localindex = 0;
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
        // Runs after the adapter is attached, since backOperation notifies myAdapter and moves the
        // wheel.
        getProvince();
    }

    /**
     * 点击确定
     */
    private void judgeEnsure() {
        // The bar is GONE only after backOperation has run, so presses during a load are ignored
        // rather than reading a list about to be replaced.
        if (progressBar.getVisibility() == View.GONE) {
            // If the province load failed, localindex is still 0, no case matches and ensure does
            // nothing. A failed later load keeps the old level and count, so pressing again
            // retries the same fetch for the highlighted row.
            switch (localindex) {
                case 1:
                    ProvinceMap = arrayList.get(wheelView.getCurrentItem());
                    // The id must be stored as an Integer in the map, or the cast throws
                    // ClassCastException.
                    getCity((Integer) ProvinceMap.get("ProvinceId"));
                    break;
                case 2:
                    CityMap = arrayList.get(wheelView.getCurrentItem());
                    getCountry((Integer) CityMap.get("CityId"));
                    break;
                case 3:
                    CountryMap = arrayList.get(wheelView.getCurrentItem());
                    if (onSelectFiniahListener != null) {
                        // Keys are ProvinceId, CityId and CountyId; the text joins the three names
                        // with single spaces, e.g. A, B and C give "A B C".
                        onSelectFiniahListener.OnFinish(
                                (Integer) ProvinceMap.get("ProvinceId"),
                                (Integer) CityMap.get("CityId"),
                                (Integer) CountryMap.get("CountyId"),
                                ProvinceMap.get("text") + " "
                                        + CityMap.get("text") + " "
                                        + CountryMap.get("text"));
                    }
                    dismiss();
                    break;
            }
        }
    }

    private ProgressBar progressBar;

    /**
     * 获得省份
     */
    private void getProvince() {
        progressBar.setVisibility(View.VISIBLE);
        new ProvinceService().getWebServiceResult(new ProvinceService.ProvinceCallback() {
            @Override
            public void callback(AreaMessage areaMessage) {
                backOperation(areaMessage);
            }
        });
    }

    /**
     * Rows picked at each level, kept after arrayList moves on so the final callback can read all
     * three.
     */
    private HashMap<String, Object> ProvinceMap;
    private HashMap<String, Object> CityMap;
    private HashMap<String, Object> CountryMap;


    /**
     * 获得城市
     *
     * @param ProvinceId 省id
     */
    private void getCity(int ProvinceId) {
        progressBar.setVisibility(View.VISIBLE);
        new CityService().getWebServiceResult(ProvinceId,new CityService.CityCallback() {
            @Override
            public void callback(AreaMessage areaMessage) {
                backOperation(areaMessage);
            }
        });
    }

    /**
     * 获得县
     *
     * @param CityId 城市id
     */
    private void getCountry(int CityId) {
        progressBar.setVisibility(View.VISIBLE);
        new CountryService().getWebServiceResult(CityId, new CountryService.CountryCallback() {
            @Override
            public void callBack(AreaMessage areaMessage) {
                backOperation(areaMessage);
            }
        });
    }


    /**
     * Shared completion path for all three services: null means no connection, status 0 with rows
     * advances one level, status 0 with no rows closes the dialog, and any other status shows the
     * server message. Hiding the bar last is what re-enables ensure in every case.
     */
    private void backOperation(AreaMessage areaMessage) {
        if (areaMessage == null) {
            ToastUtil.show(view.getContext(), R.string.do_not_link_webservice);
        }else {
            if (areaMessage.getStatus() == 0) {
                if (areaMessage.getArrayList().isEmpty()) {
                    ToastUtil.show(getActivity(), "此地区暂不支持");
                    dismiss();
                } else {
                    // Clearing first keeps the old level's rows from mixing with the new ones.
                    arrayList.clear();
                    arrayList.addAll(areaMessage.getArrayList());
                    myAdapter.notifyDataInvalidatedEvent();
                    // Selecting row 0 avoids a current index beyond a shorter new list, e.g. index
                    // 9 of 10 provinces against 4 cities.
                    wheelView.setCurrentItem(0);
                    localindex++;
                }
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
            // Each row's display name is under the key text, the same key joined into the final
            // description.
            return arrayList.get(i).get("text").toString();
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
     * Receives the final pick; it is called only when a listener was set before the third ensure
     * press.
     */
    public interface OnSelectFiniahListener {

        /**
         * 完成回调
         *
         * @param provinceId 省
         * @param cityId     市
         * @param countyId   县
         * @param text       描述
         */
        void OnFinish(int provinceId, int cityId, int countyId, String text);
    }

}
