/*
 * Base activity that applies the saved language and font size to its resources. It also lays the
 * window out behind the system bars and releases HTTP helper state when destroyed.
 * createLocaleConfig reads the "config" preferences, stores the language index in AppConfig and
 * AppState, and updates the resources. attachBaseContext uses it to build the context on API 24
 * and up, and onCreate runs it again on every version.
 */
package app.vod.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import app.cache.AppState;
import app.data.AppConfig;
import app.http.HttpHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class LocaleActivity extends AppCompatActivity {
    public final Configuration createLocaleConfig(Context base) {
        // The "lang" preference is stored as a string. A value that is not an integer throws
        // NumberFormatException.
        String language = "0";
        SharedPreferences config = base.getSharedPreferences("config", 0);
        // Index 0 and any unknown index keep Locale.CHINA. Indexes 1 to 4 pick Taiwan, US, Japan
        // and Korea.
        Locale locale = Locale.CHINA;
        String lang = config.getString("lang", language);
        int Lang = Integer.parseInt(lang);
        if (Lang == 1) {
            locale = Locale.TAIWAN;
        } else if (Lang == 2) {
            locale = Locale.US;
        } else if (Lang == 3) {
            locale = Locale.JAPAN;
        } else if (Lang == 4) {
            locale = Locale.KOREA;
        }
        // An out-of-range index such as 7 has already fallen through to CHINA, and here it is
        // stored as 0, so the saved index and the locale agree.
        if (Lang > 4 || Lang < 0) {
            Lang = 0;
        }
        AppConfig.languageIndex = Lang;
        AppState.languageIndex = Lang;
        Configuration config2 = base.getResources().getConfiguration();
        config2.setLocale(locale);
        // A "fontsize" value that is not a number throws NumberFormatException. The default is
        // "1.0".
        AppConfig.fontScale = Float.parseFloat(base.getSharedPreferences("config", 0).getString("fontsize", "1.0"));
        config2.fontScale = AppConfig.fontScale;
        DisplayMetrics dm = base.getResources().getDisplayMetrics();
        ((WindowManager)base.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Scaled density follows the font scale: with a density of 2.0 and a font scale of 1.2,
        // text is drawn at 2.4.
        dm.scaledDensity = config2.fontScale * dm.density;
        base.getResources().updateConfiguration(config2, dm);
        return config2;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        Context newContext = newBase;
        // Below API 24 the base context is used unchanged. The locale then takes effect through
        // the updateConfiguration call made from onCreate.
        if (Build.VERSION.SDK_INT >= 24) {
            newContext = newBase.createConfigurationContext(createLocaleConfig(newBase));
        }
        super.attachBaseContext(newContext);
    }

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draw the content behind transparent status and navigation bars
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(67108864 | 134217728);
            window.getDecorView().setSystemUiVisibility(256 | 512 | 1024);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(0);
            window.setNavigationBarColor(0);
        } else {
            // Older versions set the same translucent flag value that the branch above clears.
            getWindow().setFlags(67108864, 67108864);
        }
        // This runs after super.onCreate, so the activity's own resources get the locale and font
        // scale on every API level.
        createLocaleConfig(this);
    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
        // The three HttpHelper calls run after the activity is torn down, in this order.
        HttpHelper.release(this);
        HttpHelper.detach(this);
        HttpHelper.cleanUp();
    }
}
