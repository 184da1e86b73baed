/*
 * Shared stateless Runnable that fetches the EPG document from Config.epgUrl via DualClient,
 * parses it into schedules and, on success, installs them as Store.accounts and posts MessageEvent
 * 2. A null parse result changes nothing.
 */
package app.task;

import app.data.XmlParser;
import app.playlist.Account;
import app.playlist.Config;
import app.playlist.Store;

import com.zalvolio.iptvgo.activity.PlayWithEpgActivity;

import dnet.DualClient;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public final class EpgLoadTask implements Runnable {

    public static final EpgLoadTask INSTANCE = new EpgLoadTask();

    @Override
    public final void run() {
        Map<String, Account> schedules = XmlParser.parseChannelSchedules(DualClient.icStatic(Config.epgUrl));
        if (schedules != null) {
            Map<String, Account> accounts = Store.accounts;
            // The old map is cleared first, so code still holding it sees it empty.
            if (accounts != null) accounts.clear();
            Store.accounts = schedules;
            EventBus.getDefault().post(new PlayWithEpgActivity.MessageEvent(2, null));
        }
    }
}
