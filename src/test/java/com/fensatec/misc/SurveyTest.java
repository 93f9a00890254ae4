/*
 * Tests navigateToSurvey. The request only starts SurveyActivity and does not answer right away.
 * The test builds that activity from the started intent; it loads the survey page for the sid into
 * a WebView. The reply comes once the activity is torn down: 0 if the finished page had loaded, or
 * -1 with "incomplete" if it closed earlier.
 */
package com.fensatec.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.fensatec.conf.ConfigHelp;
import com.fensatec.survey.SurveyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * navigateToSurvey: SurveyActivity shows the server's survey page and answers when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Test
    public void surveyCompletedWhenTheFinishedPageLoads() throws Exception {
        try (MiscGame game = new MiscGame()) {
            ActivityController<SurveyActivity> survey = openSurvey(game);
            ViewGroup root = survey.get().findViewById(android.R.id.content);
            // The WebView is the second child of the content root's first child.
            WebView web = (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
            String page = shadowOf(web).getLastLoadedUrl();
            // The sid becomes id=1001 in the query of /box/qn/info under the SDK base URL.
            assertTrue(page, page.startsWith(ConfigHelp.getSdkBaseUrl() + "/box/qn/info?") && page.contains("id=1001&"));
            // the submitted form loads the finished page
            shadowOf(web).getWebViewClient().onPageFinished(web, ConfigHelp.getSdkBaseUrl() + "/box/qn/finished");
            // The answer is sent as the activity goes down, so it is driven through destroy before
            // waiting.
            survey.pause().stop().destroy();
            assertEquals(0, game.awaitReply("navigateToSurveyCallBack", 0).getIntValue("ret"));
        }
    }

    @Test
    public void surveyClosedEarlyAnswersIncomplete() throws Exception {
        try (MiscGame game = new MiscGame()) {
            ActivityController<SurveyActivity> survey = openSurvey(game);
            survey.get().onBackPressed();
            // Back press alone finishes nothing in Robolectric, so the lifecycle is still driven
            // to destroy for the answer.
            survey.pause().stop().destroy();
            JSONObject reply = game.awaitReply("navigateToSurveyCallBack", 0);
            assertEquals(-1, reply.getIntValue("ret"));
            assertEquals("incomplete", reply.getString("msg"));
        }
    }

    private static ActivityController<SurveyActivity> openSurvey(MiscGame game) throws Exception {
        game.send("navigateToSurvey", "{\"sid\":\"1001\"}");
        // No reply right after sending: the answer is held until the survey closes.
        assertEquals(0, game.count("navigateToSurveyCallBack"));
        // started() consumes the intent the game activity started, and the survey is built from
        // it.
        return Robolectric.buildActivity(SurveyActivity.class, game.started()).setup();
    }
}
