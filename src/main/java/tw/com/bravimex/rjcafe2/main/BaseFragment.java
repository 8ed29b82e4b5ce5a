package tw.com.bravimex.rjcafe2.main;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. rBase is the RJBase of the BaseActivity that hosts the fragment.
 */
public class BaseFragment extends Fragment {

    protected RJBase rBase;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rBase = ((BaseActivity) context).rBase;
    }
}
