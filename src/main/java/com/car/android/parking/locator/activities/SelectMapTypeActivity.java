/*
 * Lets the user pick a map type from a chip group, saves it through AppUtils and returns it to the
 * caller as an activity result before closing. onCreate applies the theme, checks the chip that
 * matches the stored type and only then attaches the change listener. The first choice the user
 * makes therefore runs applyMapType, which saves the type, sets RESULT_OK and finishes. The
 * activity is also its own NativeAdCallback: loadNativeAd hands it to NativeAdLoader, which calls
 * back into showAd to fill the ad view.
 */
package com.car.android.parking.locator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.location.NativeAdCallback;
import app.location.NativeAdLoader;
import app.notify.AppUtils;

import com.car.android.parking.locator.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;

public class SelectMapTypeActivity extends AppCompatActivity implements NativeAdCallback {

    private ConstraintLayout layout;
    private NativeAdView adView;

    private MaterialToolbar toolbar;
    private ChipGroup chipGroup;

    private void onBackClicked(View view) { finish(); }

    private void onMapTypeChecked(ChipGroup chipGroup, int checkedChipId) {
        applyMapType(checkedChipId);
    }

    @Override
    public void showAd(Activity activity, NativeAd nativeAd, ConstraintLayout adRoot, NativeAdView adView){
        NativeAdLoader.populateAdView(this, activity, nativeAd, adRoot, adView);
    }

    public void loadNativeAd(Activity activity, ConstraintLayout adRoot, NativeAdView adView) {
        NativeAdLoader.loadAd(this, activity, adRoot, adView);
    }

    /**
     * An id that matches none of the three chips, such as the -1 a ChipGroup reports when its
     * selection is cleared, keeps the MAP_TYPE_NORMAL default, so a result is always sent.
     */
    void applyMapType(int checkedChipId) {
        int checkedMapType = GoogleMap.MAP_TYPE_NORMAL;
        if (checkedChipId == R.id.chip_map_normal) {
            checkedMapType = GoogleMap.MAP_TYPE_NORMAL;
        } else if (checkedChipId == R.id.chip_map_satellite) {
            checkedMapType = GoogleMap.MAP_TYPE_SATELLITE;
        } else if (checkedChipId == R.id.chip_map_hybrid) {
            checkedMapType = GoogleMap.MAP_TYPE_HYBRID;
        }
        AppUtils.setMapType(this,checkedMapType);
        Intent mapTypeIntent = new Intent();
        mapTypeIntent.setAction("com.car.android.parking.locator.SELECT_MAP_TYPE_ACTION");
        // The caller reads the chosen GoogleMap type constant from this extra; setMapType above
        // has already stored the same value.
        mapTypeIntent.putExtra("com.car.android.parking.locator.SELECT_MAP_TYPE_RESULT", checkedMapType);
        setResult(RESULT_OK, mapTypeIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use it.
        AppUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_menu_map_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v->onBackClicked(v));

        chipGroup = findViewById(R.id.map_type_chip_group);
        int mapType = AppUtils.getMapType(this);
        // A stored type other than these three leaves no chip checked.
        switch (mapType) {
            case GoogleMap.MAP_TYPE_HYBRID :
                chipGroup.check(R.id.chip_map_hybrid);
                break;
            case GoogleMap.MAP_TYPE_SATELLITE :
                chipGroup.check(R.id.chip_map_satellite);
                break;
            case GoogleMap.MAP_TYPE_NORMAL:
                chipGroup.check(R.id.chip_map_normal);
                break;
        }
        // The listener is attached after the initial check because, if attached earlier, that
        // check would call applyMapType and close the screen at once.
        chipGroup.setOnCheckedChangeListener((chipGroup, checkedChipId)->onMapTypeChecked(chipGroup, checkedChipId));

        layout = findViewById(R.id.ad_container);
        adView = findViewById(R.id.native_ad_view);
        if (AppUtils.isShowAds(this)) {
            loadNativeAd(this, layout, adView);
        }
    }
}
