package solvinix.com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpDownloader {  
	private URL url = null;  
		 
	/**
	 * Returns the body with line breaks removed and ends trimmed; connect times out after 2 s,
	 * read after 3 s, and errors propagate to the caller.
	 */
	public String download(String urlStr) throws Exception {  
		StringBuffer sb = new StringBuffer();  
		String line = null;  
		BufferedReader buffer = null;
		url = new URL(urlStr);  
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();  
		urlConn.setConnectTimeout(2000);
		urlConn.setReadTimeout(3000);
		buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream())); 
		try {
			while ((line = buffer.readLine()) != null){  
				sb.append(line);  
			}  
		} finally { // closed also when the read fails
			buffer.close(); 
			urlConn.disconnect();
		}
		return sb.toString().trim();  
	}
	
	/**
	 * Returns 0 on success or -1 on any exception; timeouts are in milliseconds. Without a
	 * Content-Length header the file is still created but left empty.
	 */
	public int saveDownloadFile(String url,String savePath,int TimeOut_Connect,int TimeOut_Read) {  
		int ret = 0;
		try {
			File file = new File(savePath);
			URL mUrl = new URL(url);
			FileOutputStream out = new FileOutputStream(file);
			HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
			conn.setConnectTimeout(TimeOut_Connect);
			conn.setReadTimeout(TimeOut_Read);
			conn.connect();
			InputStream is = conn.getInputStream();
			if (conn.getContentLength() != -1) {
				byte[] temp = new byte[1024*4];
				int readLen = 0;				

	            while ((readLen = is.read(temp)) > 0) {
	                // Copying into an exact-size array writes only the bytes filled by this read.
	                byte[] data = new byte[readLen];
	                System.arraycopy(temp, 0, data, 0, readLen);
	                out.write(data);
	            }
			}
			is.close();
			out.close();
			conn.disconnect();
		}catch (Exception e){
			e.printStackTrace();
			ret = -1;
		}
		return  ret;
	}  
	
	/**
	 * Returns null instead of throwing when the URL is malformed or the connection fails.
	 */
	public InputStream getInputStreamFromURL(String urlStr) throws SocketTimeoutException {  
		InputStream inputStream = null;
		try {
			url = new URL(urlStr);  
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();  
			urlConn.setConnectTimeout(2000);
			urlConn.setReadTimeout(3000);
			inputStream = urlConn.getInputStream();  
		} catch (MalformedURLException e) {
			e.printStackTrace();
			inputStream = null;
		} catch (IOException e) {
			e.printStackTrace();
			inputStream = null;
		} catch ( Exception e) {
			inputStream = null;
		}
		return inputStream;  
	}  	 
}
