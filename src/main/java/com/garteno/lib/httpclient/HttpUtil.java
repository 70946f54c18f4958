/*
 * Static HTTP helpers shared by the downloader and uploader: an https socket factory, one-shot GET
 * and POST calls that return the response stream, a blocking URL-to-file download, and copy and
 * stream-to-string utilities. Every Apache client in this package registers
 * setupSSLSocketFactory's result for the https scheme on port 443. The sync request helpers build
 * a fresh client on every call. setupSSLSocketFactory and copyFile(InputStream, OutputStream)
 * throw, while the other helpers catch exceptions and report failure by return value or not at
 * all.
 */
package com.garteno.lib.httpclient;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpUtil {
	/**
	 * Compared by exact, case-sensitive match in the request builders.
	 */
	public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

	public static SSLSocketFactory setupSSLSocketFactory(Context context) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, KeyManagementException, UnrecoverableKeyException {
		// load(null, null) initialises an empty keystore; the superclass needs one, but the
		// SSLContext below actually makes the sockets.
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);

		SSLSocketFactory sf = new BlackHoleSSLSocketFactory(trusted);

		// Sets strict host name matching on the factory.
		sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		return sf;
	}

	static private final class BlackHoleSSLSocketFactory extends SSLSocketFactory {
        /**
         * Field initialisers run after super(truststore) and before the constructor body, so
         * sslContext exists when init is called. Its checked NoSuchAlgorithmException is why the
         * constructor declares that exception.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public BlackHoleSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // init with a null KeyStore loads the platform's default trust store, and the first
            // trust manager returned is cast to X509TrustManager.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final X509TrustManager systemTm = (X509TrustManager) tmf.getTrustManagers()[0];

            // Wraps the platform trust manager: server chains are checked by it,
            // checkClientTrusted does nothing, and getAcceptedIssuers returns null.
            X509TrustManager tm = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }

                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    systemTm.checkServerTrusted(chain, authType);
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };

            // No key managers are given, so no client certificate is offered, and a null random
            // source means the default one is used.
            sslContext.init(null, new TrustManager[] { tm }, null);
        }

        /**
         * Both createSocket overrides take sockets from sslContext, so trust decisions go through
         * the wrapped trust manager rather than the superclass's empty keystore.
         */
        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

        /**
         * Layers TLS over an already connected socket for the given host and port; autoClose
         * decides whether closing the TLS socket also closes the underlying one.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }
    }
	
	/**
	 * Blocking download using URLConnection; returns true only when the copy and both closes
	 * succeed, and returns false after printing any exception.
	 */
	public static boolean downloadFileWithUrl (String remotePath, String method, File filename) {
        URL url;
        BufferedOutputStream out = null;
        DataInputStream in = null;
        try {
	        url = new URL(remotePath);
	        URLConnection connect = url.openConnection();
	        // HttpsURLConnection extends HttpURLConnection, so it must be tested first; on https
	        // the default host name verifier is set explicitly.
	        if (connect instanceof HttpsURLConnection) {
	        	HttpsURLConnection conn = (HttpsURLConnection) connect;
	        	conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
	        	((HttpsURLConnection) connect).setRequestMethod(method);
	        }
	        else if (connect instanceof HttpURLConnection) {
	        	((HttpURLConnection) connect).setRequestMethod(method);
	        }
	        // POST only enables output; no request body is written here.
	        if (HttpUtil.METHOD_POST.equals(method)) {
	        	connect.setDoOutput(true);
	        }
	        connect.setDoInput(true);
	        // Connect and read timeouts are 30000 ms each, so a stalled connection ends in a
	        // timeout exception and a false result.
	        connect.setConnectTimeout(30000);
	        connect.setReadTimeout(30000);
	        // The output file is opened, and so created or truncated, before the response is read,
	        // so a failed request can leave an empty or partial file.
	        out = new BufferedOutputStream(new FileOutputStream(filename));
	    	in = new DataInputStream(connect.getInputStream());
	    	copyFile(in, out);
        } catch (MalformedURLException e) {
        	e.printStackTrace();
            return false;
        } catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
        finally {
        	// A failure while closing also makes the method return false.
        	try {
	            if (out != null) {
	            	out.close();
	            }
	            if (in != null) {
	            	in.close();
	            }
            } catch (MalformedURLException e) {
            	e.printStackTrace();
                return false;
            } catch (Exception e) {
            	e.printStackTrace();
                return false;
            }
        }

        return true;
    }
	
	/**
	 * Builds a new client for each call and returns the raw response body stream without checking
	 * the status. The caller must close the stream. Null means any failure, including a response
	 * with no entity.
	 */
	public static InputStream syncGetRequestWithURl(Context context, String url) {
		try {
           SchemeRegistry supportedSchemes = new SchemeRegistry();
            
             //support 2 schemes http and https
            supportedSchemes.register(new
                       Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            supportedSchemes.register(new
                       Scheme("https", setupSSLSocketFactory(context), 443));
             
            //create http params
            final HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(httpParams, false);
            
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
            HttpClient client = new DefaultHttpClient(ccm, httpParams);
            HttpGet request = new HttpGet(url);
            // Every request carries a desktop-browser User-Agent and a fixed Referer.
            request.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.11 Safari/537.36"); 
            request.addHeader("Referer", "https://www.google.com"); 
            HttpResponse response = client.execute(request);

            InputStream inputStream = response.getEntity().getContent();
            return inputStream;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Uses the same client setup as the GET helper, posts data as raw bytes, and returns the body
	 * stream, or null on any failure.
	 */
	public static InputStream syncPostRequestWithURl(Context context, String url, String data) {
		try {
           SchemeRegistry supportedSchemes = new SchemeRegistry();
            
             //support 2 schemes http and https
            supportedSchemes.register(new
                       Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            supportedSchemes.register(new
                       Scheme("https", setupSSLSocketFactory(context), 443));
             
            //create http params
            final HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(httpParams, false);
            
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
            HttpClient client = new DefaultHttpClient(ccm, httpParams);
            HttpPost request = new HttpPost(url);
            
            // Null or empty data sends the POST with no entity; otherwise the bytes use the
            // platform default charset, since getBytes is called without one.
            if (!TextUtils.isEmpty(data)) {
            	request.setEntity( new ByteArrayEntity(data.getBytes()) );
            }
            
            HttpResponse response = client.execute(request);
            InputStream inputStream = response.getEntity().getContent();
            return inputStream;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Copies one file path to another; failures are swallowed, so the caller cannot tell whether
	 * the copy happened.
	 */
	public static void copyFile(String fromFile, String toFile) {
        FileInputStream in = null;
        FileOutputStream out = null;
        
        try {
        	in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
            copyFile(in, out);
        } catch (Exception e) {
        	// copy failures are ignored
        } finally {
        	try {
	        	if (in != null) {
	                in.close();
	            }
	            if (out != null) {
	                out.close();
	            }
        	} catch (Exception e) {
            	// close failures are ignored
            }
        }
    }
	
	/**
	 * Reads in 1024-byte chunks until read returns -1, so 2500 bytes are written as 1024, 1024 and
	 * 452. Flushes, but leaves both streams open for the caller to close.
	 */
	private static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buf = new byte[1024];
		int numRead;
		while ((numRead = in.read(buf)) != -1) {
			out.write(buf, 0, numRead);
		}
		out.flush();
	}
	
	/**
	 * Reads the stream as text in the platform default charset, adding a trailing newline to each
	 * line, so "a\r\nb" becomes "a\nb\n".
	 */
	public static String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	
	        String line = null;
	        try {
	            while ((line = reader.readLine()) != null) {
	                sb.append(line).append('\n');
	            }
	        } catch (IOException e) {
	            // A read error returns an empty string and discards the lines already read.
	            return "";
	        } finally {
	        	// Closing the reader also closes is.
	        	reader.close();
	            
	        }
        } catch (Exception e) {
        	
        }
        // A null stream makes the InputStreamReader constructor throw, the outer catch swallows
        // that, and the result is an empty string.
        return sb.toString();
    }

}
