/*
 * Exercises the library's audio players and recorders under Robolectric's media shadows. setUp
 * routes every handler message into a list, makes each shadow media player report a 300 ms
 * duration, and records every created shadow player in creation order. idle() advances the main
 * looper's virtual clock so posted completions run. find and join locate worker threads by name,
 * and awaitState polls the newest player. As the assertions show, message code 10000 marks a
 * finished playback, with the path as obj, and 20000 marks a recording that reached its limit.
 */
package com.lorrirex.common.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrirex.common.R;
import com.lorrirex.common.audio.aac.AACPlayer;
import com.lorrirex.common.audio.aac.AACRecorder;
import com.lorrirex.common.audio.amr.AmrPlayer;
import com.lorrirex.common.audio.amr.AmrRecorder;
import com.lorrirex.common.audio.ilbc.ILBCPlayer;
import com.lorrirex.common.audio.ilbc.ILBCRecorder;
import com.lorrirex.common.audio.mp3.Mp3Player;
import com.lorrirex.common.audio.voice.MessagePlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Copy-on-write lists, because player and recorder worker threads add to them while the test
     * thread reads.
     */
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private Handler handler;

    @Before
    public void setUp() {
        // Message.obtain(m) copies the message, since the looper may recycle the original once the
        // callback returns.
        handler = new Handler(Looper.getMainLooper(), m -> messages.add(Message.obtain(m)));
        // Every data source reports a duration of 300 ms with no preparation delay, so idling 1000
        // ms always runs playback to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void playersPlayPauseResumeStopAndReportCompletion() throws Exception {
        String path = tmp.newFile("voice").getPath();
        for (AudioPlayer player : new AudioPlayer[] {
                new Mp3Player(handler), new AACPlayer(handler), new AmrPlayer(handler)}) {
            // Clearing here means index 0 is the player created by this round's first start, and
            // index 1 the one created by its second start.
            players.clear();
            messages.clear();
            assertTrue(player.start(path));
            assertEquals(path, player.getAudioId());
            assertEquals(STARTED, players.get(0).getState());
            player.pause();
            assertEquals(PAUSED, players.get(0).getState());
            assertFalse(player.isPlaying());
            assertTrue(player.resume());
            assertEquals(STARTED, players.get(0).getState());
            // Idling 1000 ms passes the 300 ms duration, so completion fires and posts 10000 with
            // the path.
            idle(1000);
            assertEquals(10000, messages.get(0).what);
            assertEquals(path, messages.get(0).obj);
            assertFalse(player.isPlaying());

            assertTrue(player.start(path));
            player.stop();
            // The second start made a new MediaPlayer, and stop() must release it to END.
            assertEquals(END, players.get(1).getState());
            // A file that does not exist makes start return false, and after stop there is nothing
            // to resume.
            assertFalse(player.start(path + ".missing"));
            assertFalse(player.resume());
        }
    }

    @Test
    public void mediaRecordersRecordToFileAndReportMaxDuration() throws Exception {
        String path = tmp.getRoot() + "/voice";
        for (AudioRecorder recorder : new AudioRecorder[] {
                new AACRecorder(8000, 60000, handler), new AmrRecorder(8000, 60000, handler)}) {
            messages.clear();
            assertTrue(recorder.start(path));
            // The recorder's MediaRecorder is private, so it is read by field name; renaming
            // mMediaRecorder breaks this line.
            MediaRecorder mr = ReflectionHelpers.getField(recorder, "mMediaRecorder");
            ShadowMediaRecorder shadow = shadowOf(mr);
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
            assertEquals(path, shadow.getOutputPath());
            assertEquals(60000, shadow.getMaxDuration());
            // The shadow recorder has no real input, so the level reads 0.
            assertEquals(0, recorder.getVolumeLevel(), 0);
            // The max-duration event is fired by hand on the shadow's listener, and idle(0) then
            // runs the message it posts.
            shadow.getInfoListener().onInfo(mr, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
            idle(0);
            assertEquals(20000, messages.get(0).what);
            recorder.stop();
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
            assertFalse(recorder.isRecording());
        }
    }

    @Test
    public void ilbcRecorderWritesCodedFramesThatILBCPlayerPlaysBack() throws Exception {
        // a 200 Hz tone of peak 16000 at 8000 Hz, delivered at about real speed
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int n;

            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2, n++) {
                    short s = (short) Math.round(16000 * Math.sin(2 * Math.PI * 200 * n / 8000));
                    b[off + i] = (byte) s;
                    b[off + i + 1] = (byte) (s >> 8);
                }
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        String path = tmp.getRoot() + "/voice.ilbc";
        ILBCRecorder recorder = new ILBCRecorder(8000, 600, handler);
        assertTrue(recorder.start(path));
        // Polls for up to 100 × 20 ms = 2 s until the recorder reports a level.
        for (int i = 0; i < 100 && recorder.getVolumeLevel() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(7 * 16000 / 32768.0, recorder.getVolumeLevel(), 0.001);
        // The 600 ms limit passed to the constructor lets the record thread end by itself, after
        // which idling delivers the 20000 message.
        join("iLBC Record Thread");
        idle(0);
        assertEquals(20000, messages.get(0).what);
        recorder.stop();

        byte[] file = Files.readAllBytes(new File(path).toPath());
        // The file must start with the 9-byte header and then hold only whole 50-byte frames.
        assertArrayEquals("#!iLBC30\n".getBytes(), Arrays.copyOf(file, 9));
        int frames = (file.length - 9) / 50;
        assertTrue(frames > 0);
        assertEquals(0, (file.length - 9) % 50);

        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.write(data, 0, data.length));
        messages.clear();
        ILBCPlayer player = new ILBCPlayer(8000, handler);
        assertTrue(player.start(path));
        try {
            // The iLBC player does not support pause or resume; both must throw rather than
            // quietly do nothing.
            player.pause();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            player.resume();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        join("iLBC Play Thread");
        idle(0);
        assertEquals(10000, messages.get(0).what);
        assertEquals(path, messages.get(0).obj);
        player.stop();
        byte[] out = pcm.toByteArray();
        // Each 50-byte frame must decode to 480 bytes, which is 240 16-bit samples, or 30 ms at
        // 8000 Hz.
        assertEquals(frames * 480, out.length);
        int peak = 0;
        for (int i = 0; i < out.length; i += 2) {
            // Rebuilds each little-endian sample; the high byte is sign-extended by the shift, so
            // negative samples stay negative.
            peak = Math.max(peak, (short) ((out[i] & 0xFF) | out[i + 1] << 8));
        }
        // The codec is lossy, so the decoded peak only has to land between 14000 and the original
        // 16000.
        assertTrue("peak " + peak, peak > 14000 && peak <= 16000);
    }

    @Test
    public void messagePlayerPlaysTheToneAtOncePlaysAgainAndStops() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("ly_common_msg", context.getResources().getResourceEntryName(R.raw.ly_common_msg));
        // Constructing the player starts the tone at once on the Voice_Player_Thread worker.
        MessagePlayer player = new MessagePlayer(context, true);
        Thread thread = find("Voice_Player_Thread");
        awaitState(STARTED);
        ShadowMediaPlayer shadow = players.get(0);
        assertEquals(R.raw.ly_common_msg, shadow.getSourceResId());
        idle(1000);
        assertEquals(PLAYBACK_COMPLETED, shadow.getState());
        // Playing again before stop reuses the same MediaPlayer, which the player count of 1 below
        // confirms.
        player.play(true);
        awaitState(STARTED);
        player.stop();
        assertEquals(END, shadow.getState());
        // stop() must also end the worker thread, which gets up to 5 s.
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertEquals(1, players.size());

        // played again after stop: a new worker plays it on a new player
        player.play(true);
        awaitState(STARTED);
        assertEquals(2, players.size());
        player.stop();
    }

    @Test
    public void aPlayWhileTheToneStartsIsNotLost() throws Exception {
        AtomicInteger starts = new AtomicInteger();
        // create() asks to play again while the first MediaPlayer is still being built; the test
        // then waits up to 250 × 20 ms = 5 s for exactly two starts.
        VoicePlayer player = new VoicePlayer(RuntimeEnvironment.getApplication(), true) {
            @Override
            protected MediaPlayer create() {
                play(true); // asked again before the first start is done
                MediaPlayer mp = new MediaPlayer() {
                    @Override
                    public void start() {
                        starts.incrementAndGet();
                        super.start();
                    }
                };
                try {
                    mp.setDataSource("tone");
                    mp.prepare();
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                return mp;
            }
        };
        for (int i = 0; i < 250 && starts.get() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, starts.get());
        player.stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Searches every live thread and returns the first one whose name matches, or fails the test
     * if there is none.
     */
    private static Thread find(String name) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(name)) {
                return t;
            }
        }
        throw new AssertionError("no thread " + name);
    }

    private static void join(String name) throws InterruptedException {
        Thread t = find(name);
        t.join(5000);
        assertFalse(t.isAlive());
    }

    /**
     * Polls for up to 1000 × 20 ms = 20 s, then asserts, so a timeout reports the state that was
     * actually reached.
     */
    private void awaitState(ShadowMediaPlayer.State state) throws InterruptedException {
        // the newest player
        for (int i = 0; i < 1000 && (players.isEmpty() || players.get(players.size() - 1).getState() != state); i++) {
            Thread.sleep(20);
        }
        assertEquals(state, players.get(players.size() - 1).getState());
    }
}
