/*
 * Sends the market home-page request through NetworkUtils.request with HomePageParser, once with
 * MarketServer running and once with the proxy on a closed port, and checks the parsed map's code
 * and data. The class has no isolated rule, so the proxy properties it sets stay in force for
 * tests that run after it in the same JVM.
 */
package com.caldelor.read.market.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.model.ListGroup;
import com.caldelor.read.market.parser.HomePageParser;
import com.caldelor.testing.Host;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private Map home() throws Exception {
        // The result is a raw Map whose "code" is a String and whose "data" is a ListGroup.
        return (Map) NetworkUtils.request(new MarketRequest(RuntimeEnvironment.getApplication(),
                ParamsMapUtil.getBookshopParams(""), new HomePageParser()));
    }

    /** The market home request reaches the stand-in server and comes back parsed. */
    @Test
    public void requestReachesServerAndIsParsed() throws Exception {
        Host.server();
        Map home = home();
        assertEquals("0", home.get("code"));
        ListGroup data = (ListGroup) home.get("data");
        assertFalse(data.getThirdList().isEmpty()); // the banners
        assertFalse(data.getFourthList().isEmpty()); // the hot ranking
    }

    /** With the server out of reach the parser gets status 304: the app's network-error code. */
    @Test
    public void serverDownGivesNetworkErrorCode() throws Exception {
        // serverDown is called without Host.server, so the proxy names port 9 even when no server
        // has been started.
        Host.serverDown();
        Map home = home();
        assertEquals("2", home.get("code"));
        assertNull(home.get("data"));
    }
}
