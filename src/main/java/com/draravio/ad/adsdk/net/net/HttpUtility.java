/*
 * Performs blocking HTTP GET requests and turns each one into an HttpCallResult holding a status
 * code and a text body. callHttpRequestAndResponse opens the connection, sets headers and
 * timeouts, and reads the status. A 200 reply's body goes to readZipResponse, which gunzips
 * through decompressGZIPContent, or to readTextResponse. Other replies take their text from the
 * "Exception" header, and thrown exceptions are mapped to 408 or 444. Because the request methods
 * are synchronized, each instance runs one request at a time.
 */
package com.draravio.ad.adsdk.net.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.net.exception.NetworkException;
import com.draravio.ad.adsdk.net.utilss.RuntimeContext;
import com.draravio.ad.adsdk.utils.RsUtils;
import com.draravio.ad.adsdk.utils.SystemUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/** Http数据的封装类<br/>
 * 实现一个简单的HTTP访问<br/>
 */

@SuppressLint("NewApi")
public class HttpUtility {

    /**
     * 调用成功
     */
    public static final int CALLRESULT_OK = 200;
    /**
     * 客户端调用出错
     */
    public static final int CALLRESULT_USER_ERROR = 444;
    /**
     * 服务抛出异常
     */
    public static final int CALLRESULT_SERVER_ERROR = 555;
    /**
     * 网页找不到
     */
    public static final int CALLRESULT_NOTWEBSIT_ERROR = 404;
    /**
     * 调用超时
     */
    public static final int CALLRESULT_TIMEOUT = 408;

    //默认5秒
    protected static final int REQUEST_HTTP_TIMEOUT = 5000;

    /**
     * The value is passed through to the request methods.
     */
    public static enum HttpMethod {GET, POST}

    /**
     * Proxy host and port are held as strings and are only read and written through the accessors
     * below.
     */
    String proxyHost;
    String proxyPort;

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * Passing null keeps the field-initialised empty exception map, so a new instance starts with
     * no registered mappings.
     */
    public HttpUtility() {
        registerException(null);
    }

    /** Http请求类<br/>
     * 以GET方式发起一个HTTP请求，并返回响应码与响应内容
     * @param sUrl 完整的Http请求路径，参数也包含在Url里面
     * @param sEncode 请求的字符集
     * @param method Get，Post方法（请求始终以GET发出）
     * @param nTimeOut 连接与读取超时（毫秒）
     * @return 返回Http调用的结果
     *
     */
    public synchronized HttpCallResult callHttpRequestAndResponse(String sUrl,
                                                                  String sEncode, HttpMethod method, int nTimeOut) {
        // The connection starts as null so that the catch block can tell whether openConnection
        // was reached before it disconnects.
        HttpURLConnection objConn = null;
        HttpCallResult result = new HttpCallResult();
        // The full URL, query parameters included, is written to the Android log under the tag
        // "draravio".
        Log.i("draravio", "pamara is " + sUrl);

        try {

            URL m_objURL = new URL(sUrl);
            objConn = (HttpURLConnection) m_objURL.openConnection();

            objConn.setDoInput(true); // 使用 URL 连接进行输入
            objConn.setRequestMethod("GET");
            objConn.setUseCaches(false); // 忽略缓存
            objConn.setRequestProperty("Accept-Charset", sEncode);
            objConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
            objConn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            objConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            objConn.setRequestProperty("User-Agent", "RuimiSDK/" + RsConfig.getInstance().getmSdkVersion() + "Android/" + RsConfig.getInstance().getAndroidVersion() + "Mobile/" + RsConfig.getInstance().getPhoneModel());
            objConn.setRequestProperty("User-Agent", "RuimiSDK1.3.1Anroid/" + SystemUtil.getSystemVersion() + "/" + SystemUtil.getSystemModel()+",1WebView");
            objConn.setRequestProperty("Cache-Control", "no-cache");
            objConn.setRequestProperty("Pragma", "no-cache");
            objConn.setReadTimeout(nTimeOut);
            objConn.setConnectTimeout(nTimeOut);
            
            objConn.setInstanceFollowRedirects(true);		//自动修正重定向

            // getResponseCode sends the request and waits for the status line, so connect and read
            // timeouts set above apply from here, and failures land in the catch block.
            result.state = objConn.getResponseCode();

            if (result.state == CALLRESULT_OK) {
                Map<String, List<String>> dicResponseHeaders = objConn.getHeaderFields();
                // Header map keys are case-sensitive strings, so both spellings are checked, and
                // the capitalised list is tried first.
                if (dicResponseHeaders.containsKey("Content-Encoding") || dicResponseHeaders.containsKey("content-encoding")) {
                    List<String> lsContentEncoding = dicResponseHeaders.get("Content-Encoding");
                    if (lsContentEncoding == null) {
                        lsContentEncoding = dicResponseHeaders.get("content-encoding");
                    }
                    // Only an exact first value of "gzip" is decompressed; any other encoding,
                    // "deflate" included, is read as plain text.
                    if (lsContentEncoding.get(0).equals("gzip")) {
                        result.result = readZipResponse(objConn);
                    } else {
                        result.result = readTextResponse(objConn);
                    }
                } else {
                    result.result = readTextResponse(objConn);
                }
            } else {
                // On a non-200 status the body is not read; the text comes from an "Exception"
                // response header, URL-decoded as UTF-8, or is "" when that header is absent.
                result.result = objConn.getHeaderField("Exception");

                if (result.result == null) {
                    result.result = "";
                } else {
                    result.result = URLDecoder.decode(result.result, "utf8");
                }
            }
            objConn.disconnect();
        } catch (Exception ex) {
            // A timeout is recognised by the SocketTimeoutException type or by a message
            // containing "timed out", and gets state 408; every other exception gets 444 with the
            // raw exception message.
            if (ex instanceof SocketTimeoutException ||
                    (ex.getMessage() != null && ex.getMessage().indexOf("timed out") >= 0)) {
                result.state = CALLRESULT_TIMEOUT;
                result.result = getErrMsgInner(result);
                if (result.result == null) {
                    result.result = ex.getMessage();
                }
            } else {
                result.state = CALLRESULT_USER_ERROR;
                result.result = ex.getMessage();
            }
            if (objConn != null) {
                objConn.disconnect();
            }
        }
        return result;
    }

