/*
 * Binds a JSONArray of PDF entries to rows that show a title, a view button and a download button,
 * and filters those rows by title. activityName decides what the buttons do. "myCourse" always
 * opens or downloads. "allCourse" does so only when access is "0" or isPurchased is "1"; otherwise
 * it fetches course info and shows a buy dialog, and the plan picked there goes to
 * pdfFragmentTabView.callPayment. Any other value makes both buttons do nothing. A download first
 * checks storage permissions and asks the fragment for them when they are missing; otherwise it
 * hands the file to DownloadTask.
 */
package co.lorrefen.study.trend1.views;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.encypt.AnimationUtil;
import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.DownloadTask;
import co.lorrefen.study.trend1.util.Util;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDpfAdapter extends RecyclerView.Adapter<MyDpfAdapter.ViewHolder> implements Filterable {

    /**
     * jsonArray is what the list shows and is replaced by filter results, while jsonArrayOriginal
     * stays the full list; both start as the same object.
     */
    private JSONArray jsonArray, jsonArrayOriginal;
    private Context context;
    private PdfFragmentTabView pdfFragmentTabView;
    private String activityName;
    private String courseId;
    /**
     * Hold the selected plan's price and package id; the buy dialog writes them and its buy button
     * reads them.
     */
    String coursePrice, coursePackageId;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView pdfNameTextView;
        public RelativeLayout viewPdfRelativeLayout, downloadPdfRelativeLayout;
        public View dividerLine;

        /**
         * Looks each child view up once per holder, so that binding a recycled row does no new
         * lookups.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            pdfNameTextView = itemView.findViewById(R.id.pdfNameTextView);
            viewPdfRelativeLayout = itemView.findViewById(R.id.viewPdfRelativeLayout);
            downloadPdfRelativeLayout = itemView.findViewById(R.id.downloadPdfRelativeLayout);
            dividerLine = itemView.findViewById(R.id.dividerLine);
        }
    }


    public MyDpfAdapter(Context context, PdfFragmentTabView pdfFragmentTabView, JSONArray jsonArray, String activityName, String courseId) {
        this.context = context;
        this.pdfFragmentTabView = pdfFragmentTabView;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.courseId = courseId;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyDpfAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_pdf, parent, false);
        return new MyDpfAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,
                                 final int position) {

        try {
            // Both get and getString throw JSONException when the position or any of the four keys
            // is missing. The catch below then skips the rest of the binding, and a recycled row
            // keeps the text and listeners from its previous item.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);

            final String pdfFile = jsonObject.getString("pdfFile");
            final String pdfTitle = jsonObject.getString("pdfTitle");
            final String access = jsonObject.getString("access");
            final String isPurchased = jsonObject.getString("isPurchased");

            holder.pdfNameTextView.setText(pdfTitle);

            // Hides the divider only under the last row; with 5 rows, only position 4 has no line.
            if (position == getItemCount() - 1) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }

            holder.viewPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // activityName is checked when the button is tapped, not when the row is
                    // bound.
                    if (ObjectUtil.notNull(activityName) && activityName.equals("myCourse")) {
                        Intent intent = new Intent(context, PDF_View.class);
                        intent.putExtra("pdf", "https://learning.example/adminImage/pdfFile/" + pdfFile);
                        context.startActivity(intent);
                    } else if (ObjectUtil.notNull(activityName) && activityName.equals("allCourse")) {
                        // An item opens when it is free (access "0") or already bought
                        // (isPurchased "1"); otherwise the tap shows the buy dialog for courseId.
                        if (access.equals("0") || isPurchased.equals("1")) {
                            Intent intent = new Intent(context, PDF_View.class);
                            intent.putExtra("pdf", "https://learning.example/adminImage/pdfFile/" + pdfFile);
                            context.startActivity(intent);
                        } else {
                            showCourseInfo(courseId);
                        }
                    }
                }
            });

            holder.downloadPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ObjectUtil.notNull(activityName) && activityName.equals("myCourse")) {

                        if (Util.isInternetConnected(context)) {
                            // The title plus ".pdf" becomes the file name, so a title containing
                            // "/" or ".." can make DownloadTask refuse the file. The internet
                            // check is repeated inside downloadPDF.
                            downloadPDF(pdfFile, pdfTitle + ".pdf");
                        }

                    } else if (ObjectUtil.notNull(activityName) && activityName.equals("allCourse")) {
                        if (access.equals("0") || isPurchased.equals("1")) {
                            if (Util.isInternetConnected(context)) {
                                downloadPDF(pdfFile, pdfTitle + ".pdf");
                            }
                        } else {
                            showCourseInfo(courseId);
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        // A null array counts as an empty list instead of throwing.
        int count = 0;
        if (jsonArray != null) {
            count = jsonArray.length();
        }
        return count;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, so it keeps no state between calls.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread. Matching is a case-insensitive substring
                // test on pdfTitle, e.g. "alg" matches "Linear Algebra". Items without a pdfTitle
                // are left out.
                // The result goes only into FilterResults: jsonArray is left to the main thread.
                String Key = constraint.toString();
                JSONArray filtered;
                if (Key.isEmpty()) {
                    // An empty query restores the full list object itself, not a copy.
                    filtered = jsonArrayOriginal;
                } else {
                    JSONArray lstFiltered = new JSONArray();

                    // The search always runs over the full list, so a shorter query after a longer
                    // one widens the results again.
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String title = jsonObject.getString("pdfTitle");

                            if (title.toLowerCase().contains(Key.toLowerCase())) {
                                lstFiltered.put(jsonObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    filtered = lstFiltered;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Assigned here on the main thread, right before notifying, so the list never
                // sees a changed count that it was not told of.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * The second parameter is the file name to save under, not the title shown in the row.
     */
    private void downloadPDF(String pdfFile, String pdfTitle) {
        String pdfDownloadUrl = "https://learning.example/adminImage/pdfFile/" + pdfFile;
        // When permissions are missing, this call only asks for them and returns; once they are
        // granted, a new tap starts the download.
        if (hasFilePermission()) {

            if (Util.isInternetConnected(context)) {
                new DownloadTask(context, pdfDownloadUrl, pdfTitle);
            }

        } else {
            requestFilePermission();
        }
    }

    /**
     * Both permissions are needed, and the check returns false at the first one that is not
     * granted. The check runs on every Android version, even though DownloadTask writes to an
     * app-specific folder from Android 10 on.
     */
    private boolean hasFilePermission() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestFilePermission() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 5 marks this request in the permission result the fragment receives.
        pdfFragmentTabView.requestPermissions(permissions, 5);
    }

    private void showCourseInfo(String courseId) {

        // Posts the courseInfo request. On success it reads the first course from "courses", fills
        // the buy dialog, adds one row per entry in "plans", and shows the dialog.
        new RunApi(context).post(new UserFunction().courseInfo(courseId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    // This local array hides the adapter's jsonArray field, so only the response
                    // list is used here. A missing "courses" key throws and no dialog appears.
                    final JSONArray jsonArray = response.getJSONArray("courses");

                    if (jsonArray != null && jsonArray.length() > 0) {

                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_buy_course);


                        ImageView courseImageView = dialog.findViewById(R.id.imageView);
                        TextView courseNameTextView = dialog.findViewById(R.id.courseName);
                        final TextView courseAmount = dialog.findViewById(R.id.courseAmount);
                        Button buyButton = dialog.findViewById(R.id.buyButton);
                        TableLayout tableLayout = dialog.findViewById(R.id.table);
                        // Clears any rows the layout already holds before the plan rows are added.
                        tableLayout.removeAllViews();


                        JSONObject jsonObject = (JSONObject) jsonArray.get(0);

                        final String courseName = jsonObject.getString("courseName");
                        String courseImg = jsonObject.getString("courseImg");
                        // Starts as the course's own price; when plans exist, the default plan
                        // below overwrites it.
                        coursePrice = jsonObject.getString("coursePrice");


                        //set text
                        courseNameTextView.setText(courseName);
                        Picasso.get().load("https://learning.example/adminImage/course/" + courseImg).placeholder(R.drawable.ic_list_placeholder).into(courseImageView);
                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);


                        // If "plans" is missing, a JSONException is thrown before dialog.show(),
                        // so nothing is shown.
                        PlanDetail[] planDetails = new Gson().fromJson(response.getJSONArray("plans").toString(), PlanDetail[].class);

                        if (planDetails != null && planDetails.length > 0) {

                            for (int i = 0; i < planDetails.length; i++) {

                                final PlanDetail planDetail = planDetails[i];

                                View relativeLayout = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);
                                TextView selectedAmountText = relativeLayout.findViewById(R.id.selectedAmountText);
                                TextView selectedMonthText = relativeLayout.findViewById(R.id.selectedMonthText);
                                final ImageView selectedPlanImageView = relativeLayout.findViewById(R.id.selectedPlanImageView);


                                selectedAmountText.setText(planDetail.getAmount() + "/");
                                selectedMonthText.setText(planDetail.getPackageDisplayName());

                                // The last plan is selected by default
                                if (i == planDetails.length - 1) {
                                    // With three plans, index 2 sets the shown price, the selected
                                    // icon and coursePackageId. With no plans, coursePackageId
                                    // keeps whatever value an earlier dialog left.
                                    coursePrice = planDetail.getAmount();
                                    courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePackageId = planDetail.getCoursePackageId();
                                }

                                relativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Resets every row's icon before marking the tapped one.
                                        // Each child is cast to RelativeLayout, so the root of
                                        // plan_list_item has to be one.
                                        for (int i = 0; i < tableLayout.getChildCount(); i++) {
                                            View childView = tableLayout.getChildAt(i);
                                            RelativeLayout relativeLayout = (RelativeLayout) childView;
                                            ImageView imageView = relativeLayout.findViewById(R.id.selectedPlanImageView);
                                            imageView.setImageResource(R.drawable.ic_double_arrow);
                                        }

                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                        coursePrice = planDetail.getAmount();
                                        coursePackageId = planDetail.getCoursePackageId();
                                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                        AnimationUtil.animate(context, courseAmount);
                                    }
                                });

                                tableLayout.addView(relativeLayout);
                            }
                        }

                        buyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Passes the price and package id selected at the moment of the
                                // tap.
                                pdfFragmentTabView.callPayment(courseId, courseName, coursePrice, coursePackageId);
                            }
                        });


                        dialog.show();


                        // Size the image container to a 16:9 ratio once it has been measured
                        Handler handler = new Handler();
                        // The 10 ms delay lets the shown dialog run a layout pass, so that the
                        // measured width is no longer 0. For example, a width of 1080 gives 607.5,
                        // which is cast down to a height of 607.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                int width = imageContainerRelativeLayout.getMeasuredWidth();
                                double height = width * 0.5625;

                                ViewGroup.LayoutParams params = imageContainerRelativeLayout.getLayoutParams();
                                params.height = (int) height;
                                imageContainerRelativeLayout.setLayoutParams(params);
                            }
                        }, 10);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
