package com.garveto.jinyong.other;

/**
 * Reads an Alipay PayTask result string (resultStatus={..};memo={..};result={..}) and turns its
 * status into a message.
 */
public class Result {

    private String result;

    public Result(String rawResult) {
        String status = getValue(rawResult, "resultStatus");
        if ("9000".equals(status)) {
            result = "支付成功";
        } else if ("8000".equals(status)) {
            result = "支付结果确认中";
        } else if ("6001".equals(status)) {
            result = "支付已取消";
        } else if ("6002".equals(status)) {
            result = "网络连接出错";
        } else {
            String memo = getValue(rawResult, "memo");
            result = memo == null || memo.length() == 0 ? "支付失败" : memo;
        }
    }

    public String getResult() {
        return result;
    }

    /**
     * The text between the braces of key={...}, or null when the key is absent.
     */
    private static String getValue(String content, String key) {
        if (content == null) {
            return null;
        }
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = content.indexOf("}", start);
        return end < 0 ? null : content.substring(start, end);
    }
}
