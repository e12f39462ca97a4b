/*
 * Static HTTP helper that holds app-wide request parameters and sends them with every request,
 * either through a lazily created AsyncHttpClient or through a lazily built synchronous d0 client.
 * init and setHeaderList fill the static commonParams and headerParams lists and push them to the
 * async client through updateHeaders. On each request, mergeParams builds a fresh list of common
 * pairs, newly signed pairs and header pairs. Synchronous methods return a String and catch
 * exceptions, so errors show up as an empty or fixed message string rather than a thrown
 * exception.
 */
package com.alvaza.base.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.http.AsyncHttpClient;
import com.alvaza.base.http.AsyncHttpResponseHandler;
import com.alvaza.base.http.ExtRequstHttp;
import com.alvaza.base.http.ExtUriRequest;
import com.alvaza.base.http.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import q.c0;
import q.d0;
import q.f0;
import q.g0;
import q.h0;
import q.i0;
import q.j_2;
import q.k_2;

public class HttpClient {
    public static final String TAG = "com.alvaza.base.net.HttpClient";
    /**
     * Set by init(String, String) and sent as the Appkey pair in every signed set.
     */
    private static String appKey;
    /**
     * When null or empty, buildSignedParams adds only Appkey and Timestamp and skips Nonce and
     * Signature.
     */
    private static String signSecret;
    /**
     * Hostnames listed here are rejected by the hostname verifier of the sync client; the array
     * starts empty.
     */
    private static String[] excludedHosts = new String[] {};
    private static final SecureRandom nonceRandom = new SecureRandom();
    
    //自定义头部信息
    private static ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
    //自定义通用参数
    private static ArrayList<NameValuePair> commonParams = new ArrayList<NameValuePair>();

    /**
     * 合并url参数列表
     * 
     *  @return
     */
    private static ArrayList<NameValuePair> mergeParams() {
		// The order is always common pairs, then signed pairs, then header pairs. A new list is
		// built on each call, so each request gets its own timestamp and nonce.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		//添加通用参数
		for (int i = 0; i < commonParams.size(); i++) {
            nameValuePairs.add(commonParams.get(i));        	
        }
		//添加签名参数
		ArrayList<NameValuePair> signedParams = buildSignedParams();
		final int size = signedParams.size();
        for (int i = 0; i < size; i++) {
        	nameValuePairs.add(signedParams.get(i));
        }
		//添加头部参数
		final int headerParamSize = headerParams.size();
		for (int i = 0; i < headerParamSize; i++) {
			nameValuePairs.add(headerParams.get(i));
        }
		return nameValuePairs;
    }

