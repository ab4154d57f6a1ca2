/*
 * Asks a server for newer app version data and compares version codes. One shared instance keeps a
 * Context; checkUpdate sends an encrypted JSON body with a signed, token-carrying header by
 * blocking POST, then caches and returns the Update only when the reply code is 1.
 */
package com.daldafen.sudai.common.update;

import android.content.Context;

import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.JsonParser;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.util.VersionUtils;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.HttpClientProvider;
import com.daldafen.sudai.common.http.model.Update;
import com.daldafen.sudai.common.http.model.base.BaseResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;

import java.io.DataOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

/**
 * 版本升级检测管理对象
 */
public class UpdateManager {
	
	/**
	 * Used in both the JSON body and the signature, so the two always change together.
	 */
	private static final int URL_UPGRADE_TYPE_PLATFORM = 1;

	private Context context;
	
	private static UpdateManager instance;
	
	private UpdateManager(Context context) {
		this.context = context;
	}
	
	/**
	 * The first call's Context is kept; later calls get that instance and their argument is
	 * ignored.
	 */
	public static synchronized UpdateManager getInstance(Context context) {
		if(null == instance) {
			instance = new UpdateManager(context);
		}
		return instance;
	}
	
	/**
	 * 检测是否有新版本并返回
	 */
	public Update checkUpdate() throws IOException {
		
		try {
			final HeaderReq header = new HeaderReq();
			final String urlUpgradeContentPlain = "{\"upgrade_platform\":" + URL_UPGRADE_TYPE_PLATFORM + "}";
			header.setSignature("upgrade_platform" + URL_UPGRADE_TYPE_PLATFORM);
			header.setToken(UserSession.getToken(context));
			
			RequestBody body = new RequestBody() {
				@Override
				public MediaType contentType() {
					return MediaType.parse("application/json; charset=utf-8");
				}
				@Override
				public void writeTo(BufferedSink sink) throws IOException {
					// Encryption runs inside writeTo, so it happens when the body is written, not
					// when the request is built.
					String contentParam = header.encryptConent(urlUpgradeContentPlain);
					new DataOutputStream(sink.outputStream()).writeBytes(contentParam);
				}
			};
			
			Request request = new Request.Builder()
					.url(ApiServiceFactory.getInstance().getUpgradeUrl()).post(body).build();
			// execute() blocks until the response arrives, so callers must be off the main thread.
			Response response = HttpClientProvider.getInstance().createClient(header.getHeaders()).newCall(request).execute();
			Update update = null;
			// A failed HTTP status or any code other than 1 leaves update null.
			if(response.isSuccessful()) {
				String json = response.body().string();
				BaseResp<Update> resp = JsonParser.parseResp(json, Update.class);
				if(1 == resp.getCode()) {
					update = resp.getData();
					// 缓存更新信息
					AuthStateStore.getInstance(context).save(update, Update.class);
				}
			}
			response.close();
			return update;
		} catch (Exception e) {
			// Java's precise rethrow lets the method still declare only IOException.
			throw e;
		}
	}
	
	/**
	 * 查询是否是更新版本
	 */
	public boolean isOlderThan(int version) {
		int clientVersion = VersionUtils.getVersionCode(context);
		// Example: installed code 5 and version 6 gives true; equal codes give false.
		return clientVersion < version;
	}
}
