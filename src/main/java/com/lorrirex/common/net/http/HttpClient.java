package com.lorrirex.common.net.http;

import com.lorrirex.common.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.utils.URLEncodedUtils;

/** 单线程同步 HTTP 客户端 */
public class HttpClient {
    /** 默认 SO 超时（READ 超时） */
    private final static int DEFAULT_SO_TIMEOUT = 20 * 1000;
    /** 默认连接超时 */
    private final static int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
    /** 字符串默认编码 */
    private final static String DEFAULT_CHARSET = "UTF-8";
    /** 默认接收缓冲区的大小 */
    private final static int RECV_BUFFER_SIZE = 8 * 1024;

    /** URL */
    private URL mUrl = null;
    /** SO 超时（READ 超时） */
    private int mSoTimeout = DEFAULT_SO_TIMEOUT;
    /** 连接超时 */
    private int mConnectTimeout = DEFAULT_CONNECT_TIMEOUT;
    /** 字符串编码 */
    private String mCharset = DEFAULT_CHARSET;
    /** 请求的属性键值对，比如 User-Agent 之类 */
    private Map<String, String> mRequestPropertys = null;

    /**
     * 构造函数
     * @param url URL
     * @param soTimeout SO 超时
     * @param connectTimeout 连接超时
     * @exception NullPointerException
     * @exception IllegalArgumentException
     */
    public HttpClient(String url, int soTimeout, int connectTimeout) {
        // 判断超时参数的合法性
        if (soTimeout < 0) {
            // Zero is allowed and, for HttpURLConnection, means no timeout.
            throw new IllegalArgumentException("soTimeout < 0");
        }

        if (connectTimeout < 0) {
            throw new IllegalArgumentException("connectTimeout < 0");
        }

        // URL 格式验证
        try {
            // A null url makes the URL constructor throw MalformedURLException, reported here as
            // IllegalArgumentException.
            mUrl = new URL(url);
        }
        catch (MalformedURLException e) {
            throw new IllegalArgumentException("url is invalid: " + url, e);
        }

        this.mSoTimeout = soTimeout;
        this.mConnectTimeout = connectTimeout;
    }

    /**
     * 构造函数
     * @param url URL
     */
    public HttpClient(String url) {
        this(url, DEFAULT_SO_TIMEOUT, DEFAULT_CONNECT_TIMEOUT);
    }

    /**
     * 返回 SO 超时（READ 超时）
     * @return 超时时间
     */
    public int getSoTimeout() {
        return mSoTimeout;
    }

    /**
     * 设置 SO 超时（READ 超时），超时时间类似于 Socket 的超时设置
     * @param soTimeout 超时时间
     * @exception IllegalArgumentException
     */
    public void setSoTimeout(int soTimeout) {
        if (soTimeout < 0) {
            throw new IllegalArgumentException("soTimeout < 0");
        }

        this.mSoTimeout = soTimeout;
    }

    /**
     * 返回连接超时
     * @return 超时时间
     */
    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    /**
     * 设置连接超时，超时时间类似于 Socket 的超时设置
     * @param connectTimeout 超时时间
     * @exception IllegalArgumentException
     */
    public void setConnectTimeout(int connectTimeout) {
        if (connectTimeout < 0) {
            throw new IllegalArgumentException("connectTimeout < 0");
        }

        this.mConnectTimeout = connectTimeout;
    }

    /**
     * 返回字符串编码
     * @return 字符串编码
     */
    public String getCharset() {
        return mCharset;
    }

    /**
     * 设置字符串编码
     * @param charset 字符串编码
     * @exception NullPointerException
     * @exception IllegalArgumentException
     */
    public void setCharset(String charset) {
        // Only null or empty is rejected here; an unsupported charset name fails later when
        // encoding or decoding.
        if (!Util.isNullOrEmpty(charset)) {
            this.mCharset = charset;
        }
        else {
            throw new IllegalArgumentException("charset is null or empty");
        }
    }

    /**
     * 返回请求的属性键值对，比如 User-Agent 键值对
     * @return 请求属性键值对集合
     */
    public Map<String, String> getRequestPropertys() {
        return mRequestPropertys;
    }

    /**
     * 设置请求的属性键值对，比如 User-Agent 键值对
     * @param requestPropertys 请求属性键值对集合
     */
    public void setRequestPropertys(Map<String, String> requestPropertys) {
        // The map is stored by reference, so later changes by the caller affect subsequent
        // requests.
        this.mRequestPropertys = requestPropertys;
    }

    /**
     * 获取响应字节
     * @return 响应字节
     * @exception IOException
     */
    public byte[] getBytes() throws IOException {
        return this.send((byte[])null, false);
    }

    /**
     * 获取响应字符串
     * @return 响应字符串
     * @exception IOException
     */
    public String getString() throws IOException {
        return this.send((String)null, false);
    }

    /**
     * 发送请求字节
     * @param content 请求字节
     * @return 响应字节
     * @exception IOException
     */
    public byte[] post(byte[] content) throws IOException {
        return this.send(content, true);
    }

