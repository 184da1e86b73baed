/*
 * Wraps the Android MediaPlayer behind PlayerController and reports its events to a Handler as
 * integer message codes. setSource only records the path. start resets the player, loads that path
 * and prepares it asynchronously, and the listener posts 102 once preparation finishes. Nothing
 * here begins playback after that until resume is called. The playing flag follows resume, pause
 * and stop rather than the player's own state. Most calls swallow exceptions and fall back to 0,
 * an empty list or no action.
 */
package app.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class AndroidMediaPlayer implements PlayerController

{

/**
 * Built once in the constructor and reused for every source, because start resets it instead of
 * replacing it.
 */
public MediaPlayer player;

public String dataSource;

public final Handler handler;

/**
 * Only resume sets this and only pause and stop clear it, so completion or an error leaves it
 * true.
 */
public boolean playing;

public AndroidMediaPlayer(SurfaceView surfaceView, Handler handler) {

this.handler = handler;

// surfaceCreated hands the holder to the player, so video has no display until the surface exists.
surfaceView.getHolder().addCallback(new SurfaceCallback());

player = new MediaPlayer();

// One instance serves all seven callbacks and translates each into a handler message.
PlayerListener listener = new PlayerListener();

player.setOnPreparedListener(listener);

player.setOnErrorListener(listener);

player.setOnInfoListener(listener);

player.setOnVideoSizeChangedListener(listener);

player.setOnBufferingUpdateListener(listener);

player.setOnSeekCompleteListener(listener);

player.setOnCompletionListener(listener);

}

@Override

public long getTimePos() {

// Stays 0 when the query throws, so callers cannot tell a position of 0 from a failure.
long timePos=0;

try{

timePos=player.getCurrentPosition();

}catch (Exception ex) {

ex.printStackTrace();

}

return timePos;

}

@Override

public List<TrackInfo> getAudioTracks() {

List<TrackInfo> trackInfos=new ArrayList<>();

if(player==null){

return trackInfos;

}

try{

MediaPlayer.TrackInfo[] trackInfo=player.getTrackInfo();

if(trackInfo==null){

return trackInfos;

}

// i is the position in the full getTrackInfo array, which is the index selectTrack expects. For
// example, tracks [video, audio without language, audio "eng"] give (1, "unk1") and (2, "eng").
for (int i = 0; i <trackInfo.length ; i++) {

String language=trackInfo[i].getLanguage();

int trackType=trackInfo[i].getTrackType(); //1:MEDIA_TRACK_TYPE_VIDEO, 2:MEDIA_TRACK_TYPE_AUDIO, 3:MEDIA_TRACK_TYPE_TIMEDTEXT

if(trackType==2){ //2:MEDIA_TRACK_TYPE_AUDIO,

if(language==null||language.isEmpty()){

language="unk"+i;

}

// The selection flag is always "no" because the current selection is never queried.
TrackInfo info=new TrackInfo(i, language, "no");

trackInfos.add(info);

}

}

}catch (Exception ex) {

ex.printStackTrace();

}

return trackInfos;

}

/**
 * Empty, so a delay request has no effect with this backend.
 */
@Override

public void setAudioDelay(int delay) {

}

@Override

public void resume() {

try{

player.start();

}catch (Exception ex) {

ex.printStackTrace();

}

// Set even when start() threw.
playing = true;

}

@Override

public int getVideoHeight() {

try{

return player.getVideoHeight();

}catch (Exception ex) {

ex.printStackTrace();

}

return 0;

}

@Override

public void setAudioTrack(int trackIndex) {

if(player==null){

return;

}

try{

// trackIndex must be an index returned by getAudioTracks, because selectTrack takes the raw
// track-array position.
player.selectTrack(trackIndex);

}catch (Exception ex) {

ex.printStackTrace();

}

}

@Override

public void setSubtitleTrack(int trackIndex) {

if(player==null){

return;

}

try{

// This is the same call as for audio, so the track's type alone decides which stream changes.
player.selectTrack(trackIndex);

}catch (Exception ex) {

ex.printStackTrace();

}

}

@Override

public long getDuration() {

long duration=0;

try{

duration=player.getDuration();

}catch (Exception ex) {

ex.printStackTrace();

}

return duration;

}

@Override

public void setSpeed(float speed) {

// PlaybackParams needs API 23, so on older devices the speed request is ignored.
if(Build.VERSION.SDK_INT>=23){

try{

// Reading the current params before changing speed keeps their other settings.
PlaybackParams playbackParams=player.getPlaybackParams();

playbackParams.setSpeed(speed);

player.setPlaybackParams(playbackParams);

}catch (Exception ex) {

ex.printStackTrace();

}

}

}

@Override

public int getVideoWidth() {

try{

return player.getVideoWidth();

}catch (Exception ex) {

ex.printStackTrace();

}

return 0;

}

@Override

public boolean isPlaying() {

return playing;

}

@Override

public void setSource(String path) {

// Takes effect only at the next start().
dataSource = path;

}

@Override

public List<TrackInfo> getSubtitleTracks() {

List<TrackInfo> trackInfos=new ArrayList<>();

if(player==null){

return trackInfos;

}

try{

MediaPlayer.TrackInfo[] trackInfo=player.getTrackInfo();

if(trackInfo==null){

return trackInfos;

}

for (int i = 0; i <trackInfo.length ; i++) {

String language=trackInfo[i].getLanguage();

int trackType=trackInfo[i].getTrackType(); //1:MEDIA_TRACK_TYPE_VIDEO, 2:MEDIA_TRACK_TYPE_AUDIO, 3:MEDIA_TRACK_TYPE_TIMEDTEXT

if(trackType==3){ //3:MEDIA_TRACK_TYPE_TIMEDTEXT,

if(language==null||language.isEmpty()){

language="unk"+i;

}

TrackInfo info=new TrackInfo(i, language, "no");

trackInfos.add(info);

}

}

}catch (Exception ex) {

ex.printStackTrace();

}

return trackInfos;

}

@Override

public void pause() {

try{

player.pause();

}catch (Exception ex) {

ex.printStackTrace();

}

playing = false;

}

@Override

public void release() {

try{

player.release();

}catch (Exception ex) {

ex.printStackTrace();

}

}

@Override

public void seekTo(int pos) {

try{

player.seekTo(pos);

}catch (Exception ex) {

ex.printStackTrace();

}

}

@Override

public void start() {

try {

// reset returns the player to its idle state, so setDataSource is accepted after earlier playback
// or an error. prepareAsync returns at once.
player.reset();

player.setDataSource(dataSource);

player.prepareAsync();

} catch (Exception e) {

e.printStackTrace();

// A synchronous failure is reported with the same code that onError uses.
handler.sendEmptyMessage(103); // player error

}

}

@Override

public void stop() {

try{

player.stop();

}catch (Exception ex) {

ex.printStackTrace();

}

playing = false;

}

public class SurfaceCallback implements SurfaceHolder.Callback {

@Override

public void surfaceCreated(SurfaceHolder holder) {

player.setDisplay(holder);

handler.sendEmptyMessage(100); // surface created

}

@Override

public void surfaceDestroyed(SurfaceHolder holder) {

// The display stays attached to the player here. Only the message is sent.
handler.sendEmptyMessage(101); // surface destroyed

}

@Override

public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

}

}