    /**
     * 自定义json请求同步Post方法
     * 
     * @param url
     * @param params
     * @return String返回值
     */
    public static String PostJson(String url, NameValuePair... params) {
        try {
			// All params go into one JSON object as the body; any exception is printed and "" is
			// returned.
			return ExtRequstHttp.doMake(null, getSyncClient(), mergeParams(), new ExtUriRequest(url,toJsonString(params)), null );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * 取消请求
     */
    public static void ShutDown() {
        // getAsyncClient creates the client if there is none yet, so this also works before any
        // request. Only commonParams are cleared; headerParams stay.
        getAsyncClient().shutdown();
        if (commonParams != null) {
        	commonParams.clear();        	
        }
    }

	/**
	 * 创建RUL
	 *
	 * @param url
	 * @param params
	 * @return
	 */
    private static String buildUrl(String url, NameValuePair... params) {
        StringBuffer urlBuffer = new StringBuffer();
        if (params != null && params.length > 0) {
        	urlBuffer.append(url + "?");
        	boolean first = true;
        	for (NameValuePair nameValuePair : params) {
        		if (first) {
        			first = false;
        			urlBuffer.append(nameValuePair.getKey() + "=" + nameValuePair.getValue());
        		}
        		else {
        			urlBuffer.append("&" + nameValuePair.getKey() + "=" + nameValuePair.getValue());
        		}
			}
        }
        else {
			urlBuffer.append(url);
		}
        return urlBuffer.toString();
    }

    /**
     * 将参数转换为json字符串
     *
     *@param params
     * @return 转换后字符串
     */
    private static String toJsonString(NameValuePair... params) {
        // A repeated key keeps only its last value. A JSONException is printed and the pairs added
        // so far are returned; null or no params give "{}".
        JSONObject json = new JSONObject();
        try {
            if (params != null && params.length > 0){
            	for (NameValuePair nameValuePair : params) {
            		json.put(nameValuePair.getKey(), nameValuePair.getValue());
    			}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

	/**
	 * 创建Request
	 *
	 * @param url
	 * @return
	 */
    private static f0.a createBuilder(String url) {
    	// The url goes in first, then the two fixed pairs, then every merged pair in mergeParams
    	// order.
    	f0.a builder = new f0.a();
    	builder.k(url);
    	builder.a("Connection", "Keep-Alive");
    	builder.a("Charset", "UTF-8");
    	ArrayList<NameValuePair> nameValuePairs = mergeParams();
    	if (nameValuePairs != null) {
    		for (int i = 0, size = nameValuePairs.size(); i < size; i++) {
				NameValuePair nameValuePair = nameValuePairs.get(i);
				builder.a(nameValuePair.getKey(), nameValuePair.getValue());
			}
		}
    	return builder;
	}

	/**
	 * 设置通用参数
	 *
	 * @param list
	 */
	private static void setCommonParams(ArrayList<NameValuePair> list) {
		// Replaces the whole list rather than appending, then pushes the result to the async
		// client.
		commonParams.clear();
		commonParams.addAll(list);
		updateHeaders();
	}
    
    /**
     * 获取过滤掉的host
     * @return
     */
    public static String[] getExcludedHosts() {
		return excludedHosts;
	}
    
    /**
     * 自动生成通用参数数据AppKey、时间戳、随机值以及签名
     * @return Key-value列表
     */
    private static ArrayList<NameValuePair> buildSignedParams() {
		// nextInt with this bound gives 0 to 2147483646.
		int randomValue = nonceRandom.nextInt(Integer.MAX_VALUE);//随机值
		String timeStamp = Long.toString(System.currentTimeMillis());
		ArrayList<NameValuePair> signedParams = new ArrayList<NameValuePair>();
		signedParams.add(new NameValuePair("Appkey",appKey));
		signedParams.add(new NameValuePair("Timestamp",timeStamp));
		//如果密钥为空或NULL，则认定项目不需要签名认证处理
		if (!TextUtils.isEmpty(signSecret)) {
			// The three parts are joined as decimal text before hashing. Example: secret "s",
			// nonce 42, timestamp "1000" hash the string "s421000".
			String signature = SHA1.toSHA1(signSecret+randomValue+timeStamp);//生成签名串
			signedParams.add(new NameValuePair("Nonce",""+randomValue));
			signedParams.add(new NameValuePair("Signature",signature));
		}
		return signedParams;
	}
    
    /**
     * 异步Post请求
     * 
     * @param context
     * @param url
     * @param handler
     * @param params
     */
    public static void asyncPost(Context context, String url,
            AsyncHttpResponseHandler handler, NameValuePair... params) {
        // Each asyncPost overload below passes the merged pairs to the async client alongside its
        // own params.
        getAsyncClient().AsyncPost(context, url, handler, mergeParams(), params);
    }
    
    public static void asyncPost(String url,
            AsyncHttpResponseHandler handler, ArrayList<NameValuePair> list,NameValuePair... params) {
        // A non-null caller list replaces the merged pairs entirely, so no signed pairs are added
        // in that case.
        getAsyncClient().AsyncPost(null, url, handler, list!=null ? list:mergeParams(), params);
    }

    public static void asyncPost(String url,
            AsyncHttpResponseHandler handler, HashMap<String, String> params) {
        getAsyncClient().AsyncPost(null, url, handler, mergeParams(), params);
    }
    
    public static void asyncPost(String url,
                                 AsyncHttpResponseHandler handler, NameValuePair... params) {
        getAsyncClient().AsyncPost(null, url, handler, mergeParams(), params);
    }
    
    public static void asyncPost(String url,
            HttpResHandler handler, ArrayList<NameValuePair> list) {
        getAsyncClient().AsyncPost(null, url, handler, mergeParams(), list);
    }

    /**
     * 自定义json请求异步Post方法
     * 
     * @param url
     * @param handler
     * @param params
     */
    public static void asyncPostJson(String url,
            AsyncHttpResponseHandler handler, NameValuePair... params) {
        // params are sent as one JSON string made by toJsonString, next to the merged pairs.
        getAsyncClient().AsyncPostJson(null, url, mergeParams(), handler, toJsonString(params));
    }
    
    /**
     * 取消Post请求
     * 
     * @param context
     */
    public static void cancelAsyncPost(Activity context) {
        // Passes true for requests tied to this Activity as the context.
        getAsyncClient().cancelRequests(context, true);
    }

    /**
     * 自定义供应商同步Post方法
     * 
     * @param url
     * @param params
     * @return String返回值
     */
    public static String post(String url,boolean jsonpost, NameValuePair... params) {
    	// jsonpost true sends params as one JSON string; false hands the pairs to ExtUriRequest
    	// unchanged.
    	ExtUriRequest request = jsonpost ? new ExtUriRequest(url,toJsonString(params)) : new ExtUriRequest(url,params);
        ArrayList<NameValuePair> list = mergeParams();
        try {
			return ExtRequstHttp.doMake(null, getSyncClient(), list, request, null);
		} catch (Exception e) {
        	e.printStackTrace();
        }
        return "";
    }

    /**
     * 自定义供应商json请求同步Post方法
     * 
     * @param url
     * @param postjson
     * @return String返回值
     */
    public static String post(String url,String postjson) {
        try {
        	return ExtRequstHttp.doMake(null,getSyncClient(), mergeParams(), new ExtUriRequest(url,postjson), null );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * 默认自定义供应商非json请求同步Post方法
     * 
     * @param url
     * @param params
     * @return String返回值
     */
    public static String post(String url, NameValuePair... params) {
    	// Defaults to the non-JSON form.
    	return post(url,false,params);
    }

    /**
     * 上传进度更新监听
     */
    public interface IUploadProgress {
        public void onProgress(int progress);
    }
    
    /**
     * 上传文件，包含用户数据和文件数据
     * @param nameValuePairs 传入的数据
     * @return
     */
    public static String postFile(IUploadProgress uploadProgress, String url, List<NameValuePair> nameValuePairs) {
    	// A bare null for the varargs parameter arrives as a null array, which the null check in
    	// the overload below skips.
    	return postFile(uploadProgress, url, nameValuePairs, null);
    }
    
    
    public static String postFile(IUploadProgress uploadProgress, String url, List<NameValuePair> nameValuePairs, NameValuePair... headerPairs) {
		try {
			f0.a builder = createBuilder(url);
			if (builder == null) {
				return "";
			}
			c0.a requestBody = new c0.a();
			requestBody.f(c0.f);
			//添加表单参数
			if (headerPairs != null) {
				for (int i = 0; i < headerPairs.length; i++) {
					NameValuePair nameValuePair = headerPairs[i];
					requestBody.a(nameValuePair.getKey(), nameValuePair.getValue());
				}
			}
			//添加文件参数
			for (int i = 0,size=nameValuePairs.size(); i < size; i++) {
				NameValuePair nameValuePair = nameValuePairs.get(i);
				//添加文件流
				File file = new File(nameValuePair.getValue());
				requestBody.b(nameValuePair.getKey(), file.getName(), 
						g0.create(null, file));
			}
			c0 body = requestBody.e();
			//文件上传
			f0.a reuqestBuilder = builder;
			reuqestBuilder.k(url);
			reuqestBuilder.h(body);
			f0 request = reuqestBuilder.b();
			//同步请求
			d0.b clientBuilder = new d0().r();
			clientBuilder.h(50, TimeUnit.SECONDS);
			clientBuilder.m(50, TimeUnit.SECONDS);
			clientBuilder.q(20, TimeUnit.SECONDS);
			h0 response = clientBuilder.d().a(request).execute();
			// Return values: the body text on success, "上传失败" when not successful, and "" for a
			// successful response with no body or for any exception.
			if (response != null && response.c0()) {
				i0 responseBody = response.h();
				if(responseBody != null){
					return responseBody.string(); 
				}
			}
			else{
				if (response != null) {
					response.close();
				}
				return "上传失败";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return "";
	}
    
    /**
     * 设置请求头
     * @param header
     */
    public static void setHeaderList(List<NameValuePair> header) {
		// A null or empty list clears all header pairs.
		headerParams.clear();
		if(header != null  &&  header.size()>0 ){
			for(int i = 0,size=header.size();i<size;i++){
				headerParams.add(header.get(i));
			}
		}
		updateHeaders();
	}

	private static void updateHeaders() {
		// Only common pairs and header pairs are pushed. Signed pairs are made per request in
		// mergeParams, so they are not part of these client-wide headers.
		List<NameValuePair> headerPairs = new ArrayList<NameValuePair>();
		int common = commonParams.size();
		for (int i = 0; i < common; i++) {
			NameValuePair nameValuePair=commonParams.get(i);
			headerPairs.add(nameValuePair);
		}
		int params = headerParams.size();
		for (int i = 0; i < params; i++) {
			NameValuePair nameValuePair= headerParams.get(i);
			headerPairs.add(nameValuePair);
		}
		getAsyncClient().setHeader(headerPairs);
	}

	/**
     * 异步请求类
     */
    public static AsyncHttpClient mHttpClient;
    
    private static AsyncHttpClient getAsyncClient() {
        // Lazy creation under the class lock, so concurrent first callers get the same instance.
        synchronized (HttpClient.class) {
            if (mHttpClient == null) {
                mHttpClient = new AsyncHttpClient();
            }
        }
        return mHttpClient;
    }

    /**
     * 同步请求类
     */
    public static d0 mSyncHttpClient;

    private static d0 getSyncClient(){
		synchronized (HttpClient.class) {
			// The trust setup runs on every call, even when the client already exists; only the
			// first successful pass builds the client.
			SSLSocketFactory sslSocketFactory = null;
			try {
				//使用系统默认的证书校验
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagerFactory.init((KeyStore) null);
				TrustManager[] tm = trustManagerFactory.getTrustManagers();
				SSLContext sslContext = SSLContext.getInstance("SSL");
				sslContext.init(null, tm, new SecureRandom());
				sslSocketFactory = sslContext.getSocketFactory();
				// 设置单例同步网络
				if(mSyncHttpClient == null){
					d0.b builder = new d0().r();
					builder.h(20, TimeUnit.SECONDS);
					builder.m(20, TimeUnit.SECONDS);
					builder.q(20, TimeUnit.SECONDS);
					// Casts the first trust manager from the platform default factory to
					// X509TrustManager.
					builder.p(sslSocketFactory,(X509TrustManager)tm[0]);
					builder.l(new HostnameVerifier() {
						@Override
						public boolean verify(String hostname, SSLSession session) {
							// An empty hostname or one in excludedHosts fails. Any other hostname
							// goes to the platform default verifier.
							if(TextUtils.isEmpty(hostname)) return  false;
							List<String> trusts = Arrays.asList(getExcludedHosts());
							if(trusts.contains(hostname)) {//过滤掉的域名不通过校验
								return  false;
							}
							return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
						}
					});
					mSyncHttpClient = builder.d();
				}
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		}
        return mSyncHttpClient;
    }

    /**
     * 异步Get请求，供应商无需JSON格式
     * @param url
     * @param params
     */
    public static void get(String url, AsyncHttpResponseHandler asyncHttpResponseHandler, NameValuePair... params) {
        try {
            // Uses the shared sync client with the merged pairs and the query string from
            // buildUrl.
            d0 syncHttpClient = getSyncClient();
            f0.a builder = createBuilderWithHeaders();
			builder.k(buildUrl(url, params));
			f0 request = builder.b();
			j_2 call = syncHttpClient.a(request);
			if (asyncHttpResponseHandler != null) {
				// onStart runs on the calling thread before r0 is invoked.
				asyncHttpResponseHandler.onStart();
			}
			call.r0(new k_2() {
				@Override
				public void onFailure(j_2 call, IOException e) {

				}

				@Override
				public void onResponse(j_2 call, h0 response) throws IOException {

				}
			});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
    /**
     * 同步Get请求，供应商无需Json格式
     * 
     * @param url
     * @param params
     */
    public static String get(String url, NameValuePair... params) {
    	// Results: the body text on success, "" for success with no body, one fixed error text
    	// when not successful, and another after any exception.
    	try {
			d0 syncHttpClient = getSyncClient();
			f0.a builder = createBuilderWithHeaders();
			builder.k(buildUrl(url, params));
			h0 response = syncHttpClient.a(builder.b()).execute();
			if(response.c0()){
				i0 body = response.h();
				if(body != null){
					return body.string(); 
				}
				return "";
			}
			else {
				response.close();
				return "返回值异常ResponseCode!=200";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return "返回值异常ResponseCode:-200";
    }

	/**
	 * 创建有数据头的请求
	 *
	 * @return
	 */
	private static f0.a createBuilderWithHeaders() {
		// Unlike createBuilder, no url and no fixed pairs are set here; callers set the url
		// afterwards.
		ArrayList<NameValuePair> nameValuePairs = mergeParams();
		f0.a builder = new f0.a();
		if (nameValuePairs != null) {
			for (int i = 0, size = nameValuePairs.size(); i < size; i++) {
				NameValuePair nameValuePair = nameValuePairs.get(i);
				builder.a(nameValuePair.getKey(), nameValuePair.getValue());
			}
		}
		return builder;
	}

	/**
	 * 初始化通用参数
	 * @param appkey AppKey
	 * @param secret 签名密钥
	 *
	 */
	public static void init(String appkey,String secret) {
		// The signed set made here becomes the common params. Its timestamp and nonce stay fixed
		// from this call and are sent again with each request, next to the fresh set from
		// mergeParams.
		HttpClient.appKey = appkey;
		signSecret = secret;
		HttpClient.setCommonParams(HttpClient.buildSignedParams());
	}
	
	/**
	 * 初始化通用参数
	 * @param commonPairs 添加通用数据参数
	 */
	public static void init(NameValuePair... commonPairs) {
		// Replaces the common params with the given pairs; appKey and signSecret are left as they
		// were.
		commonParams.clear();
		if(commonPairs != null && commonPairs.length > 0){
			for (int i = 0; i < commonPairs.length; i++) {
				commonParams.add(commonPairs[i]);
			}
		}
		updateHeaders();
	}

	/**
     * 校验URL是否能访问
     * @param url
     * @return boolean 响应成功且内容长度大于0时返回true
     */
	public static boolean checkUrlByGetMethod(String url) {
		// Only IOException is caught. true needs a successful response and a content length above
		// 0, so any zero or negative length returns false.
		boolean isValide = false;
		try {
					d0 syncHttpClient = getSyncClient();
					f0.a builder = new f0.a();
					builder.k(url);
					h0 response = syncHttpClient.a(builder.b()).execute();
					if(response != null && response.c0()){
						i0 body = response.h();
						//响应头中返回的文件大小
						long contentLenVal = body.contentLength();
						body.close();
						if(contentLenVal > 0L){
							isValide = true;
						}
					}
					else if (response != null) {
						response.close();
					}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isValide;
	}
}
