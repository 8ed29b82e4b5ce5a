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
 * Shows one product category. mParam1 is the category name sent to the server, and mParam2 is the
 * index DataUtil keeps the data under.
 */
public class ClassicFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private int mParam2;

    private RecyclerView recyclerView;
    ArrayList allList = new ArrayList();
    ProductAdapter mAdapter;

    public ClassicFragment() {
        // Required empty public constructor
    }



    /**
     * Arguments go through a Bundle so they are restored when the system recreates the fragment.
     */
    public static ClassicFragment newInstance(String param1,int param2) {
        ClassicFragment fragment = new ClassicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mParam1 stays null and mParam2 stays 0.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classic, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Requests from the server only when DataUtil holds nothing for this index; otherwise the
        // list is built from the stored data.
        if(!DataUtil.getInstance(getActivity()).isHaveData(mParam2)) {
            getServerData();
        }else {
            getProductInfo();
        }


        Log.d("miyaki", getClass().getName() +" mParam1 :" + mParam1);
        return view;
    }

    /**
     * Shows loading before the request and cancels it in the callback. The list is not built here:
     * OrderActivity.fragmentReady is told the index once the data is stored.
     */
    private void getServerData(){
        rBase.openLoading(false);
        Map param = new HashMap();
        param.put("Token", rBase.storage.getToken());
        param.put("CategoryName",mParam1);
        rBase.ajax(rBase.rjApiUrl + getString(R.string.ProductInfo), param, new AjaxCallback<JSONObject>() {
            // RJBase.ajax calls this only with a reply that parsed and holds no ErrorMsg. A fragment
            // detached before the reply has no activity to tell.
            @Override
            public void callback(String url, JSONObject jobj, AjaxStatus status) {
                if (getActivity() == null) {
                    return;
                }
                // Stores the data before the activity is notified, so fragmentReady can find it.
                DataUtil.getInstance(getActivity()).allAllData(mParam2,jobj);
                ((OrderActivity)getActivity()).fragmentReady(mParam2);
                rBase.cancelLoading();
            }
        });
    }

    /**
     * Builds the adapter from the stored rows for mParam2. The rows mix String headers and
     * ProductInfo items.
     */
    public void getProductInfo(){
        ArrayList title = DataUtil.getInstance(getActivity()).getRecyclerView(mParam2);
        mAdapter = new ProductAdapter(title,getActivity(),mParam2);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new ProductAdapter.ItemListener() {
            @Override
            public void onClick(View view, int position) {
            }

            // Any count change refreshes the cart through OrderActivity.updatecart. getActivity()
            // must be an OrderActivity.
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
