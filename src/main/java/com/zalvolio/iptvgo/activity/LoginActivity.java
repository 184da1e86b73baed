/*
 * Runs the login screen: it prefills the account and password from the "config" preferences, shows
 * the device's ANDROID_ID, and may log in automatically on start. Logging in only switches the UI
 * to its loading state and hands the credentials to a ChannelListLoader on the shared executor. A
 * RESULT_OK result with request code 1 starts a LoginEmergencyTask the same way. loadIcons fills
 * EpgCache.logoCache for every channel in EpgCache.channelList. Back ends the whole process.
 */
package com.zalvolio.iptvgo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zalvolio.iptvgo.DeviceInfo;
import com.zalvolio.iptvgo.DeviceInfo.Device;
import com.zalvolio.iptvgo.R;

import app.task.ShowLoadIconHintTask;
import app.task.ChannelListLoader;
import app.task.LoginEmergencyTask;
import app.task.BaseLocaleActivity;
import app.task.LoginClickListener;
import app.data.EpgCache;
import app.data.AppConfig;
import com.zalvolio.iptvgo.coredata.Channel;

import dnet.DualClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 登录界面
 */
public class LoginActivity extends BaseLocaleActivity {
    public static final int NO_RESULT = 0;
    /**
     * Cached thread pool for the login tasks, created in onCreate; after onDestroy shuts it down,
     * further submit calls are rejected.
     */
    public ExecutorService executor;
    public EditText accountInput;
    public EditText passwordInput;
    /**
     * Shows Settings.Secure.ANDROID_ID, and its text is what both login paths pass on as the mac
     * argument.
     */
    public TextView macText;
    public Button loginButton;
    public ProgressBar progressBar;
    public ViewGroup statusPanel;
    public TextView statusText;

