/*
 * Sends one favourite change from the search results to the pdata endpoint. The query carries the
 * db, a source code picked by productType, the branch, the op and the id. It runs on the executor
 * that SearchResultFavoriteListener submits to, and the result of icPData is not read.
 */
package app.vod.ui;

import com.zalvetor.activity.VodSearchResultActivity;

import app.storage.AppConfig;

import dnet.DualClient;

import java.util.Locale;

public final class SearchResultUploadTask implements Runnable {

  private final VodSearchResultActivity activity;
  private final String branch;
  private final String op;
  private final String id;

  public SearchResultUploadTask(VodSearchResultActivity activity, String branch, String op, String id) {
    this.activity = activity;
    this.branch = branch;
    this.op = op;
    this.id = id;
  }

  @Override public final void run() {
    VodSearchResultActivity a = activity;
    String lastTitle = branch;
    String type = op;
    String id = this.id;
    DualClient.icPData(String.format(Locale.ENGLISH, "%s?which=1&side=upload&type=talent&db=%s&source=%s&branch=%s&op=%s&id=%s", AppConfig.pdataUrl, a.dbSource, a.productType == 0 ? "cr" : "hwk", lastTitle, type, id), 1);
  }
}
