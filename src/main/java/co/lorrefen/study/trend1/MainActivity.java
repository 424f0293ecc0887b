/*
 * Wraps the launching intent's three string extras into arguments for a PdfFragmentTabView and
 * adds that fragment as the screen's whole content.
 */
package co.lorrefen.study.trend1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;

/**
 * The app's start: one course's PDF tab. The intent's extras give the list ("pdfList", a JSON
 * array), "activityName" and "courseId".
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first creation: after a recreation the fragment manager restores the fragment
        // it already holds, so adding another would stack a second list.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle arguments = new Bundle();
            arguments.putString("pdfList", intent.getStringExtra("pdfList"));
            arguments.putString("activityName", intent.getStringExtra("activityName"));
            arguments.putString("courseId", intent.getStringExtra("courseId"));
            PdfFragmentTabView pdfFragmentTabView = new PdfFragmentTabView();
            pdfFragmentTabView.setArguments(arguments);
            getFragmentManager().beginTransaction().add(android.R.id.content, pdfFragmentTabView).commit();
        }
    }
}
