/*
 * Tests RecordHelp's set and get against the records SdkServer stores. run() starts each
 * RecordHelp call on a new thread, since RecordHelp must run off the main thread. It turns the
 * callback into a CompletableFuture result: the RecordResult on success, or "error <code>" on
 * failure.
 */
package com.fensatec.account;

import static org.junit.Assert.assertEquals;

import com.fensatec.game.record.GetRecordInfo;
import com.fensatec.game.record.RecordCallback;
import com.fensatec.game.record.RecordHelp;
import com.fensatec.game.record.RecordResult;
import com.fensatec.game.record.SetRecordInfo;
import com.fensatec.sdkserver.SdkServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * RecordHelp.setRecord/getRecord against the server's record paths (run off the main thread, as
 * RecordHelp requires).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordHelpTest {
    @Rule
    public final Game game = new Game();

    @Test
    public void setRecordThenGetRecordReadsItBack() throws Exception {
        String uid = game.login().getString("fnUid");
        SetRecordInfo set = new SetRecordInfo();
        set.goodsId = "g1";
        set.goodsQuantity = 5;
        run(callback -> RecordHelp.setRecord(set, callback));
        // The server now holds quantity 5 under this uid and goods id.
        assertEquals(Integer.valueOf(5), SdkServer.record(uid, "g1"));

        GetRecordInfo get = new GetRecordInfo();
        get.goodsId = "g1";
        RecordResult read = (RecordResult) run(callback -> RecordHelp.getRecord(get, callback));
        // The record read back carries the signed-in uid as its openid.
        assertEquals(uid, read.openid);
        assertEquals(5, read.goodsQuantity);
    }

    @Test
    public void getRecordRefusedWithoutSignedInUser() throws Exception {
        GetRecordInfo get = new GetRecordInfo();
        get.goodsId = "g1";
        // With no login, the signed-out user makes getRecord fail with code -1.
        assertEquals("error -1", run(callback -> RecordHelp.getRecord(get, callback)));
    }

    /** Runs the call on a worker thread; the result, or "error <code>". */
    private static Object run(Consumer<RecordCallback> call) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        new Thread(() -> call.accept(new RecordCallback() {
            @Override
            public void onSuccess(RecordResult record) {
                // complete() keeps only the first result, so a later callback would not change it.
                result.complete(record);
            }

            @Override
            public void onError(int code, String message) {
                result.complete("error " + code);
            }
        })).start();
        // Waits at most 20 s; if the callback never comes, the test fails with a TimeoutException.
        return result.get(20, TimeUnit.SECONDS);
    }
}
