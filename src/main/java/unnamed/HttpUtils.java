/*
 * Runs HTTP GET, POST and PUT requests and file downloads, and reports each result to an Android
 * Handler as a Message whose what is a code the caller supplies. The Apache HttpClient methods
 * build a new client through createClient on every call. The HttpURLConnection methods open their
 * own connection and use a 40-second connect timeout instead. Both paths add a bearer
 * Authorization header only when the token is non-empty. Every method blocks until the response
 * has been read, so callers run them off the UI thread and read the outcome from what, arg1 and
 * obj. Downloads first pass the target name through checkInsideDir, so a file is only written
 * inside the directory that FileUtils returns.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torvavel.vpn.ui.MainActivity;
import com.torvavel.vpn.ui.MyApplication;
import com.torvavel.vpn.ui.bean.ShareBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP helper methods; results are reported through a Handler where one is given.
 */
public class HttpUtils {
    /**
     * Set as the content charset in createClient; the request bodies and response decoding below
     * name UTF-8 themselves.
     */
    private static final String CHARSET = HTTP.UTF_8; 
    /**
     * Overwritten by every createClient call, so it only holds the most recently built client; the
     * request methods keep their own local reference and never read this field.
     */
    private static HttpClient client = null;
    /**
     * Used in createClient as both the socket read timeout and the connect timeout, 15000 ms each,
     * so only the HttpClient-based methods are bound by it.
     */
    private static Integer timeoutMillis = 15000;
    
    /**
     * Resolves the directory and the joined child to canonical paths, which removes ".." segments
     * and resolves links, then requires the child to start with the directory path plus a
     * separator. For example, with directory /a/certs, the name "../x" resolves to /a/x and
     * throws, while "c.crt" resolves to /a/certs/c.crt and passes. The thrown IOException lands in
     * the caller's catch block, which reports failure to the handler before any file is created.
     */
    private static void checkInsideDir(String dirPath, String name) throws IOException {
        File dir = new File(dirPath).getCanonicalFile();
        File target = new File(dir, name).getCanonicalFile();
        String base = dir.getPath();
        // Adding the separator stops a sibling such as /a/certs2 from passing a prefix test
        // against /a/certs. It also rejects a name like "." that resolves to the directory itself.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!target.getPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
    }
    
