/*
 * Base activity that applies a stored language and font scale to the contexts it is given and lays
 * content out edge to edge. On API 24 and above, attachBaseContext builds a configuration context
 * from applyLocale. onCreate sets the window flags and then calls applyLocale again on the
 * activity itself, so the stored settings reach resources in both places. applyLocale reads the
 * "config" preferences and publishes the language index to both AppConfig and AppState. onDestroy
 * passes the activity to HttpHelper after the superclass teardown.
 */
package app.vod.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.cache.AppState;
import app.data.AppConfig;

import java.util.Locale;

public class BaseActivity extends androidx.appcompat.app.AppCompatActivity
{
    /**
     * Updates the resource configuration in place and returns it. Integer.parseInt and
     * Float.parseFloat throw if the stored "lang" or "fontsize" strings are not numbers.
     */
    public final Configuration applyLocale(Context context)
    {
        Locale locale = Locale.CHINA;
        SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Index 0 to 4 selects China, Taiwan, US, Japan or Korea. Any other value keeps the China
        // locale set above.
        int index = Integer.parseInt(preferences.getString("lang", "0"));
        switch (index)
        {
            case 0:
                locale = Locale.CHINA;
                break;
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
        // The index is clamped after the switch, so a stored "7" leaves the locale at China and
        // publishes index 0 to both globals.
        if (index > 4 || index < 0) index = 0;
        AppConfig.languageIndex = index;
        AppState.languageIndex = index;
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // The font scale defaults to "1.0" and is written to both the configuration and AppConfig
        // in one chained assignment.
        AppConfig.fontScale = configuration.fontScale = Float.parseFloat(context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("fontsize", "1.0"));
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Scaled density is recomputed from freshly read display metrics so sp units follow the
        // stored scale. For example, density 2.0 and scale 1.2 give 2.4.
        metrics.scaledDensity = metrics.density * configuration.fontScale;
        context.getResources().updateConfiguration(configuration, metrics);
        return configuration;
    }

    @Override
    public void attachBaseContext(Context newBase)
    {
        // Below API 24 the base context is used unchanged, and only the applyLocale call in
        // onCreate updates the resources.
        super.attachBaseContext(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? newBase
                        .createConfigurationContext(applyLocale(newBase)) : newBase
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Draw the content behind transparent status and navigation bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        else
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Reapplies language and font scale to the activity's own resources once the window is
        // configured.
        applyLocale(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        app.http.HttpHelper.release(this);
        app.http.HttpHelper.detach(this);
        app.http.HttpHelper.cleanUp();
    }
}