    /**
     * 处理返回结果的回调
     *
     * @param requestCode 启动请求码
     * @param resultCode 操作结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 请求码为1且结果为成功时重新登录
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            // 显示加载状态
            setLoading(false);
            // Only the saved name decides the source, so a saved name with an empty saved pass
            // still sends the empty pass; unlike login(), empty values are submitted here too.
            String name;
            String pass;
            String mac;
            // 未保存账号时使用界面中的输入
            if (getSharedPreferences("config", MODE_PRIVATE).getString("name", "").isEmpty()) {
                name = accountInput.getText().toString();
                pass = passwordInput.getText().toString();
                mac = macText.getText().toString();
            } else {
                // 使用上一次登录时的配置信息
                name = getSharedPreferences("config", MODE_PRIVATE).getString("name", "");
                pass = getSharedPreferences("config", MODE_PRIVATE).getString("pass", "");
                mac = getSharedPreferences("config", MODE_PRIVATE).getString("mac", "");
            }
            // 在后台执行任务
            executor.submit(new LoginEmergencyTask(this, name, pass, mac));
        }
        // Every result reaches super, including those ignored above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Once the default handling has finished the activity, the process is killed, so executor
        // threads and static data such as EpgCache are discarded as well.
        Process.killProcess(Process.myPid());
    }

    /**
     * 进行APP相关的所有初始化的过程，包括显示数据和获取存储的数据。
     *
     * @param savedInstanceState 界面保存的数据状态
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 检测CPU是否为64位（结果未使用）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {

            }
        } else {
            
            try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
                String firstLine = br.readLine();
                firstLine.contains("aarch64");
            } catch (IOException e) {
                
                e.printStackTrace();
            }
        }

        setContentView(R.layout.activity_login);

        // Integer.parseInt throws NumberFormatException if the processor count or memory text
        // isn't a plain integer, which aborts onCreate; the model has outer whitespace trimmed and
        // inner spaces removed, e.g. " Model X 2 " becomes "ModelX2".
        DualClient.setGlobalVar("com.zalvolio.iptvgo", Build.VERSION.SDK_INT, 506,
                "2026.6.29",DeviceInfo.getDeviceInfo(this, Device.DEVICE_HARDWARE_MODEL).trim().replace(" ", ""),
                Integer.parseInt(DeviceInfo.getDeviceInfo(this, Device.DEVICE_NUMBER_OF_PROCESSORS)), Integer.parseInt(DeviceInfo.getDeviceInfo(this, Device.DEVICE_TOTAL_MEMORY)),
                AppConfig.supportedLanguages[AppConfig.languageIndex], getFilesDir().getAbsolutePath());

        // The saved values prefill the inputs and, being non-empty, are also a condition for
        // auto-login below.
        String name = getSharedPreferences("config", MODE_PRIVATE).getString("name", "");
        String pass = getSharedPreferences("config", MODE_PRIVATE).getString("pass", "");

        accountInput = findViewById(R.id.et_account);
        accountInput.setText(name);

        passwordInput = findViewById(R.id.et_password);
        passwordInput.setText(pass);

        macText = findViewById(R.id.tv_mac);
        macText.setText(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new LoginClickListener(this));

        progressBar = findViewById(R.id.pb);
        // Stays hidden until setLoading(false) shows it.
        progressBar.setVisibility(View.GONE);

        statusPanel = findViewById(R.id.panel_status);
        statusText = findViewById(R.id.tv_status);

        executor = Executors.newCachedThreadPool();

        // && binds tighter than ||, so FORCE_AUTO_LOGIN overrides both others: DISABLE=true,
        // autologin=true, FORCE=true gives (false && true) || true = true; with FORCE=false,
        // autologin defaults to true when unset.
        boolean autoLogin = !getIntent().getBooleanExtra("DISABLE_AUTO_LOGIN", false)
                && getSharedPreferences("config", MODE_PRIVATE).getBoolean("autologin", true)
                || getIntent().getBooleanExtra("FORCE_AUTO_LOGIN", false);

        // Even a forced auto-login needs both saved values non-empty.
        if (!name.isEmpty() && !pass.isEmpty() && autoLogin) {
            login();
        }
    }

    /**
     * 调整界面布局。
     *
     * @param isLoaded true 表示已经加载完成  false 表示正在加载
     */
    public final void setLoading(boolean isLoaded) {
        // false shows the progress bar and status panel and disables both inputs and the button,
        // so no second login can be started meanwhile; true reverses all of it.
        progressBar.setVisibility(isLoaded ? View.GONE : View.VISIBLE);
        accountInput.setEnabled(isLoaded);
        passwordInput.setEnabled(isLoaded);
        loginButton.setEnabled(isLoaded);
        statusPanel.setVisibility(isLoaded ? View.GONE : View.VISIBLE);
    }

    /**
     * 界面销毁时关闭线程池。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown does not interrupt tasks already running or queued; they still complete.
        executor.shutdown();
    }

    public final void loadIcons() {
        runOnUiThread(new ShowLoadIconHintTask(this));
        Drawable defaultIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.default_icon, null);


        // Looks for files/icon/<bitrate> per channel; createFromPath gives null when the file is
        // missing or can't be decoded, so every channel still gets an entry, the shared default
        // icon, and channels with equal bitrate share one key.
        for (final Channel channel : EpgCache.channelList) {
            Drawable iconDrawable = Drawable.createFromPath(getFilesDir().getAbsolutePath() +
                    File.separator + "icon" + File.separator + channel.bitrate);
            if (iconDrawable == null) {
                EpgCache.logoCache.put(channel.bitrate, defaultIcon);
            } else {
                EpgCache.logoCache.put(channel.bitrate, iconDrawable);
            }

        }
    }


    public final void login() {
        String name;
        String pass;
        String mac;
        name = accountInput.getText().toString();
        pass = passwordInput.getText().toString();
        mac = macText.getText().toString();


        // With either field empty nothing happens: no loading state and no task.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pass)) {
            setLoading(false);
            executor.submit(new ChannelListLoader(this, name, pass, mac));
        }
    }
}
