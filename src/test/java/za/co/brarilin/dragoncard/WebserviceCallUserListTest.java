/*
 * Runs WebserviceCallUserList as an AsyncTask and blocks on get(). With a dealer only that
 * dealer's names come back, with none all names, and an unreachable server yields the exception
 * text.
 */
package za.co.brarilin.dragoncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebserviceCallUserListTest {

    @Test
    public void userListByDealerAllOrError() throws Exception {
        Portal.reachable();
        assertEquals("GetUsersResponse{return=Anna Smith; return=Ben Jones; }",
                new WebserviceCallUserList().execute("GetUsers", "Northside Motors").get());
        assertEquals("GetUsersResponse{return=Anna Smith; return=Anna Smith Fleet; return=Ben Jones; return=Cara O'Neil; }",
                new WebserviceCallUserList().execute("GetUsers").get());

        Portal.unreachable();
        // The result is the exception's toString, so it begins with the exception's class name.
        assertTrue(new WebserviceCallUserList().execute("GetUsers").get().startsWith("java.net.ConnectException"));
    }
}
