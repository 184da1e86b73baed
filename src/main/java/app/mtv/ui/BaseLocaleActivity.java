/*
 * Base activity that applies the saved language and font scale from the "config" preferences, lays
 * content out behind transparent system bars, and releases HttpHelper state when destroyed. The
 * configuration is built in attachBaseContext on API 24 and later, and it is applied again in
 * onCreate. Each build also publishes the language index and font scale to AppConfig and AppState.
 */
package app.mtv.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.cache.AppState;
import app.http.HttpHelper;
import app.data.AppConfig;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class BaseLocaleActivity extends AppCompatActivity {

    /**
     * Maps "lang" values 1 to 4 onto a locale, with CHINA as the default, and sets the font scale
     * from "fontsize". It updates the context's resources in place as well as returning the
     * configuration. A stored value that is not a number makes the parsing throw.
     */
    public final Configuration createLocaleConfiguration(Context context) {
        int languageIndex = Integer.parseInt(context.getSharedPreferences("config", 0).getString("lang", "0"));
        Locale locale = Locale.CHINA;
        switch (languageIndex) {
            case 1:
                locale = Locale.TAIWAN;
                break;
            case 2:
                locale = Locale.US;
                break;
            case 3:
                locale = Locale.JAPAN;
                break;
            case 4:
                locale = Locale.KOREA;
                break;
        }
        // An out-of-range index such as 7 keeps the CHINA locale chosen above and is published as
        // 0, so the stored index matches the locale.
        if (languageIndex > 4 || languageIndex < 0)
            languageIndex = 0;
        AppConfig.languageIndex = languageIndex;
        AppState.languageIndex = languageIndex;
        Configuration globalConfig = context.getResources().getConfiguration();
        globalConfig.setLocale(locale);
        float fontScale = Float.parseFloat(context.getSharedPreferences("config", 0).getString("fontsize", "1.0"));
        AppConfig.fontScale = fontScale;
        globalConfig.fontScale = fontScale;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a density of 2.0 and a font scale of 1.2 give a scaledDensity of 2.4, so
        // text grows with the saved scale.
        displayMetrics.scaledDensity = fontScale * displayMetrics.density;
        context.getResources().updateConfiguration(globalConfig, displayMetrics);
        return globalConfig;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        Context context = newBase;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration config = createLocaleConfiguration(newBase);
            context = newBase.createConfigurationContext(config);
        }
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(0x0C000000);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Applies the configuration to this activity's own resources as well. Below API 24 this is
        // the only place it is applied.
        createLocaleConfiguration(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpHelper.release(this);
        HttpHelper.detach(this);
        HttpHelper.cleanUp();
    }

}
