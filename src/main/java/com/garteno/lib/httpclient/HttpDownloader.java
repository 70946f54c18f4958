/*
 * Downloads one HTTP response body to a local file and reports failures through a listener.
 * downloadFileNameWithUrl first stores the method, headers and form body in fields.
 * prepareURLDownload then builds a GET or POST from those fields, and execute sends it through an
 * Apache client that is created on first use and kept for later calls. A 200 response with a body
 * is written to disk, optionally under the file name taken from Content-Disposition; every other
 * outcome ends in download_error. abort() may run from another thread: it cancels the request held
 * in the shared volatile field and sets a flag that silences the resulting IOException.
 */
package com.garteno.lib.httpclient;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpDownloader implements IDownloader {
	private static final String TAG = "HttpDownloader";

    /**
     * The download call writes this field, and the abort thread reads and clears it; volatile lets
     * that thread see the request most recently set.
     */
    private volatile HttpRequestBase mCurrentRequest;
    /**
     * Created lazily by execute and reused for every later request on this instance.
     */
    private HttpClient mConnection;

    /**
     * Matches only a quoted name after "attachment;": attachment; filename="a.pdf" gives a.pdf,
     * while inline or unquoted forms give no match.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN =
            Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    /**
     * Set by abort() and never cleared in this class, so from then on IOExceptions on this
     * instance are not reported to the listener.
     */
    private boolean aborted = false; 
    /**
     * method, header and body are inputs for prepareURLDownload and must be assigned before it
     * runs.
     */
    private String method;
    private Map<String, String> header;
    private List<? extends NameValuePair> body;
    private Context context;

    public HttpDownloader(Context context) {
        this.context = context;
    }

    @Override
	@SuppressWarnings("deprecation")
	public synchronized void abort() {
		// The flag is set first so that an IOException caused by this abort is not reported as an
		// error.
		aborted = true;
		// The request is aborted on a separate thread, so abort() returns without waiting for the
		// connection to shut down.
		new Thread (new Runnable () {
			@Override
            public void run () {
				// Reads the volatile field once into a local, so the null check and the abort act
				// on the same request.
				HttpRequestBase request = mCurrentRequest;
				if (request != null) {
					request.abort();
					mCurrentRequest = null;
				}
			}
		}).start();
	}

	@Override
    public void downloadFileNameWithUrl(String remotePath, String mMethod, Map<String, String> mHeader,
			List<? extends NameValuePair> mBody, File localPath, boolean useServerFilename, HttpDownloadListener listener) {
		// Stored in fields because prepareURLDownload reads them rather than taking parameters.
		this.method = mMethod;
		this.header = mHeader;
		this.body	= mBody;
		try {
			mCurrentRequest = prepareURLDownload(remotePath);
			HttpResponse response = execute(mCurrentRequest);

			int status = response.getStatusLine().getStatusCode();

			if (status == HttpStatus.SC_OK) {
				File localFile = localPath;
				// With useServerFilename, localPath serves as the directory and the server's name
				// becomes a file inside it; otherwise localPath is the target file itself.
				if (useServerFilename) {
					// try to get filename from "Content-Disposition :" header
					Header hdrContentDisposition = response.getFirstHeader("Content-Disposition");
					if (hdrContentDisposition != null) {
						String fix = parseContentDisposition(hdrContentDisposition.getValue());
						if (fix != null) {
							// getName keeps only the last path segment, so a header name like
							// "../x/a.pdf" yields "a.pdf" inside localPath. Empty, "." and ".."
							// are rejected, and then localFile stays equal to localPath.
							String name = new File(fix).getName();
							if (!name.isEmpty() && !name.equals(".") && !name.equals("..")) {
								localFile = new File(localPath, name);
							}
						}
					}
				}

				FileOutputStream out = null;

				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// The response entity is handed to ProgressOutputStreamEntity together with
					// the URL, target file and listener, and that object performs the write into
					// out.
					ProgressOutputStreamEntity progressbarEntity = new ProgressOutputStreamEntity(entity, remotePath, localFile, listener);
					out = new FileOutputStream(localFile);
					try {
						progressbarEntity.writeTo(out);
					} finally {
						// The file stream is closed even if writing throws; the IOException then
						// reaches the catch below.
						out.close();
					}
					// The success path returns without calling the listener here; only the error
					// paths call it directly.
					return;
				}
			}

			// Reached for any non-200 status and also for a 200 with no entity, in which case the
			// listener gets status 200.
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Logs the error body as a warning; consumeContent then releases the connection
				// for the next request.
				Log.w(TAG, EntityUtils.toString(entity));
                entity.consumeContent();
            }

			// The error carries the HTTP status and a null file.
			if (listener != null)
				listener.download_error(status, remotePath, null, new IOException("invalid response: "+status));
		} catch (IOException e) {
			// -1 marks a transport failure rather than an HTTP status; failures after abort() are
			// dropped.
			if (!aborted) {
				if (listener != null)
					listener.download_error(-1, remotePath, localPath, e);
			}
		}
	}

	@Override
	public void downloadFileNameWithUrl(String remotePath, String method, Map<String, String> header,
										List<? extends NameValuePair> body, File localPath, HttpDownloadListener listener) {
		// Delegates with useServerFilename false, so localPath is always the file written.
		downloadFileNameWithUrl(remotePath, method, header, body, localPath, false, listener);
	}

	private static String parseContentDisposition (String contentDisposition) {
		try {
			// find lets the pattern sit anywhere in the header value; the method returns null when
			// no quoted attachment filename is present.
			Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
			if (m.find()) {
				return m.group(1);
			}
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private HttpResponse execute (HttpRequestBase request) throws IOException {
		try {
			// Built once per instance, with http on port 80 and https on port 443 using HttpUtil's
			// socket factory.
			if (mConnection == null) {
				SchemeRegistry supportedSchemes = new SchemeRegistry();
				//support 2 schemes http and https
				try {
					supportedSchemes.register(new
							Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					supportedSchemes.register(new
							Scheme("https", HttpUtil.setupSSLSocketFactory(context), 443));
				} catch (Exception e) {
					// Any failure while setting up the https factory is rethrown as an IOException
					// with the original as cause, so callers handle it like a network error.
					IOException e2 = new IOException("unable to create keystore");
					e2.initCause(e);
					throw e2;
				}

				//create http params
				final HttpParams httpParams = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

				// SingleClientConnManager manages a single connection shared by every request of
				// this instance.
				SingleClientConnManager ccm = new SingleClientConnManager(httpParams, supportedSchemes);
				mConnection = new DefaultHttpClient(ccm, httpParams);
			}
			return mConnection.execute(request);

		} catch (ClientProtocolException e) {
			// ClientProtocolException is rewrapped with a fixed message, and the original is kept
			// as the cause.
			IOException e2 = new IOException("client protocol error");
			e2.initCause(e);
			throw e2;
		}
	}

	private HttpRequestBase prepareURLDownload (String remotePath) throws IOException {
		// Only an exact, case-sensitive "GET" builds a GET; any other value, such as "get" or
		// "PUT", builds a POST. A null method throws NullPointerException, which the IOException
		// catch does not handle.
		if (method.equals(HttpUtil.METHOD_GET)) {
			HttpGet get = new HttpGet(remotePath);

			if (header != null) {
				for (Map.Entry<String, String> entr : header.entrySet()) {
					get.setHeader(entr.getKey(), entr.getValue());
				}
			}
			return get;
		} else {
			HttpPost post = new HttpPost(remotePath);

			if (header != null) {
				for (Map.Entry<String, String> entr : header.entrySet()) {
					post.setHeader(entr.getKey(), entr.getValue());
				}
			}

			// The body is sent only with POST, as a UTF-8 form-urlencoded entity; for GET it is
			// ignored.
			if (body != null) {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(body, "UTF-8");
				post.setEntity(entity);
			}

			return post;
		}
	}
}
