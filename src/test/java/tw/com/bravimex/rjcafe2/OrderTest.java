/*
 * Exercises OrderActivity, the tabbed menu. It checks which categories are asked of the server and
 * how rows show temperature, image and flags. It also checks the per-order drink limit kept by the
 * plus and minus buttons, that a tab tap refreshes only the chosen page, and that rotations keep
 * the menu and cart.
 */
package tw.com.bravimex.rjcafe2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tw.com.bravimex.rjcafe2.main.DataUtil;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Test
    public void menuShowsEachCategoryOnItsTabAndCountsTheCart() throws Exception {
        App app = new App();
        // Counting ProductInfo requests before login lets the test pick out just the four sent by
        // the menu, one per tab.
        int requests = app.server.received("/rjcafe/api/ProductInfo").size();
        app.login("7000001", "cafe01", "6789").tap("經典咖啡");

        TabLayout tabs = (TabLayout) app.view("tabs");
        assertEquals(4, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        List<String> categories = new ArrayList<>();
        // The four requests may arrive in any order, so only the set of category names is
        // compared.
        for (Map<String, String> request : app.server.received("/rjcafe/api/ProductInfo").subList(requests, requests + 4)) {
            categories.add(request.get("CategoryName"));
        }
        assertTrue(categories.containsAll(Arrays.asList("經典咖啡", "風味拿鐵", "茶飲", "輕食點心")));
        assertEquals(app.application.getColor(R.color.hotColor), ((TextView) app.view("熱飲")).getCurrentTextColor());
        assertEquals(app.application.getColor(R.color.coldColor), ((TextView) app.view("冷飲")).getCurrentTextColor());
        assertNotNull(((ImageView) app.view("熱美式咖啡 > p_img")).getDrawable());
        assertEquals(View.VISIBLE, app.view("熱美式咖啡 > p_hot").getVisibility());
        assertEquals(View.GONE, app.view("熱美式咖啡 > p_new").getVisibility());

        app.tap("熱美式咖啡 > 增加").tap("茶飲").tap("冰檸檬綠茶 > 增加");

        assertEquals("2", app.text("toolbar_num"));
        // Switching tabs and adding items sends no further ProductInfo request.
        assertEquals(requests + 4, app.server.received("/rjcafe/api/ProductInfo").size());
        assertEquals(OrderDetailActivity.class, app.tap("toolbar_right").top().getClass());
    }

    @Test
    public void tappingATabRefreshesOnlyTheChosenPage() throws Exception {
        App app = new App().login("7000001", "cafe01", "6789").tap("茶飲");
        OrderActivity menu = (OrderActivity) app.top();
        // Holding the adapters of the first and tea pages lets the test check that choosing
        // another tab leaves both the same objects.
        RecyclerView.Adapter<?> firstPage = ((RecyclerView) menu.adapter.getItem(0).getView()).getAdapter();
        RecyclerView.Adapter<?> teaPage = ((RecyclerView) menu.adapter.getItem(2).getView()).getAdapter();

        app.tap("輕食點心");

        assertSame(firstPage, ((RecyclerView) menu.adapter.getItem(0).getView()).getAdapter());
        assertSame(teaPage, ((RecyclerView) menu.adapter.getItem(2).getView()).getAdapter());
        assertTrue(app.screen(), app.screen().contains("奶油餅乾"));
    }

    @Test
    public void plusAndMinusKeepTheOrderLimits() throws Exception {
        App app = new App().login("7000001", "cafe01", "6789").tap("經典咖啡");
        app.tap("toolbar_right");
        assertTrue(app.screen(), app.screen().contains("您還沒有選擇餐點"));
        app.tap("確定");
        // With a count of 0 the minus button is hidden.
        assertEquals(View.GONE, app.view("熱美式咖啡 > p_minus").getVisibility());

        // Ten 熱美式咖啡 reach the limit: 增加 is disabled, and adding a different drink shows the limit
        // alert and leaves its count at 0.
        for (int i = 0; i < 10; i++) {
            app.tap("熱美式咖啡 > 增加");
        }
        assertFalse(app.view("熱美式咖啡 > 增加").isEnabled());
        app.tap("冰美式咖啡 > 增加");
        assertTrue(app.screen(), app.screen().contains("每筆訂單最多訂購10杯飲品"));
        app.tap("確定");
        assertEquals("0", app.text("冰美式咖啡 > p_num"));

        // A snack is still accepted while the drinks are at the limit.
        app.tap("輕食點心").tap("奶油餅乾 > 增加");
        assertEquals("1", app.text("奶油餅乾 > p_num"));

        app.tap("經典咖啡").tap("熱美式咖啡 > 減少");
        assertEquals("9", app.text("熱美式咖啡 > p_num"));
        assertTrue(app.view("熱美式咖啡 > 增加").isEnabled());
        // DataUtil counts 10 items here: nine coffees and one cookie.
        assertEquals(10, DataUtil.getInstance(app.application).getListNum());
    }

    @Test
    public void turningThePhoneKeepsTheMenuWorking() throws Exception {
        App app = new App().login("7000001", "cafe01", "6789").tap("經典咖啡").tap("熱美式咖啡 > 增加");

        // After a rotation the tabs still switch and the cart count of 1 is kept.
        app.rotate().settle().tap("茶飲");
        assertTrue(app.screen(), app.screen().contains("冰檸檬綠茶"));
        assertEquals("1", app.text("toolbar_num"));

        // The cart is reset, then two rotations 100 ms apart run while this test holds the lock on
        // app.server.
        DataUtil.getInstance(app.application).resetData();
        synchronized (app.server) {
            app.rotate();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            app.rotate();
        }
        app.settle();
        // The menu must still list 熱美式咖啡 afterwards, and AQuery must log no line starting with
        // reporting.
        assertTrue(app.screen(), app.screen().contains("熱美式咖啡"));
        assertFalse(ShadowLog.getLogsForTag("AQuery").stream().anyMatch(log -> log.msg.startsWith("reporting")));
    }
}
