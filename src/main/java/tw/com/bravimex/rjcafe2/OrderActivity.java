/*
 * Hosts the ordering screen, with one ClassicFragment tab for each entry of the allType extra,
 * titled with that entry and opening on the entry equal to the chosen extra. The tabs, the toolbar
 * cart badge and the cart button all read the cart through the DataUtil singleton. Fragments
 * reload through getProductInfo when a page is selected, when scrolling settles, on fragmentReady,
 * and on return from the detail screen. The detail screen hands its edited items back through
 * Global.fromDetail and Global.DetailList. A failed order flagged in Global.isOrderFail rebuilds
 * the pages and empties the cart.
 */
package tw.com.bravimex.rjcafe2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tw.com.bravimex.rjcafe2.Misc.CustomViewPager;
import tw.com.bravimex.rjcafe2.Misc.Global;
import tw.com.bravimex.rjcafe2.main.BaseActivity;
import tw.com.bravimex.rjcafe2.main.DataUtil;
import tw.com.bravimex.rjcafe2.one.ClassicFragment;

public class OrderActivity extends BaseActivity {

    private String chosen;
    ViewPagerAdapter adapter;

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private ArrayList allType;

    /**
     * Initial tab index, set in onCreate and read by setupViewPager and fragmentReady.
     */
    int currentItem = 0;

    Context cx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are made anew from allType below, as the adapter holds them, so neither the
        // fragments nor the page saved before a rotation are restored.
        super.onCreate(null);
        setContentView(R.layout.activity_order);
        rBase.bravimexTrack(rBase.storage.getToken(), "RJC0", "page_開始點餐");
        cx = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("chosen")) {
            chosen = bundle.getString("chosen");
        }

        if (bundle.containsKey("allType")) {
            allType = (ArrayList) bundle.getSerializable("allType");
        }

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setSaveEnabled(false);
        viewPager.setPagingEnabled(false);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Each entry's toString() is both the fragment's type argument and its tab title, and i is
        // passed as the fragment's position. With entries A, B, C and chosen B, currentItem
        // becomes 1; it stays 0 when nothing matches, and the last match wins if titles repeat.
        for (int i = 0; i < allType.size(); i++) {
            adapter.addFrag(ClassicFragment.newInstance(allType.get(i).toString(), i), allType.get(i).toString());
            if (chosen.equals(allType.get(i).toString())) {
                currentItem = i;
            }
        }
        aq.id(R.id.toolbar_title).text("開始點餐");
        aq.id(R.id.toolbar_right).image(R.drawable.btn_nav_cart)
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cart screen opens only when at least one item is counted; a count of
                        // zero shows an alert instead.
                        if (DataUtil.getInstance(cx).getListNum() <= 0) {
                            rBase.defaultAlert("您還沒有選擇餐點");
                        } else {
                            rBase.goToActivity(OrderDetailActivity.class);
                        }
                    }
                });
        initOrderActivity();
    }

    public void initOrderActivity() {
        // Child views exist only after the pager has been set up once. The first call from
        // onCreate therefore skips this block, and only later calls, such as after a failed order,
        // clear the pages and empty the cart before the adapter is set again.
        if (viewPager.getChildCount() > 0) {
            viewPager.removeAllViews();
            adapter.notifyDataSetChanged();
            DataUtil.getInstance(cx).resetData();
        }
        setupViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        viewPager.setAdapter(adapter);
        // A limit equal to the tab count keeps every page inside the offscreen limit, so no tab is
        // torn down when another one is shown.
        viewPager.setOffscreenPageLimit(allType.size());
        viewPager.setCurrentItem(currentItem);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                adapter.getItem(position).getProductInfo();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Reads the pager's current item rather than a passed position, so the visible
                // page reloads on every scroll state change, including when a drag ends.
                adapter.getItem(viewPager.getCurrentItem()).getProductInfo();
            }
        });
    }

    /**
     * Reloads the page at the field currentItem, which is the tab first opened, not the argument.
     * It then writes the cart count into the toolbar badge.
     */
    public void fragmentReady(int currentItem) {
        adapter.getItem(this.currentItem).getProductInfo();
        aq.id(R.id.toolbar_num).text(String.valueOf(DataUtil.getInstance(OrderActivity.this).getListNum()));
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<ClassicFragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public ClassicFragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(ClassicFragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void updatecart() {
        aq.id(R.id.toolbar_num).text(String.valueOf(DataUtil.getInstance(OrderActivity.this).getListNum()));
    }


    @Override
    protected void onResume() {
        super.onResume();
        rBase.firebaseScreenNameSend("menu");
        // Items edited on the detail screen are merged into the cart once per return. Clearing the
        // flag first stops a later resume from merging the same list again, and every page then
        // reloads so its counts match.
        if (Global.fromDetail) {
            Global.fromDetail = false;
            DataUtil.getInstance(this).combineData(Global.DetailList);
            if (DataUtil.getInstance(this).getListNum() >= 0) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    adapter.getItem(i).getProductInfo();

                }
                aq.id(R.id.toolbar_num).text(String.valueOf(DataUtil.getInstance(OrderActivity.this).getListNum()));
            }
        }

        if (Global.isOrderFail) {
            initOrderActivity();
            Global.isOrderFail = false;
        }
        // The badge is rewritten with the count, zero too after a failed order resets the cart.
        updatecart();


    }
}
