/*
 * Implements the same PlayerController with LibVLC, sending the same handler message codes as the
 * MediaPlayer backend. A static block loads the native libraries. The constructor builds LibVLC
 * with a network-caching option, creates the player and registers the event listener. When the
 * video surface appears, the vout is attached to it and, if one is given, to the subtitle view.
 * start plays the media at once, and the ready code 102 is sent only when a video output appears.
 * Track indices given to callers are one lower than positions in LibVLC's description arrays, and
 * the setters add the one back.
 */
package app.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

public class VlcPlayer implements PlayerController {

static {

// vlcjni is loaded before vlc. Each failure is printed and skipped, so the other library is still
// tried.
final String[] LIB_NAMES = new String[] {

"vlcjni", "vlc"

};

int length = LIB_NAMES.length;

for (int i = 0; i < length; i++) {

try {

System.loadLibrary(LIB_NAMES[i]);

} catch (UnsatisfiedLinkError e) {

e.printStackTrace();

}

}

}



public MediaPlayer mediaPlayer;

public String dataSource;

public LibVLC libVlc;

public final Handler handler;

/**
 * Holds the subtitle view, not the video view, and may be null.
 */
public final SurfaceView surfaceView;

public boolean playing;

/**
 * A single instance, so the callback added in surfaceCreated is the one removed in
 * surfaceDestroyed.
 */
private final VoutCallback voutCallback = new VoutCallback();

public VlcPlayer(Context context, SurfaceView videoSurfaceView,SurfaceView subtitleSurfaceView, Handler handler){

this.handler = handler;

this.surfaceView=subtitleSurfaceView;

if(subtitleSurfaceView!=null) {

// A translucent format lets the video show through the transparent areas of the subtitle surface.
this.surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

}

videoSurfaceView.getHolder().addCallback(new VlcSurfaceCallback());

final ArrayList<String> arrayList = new ArrayList<>();

arrayList.add("--network-caching=10000");

libVlc = new LibVLC(context, arrayList);

mediaPlayer = new MediaPlayer(libVlc);

mediaPlayer.setEventListener(new VlcEventListener());

}

@Override

public long getTimePos() {

long timePos=0;

try{

timePos=mediaPlayer.getTime();

}catch (Exception ex) {

ex.printStackTrace();

}

return timePos;

}

@Override

public List<TrackInfo> getAudioTracks() {

List<TrackInfo> trackInfos=new ArrayList<>();

if(this.mediaPlayer==null){

return trackInfos;

}

MediaPlayer.TrackDescription[] trackDescription=mediaPlayer.getAudioTracks();

if(trackDescription==null||trackDescription.length<=0){

return trackInfos;

}

// index 0 is skipped; exposed indices are shifted down by one

for (int i = 1; i <trackDescription.length ; i++) {

String name=trackDescription[i].name;

int index=(int)trackDescription[i].id;

if(index==-1){

continue;

}

// Keeps the text from the first "[" to the end, so "Track 1 - [English]" becomes "[English]".
if(name.contains("[")){

name=trackDescription[i].name.substring(trackDescription[i].name.indexOf("["));

}

String isSelected=(mediaPlayer.getAudioTrack()==trackDescription[i].id)?"yes":"no";

TrackInfo info=new TrackInfo(i-1,name,isSelected);

trackInfos.add(info);

}

return trackInfos;

}

@Override

public void setAudioDelay(int delay) {

try{

// LibVLC takes the audio delay in microseconds, so delay is expected in milliseconds.
mediaPlayer.setAudioDelay(delay*1000L);

}catch (Exception ex) {

ex.printStackTrace();

}

}

@Override

public void resume() {

try {

mediaPlayer.play();

} catch (Exception e) {

e.printStackTrace();

}

playing = true;

}

@Override

public int getVideoHeight() {

// Fixed at 720 whatever the media is, and getVideoWidth scales to this height.
return 720;

}

@Override

public void setAudioTrack(int trackIndex) {

if(this.mediaPlayer==null){

return;

}

// Undoes the shift made in getAudioTracks, so index 0 selects array entry 1 and -1 selects entry
// 0. Indices past the end are ignored.
trackIndex++;

MediaPlayer.TrackDescription[] trackDescription=mediaPlayer.getAudioTracks();

if(trackDescription==null||trackIndex>=trackDescription.length){

return;

}

// The track is set only when it differs from the current one.
if(mediaPlayer.getAudioTrack()!=trackDescription[trackIndex].id){

mediaPlayer.setAudioTrack(trackDescription[trackIndex].id);

}

}

@Override

public void setSubtitleTrack(int trackIndex) {

if(this.mediaPlayer==null){

return;

}

// Uses the same +1 mapping as getSubtitleTracks.
trackIndex++;

MediaPlayer.TrackDescription[] trackDescription=mediaPlayer.getSpuTracks();

if(trackDescription==null||trackIndex>=trackDescription.length){

return;

}

if(mediaPlayer.getSpuTrack()!=trackDescription[trackIndex].id){

mediaPlayer.setSpuTrack(trackDescription[trackIndex].id);

}

}

@Override

public long getDuration() {

long duration=0;

try{

duration=mediaPlayer.getLength();

}catch (Exception ex) {

ex.printStackTrace();

}

return duration;

}

@Override

public void setSpeed(float speed) {

try{

mediaPlayer.setRate(speed);

}catch (Exception ex) {

ex.printStackTrace();

}

}

@Override

public int getVideoWidth() {

try{

// The ratio is the one surfaceChanged sets from the surface size. For example, "1920:1080" gives
// 1920*720/1080 = 1280. A result without exactly two parts, or with a zero height, gives 1280, and
// a null or non-numeric ratio throws and yields 0.
final String aspect = mediaPlayer.getAspectRatio();

final String[] data = aspect.split(":");

if (data.length != 2) {

return 1280;

}

final int width = Integer.parseInt(data[0]);

final int height = Integer.parseInt(data[1]);

if (height == 0) {

return 1280;

}

return width * getVideoHeight() / height;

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

dataSource = path;

}

@Override

public List<TrackInfo> getSubtitleTracks() {

List<TrackInfo> trackInfos=new ArrayList<>();

if(this.mediaPlayer==null){

return trackInfos;

}

MediaPlayer.TrackDescription[] trackDescription=mediaPlayer.getSpuTracks();

if(trackDescription==null||trackDescription.length<=0){

return trackInfos;

}

for (int i = 1; i <trackDescription.length ; i++) {

String name=trackDescription[i].name;

int index=(int)trackDescription[i].id;

if(index==-1){

continue;

}

if(name.contains("[")){

name=trackDescription[i].name.substring(trackDescription[i].name.indexOf("["));

}

String isSelected=(mediaPlayer.getSpuTrack()==trackDescription[i].id)?"yes":"no";

TrackInfo info=new TrackInfo(i-1,name,isSelected);

trackInfos.add(info);

}

return trackInfos;

}

@Override

public void pause() {

try{

mediaPlayer.pause();

}catch (Exception ex) {

ex.printStackTrace();

}

playing = false;

}

@Override

public void release() {

try{

final IVLCVout vout = mediaPlayer.getVLCVout();

vout.detachViews();

// The player is released before the LibVLC instance it was created from. An exception at any step
// skips the steps after it.
mediaPlayer.release();

libVlc.release();

}catch (Exception ex) {

ex.printStackTrace();

}

}

@Override

public void seekTo(int pos) {

try{

// On a stream that cannot seek, the request is dropped without any message.
if (!mediaPlayer.isSeekable()) {

return;

}

mediaPlayer.setTime(pos);

}catch (Exception ex) {

ex.printStackTrace();

}

}

@Override

public void start() {

try{

final Uri uri = Uri.parse(dataSource);

// The player keeps its own reference to the media, so the local one is released right away.
final Media source = new Media(libVlc, uri);

mediaPlayer.setMedia(source);

source.release();

// Playback starts immediately, unlike the MediaPlayer backend, which waits for resume.
resume();

}catch (Exception ex) {

ex.printStackTrace();

handler.sendEmptyMessage(103); // player error

}

}

@Override

public void stop() {

try{

mediaPlayer.stop();

}catch (Exception ex) {

ex.printStackTrace();

}

playing = false;

}

public class VlcSurfaceCallback implements SurfaceHolder.Callback {

@Override

public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

final IVLCVout vout = mediaPlayer.getVLCVout();

// The surface's width:height becomes the player's aspect ratio, which getVideoWidth later reads
// back.
vout.setWindowSize(width, height);

mediaPlayer.setAspectRatio(width + ":" + height);

}

@Override

public void surfaceCreated(SurfaceHolder holder) {

// 100 is posted before the vout is attached to the surface.
handler.sendEmptyMessage(100); // surface created

final IVLCVout vout = mediaPlayer.getVLCVout();

vout.setVideoSurface(holder.getSurface(), holder);

if(surfaceView!=null) {

vout.setSubtitlesView(surfaceView);

}

vout.addCallback(voutCallback);

vout.attachViews(new VideoLayoutListener());

}

@Override

public void surfaceDestroyed(SurfaceHolder holder) {

handler.sendEmptyMessage(101); // surface destroyed

// Detaching the views and removing the callback lets a later surfaceCreated attach them again
// cleanly.
mediaPlayer.getVLCVout().detachViews();

mediaPlayer.getVLCVout().removeCallback(voutCallback);

}

}

public class VlcEventListener implements MediaPlayer.EventListener {

@Override

public void onEvent(MediaPlayer.Event vlcEvent) {

final MediaPlayer.Event event = vlcEvent;

// Only five event types are forwarded. Playing is reported as the end of buffering.
switch (event.type) {

case 0x103: // Buffering

handler.sendEmptyMessage(104); // buffering start

break;

case 0x104: // Playing

handler.sendEmptyMessage(105); // buffering end

break;

case 0x109: // EndReached

handler.sendEmptyMessage(107); // end reached

break;

case 0x10A: // EncounteredError

handler.sendEmptyMessage(103); // player error

break;

case 0x112: // Vout

int count = event.getVoutCount();

// 102 is sent only once at least one video output exists, so media without video never reports
// ready here.
if (count <= 0) {

break;

}

handler.sendEmptyMessage(102); // ready

break;

default:

break;

}

}

}

public static class VideoLayoutListener implements IVLCVout.OnNewVideoLayoutListener {

@Override

public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight,

int sarNum, int sarDen) {

final String text = String.format(Locale.ENGLISH, "w:%d h:%d visibleW:%d visibleH:%d sarNum:%d sarDen:%d",

width, height, visibleWidth, visibleHeight, sarNum, sarDen);

}

}

public static class VoutCallback implements IVLCVout.Callback {

@Override

public void onSurfacesCreated(IVLCVout vlcVout) {

}

@Override

public void onSurfacesDestroyed(IVLCVout vlcVout) {

}

}

}
