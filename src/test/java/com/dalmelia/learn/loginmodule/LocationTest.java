/*
 * Runs MapLocationService with a fixed last-known GPS fix under different default locales. It
 * reads the place code it reports, 1 or 2, through the bound MapData callback.
 */
package com.dalmelia.learn.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.learn.loginmodule.service.MapLocationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The domestic or overseas verdict that decides between the phone and the e-mail screens. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Locale.setDefault changes the whole JVM, so the locale found when the test object is built
     * is put back after each test.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    private int verdictIn(Locale locale) {
        Locale.setDefault(locale);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.3);
        fix.setLongitude(114.2);
        // The fix is the same for every call, so any change in the verdict comes from the locale
        // alone.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MapLocationService service = Robolectric.setupService(MapLocationService.class);
        final List<Integer> verdicts = new ArrayList<>();
        ((MapLocationService.MapDataBinder) service.onBind(null)).setMapData(new MapLocationService.MapData() {
            @Override
            public void getMapData(double lat, double lon, String province, String district, String countryCode,
                                   String country, String cityCode, String city) {
            }

            @Override
            public void getInOrForeign(int place) {
                verdicts.add(place);
            }
        });
        // The verdict can arrive after binding, so the call waits up to two seconds and returns
        // the first value reported.
        RobotLink.waitFor(() -> !verdicts.isEmpty(), 2000);
        return verdicts.get(0);
    }

    @Test
    public void mainlandIsDomesticAndHongKongMacauTaiwanAndAbroadAreForeign() {
        assertEquals(1, verdictIn(Locale.CHINA));
        assertEquals(2, verdictIn(new Locale("zh", "HK")));
        assertEquals(2, verdictIn(Locale.TAIWAN));
        assertEquals(2, verdictIn(Locale.US));
        // A locale with a language but no country still comes out as 1.
        assertEquals(1, verdictIn(Locale.ENGLISH)); // a fix without address data

    }
}
