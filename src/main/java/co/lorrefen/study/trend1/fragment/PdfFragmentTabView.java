/*
 * Builds a course's PDF screen: a search field above a RecyclerView whose MyDpfAdapter receives
 * the parsed list, the other two arguments and this fragment. Each text change goes to the
 * adapter's filter. callPayment sends an order to PaymentService and reports the result in a
 * toast.
 */
package co.lorrefen.study.trend1.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.views.MyDpfAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import stubs.PaymentService;

/**
 * A course's PDF tab: a search field above the list. Its arguments are the list ("pdfList", a JSON
 * array), "activityName" and "courseId".
 */
public class PdfFragmentTabView extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        JSONArray jsonArray;
        try {
            // A missing or null "pdfList" reads as "[]", and text that is not a JSON array falls
            // back to an empty array, so the tab opens with no rows instead of failing.
            jsonArray = new JSONArray(getArguments().getString("pdfList", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = new JSONArray();
        }
        final MyDpfAdapter adapter = new MyDpfAdapter(context, this, jsonArray,
                getArguments().getString("activityName"), getArguments().getString("courseId"));

        EditText searchEditText = new EditText(context);
        searchEditText.setHint("Search");
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Android's Filter matches on a worker thread and publishes the result to the
                // adapter on the main thread.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Child order matters: the search field is child 0 and the list is child 1, which is where
        // AppRun.list looks.
        layout.addView(searchEditText);
        // A height of 0 with weight 1 gives the list all the space the search field leaves.
        layout.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    /**
     * Hands the chosen plan's order to the payment service and tells the user the outcome.
     */
    public void callPayment(String courseId, String courseName, String coursePrice, String coursePackageId) {
        // Runs on the calling thread. A false result gives the generic failure text, as
        // BuyCourseTest expects after Buy.
        boolean paid = PaymentService.pay(courseId, courseName, coursePrice, coursePackageId);
        Toast.makeText(getActivity(), paid ? courseName + " purchased." : "Payment not completed.", Toast.LENGTH_SHORT).show();
    }
}
