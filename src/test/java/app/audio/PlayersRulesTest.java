package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.media3.common.PlaybackParameters;

import app.audio.scripts.ScriptItem;
import app.audio.scripts.ScriptsLoader;
import app.dispatch.MessageTask;

import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The players' rules the live assistant rests on: script rounds, beeps, urgent lines, voice variation, secondary voice. */
@RunWith(RobolectricTestRunner.class)
public class PlayersRulesTest {

    private VoicePlayer voicePlayer;

    @After
    public void tearDown() {
        if (voicePlayer != null) {
            voicePlayer.stopAudio();
            voicePlayer.mainPlayer.release();
            if (voicePlayer.secondaryPlayer != null) {
                voicePlayer.secondaryPlayer.release();
            }
        }
    }

    private static BasicScripts<String[]> block(String name, int type, int order, float weight, String... texts) {
        BasicScripts<String[]> block = new BasicScripts<>(name, type, order, weight, 10, 20);
        String[][] rows = new String[texts.length][];
        for (int i = 0; i < texts.length; i++) {
            rows[i] = new String[]{texts[i], ""};
        }
        block.appendScripts(rows);
        return block;
    }

    @Test
    public void roundsFollowBlockOrderAndUseEveryScriptOnceBeforeRepeating() {
        PlanScriptsInfo info = new PlanScriptsInfo();
        info.addScriptsBlock(block("促销", 3, 1, 1f, "p1", "p2"));
        info.addScriptsBlock(block("开场", 1, 0, 1f, "t1", "t2", "t3"));
        ScriptsLoader loader = new ScriptsLoader(info);

        Set<String> transitions = new HashSet<>();
        for (int round = 0; round < 3; round++) {
            ScriptItem[] items = loader.buildRounds();
            assertEquals(2, items.length);
            // the block with the lower order speaks first
            assertEquals(1, items[0].type);
            assertEquals(3, items[1].type);
            transitions.add(items[0].text);
        }
        assertEquals(3, transitions.size());
    }

    @Test
    public void onlyCustomBlocksSpeakSeveralLinesPerRound() {
        PlanScriptsInfo info = new PlanScriptsInfo();
        info.addScriptsBlock(block("开场", 1, 0, 3f, "t1", "t2", "t3", "t4"));
        info.addScriptsBlock(block("自定义", 999, 1, 3f, "c1", "c2", "c3", "c4"));
        info.addScriptsBlock(block("售后", 4, 2, 0f, "a1"));
        ScriptItem[] items = new ScriptsLoader(info).buildRounds();

        assertEquals(4, items.length);
        assertEquals(1, items[0].type);
        for (int i = 1; i < 4; i++) {
            assertEquals(5, items[i].type);
        }
    }

    @Test
    public void firstTaskGetsTheDoubleBeepAndUrgentLinesGoRightAfterTheCurrentOne() {
        Context context = RuntimeEnvironment.getApplication();
        voicePlayer = new VoicePlayer(context, "male", false, null);
        voicePlayer.insertAudioTask(new DownloadRequest("asset:///audios/device_check.mp3", 1, 0, -1));
        voicePlayer.insertAudioTask(new DownloadRequest("asset:///audios/device_check.mp3", 3, 1, -1));
        voicePlayer.insertAudioTask(new DownloadRequest("asset:///audios/beep_single.aac", 7, 0, -1));

        assertEquals(4, voicePlayer.tasks.size());
        assertEquals(9, voicePlayer.tasks.get(0).type);
        assertEquals("asset:///audios/beep_double.aac", voicePlayer.tasks.get(0).url);
        assertEquals(7, voicePlayer.tasks.get(1).type);
        assertEquals(1, voicePlayer.tasks.get(2).type);
        assertEquals(3, voicePlayer.tasks.get(3).type);
        // the playlist stays index-aligned with tasks
        assertEquals(4, voicePlayer.mainPlayer.getMediaItemCount());

        // a second beep comes only 60 s after the last one
        voicePlayer.playBeepAlert(false);
        assertEquals(4, voicePlayer.tasks.size());
        voicePlayer.lastBeepTime = System.currentTimeMillis() - 60000L;
        voicePlayer.playBeepAlert(false);
        assertEquals(5, voicePlayer.tasks.size());
        assertEquals("asset:///audios/beep_single.aac", voicePlayer.tasks.get(4).url);
    }

    @Test
    public void dynamicVoiceVariesSpeedByThreeAndVolumeByTenPercent() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).edit().putFloat("vocal_volume", 0.5f).commit();
        voicePlayer = new VoicePlayer(context, "female", true, null);
        for (int i = 0; i < 20; i++) {
            voicePlayer.dynamicallyPlay();
            PlaybackParameters parameters = voicePlayer.mainPlayer.getPlaybackParameters();
            assertTrue(parameters.speed >= 0.97f && parameters.speed <= 1.03f);
            assertEquals(parameters.speed, parameters.pitch, 0.0001f);
            float volume = voicePlayer.mainPlayer.getVolume();
            assertTrue(volume >= 0.45f && volume <= 0.55f);
        }
    }

    @Test
    public void secondaryVoiceIsPickedFromTheVoiceAndScriptKindFolder() {
        Context context = RuntimeEnvironment.getApplication();
        voicePlayer = new VoicePlayer(context, "male", false, null);
        new MessageTask(voicePlayer, 27, new DownloadRequest("x", 2, 0, -1)).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(voicePlayer.secondaryPlayer);
        String uri = voicePlayer.secondaryPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
        assertTrue(uri, uri.startsWith("asset:///audios/secondary_voices/male/product_desc/"));
        assertNotNull(voicePlayer.cache.get("audios/secondary_voices/male/product_desc"));
    }
}