    /**
     * 获取错误信息，重载本方法，提供错误翻译
     */
    public String getErrMsg(HttpCallResult objResult) {
        // For a state not in the switch, such as 500, getErrMsgInner returns "网络请求错误500".
        String sResult = getErrMsgInner(objResult);
        if (sResult == null) {
            sResult = "未知错误";
        }
        return sResult;
    }

    /**
     * 内部初始化错误信息，翻译错误信息
     */
    public String getErrMsgInner(HttpCallResult objResult) {
        // Each known code prefixes a Chinese label to the current result text, so a 408 with
        // result "x" yields "访问网络超时x".
        switch (objResult.state) {
            case CALLRESULT_USER_ERROR:
                return "客户端调用服务的方法出错，" + objResult.result;
            case CALLRESULT_SERVER_ERROR:
                return "服务器出错," + objResult.result;
            case CALLRESULT_NOTWEBSIT_ERROR:
                return "网页找不到" + objResult.result;
            case CALLRESULT_TIMEOUT:
                return "访问网络超时" + objResult.result;
            default:
                break;
        }
        return "网络请求错误" + objResult.state;
    }

    /**
     * Forwards to callHttpRequestAndResponse with the caller's timeout; note the argument order
     * differs here, with the timeout placed before the method.
     */
    public HttpCallResult callHttpRequestAndResponseWithoutParameter(Activity activity,
                                                                     String sUrl, String sEncode, int nTimeOut, HttpMethod method) {
        return callHttpRequestAndResponse(sUrl, sEncode, method, nTimeOut);
    }

    /**
     * Uses the 5000 ms default for both the connect and read timeouts, and re-entering the
     * synchronized request method on the same instance is allowed.
     */
    public synchronized HttpCallResult callHttpRequestAndResponseWithParameter(String sUrl,
                                                                               String sEncode, HttpMethod method) {
        return callHttpRequestAndResponse(sUrl, sEncode, method, REQUEST_HTTP_TIMEOUT);
    }

