package co.lorrefen.study.trend1;

/**
 * One plan of a course, read by Gson from the course-info answer.
 */
public class PlanDetail {
    private String amount;
    private String packageDisplayName;
    private String coursePackageId;

    public String getAmount() {
        return amount;
    }

    public String getPackageDisplayName() {
        return packageDisplayName;
    }

    public String getCoursePackageId() {
        return coursePackageId;
    }
}
