/*
 * Base activity that applies the saved language and font scale to its resources and lays its
 * window out edge to edge. applyLocale reads the "config" preferences and maps the language index
 * to a Locale. It stores the clamped index in AppConfig and AppState, then updates the resources
 * configuration and display metrics. On API 24 and up it also runs from attachBaseContext, so the
 * wrapped context carries the settings from the start; onCreate runs it again on the activity
 * itself. onDestroy hands the activity to HttpHelper in three steps.
 */
package app.task;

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
import android.view.WindowManager.LayoutParams;

import app.cache.AppState;
import app.data.AppConfig;
import app.http.HttpHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * 语言设置
 */
public class BaseLocaleActivity extends AppCompatActivity {

      /**
       * Updates c's resources in place and also returns the changed Configuration, so
       * attachBaseContext can build a new context from it.
       */
      public final Configuration applyLocale(Context c) {

            /* 获取语言索引 */
            SharedPreferences s = c.getSharedPreferences("config",
                                MODE_PRIVATE);
            String item = s.getString("lang", "0");
            // The default "0" selects Chinese (China); a "lang" value that is not an integer makes
            // parseInt throw NumberFormatException here.
            int li = Integer.parseInt(item);

            Locale l = Locale.CHINA;
            // Indexes 0 to 4 follow the same order as the per-language name fields read by
            // SortListLoadTask; any other value keeps Locale.CHINA, e.g. a stored "7" gives
            // Locale.CHINA and a saved index of 0.
            switch (li) { //所选语言

                        case 1: //台湾
                              l = Locale.TAIWAN;
                              break;
                        case 2: //美国
                              l = Locale.US;
                              break;
                        case 3: //日本
                              l = Locale.JAPAN;
                              break;
                        case 4: //韩国
                              l = Locale.KOREA;
                              break;
                        case 0: //中国
                              l = Locale.CHINA;
            }

            /* 保存当前的语言索引 */
            int i = li >= 0 && li <= 4 ? li : 0;
            // The index is clamped to 0..4 before it is saved because other code uses it directly
            // as an array index, e.g. AppConfig.supportedLanguages and the five-slot programTitles
            // in SortListLoadTask.
            AppConfig.languageIndex = i;
            AppState.languageIndex = i;

            Configuration c2 = c.getResources().getConfiguration();
            c2.setLocale(l);
            // The font scale defaults to 1.0; a value that is not a float throws
            // NumberFormatException.
            float fontSize = Float.parseFloat(s.getString("fontsize", "1.0"));
            AppConfig.fontScale = fontSize;
            c2.fontScale = fontSize;
            DisplayMetrics dm = c.getResources().getDisplayMetrics();
            ( (WindowManager) c.getSystemService(WINDOW_SERVICE) )
                    .getDefaultDisplay().getMetrics(dm);
            // scaledDensity governs sp text sizes, so multiplying it by the font setting makes
            // text follow that setting, e.g. density 2.0 and fontsize 1.25 give 2.5.
            dm.scaledDensity = dm.density * fontSize;
            c.getResources().updateConfiguration(c2, dm);
            return c2;
      }


     @ Override
      public void attachBaseContext(Context context) {

            // Before super.attachBaseContext the activity has no base context of its own, so the
            // incoming context is read and replaced by one built from the returned configuration;
            // below API 24 only onCreate applies the settings.
            if (Build.VERSION.SDK_INT >= 24)
                  context = context.createConfigurationContext
                          ( this.applyLocale(context) );
            super.attachBaseContext(context);
      }


     @ Override
      public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // On API 21 and up the translucent flags are dropped, content is laid out under the
            // status and navigation bars, and both bars are painted transparent; older versions
            // only get a translucent status bar.
            if (Build.VERSION.SDK_INT >= 21) { //设置活动窗口属性

                  Window w = this.getWindow();
                  w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                          | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                  int i = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                  View d = w.getDecorView();
                  d.setSystemUiVisibility(i);

                  w.addFlags( LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
                  w.setStatusBarColor(Color.TRANSPARENT);
                  w.setNavigationBarColor(Color.TRANSPARENT);
            } else this.getWindow().setFlags(
                    LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Runs after super.onCreate on every API level and updates this activity's own
            // resources with the same locale and font scale.
            this.applyLocale( this );
      }


     @ Override
      public void onDestroy() {
            super.onDestroy();
            // Hands this activity to HttpHelper after super.onDestroy, in the order release,
            // detach, then cleanUp.
            HttpHelper.release(this);
            HttpHelper.detach(this);
            HttpHelper.cleanUp();
      }
}
