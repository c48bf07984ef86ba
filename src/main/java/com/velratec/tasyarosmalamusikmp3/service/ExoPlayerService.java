/*
 * Plays a playlist of tracks through ExoPlayer as a foreground service that activities bind to
 * through LocalBinder. A client calls setPlaylist or playTrack. The service resolves each track to
 * a downloaded file path or a stream URL and records it in HistoryDatabase. startPlayback then
 * builds the player through initPlayer, which first asks for audio focus. The player's listener
 * keeps isPlaying and buffering in step with its state, acts on repeatMode at track end and
 * redraws the notification, whose buttons come back as action intents to onStartCommand. Audio
 * focus loss and phone calls pause playback and resume it only if they paused it.
 */
package com.velratec.tasyarosmalamusikmp3.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.velratec.tasyarosmalamusikmp3.PlayerActivity;
import com.velratec.tasyarosmalamusikmp3.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

import unnamed.AppPreferences;
import unnamed.ArtworkUtils;
import unnamed.DownloadDatabase;
import unnamed.HistoryDatabase;
import unnamed.Track;

public class ExoPlayerService extends Service implements
        AudioManager.OnAudioFocusChangeListener {
    private final String notificationTag;
    /**
     * Stream URL or file path last resolved by setPlaylist, playTrack or a skip; static, so it is
     * shared by every instance in the process.
     */
    private static String currentUrl;

    /**
     * Set to 0 when focus is granted in initPlayer and read through getAudioFocusState.
     */
    private int audioFocusState;
    /**
     * True when a focus loss interrupted playback that was set to play, so the next focus gain
     * resumes it.
     */
    private boolean resumeOnFocus;

    /**
     * Static flag readable from other classes; set true when the player reaches STATE_READY and
     * false on buffering, end, timeline change, error, pause and release.
     */
    public static boolean isPlaying;

    /**
     * 2 repeats the ended track, 1 moves to the next one, and any other value leaves playback
     * stopped at the end.
     */
    private int repeatMode;

    /**
     * Position of currentTrack in playlist; null until setPlaylist runs, so getCurrentIndex throws
     * on unboxing before then.
     */
    private Integer currentIndex;
    private ArrayList<Track> playlist;

    Notification notification;

    /**
     * When true, skipNext picks a random index; skipPrevious ignores it.
     */
    boolean shuffle;

    private MediaSession mediaSession;
    private MediaController mediaController;



    private SimpleExoPlayer player;
    private Track currentTrack;
    private AudioManager audioManager;

    private boolean hasError;

    /**
     * Installed as the process default CookieHandler in onCreate, so HttpURLConnection requests in
     * the process keep cookies, accepting them only from the server that was contacted.
     */
    private static final CookieManager cookieManager;

    private final IBinder binder = new LocalBinder();

    /**
     * True from STATE_BUFFERING until STATE_READY; while true, the notification keeps the play
     * button image its layout defines.
     */
    boolean buffering = false;
    boolean active = true;

    NotificationManager notificationManager;

    /**
     * Set only when a call arrives while playing, so the idle state resumes only playback that the
     * call stopped.
     */
    private boolean resumeAfterCall;

    /**
     * Pauses on any call state other than idle and, if the call paused it, resumes on idle. A
     * missing "state" extra throws.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

		@Override
        public void onReceive(Context context, Intent intent) {

			if (intent.getStringExtra("state").equals(
					TelephonyManager.EXTRA_STATE_IDLE)) {
                if (resumeAfterCall) {
                    resumeAfterCall = false;
                    resumePlayback();
                }
            } else {
                if (isPlaying) {
                    resumeAfterCall = true;
                }
                pausePlayback();
            }

        }
    };

    /**
     * Acts only while isPlaying is true, and leaves the foreground with stopForeground(true),
     * which also removes the notification.
     */
    public void pausePlayback() {

        if (player != null) {
            // pause music here
            try {
                if (isPlaying) {
                    player.setPlayWhenReady(false);
                    isPlaying = false;
                    removeForeground();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    Intent initIntent;

    /**
     * Does not set isPlaying itself; the player listener sets it when the player reports
     * STATE_READY.
     */
    public void resumePlayback() {
        if (player != null) {
            try {

                player.setPlayWhenReady(true);
                updateNotification();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static {
        // Runs once per process, before any instance exists: builds the shared cookie manager and
        // starts currentUrl empty.
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        currentUrl = "";
    }

    public ExoPlayerService() {
        notificationTag = "NotificationService";
    }

    /**
     * Binder for clients in the same process; getService hands out this service instance so they
     * call its public methods directly.
     */
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Loss values are zero or less, and gain values are positive. A loss pauses, and the
        // gain that follows resumes only what the loss paused.
        if (focusChange <= 0) {
            try {
                // Records whether playback was set to play before pausePlayback clears it.
                this.resumeOnFocus = player != null && player.getPlayWhenReady();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pausePlayback();
        } else {
            if (this.resumeOnFocus) {
                resumePlayback();
            }
        }
    }

    /**
     * Rebuilds both notification layouts from scratch and posts them with startForeground under id
     * 111, so each call also puts the service back in the foreground. currentTrack must be set
     * first, since its title is read unconditionally; setPlaylist, playTrack and the skips all
     * assign it before calling releasePlayer, which calls this.
     */
    private void updateNotification() {

        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.status_bar);

        RemoteViews bigViews = new RemoteViews(getPackageName(),
                R.layout.status_bar_expanded);

        remoteViews.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        bigViews.setImageViewBitmap(R.id.status_bar_album_art,
                ArtworkUtils.defaultArtwork(this));

        // With no player, or while buffering, the play button keeps whatever image the layout
        // defines.
        if (player != null && !buffering) {

            if (isPlaying) {
                remoteViews.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
                bigViews.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
            } else {
                remoteViews.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
                bigViews.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
            }
        }

        remoteViews.setTextViewText(R.id.status_bar_track_name,
                currentTrack.getTitle());


        bigViews.setTextViewText(R.id.status_bar_track_name,
                currentTrack.getTitle());


        Intent notificationIntent = new Intent(this,
                PlayerActivity.class);
        notificationIntent
                .setAction("com.velratec.tasyarosmalamusikmp3.service.main");
        notificationIntent
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // All four service PendingIntents use request code 0 but differ by action, so they stay
        // distinct and each button delivers its own action to onStartCommand.
        Intent previousIntent = new Intent(this, ExoPlayerService.class);
        previousIntent
                .setAction("com.velratec.tasyarosmalamusikmp3.service.prev");
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent
                .setAction("com.velratec.tasyarosmalamusikmp3.service.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent
                .setAction("com.velratec.tasyarosmalamusikmp3.service.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, ExoPlayerService.class);
        closeIntent
                .setAction("com.velratec.tasyarosmalamusikmp3.service.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        remoteViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        remoteViews.setOnClickPendingIntent(R.id.status_bar_prev,
                ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        remoteViews
                .setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigViews
                .setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);


        // On Android O and later the notification must name a channel; channel_01 is the one
        // created in onCreate. Both branches set the same fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, "channel_01").build();
            notification.contentView = remoteViews;
            notification.bigContentView = bigViews;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.icon = R.drawable.ic_launcher;
            notification.contentIntent = intent;
        }else{
            notification = new Notification.Builder(this).build();
            notification.contentView = remoteViews;
            notification.bigContentView = bigViews;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.icon = R.drawable.ic_launcher;
            notification.contentIntent = intent;
        }


        final int notification_ID = 111;
        startForeground(notification_ID, notification);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public Boolean getBufferingState() {
        return this.buffering;
    }

    /**
     * Sets up the notification channel, the shared cookie handler and the phone-state receiver;
     * the player itself is created later, by initPlayer.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        player = null;

        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "channel_01";
            String CHANNEL_ONE_NAME = "default";

            // IMPORTANCE_LOW shows the notification without sound.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);

            notificationChannel.setLightColor(Color.TRANSPARENT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            notificationManager.createNotificationChannel(notificationChannel);
        }




        // The default CookieHandler is process-wide, so it is replaced only when something else
        // holds it.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        initIntent = new Intent("com.velratec.tasyarosmalamusikmp3.service.init");

        IntentFilter filter = new IntentFilter();
        // The receiver gets the system's PHONE_STATE broadcasts, whose state extra drives pause
        // and resume; it is unregistered in onDestroy.
        filter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneStateReceiver, filter);

    }

    /**
     * Handles the notification buttons and the startforeground request by action. START_STICKY
     * lets the system restart the service after it is killed, passing a null intent, which the
     * null check below skips.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The media session is made on the first start command and reused after that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && mediaSession == null)
            initMediaSession();

        if (intent != null) {

            if (intent.getAction().equals(
                    "com.velratec.tasyarosmalamusikmp3.service.startforeground")) {

                updateNotification();


            } else if (intent.getAction().equals(
                    "com.velratec.tasyarosmalamusikmp3.service.prev")) {
                skipPrevious();

            } else if (intent.getAction().equals(
                    "com.velratec.tasyarosmalamusikmp3.service.play")) {
                togglePlayPause();


            } else if (intent.getAction().equals(
                    "com.velratec.tasyarosmalamusikmp3.service.next")) {
                skipNext();

            } else if (intent.getAction()
                    .equals("com.velratec.tasyarosmalamusikmp3.service.stopforeground")) {


                // Close tears the player down fully, then leaves the foreground and stops the
                // service; playing again needs setPlaylist or playTrack to build a new player.
                if (player != null) {
                    player.stop();

                    player.seekTo(1L);
                    isPlaying = false;

                    player.release();
                    player = null;

                }

                stopForeground(true);
                stopSelf();


            }

            // FOR MEDIA CONTROL
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && !intent.getAction().equals(
                    "com.velratec.tasyarosmalamusikmp3.service.startforeground")) {
                // The same actions are also forwarded to the media session's transport controls;
                // the callbacks set in initMediaSession only call the base class, so the player is
                // driven by the direct calls above.
                if (intent.getAction().equals(
                        "com.velratec.tasyarosmalamusikmp3.service.prev")) {
                    mediaController.getTransportControls().skipToPrevious();

                } else if (intent.getAction().equals(
                        "com.velratec.tasyarosmalamusikmp3.service.play")) {
                    mediaController.getTransportControls().play();

                } else if (intent.getAction().equals(
                        "com.velratec.tasyarosmalamusikmp3.service.next")) {
                    mediaController.getTransportControls().skipToNext();

                } else if (intent.getAction()
                        .equals("com.velratec.tasyarosmalamusikmp3.service.stopforeground")) {
                    NotificationManager nm = (NotificationManager) getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    nm.cancel(7953);

                }

            }

        }

        return START_STICKY;
    }

    /**
     * Gives up audio focus and releases the player; the receiver registered in onCreate is
     * unregistered here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }

        if (player != null) {
            player.release();
        }

        unregisterReceiver(phoneStateReceiver);

    }

    public Track getCurrentTrack() {
        return this.currentTrack;
    }

    /**
     * Returns the list object passed to setPlaylist.
     */
    public ArrayList<Track> getPlaylist() {
        return playlist;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    /**
     * index must be a valid position in playlist, since playlist.get runs before the player is
     * touched. Any earlier player is released, so startPlayback builds a new one for the new URL.
     */
    public void setPlaylist(ArrayList<Track> playlist, Integer index) {

        currentIndex = index;
        this.playlist = playlist;
        hasError = false;
        currentTrack = playlist.get(currentIndex);
        releasePlayer();

        currentUrl = resolveStreamUrl(currentTrack);
        startPlayback(currentUrl);
    }

    public void playTrack(Track track) {
        hasError = false;
        currentTrack = track;

        // releasePlayer runs twice here. Each call also calls updateNotification.
        releasePlayer();

        currentUrl = resolveStreamUrl(currentTrack);
        releasePlayer();
        startPlayback(currentUrl);
    }

    /**
     * The lookup uses currentTrack's id while the insert uses track; startPlayback passes
     * currentTrack, so both name the same track there.
     */
    public void addToHistory(Track track) {
        HistoryDatabase historyDatabase = new HistoryDatabase(this);
        historyDatabase.open();

        // skip tracks whose id is already in the history
        Track historyTrack = historyDatabase.getTrack(currentTrack.getId());

        if (historyTrack == null) {
            historyDatabase.addTrack(track);
        }
        historyDatabase.close();
    }

    /**
     * A new media source is prepared only when no player existed before initPlayer ran; with an
     * existing player this only sets it to play, so callers that change track release the player
     * first. URLs that URLUtil accepts are streamed through DefaultDataSourceFactory. Anything
     * else is treated as a local file path and used only if the file exists; otherwise nothing is
     * prepared.
     */
    public void startPlayback(String url) {


        addToHistory(currentTrack);
        boolean firstStart = false;

        if (player == null) {
            firstStart = true;
        }

        initPlayer();

        // If audio focus was refused, initPlayer leaves player null and the prepare call throws
        // into the catch below.
        if (firstStart) {
            try {
                if (URLUtil.isValidUrl(url)) {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                            ExoPlayerService.this,
                            Util.getUserAgent(
                                    ExoPlayerService.this,
                                    "AndroidPlayerStream"), bandwidthMeter);

                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    ExtractorMediaSource mediaSource = new ExtractorMediaSource(
                            Uri.parse(url), dataSourceFactory,
                            extractorsFactory,
                            null, null);

                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);

                } else if (new File(url).exists()) {

                    player.prepare(buildMediaSource(Uri.parse(url)));
                    player.setPlayWhenReady(true);

                }

            } catch (Exception e) {
                // On failure the notification is refreshed, the player discarded, hasError set and
                // the service asked to stop.
                e.printStackTrace();
                updateNotification();
                if (player != null) {
                    player.release();
                }
                player = null;
                hasError = true;
                stopSelf();
            }

        } else {
            player.setPlayWhenReady(true);
        }

    }

    /**
     * Player duration in milliseconds, cast to int; 0 when there is no player.
     */
    public int getDuration() {
        if (player != null) {
            return (int) player.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (player != null) {
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    public boolean isBuffering() {
        return this.buffering;
    }

    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public boolean isPlayingState() {
        if (isPlaying) {
            return true;
        }
        return false;
    }

    /**
     * Flips play-when-ready and isPlaying together and keeps the service in the foreground, unlike
     * pausePlayback.
     */
    public void togglePlayPause() {
        if (player != null) {

            if (isPlaying) {
                player.setPlayWhenReady(false);
                isPlaying = false;
            } else {
                player.setPlayWhenReady(true);
                isPlaying = true;
            }
            updateNotification();
        }
    }

    /**
     * Sequential mode wraps past the end: at index 4 of 5 tracks, 5 becomes 0. Shuffle redraws
     * until the index differs from the current one, but only when there are more than 2 tracks;
     * with 2 it may pick the same track again. An empty playlist throws from nextInt or get.
     */
    public void skipNext() {
        releasePlayer();
        if (!shuffle) {
            currentIndex++;
            hasError = false;
            if (currentIndex >= playlist.size())
                currentIndex = 0;
        } else {
            Random rand = new Random();
            int randomNum = rand.nextInt(playlist.size());

            while (randomNum == currentIndex && playlist.size() > 2) {
                randomNum = rand.nextInt(playlist.size());
            }

            currentIndex = randomNum;
        }

        currentTrack = playlist.get(currentIndex);
        releasePlayer();

        currentUrl = resolveStreamUrl(currentTrack);
        startPlayback(currentUrl);
    }

    /**
     * Wraps before the start: index 0 in a 5-track list becomes 4. Shuffle plays no part here.
     */
    public void skipPrevious() {
        releasePlayer();
        hasError = false;
        currentIndex--;

        if (currentIndex < 0)
            currentIndex = playlist.size() - 1;
        currentTrack = playlist.get(currentIndex);
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        startPlayback(currentUrl);
    }

    /**
     * Stops and discards the player and clears isPlaying, then redraws the notification even when
     * there was no player.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();

            player.seekTo(1L);
            isPlaying = false;

            player.release();

            player = null;

        }

        updateNotification();
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public void removeForeground() {
        stopForeground(true);
    }

    public Integer getCurrentIndexObject() {
        return currentIndex;
    }

    public int getAudioFocusState() {
        return audioFocusState;
    }

    /**
     * Asks for audio focus on every call and builds the player only when focus is granted and none
     * exists yet; if focus is refused, the player is left as it was. The listener is attached
     * once, when the player is built.
     */
    public void initPlayer() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = 0;


            if (player == null) {
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory trackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(bandwidthMeter);
                player = ExoPlayerFactory.newSimpleInstance(this,
                        new DefaultTrackSelector(trackSelectionFactory),
                        new DefaultLoadControl());

                player.addListener(new Player.EventListener() {
                    @Override
                    public void onSeekProcessed() {

                    }

                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        // A new timeline, as after prepare, clears isPlaying until the player
                        // reports STATE_READY.
                        isPlaying = false;
                        updateNotification();
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups,
                                                TrackSelectionArray trackSelections) {
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady,
                                                     int playbackState) {

                        // Every handled state redraws the notification; STATE_ENDED also consults
                        // repeatMode.
                        if (playbackState == Player.STATE_ENDED) {
                            isPlaying = false;
                            // 2: repeat the current track, 1: go on to the next one
                            if (repeatMode == 2) {
                                hasError = false;

                                player.seekTo(1L);
                                player.setPlayWhenReady(true);

                            } else if (repeatMode == 1) {
                                // skipNext releases this player and starts the next track on a new
                                // one.
                                skipNext();
                            }

                            updateNotification();
                        } else if (playbackState == Player.STATE_BUFFERING) {
                            isPlaying = false;
                            buffering = true;
                            updateNotification();

                        } else if (playbackState == Player.STATE_READY) {
                            isPlaying = true;
                            buffering = false;
                            hasError = false;
                            updateNotification();
                        }
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        error.printStackTrace();
                        hasError = true;
                        buffering = false;
                        // The player is released and set to null, so the next start builds a new
                        // one.
                        player.release();
                        player = null;
                        isPlaying = false;
                        updateNotification();
                        stopSelf();
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {

                    }
                });
            }
        }
    }

    /**
     * Creates the session, and a controller on its token, for onStartCommand to use; the callbacks
     * only defer to the base class.
     */
    private void initMediaSession() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        mediaSession = new MediaSession(getApplicationContext(),
                "Player Session");
        mediaController = new MediaController(getApplicationContext(),
                mediaSession.getSessionToken());

        mediaSession.setCallback(new MediaSession.Callback() {

            @Override
            public void onPlay() {
                super.onPlay();
            }

            @Override
            public void onPause() {
                super.onPause();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
            }

        });

    }

    /**
     * Releases the media session when all clients have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && mediaSession != null)
            mediaSession.release();
        return super.onUnbind(intent);
    }

    /**
     * The file is opened once here, and the same FileDataSource object is returned for every
     * createDataSource call. An open failure is only logged.
     */
    private MediaSource buildMediaSource(Uri uri) {

        DataSpec dataSpec = new DataSpec(uri);
        FileDataSource fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };

        return new ExtractorMediaSource(fileDataSource.getUri(), factory,
                new DefaultExtractorsFactory(), null, null);
    }

    /**
     * Prefers a downloaded copy: the id -111 selects lookup by URL in DownloadDatabase, and any
     * other id selects lookup by id. Without a stored path, the track URL is used as is when it
     * contains a scheme or one of the listed hosts. Otherwise it is taken as a SoundCloud track
     * id, so a url of 12345 becomes the SoundCloud API stream path for track 12345 with the client
     * id from AppPreferences appended. The database stays open across both steps and is closed
     * before returning.
     */
    public String resolveStreamUrl(Track track) {
        String streamUrl = "";
        DownloadDatabase downloadDatabase = new DownloadDatabase(this);
        downloadDatabase.open();

        if (track.getId() != -111) {
            streamUrl = downloadDatabase.getPathById(track.getId());
        } else {
            streamUrl = downloadDatabase.getPathByUrl(track.getUrl());
        }

        if (streamUrl == null) {
            streamUrl = track.getUrl();
            if (streamUrl.contains("archive.org") || streamUrl.contains("mediafire.com") || streamUrl.contains("google.com") || streamUrl.contains("dropbox.com") || streamUrl.contains("http://") || streamUrl.contains("https://")) {
                streamUrl = track.getUrl();
            } else {
                streamUrl = "https://api.soundcloud.com/tracks/" + track.getUrl()
                        + "/stream?client_id="
                        + AppPreferences.getSoundcloudApi(this);
            }
        }

        downloadDatabase.close();

        return streamUrl;
    }

}
