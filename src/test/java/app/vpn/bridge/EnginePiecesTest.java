/*
 * Robolectric tests for small dispatch pieces. The tests cover key-event replies through chained
 * PluginCallHandlers, TaskRunnable with the numbers 2 to 5, ServiceStarter and StringListIterator.
 * Each test builds the target directly, runs the piece once and checks the state the target is
 * left in. The number given to TaskRunnable decides what happens to its target.
 */
package app.vpn.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import channel.InstallCallback;

import io.flutter.plugin.platform.j_2;

import loader.EngineLoader;
import loader.FontPrefetchTask;

import messaging.MessageReply;
import messaging.Messenger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnginePiecesTest {
    private final List<Boolean> keyReplies = new ArrayList<>();
    /**
     * Every onKeyEventHandled call adds one Boolean to keyReplies, in call order. It reaches the
     * list's add through two PluginCallHandlers built with 0.
     */
    private final MessageReply keyReply = new PluginCallHandler(0, new PluginCallHandler(0, (ui.KeyEventReply) keyReplies::add));

    @Test
    public void keyEventReplyIsTheUisHandledFlag() throws Exception {
        keyReply.onKeyEventHandled(new JSONObject("{\"handled\":true}"));
        assertEquals(List.of(true), keyReplies);
    }

    @Test
    public void keyEventReplyIsFalseWithoutAHandledFlag() throws Exception {
        keyReply.onKeyEventHandled(new JSONObject("{\"handled\":false}"));
        // A null payload and a missing key both give false, just like an explicit false. Across
        // the three calls, exactly one line is logged under KeyEventChannel.
        keyReply.onKeyEventHandled(null);
        keyReply.onKeyEventHandled(new JSONObject("{}"));
        assertEquals(List.of(false, false, false), keyReplies);
        assertEquals(1, ShadowLog.getLogsForTag("KeyEventChannel").size());
    }

    @Test
    public void delayedPauseSendsPauseAndStop() {
        // A fresh owner, with no activities started or resumed, gets both pause and stop and drops
        // to CREATED.
        ProcessLifecycleOwner owner = new ProcessLifecycleOwner();
        owner.pauseSent = false;
        owner.stopSent = false;
        new TaskRunnable(2, owner).run();
        assertEquals(Lifecycle.State.CREATED, owner.registry.state);
        assertTrue(owner.pauseSent && owner.stopSent);
    }

    @Test
    public void delayedPauseKeepsWhatIsStillStartedOrResumed() {
        ProcessLifecycleOwner started = new ProcessLifecycleOwner();
        // With one activity still started, pause is sent but stop is not, so the registry stays at
        // STARTED.
        started.startedCounter = 1;
        started.pauseSent = false;
        started.stopSent = false;
        new TaskRunnable(2, started).run();
        assertEquals(Lifecycle.State.STARTED, started.registry.state);
        assertTrue(started.pauseSent);
        assertFalse(started.stopSent);

        ProcessLifecycleOwner resumed = new ProcessLifecycleOwner();
        // With one activity still started and resumed, the registry is not moved from INITIALIZED.
        resumed.startedCounter = 1;
        resumed.resumedCounter = 1;
        resumed.pauseSent = false;
        new TaskRunnable(2, resumed).run();
        assertEquals(Lifecycle.State.INITIALIZED, resumed.registry.state);
    }

    @Test
    public void fontPrefetchAsksTheLoadersJni() {
        EngineLoader loader = new EngineLoader();
        // The number 3 reaches the loader's jni through FontPrefetchTask.
        new TaskRunnable(3, new FontPrefetchTask(loader)).run();
        assertTrue(loader.jni.defaultFontManagerPrefetched);
    }

    @Test
    public void platformCallGetsFalse() {
        j_2 platform = new j_2();
        new TaskRunnable(4, platform).run();
        assertEquals(Boolean.FALSE, platform.lastValue);
    }

    @Test
    public void resultRunnablesAnswerTheCall() {
        List<String> replies = new ArrayList<>();
        // TaskRunnable 5 answers with null. ServiceStarter 1 answers through an InstallCallback
        // that wraps the first one, and its 7 arrives as the one-item JSON array [7].
        InstallCallback result = new InstallCallback((Messenger.Reply) replies::add);
        new TaskRunnable(5, result).run();
        new ServiceStarter(1, new InstallCallback(result), 7).run();
        assertEquals(Arrays.asList(null, "[7]"), replies);
    }

    @Test
    public void iteratorOverAnArrayStartsAtTheGivenIndex() {
        ui.Item second = new ui.Item();
        // Starting at index 1 skips the first item. len() still counts the whole array, which is
        // 2, and hasNext turns false after the one remaining item, which is returned as its
        // toString.
        StringListIterator items = new StringListIterator(1, new ui.Item[] {new ui.Item(), second});
        assertEquals(2, items.len());
        assertTrue(items.hasNext());
        assertEquals(second.toString(), items.next());
        assertFalse(items.hasNext());
    }
}
