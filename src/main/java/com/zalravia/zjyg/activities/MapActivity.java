/*
 * Shows the current coordinates as they arrive and lets the user type an address, then hands both
 * back to the caller. onCreate registers this activity as listener on whichever of the GPS and
 * network providers are enabled. onLocationChanged keeps the newest fix in the location field and
 * on screen, and confirm packs that fix with the typed text. Listening ends in onDestroy.
 */
package com.zalravia.zjyg.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.views.BaseActivity;

/**
 * 地图定位: takes the device's location and the address the user confirms, and answers the
 * caller with result code 1561 and the extras "string" (address), "lat" and "lng".
 */
public class MapActivity extends BaseActivity implements LocationListener {

    public static final int RESULT_LOCATION = 1561;

    private LocationManager locationManager;
    /**
     * Newest fix from any provider; null until the first one arrives, and confirm refuses to
     * answer while it is null.
     */
    private Location location;
    private TextView tvLocation;
    private EditText etAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initActionBar();
        setActionBarTitle("地图定位");
        getBtnActionBarRight().setVisibility(View.GONE);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        etAddress = (EditText) findViewById(R.id.etAddress);
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first, so when both providers hold a cached fix the GPS one is shown and
        // the network one is skipped because location is already set.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && location == null) {
                    onLocationChanged(last);
                }
                // Asks for updates at most about once a second with no minimum distance, so any
                // movement refreshes the screen.
                locationManager.requestLocationUpdates(provider, 1000, 0, this);
            }
        }
    }

    private void confirm() {
        if (location == null) {
            ToastUtil.show(this, "尚未获取到位置，请稍候");
            return;
        }
        Intent data = new Intent();
        data.putExtra("string", etAddress.getText().toString());
        data.putExtra("lat", location.getLatitude());
        data.putExtra("lng", location.getLongitude());
        // The caller must test for RESULT_LOCATION, not RESULT_OK; leaving with Back instead of
        // confirm gives the default canceled result with no data.
        setResult(RESULT_LOCATION, data);
        finish();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        tvLocation.setText("经度：" + location.getLongitude() + "  纬度：" + location.getLatitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the manager from calling onLocationChanged on a finished activity.
        locationManager.removeUpdates(this);
    }
}
