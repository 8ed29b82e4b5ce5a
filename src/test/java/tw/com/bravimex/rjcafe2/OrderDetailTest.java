/*
 * Checks OrderDetailActivity, which is reached by adding drinks on the 經典咖啡 menu and tapping
 * toolbar_right. Each test sets the account's points on the server, picks a store in the spinner
 * and confirms. The result on screen is then compared with what the server's own API reports
 * through GetOrderList or OrderWaitingMinutes. Orders posted straight through app.post put other
 * orders in a store's queue, so the app's own order first shows a wait that must be accepted.
 */
package tw.com.bravimex.rjcafe2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.bravimex.rjcafe2.Misc.Storage;
import tw.com.bravimex.rjcafe2.main.DataUtil;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    /**
     * Logs in, opens 經典咖啡, adds the given number of 熱美式咖啡 and opens the detail; every caller
     * passes at least one drink.
     */
    private App detail(String account, String password, String last4, int drinks) throws Exception {
        App app = new App().login(account, password, last4).tap("經典咖啡");
        for (int i = 0; i < drinks; i++) {
            app.tap("熱美式咖啡 > 增加");
        }
        return app.tap("toolbar_right");
    }

    @Test
    public void placingAnOrderShowsItsNumberThenTodaysOrders() throws Exception {
        App app = detail("7000001", "cafe01", "6789", 2).setPoints("7000001", 20);
        // Two drinks show 2 in UsedPoint.
        assertEquals("2", app.text("UsedPoint"));

        app.select("spinner", "高雄分公司").tap("確認送出");

        assertEquals("高雄分公司取餐單號", app.text("order_store"));
        // The order just placed is the last entry in UnPickupItems. The server records 高雄分公司 as
        // StoreNO 3, and the screen shows only the tail of the full order number.
        JSONArray waiting = new JSONObject(app.post("/rjcafe/api/GetOrderList", "Token=" + new Storage(app.application).getToken()))
                .getJSONArray("UnPickupItems");
        JSONObject placed = waiting.getJSONObject(waiting.length() - 1);
        assertEquals(3, placed.getInt("StoreNO"));
        assertEquals(2, placed.getInt("UsedPoint"));
        assertTrue(placed.getString("OrderNumber").endsWith(app.text("order_num")));
        app.tap("確定");
        assertEquals(OrderHistoryActivity.class, app.top().getClass());
        // Once the order goes through, DataUtil's cart count is back to 0.
        assertEquals(0, DataUtil.getInstance(app.application).getListNum());
    }

    @Test
    public void aSecondOrderStartsFromAnEmptyCart() throws Exception {
        App app = detail("7000001", "cafe01", "6789", 2).setPoints("7000001", 20);
        // An order placed directly at store 2 makes the app's order there wait, so the first 確定
        // accepts the wait dialog.
        app.post("/rjcafe/api/PlaceOrder", "StoreNO=2&Items=C102,1&Token=" + new Storage(app.application).getToken());
        app.select("spinner", "台中分公司").tap("確認送出").tap("確定");
        String first = app.text("order_num");
        // Leaving the result, going back and switching tabs must show a cart cleared by the first
        // order, with no counts left on the menu.
        app.tap("確定").back().tap("風味拿鐵").tap("經典咖啡");

        assertEquals("0", app.text("toolbar_num"));
        assertEquals("0", app.text("熱美式咖啡 > p_num"));
        app.tap("冰美式咖啡 > 增加").tap("toolbar_right").select("spinner", "台中分公司").tap("確認送出").tap("確定");

        // Order numbers go up by one, and the screen shows three zero-padded digits: after 040
        // comes 041.
        assertEquals(String.format("%03d", Integer.parseInt(first) + 1), app.text("order_num"));
        assertEquals("1", app.text("UsedPoint"));
    }

    @Test
    public void tooFewUnitsOffersTopUp() throws Exception {
        // Four drinks against 3 points is too few units, so confirming offers a top-up instead of
        // ordering.
        App app = detail("7000002", "cafe02", "4556", 4).setPoints("7000002", 3);

        app.select("spinner", "台北總部").tap("確認送出");
        assertTrue(app.screen(), app.screen().contains("剩餘單位不足是否進行儲值？"));
        app.tap("我要儲值");

        Storage storage = new Storage(app.application);
        Calendar now = Calendar.getInstance();
        // apc is built from the current month, padded to two digits, and the current year, so the
        // expected URL is derived the same way each run; month 3 gives AW030002, then the year,
        // then 700.
        String apc = String.format("AW%02d0002%d700", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
        // The top-up is opened outside the app. app.elsewhere keeps those intents, and the last
        // one carries the session tk, the account, the device id and apc.
        assertEquals("http://localhost/mcard/SSOto?SSOToken=" + storage.getTk() + "&Account=7000002&hidDeviceID="
                        + storage.getDeviceId() + "&pID=h&apc=" + apc + "&chn=RJP&avrs=9747",
                app.elsewhere.get(app.elsewhere.size() - 1).getDataString());
    }

    @Test
    public void confirmNeedsAStoreAndAQuantity() throws Exception {
        App app = detail("7000001", "cafe01", "6789", 1).setPoints("7000001", 20);

        // Removing the only drink and confirming with no store raises both checks together, and
        // the detail stays open.
        app.tap("熱美式咖啡 > 減少").tap("確認送出");

        assertTrue(app.screen(), app.screen().contains("請選擇取餐地點"));
        assertTrue(app.screen(), app.screen().contains("請選擇餐點數量"));
        assertEquals(OrderDetailActivity.class, app.top().getClass());
    }

    @Test
    public void aWaitIsConfirmedBeforeTheOrderIsPlaced() throws Exception {
        App app = detail("7000001", "cafe01", "6789", 1).setPoints("7000001", 20);
        // Two drinks already queued at store 2 make the app's own order there wait.
        app.post("/rjcafe/api/PlaceOrder", "StoreNO=2&Items=C102,2&Token=" + new Storage(app.application).getToken());

        app.select("spinner", "台中分公司").tap("確認送出");
        // The wait the server reports for one more drink at store 2 must match the minute shown in
        // the dialog.
        JSONObject wait = new JSONObject(app.post("/rjcafe/api/OrderWaitingMinutes",
                "StoreNO=2&Qty=1&Token=" + new Storage(app.application).getToken()));
        assertTrue(wait.getInt("WaitingMinutes") > 0);
        assertEquals(wait.getString("WaitingMinutes"), app.text("minute"));
        app.tap("確定");

        assertEquals("台中分公司取餐單號", app.text("order_store"));
    }

    @Test
    public void anOrderTheServerRefusesClosesTheDetailAndResetsTheMenu() throws Exception {
        App app = detail("7000001", "cafe01", "6789", 3).setPoints("7000001", 20);
        // Points are set to 0 after the wait dialog appears but before it is accepted, so the
        // server refuses the order the app then sends.
        app.post("/rjcafe/api/PlaceOrder", "StoreNO=2&Items=C102,1&Token=" + new Storage(app.application).getToken());
        app.select("spinner", "台中分公司").tap("確認送出");

        app.setPoints("7000001", 0).tap("確定");
        assertTrue(app.screen(), app.screen().contains("訂餐失敗，剩餘單位不足"));
        app.tap("確定");

        // The refusal closes the detail, empties the cart and resets the counts on the menu.
        assertEquals(OrderActivity.class, app.top().getClass());
        assertEquals(0, DataUtil.getInstance(app.application).getListNum());
        assertEquals("0", app.text("熱美式咖啡 > p_num"));
    }

    @Test
    public void countsChangedOnTheDetailGoBackToTheMenu() throws Exception {
        App app = detail("7000001", "cafe01", "6789", 1);

        // A count changed on the detail is carried back by back: one drink plus one more shows 2
        // on the row and on the toolbar.
        app.tap("熱美式咖啡 > 增加").back();

        assertEquals(OrderActivity.class, app.top().getClass());
        assertEquals("2", app.text("熱美式咖啡 > p_num"));
        assertEquals("2", app.text("toolbar_num"));
    }
}
