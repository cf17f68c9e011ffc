package app.game;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;

import com.ralrozo.swiped.GameActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SoundManager {

    private static SoundPool soundPool;
    /**
     * Maps a raw resource id to a SoundPool sample id. An entry is added only when a load
     * completes with status 0. Read by the playback tasks, so it is safe across threads.
     */
    public static Map<Integer, Integer> soundIds = new ConcurrentHashMap<Integer, Integer>();
    /** Maps a SoundPool sample id still loading to its raw resource id. */
    private static Map<Integer, Integer> loadingIds = new ConcurrentHashMap<Integer, Integer>();
    /** Maps a raw resource id to the stream id of its last playback, which stopSound stops. */
    private static Map<Integer, Integer> streamIds = new ConcurrentHashMap<Integer, Integer>();

    public static void stopSound(final int resId){
        Integer streamId = streamIds.get(resId);
        if (streamId != null) soundPool.stop(streamId);

    }


    public static void initSoundPool() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(20)
                    .setAudioAttributes(audioAttributes)
                    .build();
        }else {
            // Both branches allow up to 20 simultaneous streams.
            soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 1);
        }

    }

    public static void playSound(final int resId) {
        // Returns before any load when the setting is off.
        if(GameActivity.isGameSoundOn()==false)return;

        // The first play of a resource only queues a load. Playback happens in the completion
        // callback, because loading is asynchronous.
        if (soundIds.get(resId) == null) {
            loadingIds.put(soundPool.load(AppContext.getContext(), resId, 1), resId);

            // This replaces any earlier listener on the shared pool, so the resource is looked up
            // by the sample id that completed. A failed load leaves the id unmapped, so the next
            // call loads it again.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Integer loadedId = loadingIds.remove(sampleId);
                    if (status == 0 && loadedId != null) {
                        soundIds.put(loadedId, sampleId);
                        playLoaded(loadedId, false);
                    }
                }
            });

        } else {
            playLoaded(resId, false);
        }

    }

    public static void playLoaded(final int resId, final boolean loop) {

        // Playback runs on an AsyncTask, off the caller's thread.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {

                int soundId = soundIds.get(resId);

                if (soundId != 0) {

                    // Full volume on both channels, priority 1, no repeat, normal rate.
                    streamIds.put(resId, soundPool.play(soundId, 1, 1, 1, 0, 1f));
                }

                return true;
            }
        }.execute();
    }
}
