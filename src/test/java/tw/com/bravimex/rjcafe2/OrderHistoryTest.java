/*
 * Places two orders for one account straight through the server API and marks one collected
 * through the counter's Pickup endpoint. It then checks that the 今日點餐記錄 screen lists the waiting
 * order above the collected one. Each card's order number must have the right colour and its item
 * rows the right minimum heights.
 */
package tw.com.bravimex.rjcafe2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tw.com.bravimex.rjcafe2.Misc.Storage;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    @Test
    @Config(qualifiers = "h640dp")
    public void todaysOrdersShowWaitingAboveCollected() throws Exception {
        App app = new App().setPoints("7000002", 10).login("7000002", "cafe02", "4556");
        String token = "&Token=" + new Storage(app.application).getToken();
        String waiting = new JSONObject(app.post("/rjcafe/api/PlaceOrder", "StoreNO=1&Items=C101,2;K301,1" + token)).getString("OrderNumber");
        String collected = new JSONObject(app.post("/rjcafe/api/PlaceOrder", "StoreNO=1&Items=C201,1" + token)).getString("OrderNumber");
        app.post("/rjcafe/counter/Pickup", "OrderNumber=" + collected);

        app.tap("今日點餐記錄");

        String[] last3 = {waiting.substring(waiting.length() - 3), collected.substring(collected.length() - 3)};
        // Screen text is matched in order: heading, store and last three digits, a time of digits,
        // slashes, spaces and colons, the units used, then each category and item with its count.
        assertTrue(app.screen(), app.screen().matches("(?s).*待領餐點\n台北：單號\n" + last3[0] + "\n[0-9/ :]+\n使用3單位\n熱飲\n熱美式咖啡\n2\n"
                + "餅乾\n奶油餅乾\n1\n已領餐點\n台北：單號\n" + last3[1] + "\n[0-9/ :]+\n使用1單位\n冷飲\n冰美式咖啡\n1\n"));
        // A waiting order's number uses colorPrimaryDark, while a collected one is greyed.
        assertEquals(app.application.getColor(R.color.colorPrimaryDark), ((TextView) app.view(last3[0])).getCurrentTextColor());
        assertEquals(app.application.getColor(R.color.historyLighterGrayColor), ((TextView) app.view(last3[1])).getCurrentTextColor());
        // The last row of each card gets the same minimum height, twice that of a row above it;
        // here the 熱美式咖啡 row sits above 奶油餅乾 on the two-item card.
        int cardEnd = app.view("奶油餅乾 > beverage_layout").getMinimumHeight();
        assertEquals(cardEnd, app.view("冰美式咖啡 > beverage_layout").getMinimumHeight());
        assertEquals(cardEnd, 2 * app.view("熱美式咖啡 > beverage_layout").getMinimumHeight());
    }
}