    /**
     * 发送请求字符串
     * @param content 请求字符串
     * @return 响应字符串
     * @exception IOException
     */
    public String post(String content) throws IOException {
        return this.send(content, true);
    }

    /**
     * 发送请求字符串
     * @param keyValues 请求键值对集合
     * @return 响应字符串
     * @exception IOException
     */
    public String post(List<NameValuePair> keyValues) throws IOException {
        return this.send(keyValues, true);
    }

    /**
     * 发送字符串
     * @param content 请求字符串
     * @param isSend 是否发送请求内容（ture：POST请求；false：GET请求）；
     * @return 响应字符串
     * @exception IOException
     */
    private String send(String content, boolean isSend) throws IOException {
        // GET never sends a body; a null POST string sends a POST with no body.
        byte[] recvBytes = this.send((isSend && content != null) ? content.getBytes(this.mCharset) : null, isSend);
        // The response is decoded with the same charset used to encode the request.
        return new String(recvBytes, this.mCharset);
    }

    /**
     * 发送字符串
     * @param keyValues 请求键值对集合
     * @param isSend 是否发送请求内容（ture：POST请求；false：GET请求）；
     * @return 响应字符串
     * @exception IOException
     */
    private String send(List<NameValuePair> keyValues, boolean isSend) throws IOException {
        // Form pairs are URL-encoded with mCharset, then the resulting ASCII text is turned into
        // bytes with mCharset.
        byte[] recvBytes = this.send((isSend && keyValues != null) ? URLEncodedUtils.format(keyValues, this.mCharset).getBytes(this.mCharset) : null, isSend);
        return new String(recvBytes, this.mCharset);
    }

    /**
     * 发送字节
     * @param sendBytes 请求字节
     * @param isSend 是否发送请求内容（ture：POST请求；false：GET请求）；
     * @return 响应字节
     * @exception IOException
     */
    private byte[] send(byte[] sendBytes, boolean isSend) throws IOException {
        HttpURLConnection connection = null;
        ByteArrayOutputStream bos = null;
        // Any non-200 status, including other 2xx codes, throws HttpResponseException.
        try {
            // 打开连接对象
            connection = this.getHttpURLConnection(isSend);
            // 进行连接（可以省略，会自动连接）
            connection.connect();
            // 如果是 POST 请求，则发送请求内容
            if (isSend && sendBytes != null) {
                // Only reached for POST; a POST with null bytes skips writing a body.
                OutputStream os = connection.getOutputStream();
                os.write(sendBytes);
                os.flush();
                os.close();
            }
            // 判断返回码是不是 HTTP_OK
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpResponseException(connection.getResponseCode(), connection.getResponseMessage());
            }
            // 读取响应数据
            bos = new ByteArrayOutputStream();
            InputStream is = connection.getInputStream();
            byte buf[] = new byte[RECV_BUFFER_SIZE];
            // Reads until end of stream with a fixed 8 KB buffer; the whole body is kept in
            // memory.
            for (int readBytes = -1; (readBytes = is.read(buf)) != -1; ) {
                bos.write(buf, 0, readBytes);
            }
            return bos.toByteArray();
        }
        finally {
            // The connection is closed on both success and failure; errors while closing are
            // dropped.
            if (connection != null) {
                try {
                    connection.disconnect();
                } 
                catch (Exception ex) {
                    // ignore
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } 
                catch (Exception ex) {
                    // ignore
                }
            }
        }
    }

    /**
     * 生成 HttpURLConnection 对象
     * @param isSend 是否发送（ture：POST请求；false：GET请求）；
     * @return HttpURLConnection 对象
     * @exception IOException
     */
    private HttpURLConnection getHttpURLConnection(boolean isSend) throws IOException {
        // 生成连接对象
        HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
        // 不使用 jre 自身的重连
        System.setProperty("sun.net.http.retryPost", "false");
        // 设置是否从 HttpURLConnection 读入
        connection.setDoInput(true);
        // 设置连接超时
        connection.setConnectTimeout(mConnectTimeout);
        // 设置 SO 超时（READ超时）
        connection.setReadTimeout(mSoTimeout);
        // 设置是否使用缓存
        connection.setUseCaches(false);
        // 判断是否是发送请求则设置 POST 请求，否则设置 GET 请求
        if (isSend) {
            // 设置请求的方法为 POST
            connection.setRequestMethod("POST");
            // 设置是否向 HttpURLConnection 输出，如果发送请求内容需要设置为 true
            connection.setDoOutput(true);
        }
        else {
            // 设置请求的方法为 GET
            connection.setRequestMethod("GET");
        }
        // 设置请求属性
        if (mRequestPropertys != null && !mRequestPropertys.isEmpty()) {
            // Properties are applied after the method is set, so a property can override defaults
            // such as User-Agent.
            for (Map.Entry<String, String> entry : mRequestPropertys.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // 返回连接对象
        return connection;
    }
}