    /**
     * Builds an HTTP/1.1 client with a UTF-8 content charset, plain sockets on port 80 and the
     * library's default SSL socket factory on port 443. Each call creates a new connection
     * manager, so connections are never pooled across requests made through separate calls.
     */
    public static HttpClient createClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, CHARSET);
        // With expect-continue, a request that has a body sends its headers first and waits for
        // the server's 100 response before it sends the body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        
        // register http and https schemes
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        
        // A thread-safe connection manager lets the returned client be used from several threads
        // at once.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params,
                schReg);
        // Both timeouts are set on the same params object that DefaultHttpClient receives below,
        // so they take effect even though they are set after the connection manager is built.
        params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, timeoutMillis);
        params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeoutMillis);
        client = new DefaultHttpClient(conMgr, params);
        
        return client;
    }
    
    /**
     * Sends a GET request and posts the status code and body to the handler.
     */
    public static void sendHttpGet(String urlStr, String token, Handler handler, int what){
        // data stays null unless the server answers 200 with an entity. statusCode keeps
        // StatusCodes.CODE_801 when no response arrives, so a DNS failure or timeout still puts a
        // defined value in arg1.
        String data = null;
        int statusCode = StatusCodes.CODE_801;
        try{
            HttpClient client = createClient();
            HttpGet get = new HttpGet(urlStr);
            // A null or empty token sends no Authorization header at all, not an empty bearer
            // value.
            if (token != null && !"".equals(token)) {
                get.setHeader("Authorization", "bearer " + token);
            }
            get.setHeader("DeviceID", ApiClient.deviceId);
            // Accept-Language is added only when AppUtils.getLocale returns a non-empty string.
            String language = AppUtils.getLocale(com.torvavel.vpn.ui.MyApplication.getContext());
            if(language!=null && language.length()>0){
				get.setHeader("Accept-Language", language);
			}
            HttpResponse httpRep = client.execute(get);   
            statusCode = httpRep.getStatusLine().getStatusCode();
            // Only a 200 body is read. Any other status, for example 404, produces a message with
            // arg1 404 and obj null.
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = httpRep.getEntity();
                if (entity != null) {
                    data = EntityUtils.toString(entity, "utf-8");
                }
            } 
                
            // With a null handler the request still runs, but its result is dropped.
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = statusCode;
                // An empty body leaves obj null, so the receiver sees the same thing for "no body"
                // as for a non-200 status.
                if(data!=null && data.length()>0){
                    msg.obj = data;                
                }
                handler.sendMessage(msg);
            }
        }
        catch(Exception e){
            // On failure obj holds the exception's toString and arg1 keeps the last status seen. A
            // failure while reading a 200 body therefore arrives as arg1 200 with an exception
            // string in obj, so receivers check obj together with arg1.
            e.printStackTrace();
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = statusCode;
                msg.obj = e.toString();
                handler.sendMessage(msg);
            }
        }
    }
    
    /**
     * Synchronous form of sendHttpGet with the same headers. It returns the body only on 200, null
     * on any other status or exception, and an empty string for an empty 200 entity.
     */
    public static String getText(String urlStr, String token) {
        String data = null;
        try{
            HttpClient client = createClient();
            HttpGet get = new HttpGet(urlStr);
            if (token != null && !"".equals(token)) {
                get.setHeader("Authorization", "bearer " + token);
            }
            get.setHeader("DeviceID", ApiClient.deviceId);
            String language = AppUtils.getLocale(com.torvavel.vpn.ui.MyApplication.getContext());
            if(language!=null && language.length()>0){
				get.setHeader("Accept-Language", language);
			}
            HttpResponse httpRep = client.execute(get);
            if (httpRep.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpRep.getEntity();
                if (entity != null) {
                    data = EntityUtils.toString(entity, "utf-8");
                }
            } 
        }
        catch(Exception e){
            // The exception is only printed; the caller sees just the null return.
            e.printStackTrace();            
        }
        return data;
    }
    
    /**
     * Sends a form-encoded POST request and posts the status code and body to the handler.
     * Nothing is sent when keys or values are empty.
     */
    public static void sendHttpPost(String urlStr, String[] keys, Object[] keyValues, String token, Handler handler, int what){
    	// Logs the target URL before validating the arguments, so even rejected calls are logged.
    	Logger.info("HttpUtils","sendHttpPost urlStr="+urlStr);
        int statusCode = StatusCodes.CODE_801;
        // Returns before any request is made and without sending any message, so a caller that
        // waits on the handler gets no reply when keys or values are null or empty.
        if (keys == null || keys.length == 0 || keyValues == null || keyValues.length == 0) {
        	return;
        }  
    	try{
			HttpClient client = createClient();
			HttpPost post = new HttpPost(urlStr);
	        if (token != null && !"".equals(token)) {
	            post.setHeader("Authorization", "bearer " + token);
	        }
	        post.setHeader("DeviceID", ApiClient.deviceId);
	        String language = AppUtils.getLocale(com.torvavel.vpn.ui.MyApplication.getContext());
	        if(language!=null && language.length()>0){
				post.setHeader("Accept-Language", language);
			}
	        
	        // Pairs are built by index, so keyValues must be at least as long as keys. A shorter
	        // array throws ArrayIndexOutOfBoundsException, which reaches the outer catch and is
	        // reported as an error message. Extra values are ignored.
	        List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	        String key;
	        Object value;
	        
	        for (int i = 0, len=keys.length; i < len; i++) {
	            key = keys[i];
                value = keyValues[i];
                // Integer values are turned into text, for example 42 becomes "42". Every other
                // value is cast to String below, so a value of any other type throws
                // ClassCastException and is reported through the outer catch.
                if(value instanceof Integer){
                	try{
                		nvps.add(new BasicNameValuePair(key, String.valueOf(value)));
                	} catch(Exception e) {
                		e.printStackTrace();
                		nvps.add(new BasicNameValuePair(key, ""));
                	}
                }else {
                	Logger.info("HttpUtils","sendHttpPost key="+key+", Value="+(String)value);
                	nvps.add(new BasicNameValuePair(key, (String)value));
                }                  
	        }
	        // Encodes the pairs as application/x-www-form-urlencoded UTF-8, so key "q" with value
	        // "a b" is sent as "q=a+b".
	        post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
	
	        HttpResponse httpRep = client.execute(post);
	        statusCode = httpRep.getStatusLine().getStatusCode();
	        String data = null;
	        // Same reading rule as sendHttpGet: only a 200 body becomes obj, and an empty body
	        // leaves obj null.
	        if (statusCode == HttpStatus.SC_OK) {
	            HttpEntity entity = httpRep.getEntity();
	            if (entity != null) {
	                data = EntityUtils.toString(entity, "utf-8");
	            }
	        } 

	        if (handler != null) {
	            Message msg = Message.obtain();
	            msg.what = what;
	            msg.arg1 = statusCode;
	            if(data!=null && data.length()>0){
	                msg.obj = data;                
	            }
	            handler.sendMessage(msg);
	        }
        }
        catch(Exception e){
            e.printStackTrace();
            // arg1 is StatusCodes.CODE_801 if execute failed, otherwise the status already
            // received.
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = statusCode;
                msg.obj = e.toString();
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Sends a form-encoded PUT request and posts the status code and body to the handler.
     */
    public static void sendHttpPut(String urlStr, String[] keys, Object[] values, String token, Handler handler, int what){
        // The status starts at StatusCodes.CODE_801 for the same reason as in sendHttpGet, and sb
        // collects the 200 body.
        int statusCode = StatusCodes.CODE_801;
        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        BufferedInputStream bis = null;
        try{
            HttpClient client = createClient();
            HttpPut put = new HttpPut(urlStr);
            if (token != null && !"".equals(token)) {
                put.setHeader("Authorization", "bearer " + token);
            }
            put.setHeader("DeviceID", ApiClient.deviceId);
            String language = AppUtils.getLocale(com.torvavel.vpn.ui.MyApplication.getContext());
            if(language!=null && language.length()>0){
				put.setHeader("Accept-Language", language);
			}
            List <NameValuePair> nvps = new ArrayList <NameValuePair>();
            String key;
            Object value;
            
            // Unlike sendHttpPost, null or empty keys do not stop the call. The PUT is still sent,
            // with an empty form body.
            if(keys != null && keys.length > 0){
                for (int i = 0, len=keys.length; i < len; i++) {
                    key = keys[i];
                    // values is read at each index of keys, so it must be non-null and at least as
                    // long as keys. A null value here is cast to String and sent as the pair's
                    // value.
                    value = values[i];
                    if(value instanceof Integer){
                        try{
                            nvps.add(new BasicNameValuePair(key, String.valueOf(value)));
                        }
                        catch(Exception e){
                            e.printStackTrace();
                            nvps.add(new BasicNameValuePair(key, ""));
                        }
                    }
                    else{
                        nvps.add(new BasicNameValuePair(key, (String)value));
                    }                                                      
                }
            }       
            put.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

            HttpResponse httpRep = client.execute(put);
            statusCode = httpRep.getStatusLine().getStatusCode();
            // The body is read by hand instead of with EntityUtils. A 200 with no entity throws at
            // getContent and is reported through the catch branch with arg1 200.
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = httpRep.getEntity();
                is = entity.getContent();
                bis = new BufferedInputStream(is);
                // The body is read in chunks of up to 1024 bytes into memory, so its whole size is
                // held in memory before it is decoded.
                byte[] buf = new byte[1024];
                int ll = 0;
                // Bytes are decoded once at the end, so a character split between reads stays whole.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while ((ll = bis.read(buf)) != -1) {
                    bytes.write(buf, 0, ll);
                }
                sb.append(bytes.toString("UTF-8"));
            } 
             
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = statusCode;
                // sb is never null here, so this check only matters for an empty body, which
                // leaves obj null.
                if(sb != null && sb.length() > 0){
                    msg.obj = sb.toString();                
                }
                handler.sendMessage(msg);
            }
        }
        catch(Exception e){
            e.printStackTrace();
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = statusCode;
                msg.obj = e.toString();
                handler.sendMessage(msg);
            }
        }
        finally {
            // Runs on every path. A failure while closing is only printed and does not replace a
            // message that was already sent.
            try{
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();            
            }
        }
    }

	
	/**
	 * Posts the body string unchanged over HttpURLConnection, posts the 200 response text to the
	 * handler as obj, and also returns it. No DeviceID or Accept-Language header is sent. On a
	 * non-200 status or an exception the handler gets an empty message and the method returns an
	 * empty string.
	 */
	public static String postString(String urlStr, String body, String token, Handler handler, int what) {
		StringBuffer sb = new StringBuffer();
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			// This system property turns off HTTP keep-alive for every HttpURLConnection in the
			// process from now on, not only for this request.
			System.setProperty("http.keepAlive", "false");
			URL url = new URL(urlStr);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Output has to be enabled before getOutputStream can be used to send the body.
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Charsert", "UTF-8");
			if (token != null && !"".equals(token)) {
	            connection.setRequestProperty("Authorization", "bearer " + token);
	        }
			// This bounds only the connect phase; no read timeout is set here, so reading the
			// response can wait without a limit.
			connection.setConnectTimeout(40000);
			// getBytes uses the platform default charset, which is UTF-8 on Android. A null body
			// throws here and is reported as an empty message.
			connection.getOutputStream().write(body.getBytes());
			connection.getOutputStream().flush();
			connection.getOutputStream().close();
			// This call completes the request and blocks until the status line arrives.
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = connection.getInputStream();
				bis = new BufferedInputStream(is);
				byte[] buf = new byte[1024];
				int ll = 0;
				// Bytes are decoded once at the end, so a character split between reads stays whole.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while ((ll = bis.read(buf)) != -1) {
					bytes.write(buf, 0, ll);
				}
				sb.append(bytes.toString("UTF-8"));
				// Only what and obj are set; arg1 stays 0 because the status is known to be 200 on
				// this path.
				if (handler != null) {
	                Message msg = Message.obtain();
	                msg.what = what;
	                msg.obj = sb.toString();
	                handler.sendMessage(msg);
	            }
			}
			else{
			    // A non-200 status sends a message with only what set, the same as an exception
			    // does, so the receiver can't tell the two apart.
			    if (handler != null) {
                    handler.sendEmptyMessage(what);
                }
			} 
		} catch (Exception e) {
			e.printStackTrace();
            if (handler != null) {
                handler.sendEmptyMessage(what);
            }
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// The return value matches obj on success and is an empty string on every failure path.
		Log.d("", "sb=" + sb.toString());
		return sb.toString();
	}
    
    /**
     * GET counterpart of postString with the same reporting: the body is posted as obj and
     * returned on 200, and an empty message and an empty string are the result otherwise.
     */
    public static String getStringWithHandler(String urlstr, String token, final Handler handler, final int what){
        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        BufferedInputStream bis = null;
        try{
            URL url = new URL(urlstr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // With output disabled and no body written, the connection stays a plain GET.
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charsert", "UTF-8");
            if (token != null && !"".equals(token)) {
                connection.setRequestProperty("Authorization", "bearer " + token);
            }
            connection.setConnectTimeout(40000);
            // The request is sent here; there is no separate connect call.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                bis = new BufferedInputStream(is);
                byte[] buf = new byte[1024];
                int ll = 0;
                // Bytes are decoded once at the end, so a character split between reads stays whole.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while ((ll = bis.read(buf)) != -1) {
                    bytes.write(buf, 0, ll);
                }
                sb.append(bytes.toString("UTF-8"));
                if (handler != null) {
                    Message msgObj = Message.obtain();
                    msgObj.what = what;
                    msgObj.obj = sb.toString();
                    handler.sendMessage(msgObj);
                }
            }
            else{
                // Same as the exception path: what only, obj null.
                if (handler != null) {
                    handler.sendEmptyMessage(what);
                }
            } 
        }
        catch(Exception e){
            e.printStackTrace();
            if (handler != null) {
                handler.sendEmptyMessage(what);
            }
        }
        finally {
            try{
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();            
            }
        }
        // The empty string returned on failure is the initial contents of sb.
        Log.d("", "sb="+sb.toString());
        return sb.toString();
    }
    
    /**
     * PUT counterpart of postString. Unlike postString, it leaves the http.keepAlive property as
     * it is.
     */
    public static String putString(String urlstr, String body, String token, final Handler handler, final int what){
        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        BufferedInputStream bis = null;
        try{
            URL url = new URL(urlstr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Charsert", "UTF-8");
            if (token != null && !"".equals(token)) {
                connection.setRequestProperty("Authorization", "bearer " + token);
            }
            // Opening the output stream connects and sends the body, encoded in the platform
            // default charset.
            connection.getOutputStream().write(body.getBytes());
            connection.getOutputStream().flush();
            connection.getOutputStream().close();
            connection.setConnectTimeout(40000);
            // A 200 is the only success; any other status, including 201 or 204, is reported as an
            // empty message.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                bis = new BufferedInputStream(is);
                byte[] buf = new byte[1024];
                int ll = 0;
                // Bytes are decoded once at the end, so a character split between reads stays whole.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while ((ll = bis.read(buf)) != -1) {
                    bytes.write(buf, 0, ll);
                }
                sb.append(bytes.toString("UTF-8"));
                if (handler != null) {
                    Message msgObj = Message.obtain();
                    msgObj.what = what;
                    msgObj.obj = sb.toString();
                    handler.sendMessage(msgObj);
                }
            }
            else{
                if (handler != null) {
                    handler.sendEmptyMessage(what);
                }
            } 
        }
        catch(Exception e){
            e.printStackTrace();
            if (handler != null) {
                handler.sendEmptyMessage(what);
            }
        }
        finally {
            try{
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();            
            }
        }
        Log.d("", "sb="+sb.toString());
        return sb.toString();
    }
    
    /**
     * Downloads the response into the certificates directory under fileName. sb is never appended
     * to, so the return value is always an empty string. Success sends obj as an empty string,
     * while failure sends obj null, so receivers tell them apart by whether obj is null.
     */
    public static String downloadFile(String urlstr, String fileName, String token, final Handler handler, final int what){
        StringBuffer sb = new StringBuffer();
        BufferedInputStream bis = null;
        InputStream is = null;
        FileOutputStream outputStream = null;
        OutputStream out = null;
        try{
            URL url = new URL(urlstr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charsert", "UTF-8");
            if (token != null && !"".equals(token)) {
                connection.setRequestProperty("Authorization", "bearer " + token);
            }
            connection.setConnectTimeout(40000);
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The name is checked only after a 200, so no file is created for any other
                // status. A rejected name throws IOException and is reported as an empty message.
                checkInsideDir(FileUtils.getCertsDir().getPath(), fileName);
                File file = FileUtils.createFile(FileUtils.getCertsDir().getPath(), fileName);
                // A FileOutputStream opened without append truncates the file, so a repeated
                // download replaces the old content.
                outputStream = new FileOutputStream(file);
                out = new BufferedOutputStream(outputStream);
                is = connection.getInputStream();
                bis = new BufferedInputStream(is);
                byte[] buf = new byte[1024];
                int ll = 0;
                while ((ll = bis.read(buf)) != -1) {
                    out.write(buf, 0, ll);
                }
                // Flushing before notifying hands every buffered byte to the file stream before
                // the handler is told. The streams themselves are closed in finally, after the
                // message has been sent.
                out.flush();
                if (handler != null) {
                    Message msgObj = Message.obtain();
                    msgObj.what = what;
                    msgObj.obj = sb.toString();
                    handler.sendMessage(msgObj);
                }
            }
            else{
                if (handler != null) {
                    handler.sendEmptyMessage(what);
                }
            } 
        }
        catch(Exception e){
            e.printStackTrace();
            if (handler != null) {
                handler.sendEmptyMessage(what);
            }
        }
        finally {
            try{
                // Input streams are closed first, then the buffered output stream, then the file
                // stream underneath it.
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();            
            }
        }
        Log.d("", "sb="+sb.toString());
        return sb.toString();
    }

    /**
     * Downloads the share image into the images directory and posts the bean to the handler.
     */
    public static void downloadImage(ShareBean shareBean, String token, Handler handler, int what){
		// Declared outside the try block so that finally can close whichever streams were opened.
		BufferedInputStream bis = null;
		InputStream is = null;
		FileOutputStream outputStream = null;
		OutputStream out = null;
		try {
			HttpClient client = createClient();
			// A null shareBean throws here and is reported as an empty message, the same as a
			// failed request.
			HttpGet get = new HttpGet(shareBean.getImgUrl());
			if (token != null && !"".equals(token)) {
				get.setHeader("Authorization", "bearer " + token);
			}
			HttpResponse httpRep = client.execute(get);
			if (httpRep.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Both the check and the file creation take the name from shareBean, so the saved
				// file is exactly what getImageName reports.
				checkInsideDir(FileUtils.getImagesDir().getPath(),
						shareBean.getImageName());
				File file = FileUtils.createFile(FileUtils.getImagesDir()
						.getPath(), shareBean.getImageName());
				outputStream = new FileOutputStream(file);
				out = new BufferedOutputStream(outputStream);
				is = httpRep.getEntity().getContent();
				bis = new BufferedInputStream(is);
				byte[] buf = new byte[1024];
				int ll = 0;
				while ((ll = bis.read(buf)) != -1) {
					out.write(buf, 0, ll);
				}
				out.flush();
				if (handler != null) {
					Message msgObj = Message.obtain();
					msgObj.what = what;
					// On success obj is the bean itself, so the receiver finds the saved file
					// through its getImageName. Failure messages leave obj null.
					msgObj.obj = shareBean;
					handler.sendMessage(msgObj);
				}
			} else {
				if (handler != null) {
					handler.sendEmptyMessage(what);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				handler.sendEmptyMessage(what);
			}
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

    /**
     * Downloads a file into the certificates directory and notifies the handler when done.
     */
    public static void downloadFileNotify(String urlstr, String fileName, String token, final Handler handler, final int what){
		// Declared before the try block so that finally can close every stream that was opened.
		BufferedInputStream bis = null;
		InputStream is = null;
		FileOutputStream outputStream = null;
		OutputStream out = null;
		try {
			HttpClient client = createClient();
			HttpGet get = new HttpGet(urlstr);
			if (token != null && !"".equals(token)) {
				get.setHeader("Authorization", "bearer " + token);
			}
			HttpResponse httpRep = client.execute(get);
			if (httpRep.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Same containment check as downloadFile, before any file is created.
				checkInsideDir(FileUtils.getCertsDir().getPath(), fileName);
				File file = FileUtils.createFile(FileUtils.getCertsDir()
						.getPath(), fileName);
				outputStream = new FileOutputStream(file);
				out = new BufferedOutputStream(outputStream);
				is = httpRep.getEntity().getContent();
				bis = new BufferedInputStream(is);
				byte[] buf = new byte[1024];
				int ll = 0;
				while ((ll = bis.read(buf)) != -1) {
					out.write(buf, 0, ll);
				}
				out.flush();
				if (handler != null) {
					// Success and failure send the same empty message, so the message alone does
					// not tell the receiver whether the file was written.
					handler.sendEmptyMessage(what);
				}
			} else {
				if (handler != null) {
					handler.sendEmptyMessage(what);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				handler.sendEmptyMessage(what);
			}
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
    
    /**
     * Downloads the upgrade package, reporting progress, completion or failure as MainActivity's
     * MSG_DOWNLOAD_ messages.
     * Stops and deletes the partial file when MainActivity.upgradeCancelled is set.
     */
    public static void downloadUpdate(String urlstr, final Handler handler){
        // Declared before the try block so that finally can close them, including on the cancel
        // returns.
        BufferedInputStream bis = null;
        InputStream is = null;
        FileOutputStream outputStream = null;
        OutputStream out = null;
        try{
			HttpClient client = createClient();
			HttpGet get = new HttpGet(urlstr);
			// The Authorization header comes from the application-wide token rather than a
			// parameter.
			if (MyApplication.getToken() != null && !"".equals(MyApplication.getToken())) {
				get.setHeader("Authorization", "bearer " + MyApplication.token);
			}
			HttpResponse httpRep = client.execute(get);
			int responseCode = httpRep.getStatusLine().getStatusCode();
			// Cancellation is checked first after the headers arrive, before any file is opened.
			// Returning here sends no message at all; finally still runs.
			if (MainActivity.upgradeCancelled) {
				return;
			}
			if (responseCode == HttpStatus.SC_OK) {
				HttpEntity entity = httpRep.getEntity();
				// getContentLength returns -1 when the server gives no length, and then every
				// progress value below stays 0.
				long sumLong = entity.getContentLength();
				File file = FileUtils.getUpgradeApkFile();
				// The file is opened in append mode, so new bytes go after any content the file
				// already holds.
				outputStream = new FileOutputStream(file, true);
				out = new BufferedOutputStream(outputStream);
				is = httpRep.getEntity().getContent();
				bis = new BufferedInputStream(is);
				byte[] buf = new byte[1024];
				int ll = 0;
				int rs = 0;
				int pro = 0;
				int flagPro = 0;
				while ((ll = bis.read(buf)) != -1) {
					out.write(buf, 0, ll);
					rs = ll + rs;
					// Checked after every chunk. On cancel the partial file is deleted and the
					// method returns without a message, and finally closes the streams.
					if (MainActivity.upgradeCancelled) {
						if (file.exists()) {
							file.delete();
						}
						return;
					}
					
					// Widening to long before multiplying avoids int overflow once rs passes
					// 21474836 bytes. For example, rs 501000 of 2000000 gives 50100000 / 2000000 =
					// 25.
					pro = sumLong > 0 ? (int) ((rs * 100L) / sumLong) : 0;
					// A message is sent only when the whole percentage rises, so a download sends
					// at most 100 progress messages, each text such as "25%".
					if (pro > flagPro) {
						flagPro = pro;
						if (handler != null) {
							Message msg = new Message();
							msg.what = MainActivity.MSG_DOWNLOAD_PROGRESS;
							msg.obj = String.valueOf(flagPro) + "%";
							handler.sendMessage(msg);
						}
					}
				}
				out.flush();
				// FINISHED follows the flush, but the streams are only closed in finally, after
				// this message.
				if (handler != null) {
					Message msg = new Message();
					msg.what = MainActivity.MSG_DOWNLOAD_FINISHED;
					handler.sendMessage(msg);
				}
			} else {
				if (handler != null) {
					// A non-200 response and an exception both send the same FAILED message
					// without details.
					handler.sendEmptyMessage(MainActivity.MSG_DOWNLOAD_FAILED);
				}
			}
        }
        catch(Exception e){
            e.printStackTrace();
            if (handler != null) {
                handler.sendEmptyMessage(MainActivity.MSG_DOWNLOAD_FAILED);
            }
        }
        finally {
            try{
                // Runs on every exit, including the early cancel returns, so the file handle never
                // stays open after the method ends.
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();            
            }
        }
    }
}
