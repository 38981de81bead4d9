/*
 * Sends GET and POST requests and returns the response body as a string, or null when the
 * connection or TLS setup fails, since those errors are only logged. Each public method opens a
 * configured connection through openConnection, may add request settings, then passes it to
 * readResponse, which sends the request and reads the body. A non-200 status escapes as
 * HttpStatusException. Once opened, the connection is disconnected in finally, whether the call
 * returns or throws.
 */
package com.netease.loginapi.http;

import android.os.Build;

import com.netease.loginapi.LoginLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpHelper {

    private static final String TAG = HttpHelper.class.getSimpleName();



    /**
     * Callers must treat a null result as failure, because I/O and TLS setup errors are swallowed
     * here after logging.
     */
    public static String get(String url) throws HttpStatusException {
        HttpURLConnection conn = null;
        String result = null;

        try {
            conn = openConnection(url, "GET");
            result = readResponse(conn);
        } catch (IOException e) {
            LoginLog.logWarn(TAG, LoginLog.toStackString(e));
        } catch (KeyManagementException e) {
            LoginLog.logWarn(TAG, LoginLog.toStackString(e));
        } catch (NoSuchAlgorithmException e) {
            LoginLog.logWarn(TAG, LoginLog.toStackString(e));
        } finally {
            if(conn != null) {
                conn.disconnect();
                LoginLog.logInfo(TAG, "get disconnect");
            }
        }

        return result;
    }

	public static String getWithMeta(String url, String meta) throws HttpStatusException {
		HttpURLConnection conn = null;
		String result = null;
		
		try {
			conn = openConnection(url, "GET");
			// The header must be set before readResponse calls getResponseCode, because that call
			// sends the request and later header changes throw IllegalStateException.
			conn.setRequestProperty("yd-meta", meta);
			result = readResponse(conn);
		} catch (IOException e) {
			LoginLog.logWarn(TAG, LoginLog.toStackString(e));
		} catch (KeyManagementException e) {
			LoginLog.logWarn(TAG, LoginLog.toStackString(e));
		} catch (NoSuchAlgorithmException e) {
			LoginLog.logWarn(TAG, LoginLog.toStackString(e));
		} finally {
			if(conn != null) {
				conn.disconnect();
				LoginLog.logInfo(TAG, "sso disconnect");
			}
		}
		
		return result;
	}

    /**
     * Calling getResponseCode sends the request, so every request setting must already be made.
     * For status 200 each line gets a trailing newline, so a body "a\r\nb" comes back as "a\nb\n".
     * For other statuses the error stream is joined without separators and thrown. An IOException
     * yields null.
     */
    private static String readResponse(HttpURLConnection conn) throws HttpStatusException {
        BufferedReader rd = null;
        StringBuilder sb = new StringBuilder();
        String result = null;
        String line;

        try {
            int resCode = conn.getResponseCode();
            LoginLog.logInfo(TAG, "response code: " + resCode);
            if (resCode == HttpURLConnection.HTTP_OK) {
                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = rd.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                result = sb.toString();
            } else {
                // Without an error body only the code is thrown.
                if (conn.getErrorStream() == null) {
                    throw new HttpStatusException(resCode, "");
                }
                rd = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                throw new HttpStatusException(resCode, sb.toString());
            }
        } catch (IOException e) {
            LoginLog.logWarn(TAG, LoginLog.toStackString(e));
        } finally {
            if(rd != null) {
                try {
                    rd.close();
                    LoginLog.logInfo(TAG, "buffer close");
                } catch (IOException e) {
                    LoginLog.logWarn(TAG, LoginLog.toStackString(e));
                }
            }
        }

		return result;
	}

	public static String post(String url) throws HttpStatusException {
		HttpURLConnection conn = null;
		String result = null;
		
		try {
			conn = openConnection(url, "POST");
			conn.setDoOutput(true);
			// A chunk length of 0 selects the default chunk size, so the request goes out without
			// a fixed Content-Length.
			conn.setChunkedStreamingMode(0);
			result = readResponse(conn);
		} catch (IOException e) {
			LoginLog.logWarn(TAG, LoginLog.toStackString(e));
		} catch (KeyManagementException e) {
			LoginLog.logWarn(TAG, LoginLog.toStackString(e));
		} catch (NoSuchAlgorithmException e) {
			LoginLog.logWarn(TAG, LoginLog.toStackString(e));
		} finally {
			if(conn != null) {
				conn.disconnect();
				LoginLog.logInfo(TAG, "post disconnect");
			}
		}
		
		return result;
	}

    private static HttpURLConnection openConnection(String urlStr, String requestMethod) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        URL url = new URL(urlStr);
        HttpURLConnection conn;
        // For https, each connection gets its own TLS context whose only trust manager is
        // ServerTrustManager, and host names are checked by RegHostnameVerifier.
        if(urlStr.startsWith("https:")) {
            HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
            conn = https;
            https.setHostnameVerifier(new RegHostnameVerifier());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] {new ServerTrustManager()}, null);
            https.setSSLSocketFactory(sslContext.getSocketFactory());
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }

        // Below API level 8, keep-alive is turned off through a process-wide system property,
        // which affects every later connection in the process, not just this one.
        if(Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }

        conn.setRequestProperty("yd-version", "1.2.4");
        conn.setRequestMethod(requestMethod);
        // Timeouts are in milliseconds: 20 seconds to connect and 60 seconds per read. When one
        // expires, the IOException is caught in readResponse and the caller gets null.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(60000);

        return conn;
    }

}