    /**
     * 读取Web正文数据
     *
     * @param conn -- 网络连接
     * @throws IOException
     * @throws UnsupportedEncodingException
     * @throws NetworkException 读取的数据长度与声明的长度不一致
     */
    public static String readTextResponse(HttpURLConnection conn) throws IOException, UnsupportedEncodingException,
            NetworkException {
        // getContentLength returns -1 when the length is unknown, which sends the code to the
        // single-line branch below.
        int nlength = conn.getContentLength();
        RuntimeContext.writeDebugMsg("HttpUtility",
                String.format("readResponse http length %s", String.valueOf(nlength)));
        int nReadLength = 0;
        InputStream objInputStream = conn.getInputStream();
        if (nlength > 0) {
            ByteArrayOutputStream objContent = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int nStepReadLength;

            //网页数据有可能分若干次传输
            do {
                // Each read asks for no more than the bytes still owed; with a length of 10000 the
                // reads request 4096, 4096 and then 1808.
                nStepReadLength = objInputStream.read(buffer, 0, Math.min(buffer.length, nlength - nReadLength));
                RuntimeContext.writeDebugMsg("HttpUtility",
                        String.format("InputStream read length %s", String.valueOf(nStepReadLength)));
                if (nStepReadLength > 0) {
                    // Only a read returning more than was asked for trips this check, since the
                    // requested count is already clamped to the remaining bytes.
                    if (nStepReadLength > nlength - nReadLength) {
                        throw new NetworkException("读取网络数据时出现数据逻辑错误");
                    }
                    objContent.write(buffer, 0, nStepReadLength);
                    nReadLength += nStepReadLength;
                }
            } while (nReadLength < nlength && nStepReadLength != -1);
            objInputStream.close();
            if (nReadLength != nlength) {
                throw new NetworkException("读取网络数据时出现数据不一致的缺陷");
            }
            return new String(objContent.toByteArray(), "utf-8");
        } else {
            // 长度未知时只读取第一行
            BufferedReader reader = new BufferedReader(new InputStreamReader(objInputStream, "utf-8"));
            // Only the first line is returned, decoded as UTF-8; an empty stream gives null.
            String s = reader.readLine();
            objInputStream.close();
            return s;
        }
    }

    /**
     * Collects the whole compressed body in memory before decompressing, so it is meant for small
     * responses.
     */
    public static String readZipResponse(HttpURLConnection conn) throws IOException {
        byte aryBuffer[] = new byte[128];
        byte[] aryContent = new byte[0];
        byte bTemp[];
        int iBytesRead;
        InputStream objResponseStream = conn.getInputStream();

        // 读取全部压缩数据
        while ((iBytesRead = objResponseStream.read(aryBuffer, 0, aryBuffer.length)) != -1) {
            int startPos = aryContent.length;
            bTemp = aryContent;
            aryContent = new byte[aryContent.length + iBytesRead];
            System.arraycopy(bTemp, 0, aryContent, 0, bTemp.length);
            System.arraycopy(aryBuffer, 0, aryContent, startPos, iBytesRead);
        }

        objResponseStream.close();

        return decompressGZIPContent(aryContent);
    }

    /**
     * 注册异常<br/>
     * 根据HTTP错误类型注册错误
     *
     * @param mapExceptionClass 注册的异常映射集合，即异常对应的错误代码<br/>
     *                          为Null时保留原有映射
     */
    public void registerException(TreeMap<Integer, Class<? extends Exception>> mapExceptionClass) {
        // A non-null map replaces the current one by reference after the old one is cleared, so
        // the caller's map becomes the live registry.
        if (mapExceptionClass != null) {
            m_dicExceptionClass.clear();
            m_dicExceptionClass = mapExceptionClass;
        }
    }

    private TreeMap<Integer, Class<? extends Exception>> m_dicExceptionClass = new TreeMap<Integer, Class<? extends Exception>>();

    /**
     * put replaces any class already registered for the same code.
     */
    protected void registerExceptionEntry(int nErrCode, Class<? extends Exception> classException) {
        m_dicExceptionClass.put(Integer.valueOf(nErrCode), classException);
    }

    private static String decompressGZIPContent(byte[] aryContent) throws IOException {
        byte aryBuffer[] = new byte[128];
        byte aryDecompressedContent[] = new byte[0];
        byte aryTemp[];
        int iBytesRead;
        GZIPInputStream objGZIPStream = null;

        try {
            // Throws IOException if the bytes do not start with a valid gzip header, and the
            // finally block still runs.
            objGZIPStream = new GZIPInputStream(new ByteArrayInputStream(aryContent));

            // 将GZIP文档解压
            while ((iBytesRead = objGZIPStream.read(aryBuffer)) != -1) {
                int startPos = aryDecompressedContent.length;
                aryTemp = aryDecompressedContent;
                aryDecompressedContent = new byte[aryDecompressedContent.length + iBytesRead];
                System.arraycopy(aryTemp, 0, aryDecompressedContent, 0, aryTemp.length);
                System.arraycopy(aryBuffer, 0, aryDecompressedContent, startPos, iBytesRead);
            }
        } catch (IOException ex) {
            throw ex;
        } finally {
            if (objGZIPStream != null) {
                objGZIPStream.close();
            }
        }

        // The decompressed bytes are always decoded as UTF-8, whatever charset the caller
        // requested.
        return new String(aryDecompressedContent, "utf8");
    }
    
