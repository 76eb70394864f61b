/*
 * Sends and fetches the files behind IM file messages. A send checks the local file and gives the
 * message a new id. It then asks the server's /IM/SendMsg endpoint for an upload slot, signing the
 * request with the logged-in sub-account. UploadSlotListener then posts a FileUploadTask to the
 * worker thread, which sends the file to the slot's URL plus token and parses the reply. A
 * download posts a FileDownloadTask that picks a plain HTTP download or the AMR-checked one.
 * Results reach listeners on the UI thread through the shared singleton's parser and handler
 * helper, and a user must be logged in before any signed request.
 */
package com.synelix.sdk.core;

import android.os.Build;
import android.text.TextUtils;

import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.ECError;
import com.synelix.sdk.core.im.CCPAudioRecorder;
import com.synelix.sdk.core.im.IMNativeObject;
import com.synelix.sdk.core.im.RecordBlockingQueue;
import com.synelix.sdk.core.im.RecordProduct;
import com.synelix.sdk.core.setup.UserAgentConfig;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPException;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.net.AsyncECRequestRunner;
import com.synelix.sdk.net.HttpManager;
import com.synelix.sdk.net.InnerRequestListener;
import com.synelix.sdk.net.MessageParserImpl;
import com.synelix.sdk.net.ParseMatrix;
import com.synelix.sdk.platformtools.Base64;
import com.synelix.sdk.platformtools.ECHandlerHelper;
import com.synelix.sdk.platformtools.ECSDKUtils;
import com.synelix.sdk.platformtools.VoiceUtil;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能描述:IM文件相关请求
 *
 */
public class ECFileService {
	
	/**
	 * Parsed reply of the upload-slot request, filled under ParseMatrix.KEY_SEND_MEDIAMSG;
	 * FileUploadTask joins uploadUrl and token into the upload address, and the inherited
	 * statusCode and statusMsg are wrapped unchanged in the ECError given to the listener.
	 */
	public static class UploadImessage extends Response {
        public String msgId;
        public String dateCreated;
        public String uploadUrl;
        public String token;
    }

	private ECControlManager mCoreManager;

	private static ECFileService sInstance;
	
	/**
	 * Shared by the upload-slot callback and FileUploadTask, both of which reach it through
	 * getInstance().
	 */
	final MessageParserImpl mParserImpl;
	/**
	 * Its thread handler runs every upload and download task, so the network work leaves the
	 * caller's thread.
	 */
	final ECHandlerHelper mHandlerHelper;
	private static final String TAG = "ECSDK.ECFileService";

	/**
	 * Creates the single instance lazily on first use, so the ECDeviceControl lookup in the
	 * constructor happens then and not at class load.
	 */
	static ECFileService getInstance() {
		if (sInstance == null) {
			sInstance = new ECFileService();
		}
		return sInstance;
	}
	
