/*
 * Uploads one local file plus user_id, token and device_id fields to a URL as a
 * multipart/form-data POST on a background thread, then hands the server's reply text to a
 * listener. doInBackground unpacks the five execute arguments, builds the field list and calls
 * uploadFile. uploadFile writes each field part, then the file part, then the closing boundary,
 * and reads the whole response. Whatever uploadFile returns reaches onComplete through
 * onPostExecute on the UI thread: the reply, "error" on a socket timeout, or an exception's text.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UploadTask extends AsyncTask<Object, Integer, String>  {

	/**
	 * Holds the last result of doInBackground, the same value onPostExecute receives as its
	 * argument.
	 */
	private String strRet;
	private static final String LOG_TAG = "UploadTask";
	private Context m_context = null ;
    /**
     * May be null, in which case the result is only logged and then dropped.
     */
    private OnUploadTaskCompleteListener m_onTaskCompleteListener = null;
    
    public UploadTask(Context context, final OnUploadTaskCompleteListener listener) {
    	m_context = context ;
    	m_onTaskCompleteListener = listener ;
    }
    
	@Override
	protected String doInBackground(Object... params) {
		// execute must get exactly five arguments in this order: Integer user id, String URL,
		// String file path, String device id, String token. A wrong type fails the cast here,
		// outside uploadFile's catch.
		int user_id = (Integer) params[0];
		String connecturl = (String) params[1];
		String fullfileName = (String) params[2];
		String device_id = (String) params[3];
		String token = (String) params[4];
		List<Pair<String, String>> listParam = new ArrayList<Pair<String,String>>();
		listParam.add(new Pair<String, String>("user_id", String.valueOf(user_id)));
		listParam.add(new Pair<String, String>("token", token));
		listParam.add(new Pair<String, String>("device_id", device_id));
		// "avatar" is the form field name under which the server receives the file.
		strRet =  uploadFile(m_context,connecturl,fullfileName, "avatar", listParam);
		return strRet ;
	}
	
	@Override
    protected void onPostExecute(String strResult) {
        Log.d(LOG_TAG, "onPostExecute(Result result) called");
        // Runs on the UI thread after doInBackground finishes, so the listener may touch views.
        if (m_onTaskCompleteListener != null) {
        	m_onTaskCompleteListener.onComplete(strResult);
        }
    }
    
    public interface OnUploadTaskCompleteListener {  
        public void onComplete(String strResult);  
    }
    
    /**
     * Returns the trimmed response body on success. Every exception is caught, so callers always
     * get a string and must tell failure apart by its content: "error" for a timeout, or the
     * exception's toString otherwise.
     */
    public String uploadFile(Context context,String strURL,String strFileName,String strFileTag,List<Pair<String,String>> listParam) {  
        String strNewLine = "\r\n";  
        String strTwoHyphens = "--";  
        String strBoundary = "a13asflad23fpo9fuaidsfjsd" ;
        // Every part starts with "--" plus the boundary, and the end line adds a trailing "--".
        // The boundary must match the one sent in the Content-Type header, or the server cannot
        // split the parts.
        String strStartFlagLine = strTwoHyphens + strBoundary +strNewLine;//分割数据的开始行
        String strEndFlagLine = strTwoHyphens + strBoundary + strTwoHyphens + strNewLine;//分割数据的结束行
        String strFileFullName = strFileName;  
        int nBufferSize = 1024;  
          
        //new一个URL对象  
        try {  
            URL url = new URL(strURL);  
            //打开一个URLConnection的对象，其实是HttpURLConnection的对象, 我们本次采用POST方式  
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
            // Both timeouts are 10 seconds; exceeding either raises SocketTimeoutException, which
            // the catch turns into "error".
            conn.setConnectTimeout(10000);  
            conn.setReadTimeout(10000);  
            conn.setDoInput(true);  
            conn.setDoOutput(true);  
            conn.setUseCaches(false);//请求不能使用缓存  
            conn.setRequestMethod("POST");                                      //设置请求方式  
            conn.setRequestProperty("Connection", "Keep-Alive");                //Connection  为`Keep-Alive`，就表示使用长连接  
            conn.setRequestProperty("Charset", "UTF-8");                        //设置的字符集是`UTF-8`  
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + strBoundary);//把请求数据的分割符boundary这个参数告诉HTTP服务器端，然后服务器端就可以正确的将数据分开了  
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());  
              
            //往服务端写除文件之外的其他参数
              
            if (listParam != null && listParam.size() > 0) {  
                //遍历参数列表
                Iterator<?>  it = listParam.iterator();  
                while (it.hasNext()) {  
                    Pair<String,String> info = (Pair<String, String>) it.next();
                    // For user_id 42 the part is the start line, the Content-Disposition header
                    // naming user_id, a blank line, then 42, closed by the CRLF written right
                    // after.
                    StringBuffer strContentBufferTemp = new StringBuffer(strStartFlagLine);
                    strContentBufferTemp.append("Content-Disposition: form-data; name=\""+info.first+"\"");
                    strContentBufferTemp.append(strNewLine);  
                    strContentBufferTemp.append(strNewLine);  
                    // Multipart fields carry the value as plain text.
                    strContentBufferTemp.append(info.second);
                    dos.write(strContentBufferTemp.toString().getBytes("utf-8"));
                    dos.write(strNewLine.getBytes("utf-8"));  
                }  
            }  
            //文件上传的开始行，指示要上传一个文件
            dos.writeBytes(strTwoHyphens + strBoundary + strNewLine);  
              
            //文件参数，可配置项：`strFileTag`文件服务器用来解析的参数，注意要与服务端一致  
            dos.writeBytes("Content-Disposition: form-data; name=\"" + strFileTag+ "\"; filename=\"" + strFileName + "\"" + strNewLine);  
              
            //诸如：Content-Type: image/png, image/gif  
            dos.writeBytes("Content-Type: application/octet-stream");  
              
            //参数头设置完之后，需要两个换行，然后才是参数内容  
            dos.writeBytes(strNewLine + strNewLine);  
              
            //打开文件，以FileInputStream流的形式来读取这个文件  
            FileInputStream fStream = new FileInputStream(strFileFullName);  
              
            //设置每次写入缓存区的字节大小  
            byte[] buffer = new byte[nBufferSize];  
              
            //每次写入缓存区的实际字节数  
            int nLen = 0;  
              
            //将文件数据流逐字节写入到缓存区中  
            while ((nLen = fStream.read(buffer)) != -1) {  
                // Copies only nLen bytes, since the last read usually fills less than the
                // 1024-byte buffer; for example, a 2500-byte file is sent as 1024, 1024 and 452
                // bytes.
                dos.write(buffer, 0, nLen);  
            }  
              
            //文件内容后的换行
            dos.writeBytes(strNewLine);  
              
            //写上表示结束的行  
            dos.writeBytes(strEndFlagLine);  
            fStream.close();  
            // Flushing before getInputStream makes sure the whole buffered body is sent before the
            // reply is awaited.
            dos.flush();  
              
            //以InputStream的形式接收服务端返回的信息
            
            InputStream reader = conn.getInputStream();  
            
            StringBuffer sb = new StringBuffer();
            int ch;

            // The reply is UTF-8 text.
            Reader text = new InputStreamReader(reader, "UTF-8");
            // Reads one char at a time until end of stream, so the buffer ends up holding the
            // entire decoded reply.
            while((ch = text.read()) != (-1))
            {
                sb.append((char)ch);
            }
            // trim drops leading and trailing whitespace such as a final newline from the server.
            return sb.toString().trim();
             
        } catch (Exception ex) {  
            // Only a SocketTimeoutException enters the loop, which returns "error" at once; any
            // other exception skips it.
            boolean bRet = ex instanceof SocketTimeoutException;
            while(bRet)
            {
                try
                {
                    return "error";
                }
                catch(Exception e)
                {
                    ex = e;
                }
            }
            // Other failures, such as a bad URL, a missing file or an HTTP error status raised by
            // getInputStream, are printed and returned as their toString text.
            ex.printStackTrace();
            return ex.toString();
        }  
          
    }  
}
