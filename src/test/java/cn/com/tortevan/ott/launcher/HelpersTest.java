/*
 * Each test drives the code only through public entry points and checks the visible result: a
 * started intent, returned values, serialised text or a view's state. The weather checks use a
 * small fixed reply and cut parts from it. The bean checks go through a nested Forecast subclass
 * declaring both annotation kinds.
 */
package cn.com.tortevan.ott.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortevan.ott.launcher.activity.Launcher;
import cn.com.tortevan.ott.launcher.annotation.Flowable;
import cn.com.tortevan.ott.launcher.annotation.Persistence;
import cn.com.tortevan.ott.launcher.bean.DbBean;
import cn.com.tortevan.ott.launcher.bean.WeatherBean;
import cn.com.tortevan.ott.launcher.manager.WeatherManager;
import cn.com.tortevan.ott.launcher.tools.Const;
import cn.com.tortevan.ott.launcher.view.SettingItemView;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Auto start, weather helpers, stored beans and the setting tile. */
public class HelpersTest extends LauncherTestBase {

    @Test
    public void bootStartsTheLauncherUnlessAutoBootIsOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The start is polled for before the queued intent is taken, so the receiver may start the
        // activity after the broadcast returns.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(app(), Launcher.class), started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        app().getSharedPreferences(Const.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(Const.IS_AUTO_BOOT, false).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> true);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * A minimal reply: one element under the service key with aqi, now and empty forecast lists;
     * the test later removes a part to check that an incomplete reply is rejected.
     */
    private static final String WEATHER = "{\"HeWeather data service 3.0\":[{"
            + "\"aqi\":{\"city\":{\"aqi\":\"120\",\"qlty\":\"轻度污染\"}},"
            + "\"now\":{\"cond\":{\"txt\":\"多云\"},\"tmp\":\"21\"},"
            + "\"daily_forecast\":[],\"hourly_forecast\":[]}]}";

    @Test
    public void weatherReplyBecomesABeanAndAReplyMissingAPartGivesNull() {
        WeatherBean weather = WeatherManager.convertFromResponse(WEATHER);
        assertEquals("21", weather.getCurTemp());
        assertEquals("多云", weather.getType());
        assertEquals("轻度污染", weather.getAqi());
        // Renaming hourly_forecast to x shows the whole structure is required, not only the three
        // values read.
        assertNull(WeatherManager.convertFromResponse(WEATHER.replace("\"hourly_forecast\":[]", "\"x\":1")));
        assertNull(WeatherManager.convertFromResponse("not json"));
    }

    @Test
    public void aqiLevelsAndWeatherIcons() {
        WeatherManager manager = TCBOTTAPP.weatherManager;
        // The checks sit on both sides of each boundary, 50/51, 150/151 and 300/301, so a shifted
        // threshold fails. A negative value gives "", while the text "null" and null give null.
        assertEquals("优", manager.getAqiLevel("0"));
        assertEquals("优", manager.getAqiLevel("50"));
        assertEquals("良", manager.getAqiLevel("51"));
        assertEquals("轻度污染", manager.getAqiLevel("150"));
        assertEquals("中度污染", manager.getAqiLevel("151"));
        assertEquals("重度污染", manager.getAqiLevel("300"));
        assertEquals("严重污染", manager.getAqiLevel("301"));
        assertEquals("", manager.getAqiLevel("-1"));
        assertNull(manager.getAqiLevel("null"));
        assertNull(manager.getAqiLevel(null));

        // A combined type that matches no entry exactly falls back to the unknown icon.
        assertEquals(R.drawable.ic_weather_wumai_small, manager.getWeatherTYPE_RESID("霾"));
        assertEquals(R.drawable.ic_weather_unknow_small, manager.getWeatherTYPE_RESID("晴转多云"));
        // Every listed type must map to a drawable that loads, so a new entry in
        // Const.WEATHER_TYPE_DATA needs its resource.
        for (String type : Const.WEATHER_TYPE_DATA) {
            assertNotNull(type, app().getDrawable(manager.getWeatherTYPE_RESID(type)));
        }
    }

    /** A stored bean as the project defines them. */
    public static class Forecast extends DbBean {
        @Persistence
        int temp;
        @Persistence
        String city;
        @Persistence
        Collection<String> tags;
        @Flowable
        long time;
        @Flowable
        String note;

        public Forecast() {
        }

        public Forecast(Parcel in) {
            super(in);
        }
    }

    @Test
    public void persistenceFieldsAreSortedJsonAndFlowableFieldsCrossAParcel() {
        Forecast forecast = new Forecast();
        forecast.temp = 21;
        forecast.city = "Beijing";
        forecast.tags = Arrays.asList("rain", "wind");
        forecast.time = 1234L;
        forecast.note = "evening";
        // Keys come out sorted by name (city, tags, temp), not in declaration order, and a
        // collection is joined with ", ".
        assertEquals("{\"city\":\"Beijing\",\"tags\":\"rain, wind\",\"temp\":21}", forecast.getValue());

        Forecast stored = new Forecast();
        stored.setValue(forecast.getValue());
        assertEquals(21, stored.temp);
        assertEquals("Beijing", stored.city);
        // setValue splits the joined text back into a list, so "rain, wind" returns as two
        // elements.
        assertEquals(Arrays.asList("rain", "wind"), stored.tags);
        stored.temp = 22;
        assertEquals("{\"city\":\"Beijing\",\"tags\":\"rain, wind\",\"temp\":22}", stored.getValue());
        // Unset fields serialise as an empty string for String and Collection and as 0 for int.
        assertEquals("{\"city\":\"\",\"tags\":\"\",\"temp\":0}", new Forecast().getValue());

        Parcel parcel = Parcel.obtain();
        forecast.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Forecast copy = new Forecast(parcel);
        assertEquals(1234L, copy.time);
        assertEquals("evening", copy.note);
        // temp survives the parcel alongside the Flowable fields, so writeToParcel carries both
        // kinds.
        assertEquals(21, copy.temp);
        parcel.recycle();

        // A plain DbBean with no annotated fields keeps the value text as given, without sorting b
        // and a.
        DbBean plain = new DbBean();
        assertEquals("{}", plain.getValue());
        plain.setValue("{\"b\":1,\"a\":2}");
        assertEquals("{\"b\":1,\"a\":2}", plain.getValue());
    }

    @Test
    public void settingTileShowsItsAttributesAndGrowsWhenFocused() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.item_img, "@drawable/setting_icon_usual")
                .addAttribute(R.attr.item_color_bg, "@color/tcb_blue")
                .addAttribute(R.attr.item_txt, "网络")
                .build();
        SettingItemView tile = new SettingItemView(app(), attrs);

        assertEquals("网络", ((TextView) tile.findViewById(R.id.settingItemName)).getText().toString());
        assertEquals(R.drawable.setting_icon_usual,
                shadowOf(((ImageView) tile.findViewById(R.id.settingItemIcon)).getDrawable()).getCreatedFromResId());
        assertNotNull(tile.findViewById(R.id.setting_color_bg).getBackground());

        // Focus alone must start a ScaleAnimation on the tile; no key press is involved.
        tile.requestFocus();
        assertTrue(tile.getAnimation() instanceof ScaleAnimation);
    }
}