    private void setCookie(HttpURLConnection objConn, String cookie) {
    	if(!TextUtils.isEmpty(cookie)){
    		// Takes the text between the first "; " and the last ";", so "k=v; expires=A, B;
    		// path=/" gives "expires=A, B". Inputs with fewer than two ';' or with no ',' after
    		// '=' make substring throw StringIndexOutOfBoundsException.
    		String time = cookie.substring(cookie.indexOf(";") + 2,
    				cookie.lastIndexOf(";"));
    		String validcookietime = time.substring(time.indexOf("=") + 1);
    		// Removes only the first comma, turning "A, B" into "A B" before it is checked.
    		String realvalidcookietime = validcookietime.subSequence(0,
    				validcookietime.indexOf(","))
    				+ validcookietime.substring(validcookietime.indexOf(",") + 1);
    		Log.i("jsontest", time + "\n" + validcookietime + "\n"
    				+ realvalidcookietime);
    		// The Cookie header, holding only the "k=v" part before the first ';', is sent only
    		// when RsUtils.isCookitimeValid returns false for the parsed time.
    		if (!(RsUtils.isCookitimeValid(realvalidcookietime))) {
    			objConn.setRequestProperty(
    					"Cookie",
    					String.valueOf(cookie.subSequence(0, cookie.indexOf(";"))));
    		}
    	}
    }

    /**
     * Encodes a string in Java's modified UTF-8 and writes only the encoded bytes to the wrapped
     * stream, with no two-byte length prefix.
     */
    private class UTFwriter {

        public DataOutputStream dataOutputStream = null;

        public UTFwriter(DataOutputStream utfout) {
            dataOutputStream = utfout;
        }

        /**
         * Counts 1 byte for U+0001–U+007F and 2 bytes for U+0000 and U+0080–U+07FF. Everything
         * higher counts 3 bytes, including each half of a surrogate pair.
         */
        private long countUTFBytes(String str) {
            int stringLength = str.length();
            int utfLength = 0;
            int c, count = 0;
            for (count = 0; count < stringLength; count++) {
                c = str.charAt(count);
                if ((c >= 0x0001) && (c <= 0x007F)) {
                    utfLength++;
                } else if (c > 0x07FF) {
                    utfLength += 3;
                } else {
                    utfLength += 2;
                }
            }
            return utfLength;
        }

        public final void writeUTF(String str) throws UTFDataFormatException {
            long utflen = countUTFBytes(str);
            // 65535 is the largest length an unsigned 16-bit count can hold, the same limit
            // DataOutputStream.writeUTF applies.
            if (utflen > 65535) {
                throw new UTFDataFormatException("UTFwrite");
            }
            writeUTFBytes(str, utflen);
        }

        void writeUTFBytes(String str, long utflen) {
            int strlen = str.length();
            int c, count = 0;
            int ubuf_AL = (int) utflen;
            byte[] ubuf = new byte[ubuf_AL];
            for (int i = 0; i < strlen; i++) {
                c = str.charAt(i);
                // U+0000 fails c > 0 and falls to the two-byte branch, becoming 0xC0 0x80, which
                // matches the count from countUTFBytes.
                if (c > 0 && c <= 127) {
                    ubuf[count++] = (byte) c;
                } else if (c <= 2047) {
                    // 'é' (0xE9) becomes 0xC3 0xA9: 0xE9>>6 is 3, giving 0xC3, and 0xE9&0x3F is
                    // 0x29, giving 0xA9.
                    ubuf[count++] = (byte) (0xC0 | 0x1F & (c >> 6));
                    ubuf[count++] = (byte) (0x80 | 0x3F & c);
                } else {
                    // '中' (U+4E2D) becomes 0xE4 0xB8 0xAD, taking 4, then 0x38, then 0x2D from
                    // successive 4-, 6- and 6-bit groups.
                    ubuf[count++] = (byte) (0xE0 | 0xf & (c >> 12));
                    ubuf[count++] = (byte) (0x80 | 0x3F & (c >> 6));
                    ubuf[count++] = (byte) (0x80 | 0x3F & c);
                }
            }
            try {
                // A write failure is only printed, so callers of writeUTF see no IOException from
                // the stream itself.
                dataOutputStream.write(ubuf, 0, count);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
