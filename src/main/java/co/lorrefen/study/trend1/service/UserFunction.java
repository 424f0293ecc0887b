package co.lorrefen.study.trend1.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the form parameters of each API request; RunApi posts them.
 */
public class UserFunction {
    public Map<String, String> courseInfo(String courseId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", "courseInfo");
        params.put("courseId", courseId);
        return params;
    }
}
