/*
 * Foreground service that plays one track at a time with a MediaPlayer and reports playback
 * changes to a bound client through ServiceInterface. onStartCommand promotes the service to
 * foreground and calls playMusic. playMusic reads the current path from the DataMainFragment
 * singleton, prepares and starts the player, and on completion asks the client whether another
 * track is available before playing again. A phone-state listener pauses on a ringing or off-hook
 * call and resumes on idle. A receiver for notification actions lives from onCreate to onDestroy,
 * and static fields such as paused, isPlaying and isBound let other classes read state without
 * binding.
 */
package com.alberio.dhol.musicplayer;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MainService extends Service {
    /**
     * Single player reused across tracks: playMusic resets it between tracks, and onDestroy
     * releases it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Set through initServiceInterface by the bound client. Every call through it in this class
     * checks for null first, since no client may be attached.
     */
    ServiceInterface serviceInterface;

    static int timer=0;
    /**
     * Counts the seconds that the pause watchdog in pauseCheckRunnable has seen playback paused.
     */
    static int timerNotification = 0;
    static boolean paused = true;
    String[] locations;
    String location;
    static int index = 0;
    static boolean isBound = false;
    static boolean isPlaying = false;

    TelephonyManager telephonyManager;

    SharedPreferences.Editor editor;

    /**
     * -1 means no level has been saved yet. The field is static, so the value survives across
     * service instances within the process.
     */
    static int volume=-1;

    DataClass dataClass;
    DataMainFragment dataMainFragment;
    SharedPreferences sharedPreferences;
    int indexAlbumListFragment;
    int indexArtistListFragment;
    int indexMainFragment;
    NotificationManager notificationManager;
    MyBroadcast broadcastReceiver;
    int lastSongPlayedFragment;

    public void initServiceInterface(ServiceInterface serviceInterface){
        Log.d("arjun","arjun initServiceInterface");
        this.serviceInterface=serviceInterface;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("arjun","Service is created....value of isBound is "+isBound);
        registerBroadcast();
        timer = 0;
        timerNotification = 0;
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(telephonyManager!=null){
            /*
             * start listening call state using phone state listner
             * here LISTEN_CALL_STATE indicates getting call_state only.
             */
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    /**
     * Lets an in-process client reach this service object directly. onBind returns the same binder
     * instance each time.
     */
    class LocalBinder extends Binder{
        MainService getService(){return MainService.this;}
    }
    /**
     * playPauseChange gets true after a start and false after a pause. After
     * arrayListNextSongCheck returns true, playMusic immediately rereads the track path from
     * DataMainFragment.
     */
    interface ServiceInterface{
        void playPauseChange(boolean change);
        void songChangedAutomatically();
        boolean arrayListNextSongCheck();
        void stopCompleteService();
        String pathSongFragment();
    }

    /**
     * true saves the current music volume, then drops STREAM_MUSIC to level 3, but only
     * while playing. false restores the saved level, or 10 if none was saved. Each true call
     * overwrites the saved level.
     */
    public void setVolume(boolean state){
        AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if(state){
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        try{
            if(audioManager!=null){
                if(state){
                    Log.d("arjun","arjun media player voice decrease to  :  "+(maxVolume/2));
                    if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
                        // Level 3 is an absolute stream index, not a share of the maximum. For
                        // example, on a stream whose maximum is 15, it becomes 3 of 15.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,3,0);
                    }
                }else{
                    Log.d("arjun","arjun media player voice increase ");
                    if(volume!=-1){
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
                    }else{
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,10,0);
                    }
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Notification id passed to startForeground.
     */
    int serviceID = 100;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command restarts the current track from the beginning, because playMusic
        // resets the player. START_STICKY asks the system to recreate the service after it is
        // killed.
        startForeground(serviceID,MainActivity.notification);
        playMusic();
        return START_STICKY;
    }

    /**
     * Each playback entry point calls this first, so the player follows whichever track the data
     * holder currently points to.
     */
    public void fetchLocation(){
        Log.d("arjun","arjun main service fetch location" );
        if(dataMainFragment==null)
        dataMainFragment =  DataMainFragment.getInstance();
        location = dataMainFragment.getMusicTrackPath();
    }

    public void shuffleMusic(){
    }

    /**
     * Returns 0 when there is no player or when getDuration throws.
     */
    public int maxDuration(){
        int value=0;
        if(mediaPlayer!=null) {
            try {
                value = mediaPlayer.getDuration();
                Log.d("arjun","maxDuration value from service is :  "+mediaPlayer.getDuration());
            }catch (Exception e){
            }
        }
        return value;
    }

    public int currentDuration(){
        if(mediaPlayer!=null) {
            return mediaPlayer.getCurrentPosition();
        }else{
            return 0;
        }
    }

    /**
     * progress is in milliseconds and goes straight to seekTo.
     */
    public void setPosition(int progress){
        if(mediaPlayer!=null){
            mediaPlayer.seekTo(progress);
        }
    }

    public MediaPlayer getMp() {
        return mediaPlayer;
    }

    /**
     * For example, at 118000 ms of a 120000 ms track, 123000 would pass the end, so it seeks to
     * 120000.
     */
    public void forwardSong(){
        if(mediaPlayer!=null) {
            int total_duration = mediaPlayer.getDuration();
            int current_duration = mediaPlayer.getCurrentPosition();
            if ((current_duration + 5000) < total_duration)
                mediaPlayer.seekTo(current_duration + 5000);
            else
                mediaPlayer.seekTo(total_duration);
        }
    }

    /**
     * For example, at 3000 ms, -2000 is not above 0, so it seeks to 0.
     */
    public void backwardSong(){
        if(mediaPlayer!=null) {
            int current_duration = mediaPlayer.getCurrentPosition();
            if ((current_duration - 5000) > 0)
                mediaPlayer.seekTo(current_duration - 5000);
            else
                mediaPlayer.seekTo(0);
        }
    }

    /**
     * Only sets the data source, without reset or prepare. On failure it tries the next track
     * through corruptSong.
     */
    public void checkMusicPath(){
        fetchLocation();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.setDataSource(location);
        } catch (Exception e) {
            /*
             * the requested song is missing or corrupted,
             * so move on to the next song if there is one
             */
            corruptSong();
        }
    }

    /**
     * Skips to the next track only if a client is bound and confirms one exists. If that track
     * also fails, playMusic calls back in here, so three unreadable files in a row nest three
     * calls, and songChangedAutomatically then fires once per level as they unwind.
     */
    public void corruptSong() {
        if (serviceInterface != null && serviceInterface.arrayListNextSongCheck()) {
            playMusic();
            if (serviceInterface != null) {
                Log.d("arjun","arjun forcefully placed next song as current song is corrupted,");
                serviceInterface.songChangedAutomatically();
            }
        }
    }

    /**
     * The order is reset (back to idle so a new source is accepted), then setDataSource, then
     * prepare, then start. prepare is synchronous, so it blocks the calling thread until the file
     * is ready.
     */
    public void playMusic(){
        fetchLocation();
         Log.d("arjun", "arjun main service play music");
        if(mediaPlayer==null) {
            Log.d("arjun","arjun mp was null,,initializing it");
            mediaPlayer = new MediaPlayer();
        }
        else
        {
            Log.d("arjun","arjun mp exists...just reset it");
            mediaPlayer.reset();
        }
        try{
            Log.d("arjun","arjun setdatasource to  "+location);
            mediaPlayer.setDataSource(location);
        }catch (Exception e){
            e.printStackTrace();
            corruptSong();
            return;
        }
        try{
            Log.d("arjun","arjun prepare media player");
            mediaPlayer.prepare();
        }catch (Exception e){
        Log.d("arjun","EXCEPTION: Media Player not prepared");
            // A file that cannot be decoded is skipped like one that cannot be opened.
            corruptSong();
            return;
        }
        Log.d("arjun","arjun start media player");
        isPlaying = true;
        mediaPlayer.start();
        paused=false;
        // Set after every start, replacing the previous listener. Automatic advance follows the
        // same client check as corruptSong.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                // Clears the flag that MainFragment sets on a row tap, since this advance was not
                // chosen by the user.
                MainFragment.dontUseShuffle = false;
                Log.d("arjun", "arjun inside onCompletion");
                if (serviceInterface != null && serviceInterface.arrayListNextSongCheck()) {
                    Log.d("arjun", "arjun inside onCompletion,,,");
                    playMusic();
                    if (serviceInterface != null) {
                        Log.d("arjun", "arjun inside onCompletion,,,,serviceInterface is not null");
                        serviceInterface.songChangedAutomatically();
                    }
                }
            }
        });

    }

    /**
     * Releases the player and removes the notifications. It unregisters the same receiver and
     * phone listener objects it registered, so each stops receiving events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isBound = false;
        if(mediaPlayer!=null)
            mediaPlayer.release();
        paused = true;
        Log.d("arjun","Service is destroyed....value of isBound is "+isBound);
        if(notificationManager==null){
            notificationManager =  (NotificationManager)this.getSystemService(this.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(MainActivity.notiId);
        notificationManager.cancelAll();
        unRegisterBroadcast();

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(telephonyManager!=null){
            /*
             * End listening call state using phone state listner
             * here LISTEN_NONE indicates no more listning call_state
             */
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

    }

    /**
     * Set only by pauseSongNow and consumed by playSongNow.
     */
    boolean pausedByCall = false;

    /**
     * One-way variants used by the call-state listener. Each acts only if the player is in the
     * opposite state, so repeated call events are harmless, and playSongNow resumes only what
     * pauseSongNow paused, never a song the user paused.
     */
    public void pauseSongNow(){
        if(mediaPlayer!=null){
            try {
                if(mediaPlayer.isPlaying()){
                    pausedByCall = true;
                    mediaPlayer.pause();
                    if(serviceInterface!=null){
                        serviceInterface.playPauseChange(false);
                    }
                    paused=true;
                }}
            catch (Exception e){
            }
        }
    }
    public void playSongNow(){
        // The flag is read and cleared before the player check, so a stale flag cannot resume
        // playback after a later call.
        boolean resume = pausedByCall;
        pausedByCall = false;
        if(mediaPlayer!=null){
            try {
                if(resume && !mediaPlayer.isPlaying()){
                    mediaPlayer.start();
                    if(serviceInterface!=null){
                        serviceInterface.playPauseChange(true);
                    }
                    paused=false;
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Toggles playback: a playing track is paused, otherwise the player is started. Either way,
     * the client gets the new state.
     */
    public void pauseSong(){
        if(mediaPlayer!=null) {
            try {
                if (mediaPlayer.isPlaying())
                {
                    Log.d("arjun:","arjun: song pause");
                    mediaPlayer.pause();
                    //Now change icon from pause to play in activity
                    if(serviceInterface!=null){
                        serviceInterface.playPauseChange(false);
                    }
                    paused=true;
                }
                else{
                    Log.d("arjun:","arjun: song start");
                    mediaPlayer.start();
                    if(serviceInterface!=null){
                        serviceInterface.playPauseChange(true);
                    }
                    paused=false;
                }
            }catch (Exception e){
                Log.d("arjun","problem while performing mp.isPlaying");
            }
        }
    }
    /**
     * The watchdog starts only when no activity is on screen. Opening the activity ends it on its
     * next tick.
     */
    public void pauseSongFromNotification(){
        pauseSong();
        if(!MainActivity.activityOn){
            // One watchdog at a time, so quick pause and resume taps do not speed up the count.
            mHandler.removeCallbacks(pauseCheckRunnable);
            mHandler.post(pauseCheckRunnable);
        }
    }
    public void startHandler(){
    }

    /**
     * Created while the service is constructed on the main thread, so pauseCheckRunnable runs
     * there.
     */
    Handler mHandler = new Handler();
    // stops the service once playback has stayed paused for a minute while the activity is closed
    Runnable pauseCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once a second. Counts 0 to 59 each increment and repost, and the run that finds
            // 60 stops the service, about 61 seconds after the pause. Resuming or opening the
            // activity resets the count and ends the loop.
            if(pauseCheck()&&!MainActivity.activityOn){
                if(timerNotification<60) {
                    timerNotification++;
                    Log.d("arjun","arjun notification pause handler...."+timerNotification);
                    mHandler.postDelayed(this, 1000);
                }
                else{
                    timerNotification=0;
                    stopServiceSelf();
                    Log.d("arjun","arjun notification pause handler.....more than 1 min,,,,stop service END");
                }
            }else{
                timerNotification=0;
                Log.d("arjun","arjun notification pause handler.....played/activity opened..... END");
            }
        }
    };


    /**
     * Delegates the full shutdown to the client. Nothing happens if no client is bound.
     */
    public void endService(){
        if(serviceInterface!=null){
            serviceInterface.stopCompleteService();
        }
    }

    public void stopServiceSelf(){
        stopSelf();
    }

    /**
     * True only when a player exists and is not playing. No player, or an exception from
     * isPlaying, gives false, which ends the watchdog.
     */
    public boolean pauseCheck(){
        boolean result = false;
        if(mediaPlayer!=null){
            try {
                if(!mediaPlayer.isPlaying()){
                    result = true;
                }
            }catch (Exception e){
            Log.d("arjun","arjun MainService IllegalStateException by isPlaying() method of media player");
            }
        }
        return result;
    }

    IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing in this class sets isBound back to false except onDestroy.
        isBound = true;
        return binder;
    }

    /*
     * Phone state listener....from where we get call state (IDLE,RINGING,OFFHOOK)
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing followed by off-hook pauses only once: the second pauseSongNow finds the
            // player paused and leaves pausedByCall true, so idle resumes the track.
            if(state==TelephonyManager.CALL_STATE_RINGING){
                pauseSongNow();
            }else if(state==TelephonyManager.CALL_STATE_IDLE){
                playSongNow();
            }
            else if(state==TelephonyManager.CALL_STATE_OFFHOOK){
                pauseSongNow();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    public void registerBroadcast(){
        Log.d("arjun","arjun register broadcast");
        // The receiver is given this service. The actions are plain strings matched against the
        // intents the notification sends.
        broadcastReceiver = new MyBroadcast(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addAction("previous_clicked");
        intentFilter.addAction("pause_clicked");
        intentFilter.addAction("next_clicked");
        intentFilter.addAction("stop_clicked");
        registerReceiver(broadcastReceiver,intentFilter);
    }
    public void unRegisterBroadcast(){
        // The null check and reset let this run twice without unregisterReceiver throwing.
        if(broadcastReceiver!=null){
            Log.d("arjun","arjun unregister broadcast");
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver=null;
        }
    }
    public void songChangedFromNotification(){
        if(serviceInterface!=null){
            serviceInterface.songChangedAutomatically();
        }
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d("arjun","arjun onTaskRemoved...only method called when app killed using recent key swipe");
        if(dataMainFragment==null)
            dataMainFragment =  DataMainFragment.getInstance();

        if(serviceInterface!=null)
            serviceInterface.stopCompleteService();
    }
}
