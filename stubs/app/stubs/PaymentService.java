/*
 * Stand-in for the payment service that the app hands course orders to. It takes no money and
 * reaches nobody: it keeps the last order it was handed and answers that it was not paid.
 */
package stubs;

public class PaymentService {
    /** The last order: course id, course name, amount and package id. */
    public static volatile String[] lastOrder;

    public static boolean pay(String courseId, String courseName, String amount, String coursePackageId) {
        lastOrder = new String[]{courseId, courseName, amount, coursePackageId};
        return false;
    }
}