	private ECFileService() {
		mParserImpl = new MessageParserImpl();
		mHandlerHelper = new ECHandlerHelper();
		mCoreManager = ECDeviceControl.getInstance().getControlManager();
	}
	/**
	 * 通过SDK完成文件消息的发送
	 * @param message 待发送的消息对象，需已设置本地文件URL
	 * @param listener 发送完成后SDK通知接口
	 */
	public static void postFileMessageRequest(final ECMessage message ,final ECChatManager.OnSendMessageListener listener) {
		// A null message or a body that is not a file body returns at once, and the listener is
		// never called.
		if(null == message || !(message.getBody() instanceof ECFileMessageBody)) {
			return ;
		}
		try {
			// Blocks the calling thread for half a second before any check; an interrupt is only
			// printed and the send carries on.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		final ECFileMessageBody fBody = (ECFileMessageBody) message.getBody();
		File file = new File(fBody.getLocalUrl());
		// A missing local file fails the send with 170008, the file service's I/O failure.
		if(!file.exists()) {
			ECLog4Util.e(TAG,"The file URL does not exist, "+" " +fBody.getLocalUrl()+".");
			message.setMsgStatus(ECMessage.MessageStatus.FAILED);
			postCallBack(new ECError(String.valueOf(170008), "The file URL does not exist"), message, listener);
			return ;
		}
		// Length and name are read from the file on disk now and overwrite the body's values; they
		// become fileSize and, through the name's extension, fileExt in the slot request.
		long length = file.length();
		String fileName = file.getName();
		fBody.setLength(length);
		fBody.setFileName(fileName);
		
		// Any id the message already had is replaced, and this id is sent to the server as msgId.
		String msgId = IMNativeObject.getUniqueID();
		message.setMsgId(msgId);
		
		// The listener continues the send once the upload slot is known; the upload itself runs in
		// FileUploadTask.
		InnerUploadUrlRequestListener l = new UploadSlotListener(listener, message, fBody);
		//从服务器获取上传媒体路径
		queryUploadUrlFromServer(message, fBody.getLength(),fBody.getFileName(), l);
	}
	
	/**
	 * Posts the listener call to the UI thread, so the send listener always runs there whatever
	 * thread reports the result; a null callback makes the posted task do nothing.
	 */
	static void postCallBack(final ECError error , final ECMessage msg , final ECChatManager.OnSendMessageListener callback) {
		getInstance().postCallback(new Runnable() {
			public void run() {
				if(callback != null) {
					callback.onSendMessageComplete(error, msg);
				}
			}
		});
	}
	
	void postCallback (Runnable r) {
		ECHandlerHelper.postRunOnUI(r);
	}
	
	/**
	 * 检查文件并且获取上传分段的token与地址
	 * @param request 待上传的消息对象
	 * @param length 文件长度
	 * @param pathName 文件路径
	 * @param listener 获取结果回调
	 */
	public static void queryUploadUrlFromServer(
			final ECMessage request,
			final long length,final String pathName, final InnerUploadUrlRequestListener listener) {
		
		StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("/IM/SendMsg");
		// Throws IllegalArgumentException before login; nothing here or in postFileMessageRequest
		// catches it, so it reaches the caller of the send.
		CCPParameters parameters = getInstance().getCCPParameters("InstanceMessage");
		parameters.add("sender", request.getForm());
		parameters.add("receiver", request.getTo());
		parameters.add("type", 0);
		parameters.add("fileSize", length);
		parameters.add("msgId", request.getMsgId());
		parameters.add("fileExt", ECSDKUtils.nullAsNil(VoiceUtil.getExtensionName(pathName)));
		parameters.add("userData", request.getUserData());
		
		ECLog4Util.i(TAG,parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(CCPException exception) {
				// A transport failure reports 170016 with a null slot, which UploadSlotListener
				// turns into a failed message.
				exception.printStackTrace();
				if(listener != null) {
					listener.onUploadUrlRequest(new ECError(String.valueOf(170016),"\u7f51\u7edc\u9519\u8bef\u8bf7\u7a0d\u540e\u91cd\u8bd5"), null);
				}
			}
			
			@Override
			public void onComplete(String result) {
				try {
					// The server's statusCode and statusMsg are passed on even when they are an
					// error, leaving the listener to test for "000000"; a parse failure falls to
					// the catch and reports the same 170016 as a transport failure.
					UploadImessage mUploadImessage = (UploadImessage) getInstance()
							.mParserImpl.doParser(ParseMatrix.KEY_SEND_MEDIAMSG, new ByteArrayInputStream(result.getBytes()));
					if(listener != null) {
						ECLog4Util.v(TAG,"queryUploadUrlFromServer thread: "+ Thread.currentThread().getName());
						listener.onUploadUrlRequest(new ECError(mUploadImessage.statusCode,mUploadImessage.statusMsg),mUploadImessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener != null) {
						listener.onUploadUrlRequest(new ECError(String.valueOf(170016),"\u7f51\u7edc\u9519\u8bef\u8bf7\u7a0d\u540e\u91cd\u8bd5"), null);
					}
				}
			}
		});
	}
	
	
	public static void postDownMediaMessageRequest(final ECMessage message , final boolean thumbnail , final ECChatManager.OnDownloadMessageListener listener) {
		final ECFileMessageBody  messageBody = (ECFileMessageBody) message.getBody();
		
		// Checks the URL the download would actually use, the remote one for the full file and the
		// thumbnail one otherwise; an empty one reports 170011 synchronously on the caller's
		// thread, while every other result arrives on the UI thread.
		if((!thumbnail && ECSDKUtils.isNullOrNil(messageBody.getRemoteUrl()))
				|| (thumbnail && ECSDKUtils.isNullOrNil(messageBody.getThumbnailFileUrl()))) {
			if(listener != null) {
				listener.onDownloadMessageComplete(new ECError(String.valueOf(170011), "\u6587\u4ef6\u4e0b\u8f7d\u5730\u5740\u4e3a\u7a7a"), message);
			}
			return ;
		}
		// The extension comes from the remote URL even for a thumbnail request, so
		// FileDownloadTask's AMR choice follows the full file.
		final String fileExt = VoiceUtil.getExtensionName(messageBody.getRemoteUrl());
		getInstance().mHandlerHelper.getThreadHandler().post(new FileDownloadTask(fileExt, messageBody, thumbnail, listener, message));
		
	}
	
	/**
	 * Answer to queryUploadUrlFromServer, called on whatever thread the async runner delivers on;
	 * iPreMessage is null after a transport or parse failure.
	 */
	public interface InnerUploadUrlRequestListener {
		void onUploadUrlRequest(ECError error  , UploadImessage iPreMessage);
	}

	UserAgentConfig getUserAgentConfig() {
		UserAgentConfig userAgentConfig = Constants.getUserAgentConfig();
		// The config exists only after login, and every signed request passes through here.
		if(userAgentConfig == null) {
			throw new IllegalArgumentException("You must call ECDevice.login() befare");
		}
		return userAgentConfig;
	}
	/**
	 * 构建带签名与鉴权信息的请求参数
	 */
	CCPParameters getCCPParameters(String tagKey) {
		// One timestamp feeds both fields: sig is the MD5 of sub-account id, sub-password and
		// timestamp joined, and Authorization is Base64 of "id:timestamp", so for id "a" and
		// timestamp "t" the encoded text is "a:t".
		String formatTimestamp = VoiceUtil.formatTimestamp(System.currentTimeMillis());
		UserAgentConfig userAgentConfig = getUserAgentConfig();
		CCPParameters parameters = new CCPParameters();
		final String authorization = Base64.encode((userAgentConfig.getSubaccountid() + ":" + formatTimestamp).getBytes());
		
		parameters.setParamTagKey(tagKey);
		parameters.add("sig", VoiceUtil.md5(userAgentConfig.getSubaccountid() + userAgentConfig.getSubpassword() + formatTimestamp));
		parameters.add("Authorization", authorization);
		return parameters;
	}
	
	/**
	 * 文件上传：isChunk为true时从录音数据队列读取数据，否则读取本地文件。
	 * @return 服务器响应内容，失败时返回null
	 */
	@SuppressWarnings("deprecation")
	public static String postRequestUploadChunk(String urlToken ,final String pathName , boolean isChunk) {
		HttpURLConnection httpURLConnection = null;
		DataOutputStream out = null;
		InputStream in = null;
		int httpStatusCode = 0;
		try {
			URL sendUrl = new URL(urlToken);
			httpURLConnection = (HttpURLConnection) sendUrl.openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
			httpURLConnection.setRequestProperty("Transfer-Encoding", "chunked");
			httpURLConnection.setRequestProperty("Accept", "application/xml");
			//android 4.0以上版本手动关闭链接
			if (Build.VERSION.SDK_INT > 13) {  
			    httpURLConnection.setRequestProperty("Connection", "close");  
			}
			if (Build.VERSION.SDK_INT  < 8) {
			    System.setProperty("http.keepAlive", "false");
			} 
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setConnectTimeout(60000);
			httpURLConnection.setReadTimeout(60000);
			// Chunked streaming of 650-byte chunks sends the body without buffering it or knowing
			// its length in advance, which the recording queue needs.
			httpURLConnection.setChunkedStreamingMode(650);
			out = new DataOutputStream(httpURLConnection.getOutputStream());
			//利用生产模式处理文件写入
			if(isChunk) {
				RecordProduct product = null;
				RecordBlockingQueue queue = RecordBlockingQueue.getInstance();
				while((product = queue.consume()).productType != RecordProduct.RecordProductType.ProductEnd) {
					if (product.productType == RecordProduct.RecordProductType.ProductData) {
						out.write(product.data, 0, product.data.length);
						out.flush();
					}
				}
			} else {
				//直接读取本地文件写入
				FileInputStream fileStream = new FileInputStream(pathName);
				// The file goes out in 128 KB reads; size only feeds the log line.
				byte[] buffer = new byte[128 * 1024];
				int len = 0 , size = 0;
				while ((len = fileStream.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					size += len;
					ECLog4Util.d(TAG, "[UN_CHUNCK] The total sent files :  "+ size+" bytes. ");
				}
				fileStream.close();
			}
			// Closing the output ends the chunked body, which must happen before the response code
			// can be read.
			out.close();
			ECLog4Util.d(TAG, "Upload file end, close the input and output streams .");
			
			httpStatusCode = httpURLConnection.getResponseCode();
			ECLog4Util.d(TAG ,"[postRequestUploadChunk] Chunk "+isChunk+" httpStatusCode : "+httpStatusCode+" , body:"+httpURLConnection.getResponseMessage());
			
			// A non-200 code is thrown into the catch below, so the caller gets null just as for
			// any I/O error; finally disconnects on every path.
			if(httpStatusCode != HttpURLConnection.HTTP_OK) {
				throw new Exception("Got error code "+httpStatusCode+" from server.");
			}
			in = httpURLConnection.getInputStream();
			String  response = stringFromInputStream(in);
			in.close();
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			ECLog4Util.d(TAG ,"[postRequestUploadChunk-] Chunk "+isChunk+"  httpURLConnection disconnect");
			if(httpURLConnection != null) {
				httpURLConnection.disconnect();
				httpURLConnection = null;
			}
		}
		return null;
	}
	
	/**
	 * 处理AMR语音文件的下载
	 * @param content 下载地址
	 * @param pathName 本地保存路径
	 * @return 0表示成功，否则为错误码
	 */
	public static int postDownloadRequest(String  content,final String pathName) {
		HttpURLConnection httpURLConnection = null;
		InputStream in = null;
		int statusCode = 0;
		try {
			URL sendUrl = new URL(content);
			httpURLConnection = (HttpURLConnection) sendUrl.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setRequestProperty("Accept", "application/octet-stream");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setDoOutput(false);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setConnectTimeout(60000);
			httpURLConnection.setReadTimeout(60000);
			
			//对接HTTP协议的动作
			httpURLConnection.connect();
			statusCode = httpURLConnection.getResponseCode();
			ECLog4Util.i(TAG  , "[postDownloadRequest] StatusCode: "+statusCode+" , body:"+httpURLConnection.getResponseMessage());
			// On 200 the body is written by checkAmrFile; 0 means the AMR stop mark was found,
			// otherwise 170010, and checkAmrFile has already deleted the file.
			if(statusCode == HttpURLConnection.HTTP_OK) {
				in = httpURLConnection.getInputStream();
				if(checkAmrFile(in, pathName)) {
					return 0;
				}
				// 未读到AMR结束标记
				return 170010 ;
			} else {
				// A 404 returns 170011 without touching the local file; any other code is thrown
				// here and taken by the generic catch, which deletes the file and returns 170016.
				if(statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
					return 170011 ;
				}
				throw new RuntimeException("[postDownloadRequest] Got error code "+statusCode+" from server.");
			}
		} catch (IOException e) {//超时或者连接中断
			e.printStackTrace();
			new File(pathName).delete();
			return 170008;
		} catch (Exception e) {
			e.printStackTrace();
			File localAmrFile = new File(pathName);
			localAmrFile.delete();
			ECLog4Util.d(TAG , "[postDownloadRequest] : Don't read data flow normal end marker, notice of cancellation , and delete local voice file .");
			return 170016;
		}finally{
			if(httpURLConnection != null) {
				httpURLConnection.disconnect();
				httpURLConnection = null;
			}
		}
	}
	
	/**
	 * This function is reading an InputStream file convert to string format
	 */
	private static String stringFromInputStream(InputStream is) throws IOException {
	    // Decodes the whole stream as UTF-8 in 1024-char steps; closing the reader also closes the
	    // stream passed in.
	    final char[] buf = new char[1024];
	    final StringBuilder out = new StringBuilder();
	    Reader in = new InputStreamReader(is , "UTF-8");
	    int count = 0;
	    while ((count = in.read(buf, 0, buf.length)) >= 0){
	        out.append(buf, 0, count);
	    }
	    in.close();
	    return out.toString();
	}
	

	/**
	 * Copies the stream into fileName, then tests whether the last 12 bytes end with
	 * CCPAudioRecorder.AMR_STOP; true keeps the file, false deletes it, and I/O errors are printed
	 * and rethrown with the file closed in finally.
	 */
	static boolean checkAmrFile(InputStream content, String fileName) throws IOException {
		RandomAccessFile markRead = null;
		try {
			// Mode "rw" overwrites from offset 0; the length is cut to what was read below, so an
			// older, longer file at this path keeps no stale tail bytes.
			markRead = new RandomAccessFile(fileName, "rw");
			byte[] b = new byte[1024];
			int len = 0 ,totalLength = 0;
			while((len = content.read(b)) != -1) {
				totalLength +=len;
				markRead.write(b, 0, len);
				ECLog4Util.d(TAG,"[checkAmrFile] : read data byte size :"+len);
			}
			markRead.setLength(totalLength);
			
			// 读取文件末尾12字节用于校验结束标记
			byte[] mark = new byte[12];
			// A file shorter than 12 bytes skips the seek and read, so mark keeps its freshly
			// allocated contents.
			if(totalLength >= 12) {
				markRead.seek(totalLength-12);
				markRead.read(mark);
			}
			// Both mark and AMR_STOP are decoded with the platform default charset, so endsWith
			// compares like with like; if AMR_STOP has 11 bytes, as hasStopMark treats it, a
			// matching tail is one extra byte plus the marker, which is why the log drops the
			// first character.
			String markStr = new String(mark);
			if(isAmrMark(markStr)) {

				//去掉起始符号
				ECLog4Util.d(TAG,"[checkAmrFile] : read data byte over , mark is : "+markStr.substring(1, markStr.length()));
				return true;
				
			} else {
				File localAmrFile = new File(fileName);
				localAmrFile.delete();
				ECLog4Util.d(TAG,"[checkAmrFile] : read amr marke error, mark :  "+markStr+", and delete local voice file .");
				return false;
			}
				
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(markRead != null) {
				markRead.close();
				markRead = null;
			}
		}
	}

	/**
	 * 判断字节数组是否为AMR结束标记
	 * @param toCompare 待比较的字节数组
	 */
	static boolean hasStopMark(byte[] toCompare) {
		// Only an exact 11-byte match against the first 11 entries of AMR_STOP counts; null or any
		// other length is false.
		if (toCompare == null || toCompare.length != 11) {
			return false;
		}
		for (int i = 0; i < 11; i++) {
			if (CCPAudioRecorder.AMR_STOP[i] != toCompare[i]) {
				return false;
			}
		}
		return true;
	}

	
	static boolean isAmrMark(String str) {
		boolean isAmrMark = false;
		// Null or empty text never counts as a mark.
		if(TextUtils.isEmpty(str)){
			return false;
		}
		if(str.endsWith(new String(CCPAudioRecorder.AMR_STOP))){
			isAmrMark =  true;
		}
		return isAmrMark;
	}

	/**
	 * Goes on with a file message once the server has answered for its upload slot: the upload runs
	 * on the file service's worker thread; a refusal fails the message.
	 */
	private static class UploadSlotListener implements InnerUploadUrlRequestListener {
		private final ECChatManager.OnSendMessageListener listener;
		private final ECMessage message;
		private final ECFileMessageBody fBody;

		UploadSlotListener(ECChatManager.OnSendMessageListener listener, ECMessage message, ECFileMessageBody fBody) {
			this.listener = listener;
			this.message = message;
			this.fBody = fBody;
		}

		public void onUploadUrlRequest(ECError error, UploadImessage iPreMessage) {
			// Only "000000" with a parsed slot continues; a success code with a null slot still
			// fails the message.
			if ("000000".equals(error.errorCode) && iPreMessage != null) {
				getInstance().mHandlerHelper.getThreadHandler().post(new FileUploadTask(iPreMessage, this.fBody, this.listener, this.message));
				return;
			}
			this.message.setMsgStatus(ECMessage.MessageStatus.FAILED);
			postCallBack(error, this.message, this.listener);
		}
	}

	private static class FileUploadTask implements Runnable {
		private final ECChatManager.OnSendMessageListener callback;
		private final ECMessage message;
		private final UploadImessage iPreMessage;
		private final ECFileMessageBody fBody;

		FileUploadTask(UploadImessage iPreMessage, ECFileMessageBody fBody, ECChatManager.OnSendMessageListener callback, ECMessage message) {
			this.iPreMessage = iPreMessage;
			this.fBody = fBody;
			this.callback = callback;
			this.message = message;
		}

		public void run() {
			// The token is appended as a single query parameter, for example slot URL U and token
			// T give "U?token=T".
			String urlToken = this.iPreMessage.uploadUrl + "?token=" + this.iPreMessage.token;
			ECLog4Util.v(TAG, "postFileMessageRequest thread: " + Thread.currentThread().getName());
			// Always uploads the whole local file rather than the recording queue; a null reply
			// makes getBytes throw below, which is reported as 170016.
			String uploadReply = postRequestUploadChunk(urlToken, this.fBody.getLocalUrl(), false);
			try {
				Response response = getInstance().mParserImpl.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(uploadReply.getBytes()));
				if (this.callback != null) {
					// The status follows the server's code, which is passed to the callback in ECError.
					// Status is only changed when a callback is present.
					this.message.setMsgStatus(response.isError() ? ECMessage.MessageStatus.FAILED : ECMessage.MessageStatus.SUCCESS);
					postCallBack(new ECError(response.statusCode, response.statusMsg), this.message, this.callback);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (this.callback != null) {
					this.message.setMsgStatus(ECMessage.MessageStatus.FAILED);
					postCallBack(new ECError(String.valueOf(170016), "\u7f51\u7edc\u9519\u8bef\u8bf7\u7a0d\u540e\u91cd\u8bd5"), this.message, this.callback);
				}
			}
		}
	}

	private static class FileDownloadTask implements Runnable {
		private final ECChatManager.OnDownloadMessageListener listener;
		private final ECMessage message;
		private final String fileExt;
		private final ECFileMessageBody messageBody;
		private final boolean thumbnail;

		FileDownloadTask(String fileExt, ECFileMessageBody messageBody, boolean thumbnail, ECChatManager.OnDownloadMessageListener listener, ECMessage message) {
			this.fileExt = fileExt;
			this.messageBody = messageBody;
			this.thumbnail = thumbnail;
			this.listener = listener;
			this.message = message;
		}

		public void run() {
			int error = 170009;
			try {
				// 分段上传的amr语音需校验结束标记，其余文件直接下载
				if (ECSDKUtils.isNullOrNil(this.fileExt) || !this.fileExt.endsWith("amr") || !this.messageBody.isChunk()) {
					error = HttpManager.httpDownloadFile(this.thumbnail ? this.messageBody.getThumbnailFileUrl() : this.messageBody.getRemoteUrl(), this.messageBody.getLocalUrl());
				} else {
					error = postDownloadRequest(this.messageBody.getRemoteUrl(), this.messageBody.getLocalUrl());
				}
				// Downloaded is set only when a download call returned a code; if one throws, the
				// flag keeps its previous value and 170016 is reported.
				this.messageBody.setDownloaded(error == 0);
			} catch (Exception e) {
				e.printStackTrace();
				error = 170016;
			}
			// Without a listener the download still runs and updates the body, but no result is
			// posted.
			if (this.listener != null) {
				ECHandlerHelper.postRunOnUI(new DownloadResultTask(this.listener, error, this.message));
			}
		}
	}

	/**
	 * Tells the listener of a download its result on the UI thread: "000000" for code 0, otherwise the
	 * code.
	 */
	private static class DownloadResultTask implements Runnable {
		private final ECChatManager.OnDownloadMessageListener listener;
		private final int errorCode;
		private final ECMessage message;

		DownloadResultTask(ECChatManager.OnDownloadMessageListener listener, int errorCode, ECMessage message) {
			this.listener = listener;
			this.errorCode = errorCode;
			this.message = message;
		}

		public void run() {
			ECError error = this.errorCode == 0 ? new ECError("000000", "") : new ECError(String.valueOf(this.errorCode), "download failed");
			this.listener.onDownloadMessageComplete(error, this.message);
		}
	}
}