public class PlayerListener implements

MediaPlayer.OnPreparedListener,

MediaPlayer.OnErrorListener,

MediaPlayer.OnInfoListener,

MediaPlayer.OnVideoSizeChangedListener,

MediaPlayer.OnBufferingUpdateListener,

MediaPlayer.OnSeekCompleteListener,

MediaPlayer.OnCompletionListener

{

@Override

public void onPrepared(MediaPlayer mp) {

handler.sendEmptyMessage(102); // ready

}

@Override

public void onCompletion(MediaPlayer mp) {

handler.sendEmptyMessage(107); // end reached

}

@Override

public boolean onInfo(MediaPlayer mp, int what, int extra) {

// Only buffering start and end are forwarded, and every branch returns false.
if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {

handler.sendEmptyMessage(104); // buffering start

} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {

handler.sendEmptyMessage(105); // buffering end

} else {

return false;

}

return false;

}

@Override

public boolean onError(MediaPlayer mp, int what, int extra) {

// The documented errors (1 unknown, with the cause in extra, and 100 server died) reach the handler
// as 103. Returning true marks every error as handled, so the completion listener is not called for it.
if(what==1||what==100){

handler.sendEmptyMessage(103); // player error

return true;

}

return true;

}

@Override

public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

}

@Override

public void onBufferingUpdate(MediaPlayer mp, int percent) {

}

@Override

public void onSeekComplete(MediaPlayer mp) {

// Posted after each seekTo finishes.
handler.sendEmptyMessage(106); // seek end

}

}

}
