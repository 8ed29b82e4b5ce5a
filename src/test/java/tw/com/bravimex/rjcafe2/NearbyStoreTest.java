/*
 * Feeds GPS fixes to the logged-in home screen and checks Global.storeName, the store chosen for a
 * fix, and that the order detail's spinner starts on that store.
 */
package tw.com.bravimex.rjcafe2;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.bravimex.rjcafe2.Misc.Global;

@RunWith(RobolectricTestRunner.class)
public class NearbyStoreTest {

    @Test
    public void aFixNearAStorePreselectsItOnTheOrderDetail() throws Exception {
        App app = new App().start().allow().login("7000001", "cafe01", "6789");

        app.locate(22.63, 120.31);
        assertEquals("高雄分公司", Global.storeName);
        app.tap("經典咖啡").tap("熱美式咖啡 > 增加").tap("toolbar_right");

        assertEquals("高雄分公司", ((Spinner) app.view("spinner")).getSelectedItem());
    }

    @Test
    public void storeNameFollowsFixesOnlyWhileHomeIsResumed() throws Exception {
        App app = new App().start().allow().login("7000001", "cafe01", "6789");

        // A fix far from every store leaves storeName at default; a later fix near a store sets
        // that store's name.
        app.locate(35.68, 139.69);
        assertEquals("default", Global.storeName);
        app.locate(25.04, 121.56);
        assertEquals("台北總部", Global.storeName);

        // Once the menu is on top, a further fix leaves storeName as it was.
        app.tap("經典咖啡").locate(24.15, 120.66);
        assertEquals("台北總部", Global.storeName);
    }
}
