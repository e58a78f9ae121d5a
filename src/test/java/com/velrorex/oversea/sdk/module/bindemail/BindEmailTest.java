/*
 * Drives EMAManager's bind-email and claim-reward flows against a local platform server, from the
 * game's call through the EMABindEmailActivity screen to the BaseCallBack results. Each test
 * starts with an initialised SDK, a guest that is new on every run, and a bindInfo call that has
 * already succeeded, so isBindEmail and isBindExchange hold the server's view. The mailed code is
 * read back from the server's outbox. Results are checked as the recorder's call strings, and
 * calls is cleared around each step so an assertion sees only the calls of that step.
 */
package com.velrorex.oversea.sdk.module.bindemail;

import static com.pelvero.TestSupport.await;
import static com.velrorex.oversea.sdk.module.SdkTestKit.id;
import static com.velrorex.oversea.sdk.module.SdkTestKit.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvero.TestSupport;
import com.velrorex.oversea.sdk.callback.BaseCallBack;
import com.velrorex.oversea.sdk.module.EMAManager;
import com.velrorex.oversea.sdk.module.SdkTestKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

/** Job 8: bind info, the bind-email form with the mailed code, and the bind reward. */
@RunWith(RobolectricTestRunner.class)
public class BindEmailTest {
    private static final String EMAIL = "player@company.example";
    private PlatformServer server;
    private Activity game;
    /**
     * Set by openFormAndGetCode and used by bind, so bind must come after it in every test.
     */
    private Activity form;
    private final EMAManager sdk = EMAManager.getInstance();
    /**
     * A CopyOnWriteArrayList, so the test thread can poll it in await while SDK callbacks add to
     * it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * The recorder turns a call such as didFail(8, "wrong code") into "didFail[8, wrong code]",
     * because Arrays.toString wraps the arguments in brackets.
     */
    private final BaseCallBack callBack = recorder(BaseCallBack.class, calls);

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startPlatform();
        // Init's own callback calls go to a throwaway list, so they never show up in calls.
        game = SdkTestKit.initSdk(new CopyOnWriteArrayList<>());
        // nanoTime gives a new device id on each run, so the server logs in a guest that has no
        // bound email yet.
        SdkTestKit.loginGuest(game, "device-" + System.nanoTime());
        // Cleared before bindInfo runs, so the test starts without an error message set earlier.
        ClaimRewardView.getInstance().errorMsg = null;
        bindInfo("gift1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void bindInfo(String giftId) {
        // Cleared first, so the await cannot be met by an earlier didSuccess; cleared again
        // afterwards, so each test starts with an empty list.
        calls.clear();
        sdk.bindInfo(giftId, callBack);
        await(() -> calls.contains("didSuccess"));
        calls.clear();
    }

    /** Opens bindEmail's form and has the server mail a code to EMAIL; returns that code. */
    private String openFormAndGetCode() {
        sdk.bindEmail(callBack);
        // bindEmail on an unbound account starts the form; Robolectric only records that start, so
        // the test builds the activity from the intent itself.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isOpenBind", false));
        form = Robolectric.buildActivity(EMABindEmailActivity.class, intent).setup().get();
        ((EditText) form.findViewById(id(game, "bind_email"))).setText(EMAIL);
        // The code is sent asynchronously, so the test waits until a mail to EMAIL reaches the
        // outbox.
        form.findViewById(id(game, "bind_code")).performClick();
        await(() -> server.outbox().stream().anyMatch(m -> m.get("to").equals(EMAIL)));
        // The last mail is the newest, so it holds the code from this request.
        return server.outbox().get(server.outbox().size() - 1).get("code");
    }

    private void bind(String code) {
        ((EditText) form.findViewById(id(game, "verify_code"))).setText(code);
        form.findViewById(id(game, "bind_ok")).performClick();
        // The bind request answers asynchronously, so the test waits for whichever callback comes
        // first.
        await(() -> !calls.isEmpty());
    }

    @Test
    public void bindEmailWithTheMailedCodeThenOnlyToasts() {
        assertFalse(sdk.isBindEmail());
        assertFalse(sdk.isBindExchange());
        bind(openFormAndGetCode());
        assertEquals("[didSuccess]", calls.toString());
        assertTrue(form.isFinishing());
        assertTrue(sdk.isBindEmail());

        // Once the email is bound, bindEmail starts nothing; idling the main looper runs the
        // posted toast, which ends with the bound address.
        sdk.bindEmail(callBack);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(EMAIL));
    }

    @Test
    public void aWrongCodeFailsAndKeepsTheForm() {
        // Appending "9" gives a code that cannot match the mailed one, for example "123456"
        // becomes "1234569".
        bind(openFormAndGetCode() + "9");
        assertEquals("[didFail[8, wrong code]]", calls.toString());
        assertFalse(form.isFinishing());
        assertEquals("wrong code", ShadowToast.getTextOfLatestToast());
        assertFalse(sdk.isBindEmail());
    }

    @Test
    public void claimRewardByTheFormThenDirectlyThenOnlyTheRefusal() {
        // While nothing is bound, claimReward starts no activity at all.
        sdk.claimReward("s1", "r1", "gift1", callBack);
        assertNull("not bound: nothing opens", shadowOf(game).getNextStartedActivity());
        bind(openFormAndGetCode());
        calls.clear();

        sdk.claimReward("s1", "r1", "gift1", callBack);
        // After binding, claimReward opens the same activity with isOpenBind false, which shows
        // the reward screen holding the bound email.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertFalse(intent.getBooleanExtra("isOpenBind", true));
        Activity reward = Robolectric.buildActivity(EMABindEmailActivity.class, intent).setup().get();
        assertEquals(EMAIL, ((TextView) reward.findViewById(id(game, "reward_email"))).getText().toString());
        reward.findViewById(id(game, "reward_ok")).performClick();
        await(() -> !calls.isEmpty());
        assertEquals("[didSuccess]", calls.toString());
        assertTrue(reward.isFinishing());

        // bindInfo refreshes the flags from the server, so isBindExchange now reflects the claimed
        // reward.
        bindInfo("gift1");
        assertTrue(sdk.isBindExchange());
        sdk.claimReward("s1", "r1", "gift1", callBack);
        await(() -> !calls.isEmpty());
        assertEquals("[didFail[10, reward already claimed]]", calls.toString());
        assertFalse(game.isFinishing());
        calls.clear();
        // A further claim after the refusal only shows the toast and makes no callback.
        sdk.claimReward("s1", "r1", "gift1", callBack);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reward already claimed", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
    }
}
