/*
 * Shows one category's products in a RecyclerView and fetches them from the server only when
 * DataUtil holds nothing for categoryIndex. On a miss, getServerData posts the token and category
 * name, stores the reply in DataUtil and tells OrderActivity that the category is ready. On a hit,
 * getProductInfo builds a ProductAdapter from the stored rows at once. Count changes in the
 * adapter go to OrderActivity.updatecart, and limit messages go to the base class's alert. The
 * host must be an OrderActivity, since the callbacks cast getActivity() to it.
 */
package tw.com.bravimex.rjcafe2.one;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tw.com.bravimex.rjcafe2.OrderActivity;
import tw.com.bravimex.rjcafe2.R;
import tw.com.bravimex.rjcafe2.main.BaseFragment;
import tw.com.bravimex.rjcafe2.main.DataUtil;

/**
 * Shows one product category. categoryName is sent to the server, and categoryIndex is the index
 * DataUtil keeps the data under.
 */
public class ClassicFragment extends BaseFragment {

    private static final String ARG_CATEGORY_NAME = "categoryName";
    private static final String ARG_CATEGORY_INDEX = "categoryIndex";

    private String categoryName;
    private int categoryIndex;

    private RecyclerView recyclerView;
    ArrayList allList = new ArrayList();
    ProductAdapter mAdapter;

    public ClassicFragment() {
        // Required empty public constructor
    }



    /**
     * Puts both values in the argument Bundle rather than in fields, so onCreate can read them
     * back even when the framework re-creates the fragment through the empty constructor.
     */
    public static ClassicFragment newInstance(String categoryName,int categoryIndex) {
        ClassicFragment fragment = new ClassicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_NAME, categoryName);
        args.putInt(ARG_CATEGORY_INDEX, categoryIndex);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, categoryName stays null and categoryIndex stays 0.
        if (getArguments() != null) {
            categoryName = getArguments().getString(ARG_CATEGORY_NAME);
            categoryIndex = getArguments().getInt(ARG_CATEGORY_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classic, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Picks one path by whether data for categoryIndex is stored. With data, the list is built
        // right away; without it, only the request is sent, and the adapter is not built in this
        // call.
        if(!DataUtil.getInstance(getActivity()).isHaveData(categoryIndex)) {
            getServerData();
        }else {
            getProductInfo();
        }


        Log.d("miyaki", getClass().getName() +" categoryName :" + categoryName);
        return view;
    }

    private void getServerData(){
        // Shows the loading indicator before the request; the success callback cancels it once the
        // reply has been stored.
        rBase.openLoading(false);
        Map param = new HashMap();
        param.put("Token", rBase.storage.getToken());
        param.put("CategoryName",categoryName);
        rBase.ajax(rBase.rjApiUrl + getString(R.string.ProductInfo), param, new AjaxCallback<JSONObject>() {
            // RJBase.ajax calls this only with a reply that parsed and holds no ErrorMsg. A fragment
            // detached before the reply has no activity to tell.
            @Override
            public void callback(String url, JSONObject jobj, AjaxStatus status) {
                if (getActivity() == null) {
                    return;
                }
                // Stores the reply before calling fragmentReady, so the activity already finds the
                // data under categoryIndex when it reacts.
                DataUtil.getInstance(getActivity()).setAllData(categoryIndex,jobj);
                ((OrderActivity)getActivity()).fragmentReady(categoryIndex);
                rBase.cancelLoading();
            }
        });
    }

    /**
     * Builds the adapter from the stored rows for categoryIndex. The rows mix String headers and
     * ProductInfo items.
     */
    public void getProductInfo(){
        // Reads this category's rows from DataUtil, so this must run only after the data is stored
        // and after onCreateView has set recyclerView.
        ArrayList title = DataUtil.getInstance(getActivity()).getRecyclerViewList(categoryIndex);
        mAdapter = new ProductAdapter(title,getActivity(),categoryIndex);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new ProductAdapter.ItemListener() {
            @Override
            public void onClick(View view, int position) {
            }

            // Ignores the type and delta, and asks the activity to refresh the whole cart after
            // every plus or minus tap.
            @Override
            public void onCountChange(int type, int v) {
                ((OrderActivity)getActivity()).updatecart();
            }

            @Override
            public void onAlert(String msg) {
                rBase.defaultAlert(msg);

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
